/*
 * Records one grid execution of a job, covering the inclusive index range firstIndex to lastIndex,
 * its scheduler id, progress, error message and program status. Subclasses decide how progress
 * lines are parsed, how the output file is identified and what counts as success. deriveStatus
 * reports the live status while queued or running and otherwise DONE or FAILED from progress.
 */
package ilib.server.persistence.entity;

import ilib.server.api.constants.JobProgramStatusStrings;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TABLE_PER_CLASS gives each concrete subclass its own table, which holds the inherited columns
 * too.
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class GridExecution {

	protected static final Logger log = LogManager.getLogger(GridExecution.class);
	/**
	 * Matches a line ending in "VAL=" and two "="-separated digit runs, e.g. "VAL=3=42"; either
	 * digit run may also be empty.
	 */
	protected static final String VAL_LINE_REGEX = "VAL=\\d*=\\d*$";

	private String errorMessage;

	private int firstIndex;

	@Id
	@GeneratedValue
	private Long id;

	private int lastIndex;

	private int progress;

	private Long schedulerId;

	/**
	 * Starts as UNDETERMINED both in Java and as the column default, so isRunning is false until a
	 * status is set.
	 */
	@Column(length = 32,
			columnDefinition = "varchar(32) default 'UNDETERMINED'")
	@Enumerated(EnumType.STRING)
	private JobProgramStatusStrings status = JobProgramStatusStrings.UNDETERMINED;

	@ManyToOne
	@JoinColumn(name = "job_fk")
	public Job job;

	public GridExecution() {

	}

	public GridExecution(int firstIndex, int lastIndex) {
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public abstract String getFileIdentifier();

	public int getFirstIndex() {
		return firstIndex;
	}

	public Long getId() {
		return id;
	}

	@Transient
	public int getJobSize() {
		// Both ends are inclusive: indices 0 to 9 give 10.
		return lastIndex - firstIndex + 1;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public int getProgress() {
		return progress;
	}

	public Long getSchedulerId() {
		return schedulerId;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setFirstIndex(int firstIndex) {
		this.firstIndex = firstIndex;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSchedulerId(Long schedulerId) {
		this.schedulerId = schedulerId;
	}

	/**
	 * Throws NumberFormatException if the text is not a decimal long.
	 */
	public void setSchedulerId(String schedulerId) {
		this.schedulerId = Long.parseLong(schedulerId);
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public boolean isRunning() {
		return status.equals(JobProgramStatusStrings.QUEUED_ACTIVE) || status.equals(JobProgramStatusStrings.RUNNING);
	}

	public void setStatus(JobProgramStatusStrings status) {
		this.status = status;
	}

	public String deriveStatus() {
		if (isRunning()) {
			return this.status.toString();
		}
		return deriveDoneStatus();
	}

	/**
	 * Progress of 100 or more gives DONE and anything lower gives FAILED, 99 included.
	 */
	public String deriveDoneStatus() {
		return getProgress() >= 100 ? JobProgramStatusStrings.DONE_STRING : JobProgramStatusStrings.FAILED_STRING;
	}

	public abstract void processProgressLines(String valLine, String msgLine);

	public abstract boolean isFinishedSuccessfully();

	public abstract void setGenericErrorMessage();

}
