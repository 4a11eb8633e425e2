/*
 * Carries one screening job submission: the settings, the databases to screen, a boolean
 * expression, pharmacophore names, a flag for including non-matching molecules and scheduler
 * submission details. The job name and username are held by the JobRequestDTO base. The full
 * constructor hands those two to the base constructor and stores everything else exactly as given.
 * The empty constructor leaves every field null or false, to be filled through setters.
 */
package ilib.server.api.dto.screening;

import ilib.server.api.dto.JobRequestDTO;

import java.util.List;

public class ScreeningRequestDTO extends JobRequestDTO {

	/**
	 * This expression is separate from the one in ScreeningSettingsDTO, and nothing in this class
	 * keeps the two in step.
	 */
	private String booleanExpression;
	/**
	 * With the no-argument constructor this flag starts as false.
	 */
	private boolean includeNonMatchingMolecules;
	private List<String> pharmacophoreNames;
	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;
	private ScreeningSettingsDTO screeningSettingsDTO;
	private ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO;

	public ScreeningRequestDTO() {

	}

	/**
	 * Three String parameters sit next to each other (booleanExpression, jobName, username), so
	 * swapping them still compiles and silently misroutes values. The order also differs from the
	 * field declaration order.
	 */
	public ScreeningRequestDTO(ScreeningSettingsDTO screeningSettingsDTO,
			List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs, String booleanExpression, String jobName,
			String username, List<String> pharmacophoreNameList, boolean includeNonMatchingMolecules,
			ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) {
		// Only jobName and username reach the base class; every other argument is kept in this
		// subclass.
		super(jobName, username);
		this.screeningSettingsDTO = screeningSettingsDTO;
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
		this.booleanExpression = booleanExpression;
		// The pharmacophoreNameList argument is stored as the list reference itself.
		this.pharmacophoreNames = pharmacophoreNameList;
		this.screeningSubmissionDetailsDTO = screeningSubmissionDetailsDTO;
		this.includeNonMatchingMolecules = includeNonMatchingMolecules;
	}

	public String getBooleanExpression() {
		return booleanExpression;
	}

	public List<String> getPharmacophoreNames() {
		return pharmacophoreNames;
	}

	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}

	public ScreeningSettingsDTO getScreeningSettingsDTO() {
		return screeningSettingsDTO;
	}

	public ScreeningSubmissionDetailsDTO getScreeningSubmissionDetailsDTO() {
		return screeningSubmissionDetailsDTO;
	}

	public void setBooleanExpression(String booleanExpression) {
		this.booleanExpression = booleanExpression;
	}

	public void setPharmacophoreNames(List<String> pharmacophoreNames) {
		this.pharmacophoreNames = pharmacophoreNames;
	}

	public void setScreeningDatabasePropertiesDTOs(
			List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}

	public void setScreeningSettingsDTO(ScreeningSettingsDTO screeningSettingsDTO) {
		this.screeningSettingsDTO = screeningSettingsDTO;
	}

	public void setScreeningSubmissionDetailsDTO(ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) {
		this.screeningSubmissionDetailsDTO = screeningSubmissionDetailsDTO;
	}

	public boolean isIncludeNonMatchingMolecules() {
		return includeNonMatchingMolecules;
	}

	public void setIncludeNonMatchingMolecules(boolean includeNonMatchingMolecules) {
		this.includeNonMatchingMolecules = includeNonMatchingMolecules;
	}

	@Override
	public String toString() {
		return "ScreeningRequestDTO [booleanExpression=" + booleanExpression + ", pharmacophoreNames="
				+ pharmacophoreNames + ", includeNonMatchingMolecules= " + includeNonMatchingMolecules
				+  ", screeningDatabasePropertiesDTOs=" + screeningDatabasePropertiesDTOs 
				+ ", screeningSettingsDTO=" + screeningSettingsDTO + ", screeningSubmissionDetailsDTO="
				+ screeningSubmissionDetailsDTO + ", getJobName()=" + getJobName() + ", getUsername()=" + getUsername()
				+ "]";
	}
	
}
