package ilib.server.grid.sge;

import ilib.server.api.constants.JobProgramStatusStrings;

import java.util.HashMap;
import java.util.Map;

import org.ggf.drmaa.Session;

public class SgeConstantUtils {

    private static Map<String,String> STATUS_MAP = new HashMap<>();
    public static final String UNDEFINED_JOB_STATE = "U";

    static {
        // DONE statuses
        STATUS_MAP.put("z", JobProgramStatusStrings.DONE.toString());
        // FAILED STATUSES
        STATUS_MAP.put("E", JobProgramStatusStrings.FAILED.toString());
        STATUS_MAP.put("Eqw", JobProgramStatusStrings.FAILED.toString());
        STATUS_MAP.put("Ehqw", JobProgramStatusStrings.FAILED.toString());
        STATUS_MAP.put("EhRqw", JobProgramStatusStrings.FAILED.toString());
        // PENDING / QUEUED ACTIVE statuses
        STATUS_MAP.put("h", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        STATUS_MAP.put("w", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        STATUS_MAP.put("P", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        STATUS_MAP.put("N", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        STATUS_MAP.put("qw", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        STATUS_MAP.put("Rq", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        STATUS_MAP.put("hqw", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        STATUS_MAP.put("hRwq", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        // RUNNING statuses
        STATUS_MAP.put("r", JobProgramStatusStrings.RUNNING.toString());
        STATUS_MAP.put("hr", JobProgramStatusStrings.RUNNING.toString());
        STATUS_MAP.put("t", JobProgramStatusStrings.RUNNING.toString());
        STATUS_MAP.put("R", JobProgramStatusStrings.RUNNING.toString());
        STATUS_MAP.put("Rr", JobProgramStatusStrings.RUNNING.toString());
        STATUS_MAP.put("Rt", JobProgramStatusStrings.RUNNING.toString());

    }

    /**
     * Returns the status string representation of the DRMAA job status
     * integer value returned by calls to
     * Session.getJobProgramStatus().
     * @param jobProgramStatus status value as returned by
     * Session.getJobProgramStatus()
     * @return status string representation
     */
    public static String getStatusStringForIntCode(int jobProgramStatus) {
        switch (jobProgramStatus) {
            case Session.UNDETERMINED:
                return JobProgramStatusStrings.UNDETERMINED.toString();
            case Session.QUEUED_ACTIVE:
            case Session.SYSTEM_ON_HOLD:
            case Session.USER_ON_HOLD:
            case Session.USER_SYSTEM_ON_HOLD:
                return JobProgramStatusStrings.QUEUED_ACTIVE.toString();
            case Session.RUNNING:
                return JobProgramStatusStrings.RUNNING.toString();
            case Session.DONE:
                return JobProgramStatusStrings.DONE.toString();
            case Session.FAILED:
                return JobProgramStatusStrings.FAILED.toString();
            default:
                return JobProgramStatusStrings.UNDETERMINED.toString();
        }
    }

    /**
     * Returns the status string representation of the SGE job status
     * code returned by the <emph>qstat</emph> SGE command.
     * @param sgeStatusCode status code as returned by <emph>qstat</emph>
     * @return status string representation
     */
    public static String getStatusStringForSgeCode(String sgeStatusCode) {
        String validStatus = STATUS_MAP.get(sgeStatusCode);
        return (validStatus != null) ? validStatus : JobProgramStatusStrings.UNDETERMINED.toString();
    }

}
