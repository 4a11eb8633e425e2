/*
 * Holds public string constants shared by other classes. They name the job input, result, progress
 * and log files, and the cluster submission scripts. Others hold the message texts returned when a
 * job or its files cannot be read, found, cancelled or submitted. The class has no methods or
 * state.
 */
package ilib.server.controller.jobs;

public class JobConstants {
	public static final String PHARMACOPHORE_FILENAME = "pharmacophores.pmz";
	public static final String SDF_MOLECULE_FILENAME = "molecules.sdf";
	public static final String SMI_MOLECULE_FILENAME = "molecules.smi";
	public static final String MOL2_MOLECULE_FILENAME = "molecules.mol2";
	public static final String SCREENING_HITLIST_FILENAME = "result-hitlist.sdf";
	public static final String SUBJOB_PROGRESS_FILENAME = "errors-and-progress-report.txt";
	public static final String SUBJOB_SUMMARY_FILENAME = "non-error-log.txt";
	public static final String CONFGEN_RESULT_DATABASE_FILENAME = "results.ldb";
	public static final String CONFGEN_FAILED_LOG = "results-failed.log";
	public static final String CONFGEN_ADVANCED_PROPERTIES_FILENAME = "advanced.properties";
	
	// Filenames for cluster submission
	public static final String PBS_SUBMIT_FILENAME = "pbs.submit";
	public static final String SGE_SUBMIT_FILENAME = "sge.submit";
	public static final String SLURM_SUBMIT_FILENAME = "slurm.submit";
	
	// Error messages
	public static final String ERROR_IO_HITLIST_FILE = "Server application could not read hitlist file (.sdf): ";
	/**
	 * A short status value rather than a sentence, used where a scheduler job status cannot be
	 * obtained.
	 */
	public static final String ERROR_DRMAA_JOB_STATUS = "not available";
	public static final String ERROR_JOB_DIRECTORY_MISSING = "The directory corresponding to the requested job does not exist";
	/**
	 * Tells the client to retry, because a missing progress file may only mean the job has not
	 * written it yet.
	 */
	public static final String ERROR_PROGRESS_FILE_MISSING = "The progress file corresponding to the requested job does not exist. It may simply not have been created yet. Try again later.";
	public static final String ERROR_PROGRESS_FILE_PROCESSING_ERROR = "Could not parse progress file";
	public static final String ERROR_LOG_FILE_PROCESSING_ERROR = "Could not parse log file";
	public static final String ERROR_HITLIST_FILE_MISSING = "The hitlist file corresponding to the requested job does not exist. It may simply not have been created yet. Try again later.";
	/**
	 * Ends with a colon and space so the requested job ID can be appended.
	 */
	public static final String ERROR_JOB_DOES_NOT_EXIST = "The requested Job ID does not exist: ";
	/**
	 * Ends with a colon and space so the cancellation failure detail can be appended.
	 */
	public static final String ERROR_DRMAA_CANCEL = "Server application failed to cancel the job of the underlying grid resource manager: ";
	/**
	 * An error message despite lacking the ERROR_ prefix; it covers jobs that never reached the
	 * scheduler.
	 */
	public static final String JOB_FAILED_BEFORE_SUBMISSION_TO_SCHEDULER = "The requested job was never actually submitted to the underlying scheduling system.";
}
