/*
 * Collects the path fragments for the service endpoints as string constants.
 */
package ilib.server.api.constants;

public class ServicePaths {
	/**
	 * Unlike the other fragments, this one has no leading slash.
	 */
	public static final String REFRESH_AND_LIST_LIBRARIES = "refreshAndlistLibraries";
	
	public static final String JOBS_SCREENING = "/jobs/screening";      	//      Screening module
	public static final String JOB_STATUS = "/status";
	public static final String HITLIST = "/hitlist";
	public static final String PHARMACOPHORES = "/pharmacophores";
	public static final String SESSION = "/session";
	public static final String CANCEL = "/cancel";
	public static final String SUBMISSION_DETAILS = "/submissionDetails";
	public static final String DATABASES = "/databases";
	public static final String AVAILABILITY = "/availability";
	/**
	 * Has the same value "/status" as JOB_STATUS, so the two constants cannot be told apart by
	 * value.
	 */
	public static final String SERVER_STATUS = "/status";					// Server module
	public static final String SERVER_LOG = "/log";
	public static final String JOB_STATUSES = "/statuses";
	public static final String JOBS_CONFGEN = "/jobs/confGen"; 			//      Confgen module 
	public static final String QUEUE = "/queue";
	
}
