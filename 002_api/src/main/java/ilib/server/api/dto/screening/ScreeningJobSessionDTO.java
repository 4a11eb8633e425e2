/*
 * Bundles the database property list, a boolean expression string and a screening job status for
 * one session. None of the three fields has a default, so each getter returns null until its
 * setter has run.
 */
package ilib.server.api.dto.screening;

import java.util.List;

public class ScreeningJobSessionDTO {

	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;
	private String booleanExpression;
	private ScreeningJobStatusDTO jobStatus;

	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}

	public void setScreeningDatabasePropertiesDTOs(
			List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}

	public String getBooleanExpression() {
		return booleanExpression;
	}

	public void setBooleanExpression(String booleanExpression) {
		this.booleanExpression = booleanExpression;
	}

	public ScreeningJobStatusDTO getJobStatus() {
		return jobStatus;
	}

	@Override
	public String toString() {
		return "ScreeningJobSessionDTO [screeningDatabasePropertiesDTOs=" + screeningDatabasePropertiesDTOs
				+ ", booleanExpression=" + booleanExpression + ", jobStatus=" + jobStatus + "]";
	}

	public void setJobStatus(ScreeningJobStatusDTO jobStatus) {
		this.jobStatus = jobStatus;
	}

}
