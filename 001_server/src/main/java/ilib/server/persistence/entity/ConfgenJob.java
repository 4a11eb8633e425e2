/*
 * Stores the settings of one conformer-generation job: input path and format, generation type and
 * numeric limits, plus its current progress and a one-to-one link to the result counters. The two
 * nested enums map short text tokens to constants for generation types and input formats. The two
 * overridden hooks fill a ConfGenJobStatusDTO with either the progress percent or the finished
 * flag, timestamp and copied counters, and createCurrentJobStatusDto hands Job's
 * createJobStatusDTO a DTO of that type.
 */
package ilib.server.persistence.entity;

import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenJobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenStatisticsDTO;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToOne;

@Entity
public class ConfgenJob extends Job {

	private boolean allowDuplicates;

	/**
	 * Inverse side of the link: the statistics row owns the mapping and the key, and cascade ALL
	 * carries persist, merge and delete of this job over to it.
	 */
	@OneToOne(mappedBy = "confgenJob", cascade = CascadeType.ALL)
	private ConfGenStatistics confGenStatistics;

	/**
	 * Stored by enum constant name such as ICON_BEST, not by the lowercase token from toString, in
	 * a 32-character column.
	 */
	@Column(length = 32,
			columnDefinition = "varchar(32)")
	@Enumerated(EnumType.STRING)
	private ConfgenType confgenType;

	/**
	 * Also stored by constant name, e.g. SDF_GZ rather than "sdf.gz".
	 */
	@Enumerated(EnumType.STRING)
	private ConfGenInputType inputType;

	private String inputPath;

	private double energyWindow;

	private boolean enumNitrogen;

	private boolean enumRing;

	private boolean generateCoords;

	private boolean includeInput;

	private int maxConfs;

	private int maxFragmentBuildTime;

	private int maxPoolSize;

	private String outputDatabaseName;

	/**
	 * Percent reported while the job is running; set from outside through setProgressPercent.
	 */
	private int progressPercent;

	private double rmsThreshold;

	private boolean skipIf3DCoordsExist;

	private int timeout;

	boolean torsionDrive;

	private String nameProperty;

	/**
	 * Each constant carries the lowercase token used in text form; toString returns it and
	 * fromString maps it back.
	 */
	public enum ConfgenType {
		CUSTOM("custom"),
		ICON_BEST("icon-best"),
		ICON_FAST("icon-fast"),
		IMPORT("import");

		private final String typeString;

		private ConfgenType(String typeString) {
			this.typeString = typeString;
		}

		@Override
		public String toString() {
			return typeString;
		}

		/**
		 * Exact, case-sensitive match against the tokens; unknown text returns null, e.g.
		 * "ICON_BEST" or "Icon-best" give null while "icon-best" gives ICON_BEST.
		 */
		public static ConfgenType fromString(String text) {
			for (ConfgenType type : ConfgenType.values()) {
				if (type.typeString.equals(text)) {
					return type;
				}
			}
			return null;
		}
	}

	public enum ConfGenInputType {
		SDF("sdf"),
		SD("sd"),
		SDF_ZIP("sdf.zip"),
		SD_ZIP("sd.zip"),
		SDF_GZ("sdf.gz"),
		SD_GZ("sd.gz"),
		DWAR("dwar"),
		MOL2("mol2"),
		SMI("smi");

		private final String format;

		private ConfGenInputType(String format) {
			this.format = format;
		}

		@Override
		public String toString() {
			return format;
		}

		public static ConfGenInputType fromString(String text) {
			for (ConfGenInputType type : ConfGenInputType.values()) {
				if (type.format.equals(text)) {
					return type;
				}
			}
			return null;
		}

		/**
		 * Returns the first constant, in declaration order, whose token ends the name; e.g.
		 * "lib.sdf.gz" fails sdf, sd, sdf.zip and sd.zip and matches SDF_GZ. Matching is
		 * case-sensitive, so "LIB.SDF" gives null, and a null name throws NullPointerException.
		 */
		public static ConfGenInputType fromFileName(String fileName) {
			for (ConfGenInputType type : ConfGenInputType.values()) {
				if (fileName.endsWith(type.format)) {
					return type;
				}
			}
			return null;
		}

	}

	public ConfGenStatistics getConfGenStatistics() {
		return confGenStatistics;
	}

	public ConfgenType getConfgenType() {
		return confgenType;
	}

	public double getEnergyWindow() {
		return energyWindow;
	}

	public int getMaxConfs() {
		return maxConfs;
	}

	public ConfGenInputType getInputType() {
		return inputType;
	}

	public void setInputType(ConfGenInputType inputType) {
		this.inputType = inputType;
	}

	public int getMaxFragmentBuildTime() {
		return maxFragmentBuildTime;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public String getOutputDatabaseName() {
		return outputDatabaseName;
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public double getRmsThreshold() {
		return rmsThreshold;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isAllowDuplicates() {
		return allowDuplicates;
	}

	public boolean isEnumNitrogen() {
		return enumNitrogen;
	}

	public boolean isEnumRing() {
		return enumRing;
	}

	public boolean isGenerateCoords() {
		return generateCoords;
	}

	public boolean isIncludeInput() {
		return includeInput;
	}

	public boolean isSkipIf3DCoordsExist() {
		return skipIf3DCoordsExist;
	}

	public boolean isTorsionDrive() {
		return torsionDrive;
	}

	public void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	public void setConfGenStatistics(ConfGenStatistics confGenStatistics) {
		this.confGenStatistics = confGenStatistics;
	}

	public void setConfgenType(ConfgenType confgenType) {
		this.confgenType = confgenType;
	}

	public void setEnergyWindow(double energyWindow) {
		this.energyWindow = energyWindow;
	}

	public void setEnumNitrogen(boolean enumNitrogen) {
		this.enumNitrogen = enumNitrogen;
	}

	public void setEnumRing(boolean enumRing) {
		this.enumRing = enumRing;
	}

	public void setGenerateCoords(boolean generateCoords) {
		this.generateCoords = generateCoords;
	}

	public void setIncludeInput(boolean includeInput) {
		this.includeInput = includeInput;
	}

	public void setMaxConfs(int maxConfs) {
		this.maxConfs = maxConfs;
	}

	public void setMaxFragmentBuildTime(int maxFragmentBuildTime) {
		this.maxFragmentBuildTime = maxFragmentBuildTime;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setOutputDatabaseName(String outputDatabaseName) {
		this.outputDatabaseName = outputDatabaseName;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

	public void setRmsThreshold(double rmsThreshold) {
		this.rmsThreshold = rmsThreshold;
	}

	public void setSkipIf3DCoordsExist(boolean skipIf3DCoordsExist) {
		this.skipIf3DCoordsExist = skipIf3DCoordsExist;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTorsionDrive(boolean torsionDrive) {
		this.torsionDrive = torsionDrive;
	}

	public String getNameProperty() {
		return nameProperty;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}

	public String getInputPath() {
		return inputPath;
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

	@Override
	protected void setFinishedValues(JobStatusDTO jobStatusDto) {
		// A DTO of another type is left unchanged, here and in setProgressValues.
		if (!(jobStatusDto instanceof ConfGenJobStatusDTO)) {
			return;
		}
		ConfGenJobStatusDTO confgenJobStatusDto = (ConfGenJobStatusDTO) jobStatusDto;
		// POST_PROCESSING is reported as unfinished at 99 percent with no counters; every other
		// status reaching this hook is reported finished at 100.
		if (getJobStatus().equals(JobStatus.POST_PROCESSING)) {
			confgenJobStatusDto.setFinished(false);
			confgenJobStatusDto.setProgressPercent(99);
		} else {
			confgenJobStatusDto.setFinished(true);
			confgenJobStatusDto.setFinishedTimestamp(getFinishedTimestamp());
			confgenJobStatusDto.setProgressPercent(100);
			// Copies each counter from the linked statistics into a new DTO, so confGenStatistics
			// must be set for any job that reaches this branch.
			ConfGenStatisticsDTO confGenStatisticsDTO = new ConfGenStatisticsDTO();
			confGenStatisticsDTO.setConfGenFailed(getConfGenStatistics().getConfGenFailed());
			confGenStatisticsDTO.setDroppedEntries(getConfGenStatistics().getDroppedEntries());
			confGenStatisticsDTO.setExecutionTime(getConfGenStatistics().getExecutionTime());
			confGenStatisticsDTO.setImportFailed(getConfGenStatistics().getImportFailed());
			confGenStatisticsDTO.setInsertedEntries(getConfGenStatistics().getInsertedEntries());
			confGenStatisticsDTO.setRemovedDuplicates(getConfGenStatistics().getRemovedDuplicates());
			confGenStatisticsDTO.setRetainedEntries(getConfGenStatistics().getRetainedEntries());
			confGenStatisticsDTO.setUpdatedEntries(getConfGenStatistics().getUpdatedEntries());
			confgenJobStatusDto.setConfGenStatisticsDTO(confGenStatisticsDTO);
		}
	}

	@Override
	protected void setProgressValues(JobStatusDTO jobStatusDto) {
		if (!(jobStatusDto instanceof ConfGenJobStatusDTO)) {
			return;
		}
		ConfGenJobStatusDTO confGenJobStatusDTO = (ConfGenJobStatusDTO) jobStatusDto;
		// Reports the stored progressPercent as it is, without the fixed 99 or 100 that
		// setFinishedValues writes.
		confGenJobStatusDTO.setProgressPercent(getProgressPercent());
	}

	/**
	 * Passes a fresh ConfGenJobStatusDTO, the only type the two hooks above fill in, and returns
	 * the result typed as that DTO.
	 */
	public ConfGenJobStatusDTO createCurrentJobStatusDto() {
		return createJobStatusDTO(new ConfGenJobStatusDTO());
	}

}
