/*
 * Runs the SGE command-line tools qsub, qstat and qdel through the inherited submit, building each
 * call as a commons-exec CommandLine and parsing the text output into job ids and statuses.
 * Failures arrive as CommandLineException and are rethrown as SgeException. The single-job qstat
 * returns SGE's raw state code, while the list variant returns mapped status strings.
 */
package ilib.server.grid.sge;

import ilib.server.grid.CommandLineEngine;
import ilib.server.grid.CommandLineException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.exec.CommandLine;

public class SgeCommandLineEngine extends CommandLineEngine {

    private static final String COMMAND_QDEL = "qdel";
    private static final String COMMAND_QSTAT = "qstat";
    private static final String COMMAND_QSUB = "qsub";

    /**
     * Group 2 is the first run of digits found; the leading group is optional.
     */
    private static final Pattern SUBMIT_OUTPUT_PATTERN = Pattern.compile("(Your job)*(\\d+)");

    public static String parseJobId(String text) {

        // Only the trimmed last line is searched, e.g. Your job 4711 ("x") has been submitted
        // yields "4711"; split drops trailing empty lines.
        String[] lines = text.split(System.getProperty("line.separator"));
        String jobIdLine = lines[lines.length-1].trim();
        Matcher matcher = SUBMIT_OUTPUT_PATTERN.matcher(jobIdLine);
        if (matcher.find()) {
            return matcher.group(2);
        } else {
            // This is unchecked, so qsub callers do not receive it as an SgeException.
            throw new IllegalStateException("Invalid SGE submit response:\n" + text + "\n\n");
        }
    }

    public static void qdel(String jobId) throws SgeException {

        CommandLine cmdLine = new CommandLine(COMMAND_QDEL);
        cmdLine.addArgument(jobId);

        try {
            submit(cmdLine);
        } catch (CommandLineException e) {
            // Only the error text is copied into the SgeException; the cause is not attached.
            throw new SgeException("Failed to delete job " + jobId + ". Error output: " + e.getMessage());
        }
    }

    public static String qstat(String jobId) throws SgeException {
        // qstat runs without arguments, and the whole listing is searched for the id.
        CommandLine cmdLine = new CommandLine(COMMAND_QSTAT);
        try {
            String output = submit(cmdLine);

            Map<String, String> jobIdToStatusMap = new HashMap<String, String>();
            String[] lines = output.split(System.getProperty("line.separator"));
            int index = 0;
            for (String line : lines) {
                // Each later line is split on whitespace, column 0 as id and column 4 as state
                // code; a repeated id keeps the last line's state.
                if (index++ < 2) continue; //The first two lines contain the header of the qstat output
                String jobStateLine = line.trim();
                String splited[] = jobStateLine.split("\\s+");
                jobIdToStatusMap.put(splited[0], splited[4]);
            }

            String jobState = jobIdToStatusMap.get(jobId);
            // Returns the raw state code, or UNDEFINED_JOB_STATE when the id is absent from the
            // listing.
            return (jobState == null ? SgeConstantUtils.UNDEFINED_JOB_STATE : jobState);
        } catch (CommandLineException e) {
            throw new SgeException("Failed to execute qstat"+ e.getMessage());
        }
    }

    public static Map<String, String> qstat(List<String> jobIds) throws SgeException {
        CommandLine cmdLine = new CommandLine(COMMAND_QSTAT);
        Set<String> jobIdsToFind = new HashSet<>(jobIds);

        try {
            String output = submit(cmdLine);

            Map<String, String> jobIdToStatusMap = new HashMap<String, String>();
            String[] lines = output.split(System.getProperty("line.separator"));
            int index = 0;
            for (String line : lines) {
                if (index++ < 2) continue; // Skip the first two lines
                String jobStateLine = line.trim();
                String splited[] = jobStateLine.split("\\s+");
                String currentJobId = splited[0];
                // remove succeeds only for a requested id seen the first time, so unrequested jobs
                // and repeated lines are skipped and the first state wins.
                if (jobIdsToFind.remove(currentJobId)) {
                    // This job id is not a duplicate or mystery to us
                    jobIdToStatusMap.put(currentJobId, SgeConstantUtils.getStatusStringForSgeCode(splited[4]));
                }
            }

            // Requested ids absent from the listing still get an entry, so every requested id is a
            // key in the result.
            for (String jobIdToFind : jobIdsToFind) {
                // Any job ID that qstat does not know about gets the status code "U"
                jobIdToStatusMap.put(jobIdToFind, SgeConstantUtils.getStatusStringForSgeCode(SgeConstantUtils.UNDEFINED_JOB_STATE));
            }

            return jobIdToStatusMap;
        } catch (CommandLineException e) {
            throw new SgeException("Failed to execute qstat" + e.getMessage());
        }
    }

    public static String qsub(String submitFileName) throws SgeException {
        CommandLine cmdLine = new CommandLine(COMMAND_QSUB);
        cmdLine.addArgument(submitFileName);
        try {
            return parseJobId(submit(cmdLine));

        } catch (CommandLineException e) {
            throw new SgeException("Failed to submit job script "+submitFileName+". Error output: "+e.getMessage());
        }
    }

    /**
     * Executes qstat in global queue overview mode. (Uses -g c). Returns raw SGE output as String.
     * @return The current SGE queue status.
     * @throws SgeException
     */
    public static String retrieveClusterUsage() throws SgeException {
        CommandLine cmdLine = new CommandLine(COMMAND_QSTAT);
        // "-g c" requests the per-queue summary that getClusterUsage parses; the output is
        // returned raw and failures keep their cause.
        cmdLine.addArgument("-g");
        cmdLine.addArgument("c");

        try {
            return submit(cmdLine);
        } catch (CommandLineException e) {
            throw new SgeException(e.getMessage(), e);
        }
    }
}
