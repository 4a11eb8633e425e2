/*
 * Records one scheduler execution as an id, a status string, an integer progress value and an
 * error message. The values are set either all at once by the four-argument constructor or one by
 * one through setters on an empty instance.
 */
package ilib.server.api.dto.screening;

public class SchedulerExecutionDTO {

	private int progress;
	private Long schedulerId;
	private String schedulerStatus;
	private String errorMessage;

	public SchedulerExecutionDTO() {
	}
	
	/**
	 * The argument order here (id, status, progress, error) differs from the field declaration
	 * order, so positional callers must follow this signature.
	 */
	public SchedulerExecutionDTO(Long schedulerId, String schedulerStatus, int progress, String errorMessage) {
		this.schedulerId = schedulerId;
		this.schedulerStatus = schedulerStatus;
		this.progress = progress;
		this.errorMessage = errorMessage;
	}

	public int getProgress() {
		return progress;
	}

	public Long getSchedulerId() {
		return schedulerId;
	}

	public String getSchedulerStatus() {
		return schedulerStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSchedulerId(Long schedulerId) {
		this.schedulerId = schedulerId;
	}

	public void setSchedulerStatus(String schedulerStatus) {
		this.schedulerStatus = schedulerStatus;
	}

	@Override
	public String toString() {
		return "SchedulerExecutionDTO [schedulerId=" + schedulerId + ", schedulerStatus=" + schedulerStatus + "]";
	}

}
