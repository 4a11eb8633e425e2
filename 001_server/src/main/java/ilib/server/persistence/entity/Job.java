/*
 * Persistent base for grid jobs: it holds the shared columns (command, working directory, status,
 * timestamps, error text, owner) and the list of grid executions the job was split into.
 * Subclasses add their own columns and implement setProgressValues, which createJobStatusDTO calls
 * before it fills in the common fields and one scheduler entry per execution, chosen by the job's
 * status. Status starts as RUNNING_OR_PENDING, and the persistence provider sets the creation time
 * on first insert.
 */
package ilib.server.persistence.entity;

import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.screening.SchedulerExecutionDTO;
import ilib.server.controller.jobs.JobConstants;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * With one table per concrete subclass, every subclass table repeats these columns, and ids must
 * stay unique across all of those tables.
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class Job {

	private String command;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "created", nullable = false)
	private Date created;

	@Temporal(TemporalType.TIMESTAMP)
	private Date finishedTimestamp;

	@Column(nullable = false)
	private String directory;

	@Column(nullable = false, columnDefinition = "BOOLEAN DEFAULT FALSE")
	private boolean directoryMoved;

	/**
	 * Saved as the constant's name, so renaming a JobStatus constant breaks the mapping of stored
	 * rows; new objects and the column default both start at RUNNING_OR_PENDING.
	 */
	@Column(length = 32, columnDefinition = "varchar(32) default 'RUNNING_OR_PENDING'")
	@Enumerated(EnumType.STRING)
	private JobStatus jobStatus = JobStatus.RUNNING_OR_PENDING;

	/**
	 * A table-based generator keeps ids unique across every subclass table; with allocationSize 1,
	 * each new job reads and bumps the EMP_SEQ row of SEQUENCE_TABLE once.
	 */
	@Id
	@TableGenerator(name = "TABLE_GEN", table = "SEQUENCE_TABLE", pkColumnName = "SEQ_NAME", valueColumnName = "SEQ_COUNT", pkColumnValue = "EMP_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "TABLE_GEN")
	@Column(name = "JOB_ID", unique = true, nullable = false)
	private Long id;

	/**
	 * The job field of GridExecution owns this link; cascade ALL makes persist, merge and remove
	 * of a job apply to its executions too.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "job")
	private List<GridExecution> gridExecutions;

	private String nativeSpecification;

	private String errorMessage;

	private String name;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "user_id")
	private User user;

	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @return the created
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * @return the directory
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return the nativeSpecification
	 */
	public String getNativeSpecification() {
		return nativeSpecification;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @return the directoryMoved
	 */
	public boolean isDirectoryMoved() {
		return directoryMoved;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage
	 *            the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		// Caps the stored text at 255 characters: a 300-character message keeps its first 250
		// characters and gets "[...]" appended, giving 255. The argument must not be null, since
		// its length is read.
		if (errorMessage.length() > 255) {
			errorMessage = errorMessage.substring(0, 250) + "[...]";
		}
		this.errorMessage = errorMessage;
	}

	/**
	 * Runs just before the first insert and overwrites any value given through setCreated, so the
	 * non-null created column gets filled.
	 */
	@PrePersist
	private void onCreate() {
		created = new Date();
	}

	/**
	 * @param command
	 *            the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * @param created
	 *            the created to set
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * @param directory
	 *            the directory to set
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * @param directoryMoved
	 *            the directoryMoved to set
	 */
	public void setDirectoryMoved(boolean directoryMoved) {
		this.directoryMoved = directoryMoved;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param nativeSpecification
	 *            the nativeSpecification to set
	 */
	public void setNativeSpecification(String nativeSpecification) {
		this.nativeSpecification = nativeSpecification;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the finishedTimestamp
	 */
	public Date getFinishedTimestamp() {
		return finishedTimestamp;
	}

	/**
	 * @return the jobStatus
	 */
	public JobStatus getJobStatus() {
		return jobStatus;
	}

	/**
	 * @param jobStatus
	 *            the jobStatus to set
	 */
	public void setJobStatus(JobStatus jobStatus) {
		this.jobStatus = jobStatus;
	}

	/**
	 * @param finishedTimestamp
	 *            the finishedTimestamp to set
	 */
	public void setFinishedTimestamp(Date finishedTimestamp) {
		this.finishedTimestamp = finishedTimestamp;
	}

	public boolean isCanceled() {
		return jobStatus != null && jobStatus.equals(JobStatus.FINISHED_CANCELED);
	}

	/**
	 * @return whether the job is running or pending (also when no status is set)
	 */
	public boolean isRunningOrPending() {
		return jobStatus == null || jobStatus.equals(JobStatus.RUNNING_OR_PENDING);
	}

	public boolean isFinishedSuccess() {
		return jobStatus != null && jobStatus.equals(JobStatus.FINISHED_SUCCESS);
	}

	public boolean isFinishedError() {
		return jobStatus != null && jobStatus.equals(JobStatus.FINISHED_ERROR);
	}

	public List<GridExecution> getGridExecutions() {
		return gridExecutions;
	}

	public void setGridExecutions(List<GridExecution> gridExecutions) {
		this.gridExecutions = gridExecutions;
	}

	protected abstract void setProgressValues(JobStatusDTO jobStatusDTO);

	/**
	 * createJobStatusDTO calls this only for successful or post-processing jobs; subclasses may
	 * override it to add their own finished fields.
	 */
	protected void setFinishedValues(JobStatusDTO jobStatusDTO) {
		jobStatusDTO.setFinished(true);
		jobStatusDTO.setFinishedTimestamp(getFinishedTimestamp());
	}

	/**
	 * Fills the given subclass DTO and returns the same object, so callers keep its concrete type.
	 */
	protected <T extends JobStatusDTO> T createJobStatusDTO(T jobStatusDTO) {
		// Checked up front; a missing directory only adds an error message at the end and does not
		// change the reported state.
		final boolean jobDirectoryExists = new File(getDirectory()).exists();

		// The subclass hook runs first, so the name, creation time and id set below overwrite
		// anything it put in those fields.
		setProgressValues(jobStatusDTO);

		jobStatusDTO.setName(getName());
		jobStatusDTO.setCreated(getCreated());
		jobStatusDTO.setInternadId(getId());

		// Canceled or failed: each execution keeps its own done status and recorded progress, and
		// the DTO is not marked finished.
		if (isCanceled() || isFinishedError()) {
			for (final GridExecution gridExecution : getGridExecutions()) {
				jobStatusDTO.addSchedulerExecution(new SchedulerExecutionDTO(
						gridExecution.getSchedulerId(),
						gridExecution.deriveDoneStatus(),
						gridExecution.getProgress(),
						gridExecution.getErrorMessage()));
			}
		} else if (isFinishedSuccess()
				|| getJobStatus().equals(JobStatus.POST_PROCESSING)) {
			// Successful or post-processing: every execution is reported as DONE at 100 percent
			// whatever its recorded progress, and only this branch marks the DTO finished.
			for (final GridExecution gridExecution : getGridExecutions()) {
				jobStatusDTO.addSchedulerExecution(new SchedulerExecutionDTO(
						gridExecution.getSchedulerId(),
						JobProgramStatusStrings.DONE.toString(), 100,
						gridExecution.getErrorMessage()));
			}
			setFinishedValues(jobStatusDTO);
		} else {
			// Still running or pending: each execution reports its derived live status and
			// progress.
			for (final GridExecution gridExecution : getGridExecutions()) {
				jobStatusDTO.addSchedulerExecution(new SchedulerExecutionDTO(
						gridExecution.getSchedulerId(),
						gridExecution.deriveStatus(),
						gridExecution.getProgress(),
						gridExecution.getErrorMessage()));
			}
		}

		// The state and its error message are set after the execution list, and only for canceled
		// and failed jobs; a canceled job gets a fixed message, a failed one the stored error
		// text.
		if (isCanceled()) {
			jobStatusDTO.setJobState(JobStatusDTO.JobState.FINISHED_CANCELED);
			jobStatusDTO.addErrorMessage("Job canceled on purpose.");
		}

		if (isFinishedError()) {
			jobStatusDTO.setJobState(JobStatusDTO.JobState.FINISHED_ERROR);
			jobStatusDTO.addErrorMessage(getErrorMessage());
		}

		if (!jobDirectoryExists) {
			jobStatusDTO
					.addErrorMessage(JobConstants.ERROR_JOB_DIRECTORY_MISSING);
		}

		return jobStatusDTO;
	}

}
