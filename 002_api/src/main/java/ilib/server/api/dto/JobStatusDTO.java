/*
 * Base for job status reports: it holds the common fields for timing, finish state, id, name and
 * accumulated error text, and each job kind decides how its scheduler executions are stored.
 */
package ilib.server.api.dto;

import ilib.server.api.dto.screening.SchedulerExecutionDTO;

import java.util.Date;

public abstract class JobStatusDTO {
	/**
	 * Empty marker that means no error; it is also the starting value of the error text.
	 */
	public static final String NO_ERROR = "";
	

	public static enum JobState {
		FINISHED_CANCELED,
		FINISHED_ERROR,
		FINISHED_SUCCESS,
		RUNNING_OR_PENDING,
		NOT_AVAILABLE
	}
	private Date    created;
	private String  errorMessage = NO_ERROR;
	private Date    finishedTimestamp;
	private boolean finished;
	private Long    internadId;
	private JobState jobState;	
	private String  name;

	/**
	 * Appends the message plus a newline, restarting from empty if the text was set to null;
	 * calling with "a" and then "b" gives "a", newline, "b", newline.
	 */
	public void addErrorMessage(final String errorMessage) {
		if (this.errorMessage ==null) {
			this.errorMessage = NO_ERROR;
		}
		this.errorMessage += errorMessage + "\n";
	} 

	public abstract void addSchedulerExecution(SchedulerExecutionDTO schedulerExecutionDTO);

	public Date   getCreated() {
		return created;
	}
	
	/**
	 * A null state, as left by the default constructor, is reported as NOT_AVAILABLE, so callers
	 * never receive null here.
	 */
	public JobState getJobState() {
		if (jobState==null) {
			return JobState.NOT_AVAILABLE;
		}
		return jobState;
	}

	public void setJobState(JobState jobState) {
		this.jobState = jobState;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Date getFinishedTimestamp() {
		return finishedTimestamp;
	}

	public Long getInternadId() {
		return internadId;
	}

	public String getName() {
		return name;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setCreated(final Date created) {
		this.created = created;
	}

	/**
	 * Replaces the whole text and discards anything addErrorMessage appended; null is allowed, and
	 * the next append then starts over from empty.
	 */
	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setFinished(final boolean finished) {
		this.finished = finished;
	}
	
	public void setFinishedTimestamp(final Date finishedTimestamp) {
		this.finishedTimestamp = finishedTimestamp;
	}

	public void setInternadId(final Long internadId) {
		this.internadId = internadId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "JobStatusDTO [internadId=" + internadId + ", name=" + name + ", created=" + created
				+ ", finishedTimestamp=" + finishedTimestamp + ", finished=" + finished +"]";
	}

}
