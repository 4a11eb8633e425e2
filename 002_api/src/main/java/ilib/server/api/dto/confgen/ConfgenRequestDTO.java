/*
 * Request to run a confgen job: the inherited job name and user plus settings, submission details,
 * a remote input file path, the output database name and two flags. Job name, user and output
 * database name carry Bean Validation constraints; the other fields are not checked here.
 */
package ilib.server.api.dto.confgen;

import ilib.server.api.dto.JobRequestDTO;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class ConfgenRequestDTO extends JobRequestDTO {
	private boolean allowDuplicates;
	private ConfgenSettingsDTO confgenSettingsDTO;
	private ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO;
	private String remoteInputFilePath;
	/**
	 * The whole name must be one or more letters, digits or _ ? ! ( ) = - followed by .ldb, so
	 * "lib_1.ldb" passes while "lib.1.ldb" and "my lib.ldb" fail.
	 */
	@NotNull
	@Pattern(regexp="[a-zA-Z0-9_?!()=-]+\\.ldb")
	private String outputDatabaseName;
	private boolean writeProperties;

	public ConfgenRequestDTO() {
	}

	/**
	 * Leaves job name, user and output database name null, so validation fails until they are set;
	 * both flags stay false.
	 */
	public ConfgenRequestDTO(final ConfgenSettingsDTO confgenSettingsDTO, final ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) {
		this.confgenSettingsDTO       = confgenSettingsDTO;
		this.confGenSubmissionDetailsDTO = confGenSubmissionDetailsDTO;
	}

	public ConfgenSettingsDTO getConfgenSettingsDTO() {
		return confgenSettingsDTO;
	}

	public ConfGenSubmissionDetailsDTO getConfGenSubmissionDetailsDTO() {
		return confGenSubmissionDetailsDTO;
	}

	public String getOutputDatabaseName() {
		return outputDatabaseName;
	}

	public boolean isAllowDuplicates() {
		return allowDuplicates;
	}

	public boolean isWriteProperties() {
		return writeProperties;
	}

	public void setAllowDuplicates(final boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	public void setConfgenSettingsDTO(final ConfgenSettingsDTO confgenSettingsDTO) {
		this.confgenSettingsDTO = confgenSettingsDTO;
	}

	public void setConfGenSubmissionDetailsDTO(final ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) {
		this.confGenSubmissionDetailsDTO = confGenSubmissionDetailsDTO;
	}

	public String getRemoteInputFilePath() {
		return remoteInputFilePath;
	}

	public void setRemoteInputFilePath(final String remoteInputFilePath) {
		this.remoteInputFilePath = remoteInputFilePath;
	}

	public void setOutputDatabaseName(final String outputDatabaseName) {
		this.outputDatabaseName = outputDatabaseName;
	}

	public void setWriteProperties(final boolean writeProperties) {
		this.writeProperties = writeProperties;
	}

	/**
	 * Omits the output name, the input path and both flags.
	 */
	@Override
	public String toString() {
		return "ConfgenRequestDTO [confgenSettingsDTO=" + confgenSettingsDTO + ", confGenSubmissionDetailsDTO="
				+ confGenSubmissionDetailsDTO + ", getJobName()=" + getJobName() + 
				", getUsername()=" + getUsername() + "]";
	}

	
}
