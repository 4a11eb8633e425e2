package ilib.server.grid.slurm;

import ilib.server.api.constants.JobProgramStatusStrings;

import java.util.HashMap;
import java.util.Map;

public class SlurmConstantUtils {

    private static Map<String,String> STATUS_MAP = new HashMap<>();


    static {
        STATUS_MAP.put("", JobProgramStatusStrings.UNDETERMINED.toString());

        // PENDING / QUEUED ACTIVE statuses
        STATUS_MAP.put("PD", JobProgramStatusStrings.QUEUED_ACTIVE.toString());
        // RUNNING statuses
        STATUS_MAP.put("R", JobProgramStatusStrings.RUNNING.toString());

        // Other statuses
        STATUS_MAP.put("CA", JobProgramStatusStrings.FAILED.toString());  // CANCELLED.
        STATUS_MAP.put("CF", JobProgramStatusStrings.RUNNING.toString()); // CONFIGURING - allocated resources, starting.
        STATUS_MAP.put("CG", JobProgramStatusStrings.RUNNING.toString()); // COMPLETING
        STATUS_MAP.put("CD", JobProgramStatusStrings.DONE.toString());
        STATUS_MAP.put("F", JobProgramStatusStrings.FAILED.toString());
        STATUS_MAP.put("TO", JobProgramStatusStrings.FAILED.toString());   // Timed Out
        STATUS_MAP.put("NF", JobProgramStatusStrings.FAILED.toString());   // Node failure
        STATUS_MAP.put("S", JobProgramStatusStrings.FAILED.toString());    // Suspended
        STATUS_MAP.put("ST", JobProgramStatusStrings.FAILED.toString());   // Stopped - halted
        STATUS_MAP.put("PR", JobProgramStatusStrings.FAILED.toString());   // Preempted
        STATUS_MAP.put("BF", JobProgramStatusStrings.FAILED.toString());   // Boot Failure

    }

    /**
     * Returns the status string representation of the SLURM job status code returned
     * by the <emph>squeue</emph> SLURM command.
     *
     * @param slurmStatusCode status code as returned by <emph>squeue</emph>
     * @return status string representation
     */
    public static String getStatusStringForSlurmCode(String slurmStatusCode) {
        return STATUS_MAP.get(slurmStatusCode);
    }

}
