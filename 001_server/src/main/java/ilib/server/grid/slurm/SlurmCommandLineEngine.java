package ilib.server.grid.slurm;

import ilib.server.grid.CommandLineEngine;
import ilib.server.grid.CommandLineException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.exec.CommandLine;

public class SlurmCommandLineEngine extends CommandLineEngine {

    private static final String COMMAND_SBATCH = "sbatch";
    private static final String COMMAND_SCANCEL = "scancel";
    private static final String COMMAND_SINFO = "sinfo";
    private static final String COMMAND_SQUEUE = "squeue";

    private static final Pattern SUBMIT_OUTPUT_PATTERN = Pattern.compile("Submitted batch job (\\d+)");

    /**
     * Parse SLURM response and extract the job ID from the submit command response.  It parses
     * sbatch's output of "Submitted batch job 1234" and returns the 1234.
     *
     * @param text from STDOUT
     * @return the Job ID
     * @throws IllegalStateException of the response is not valid.
     */
    public static String parseJobId(String text) {
        String[] lines = text.split(System.getProperty("line.separator"));
        for(String line : lines) {
            Matcher matcher = SUBMIT_OUTPUT_PATTERN.matcher(line);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        // No "Submitted batch job" line: the whole output may be the bare job id.
        String id = text.trim();
        // Validate only the id number, if not valid, then something is wrong, and throw an Illegal exc
        try {
            // Integer.parseInt is not useful as the id might be long enough to overflow an integer.
            Long.parseLong(id);
        } catch (NumberFormatException | NullPointerException nfe) {
            throw new IllegalStateException("Invalid SLURM submit response:\n" + text + "\n\n");
        }
        return id;
    }

    /**
     * Submit a batch to SLURM
     * @param submitFileName the batch script fine name.
     * @return the Job ID
     * @throws SlurmException
     */
    public static String sbatch(String submitFileName) throws SlurmException {
        CommandLine cmdLine = new CommandLine(COMMAND_SBATCH);
        cmdLine.addArgument(submitFileName);
        try {
            return parseJobId(submit(cmdLine));
        } catch (CommandLineException e) {
            throw new SlurmException("Failed to submit job script " + submitFileName + ". Error output: " + e.getMessage());
        }
    }

    /**
     * Cancel a job.
     * @param jobId the job id to cancel.
     * @throws SlurmException
     */
    public static void scancel(String jobId) throws SlurmException {
        CommandLine cmdLine = new CommandLine(COMMAND_SCANCEL);
        cmdLine.addArgument(jobId);
        try {
            submit(cmdLine);
        } catch (CommandLineException e) {
            throw new SlurmException("Failed to execute qdel command: " + e.getMessage(), e);
        }
    }

    /**
     * Call SLURM sinfo command.  It basically runs this command:
     *   sinfo --noheader -O partition: ,cpusstate
     *
     * @return the trimmed sinfo output, one partition per line, e.g. "batch* 4/8/0/12"
     * @throws SlurmException
     */
    public static String sinfo() throws SlurmException {
        CommandLine cmdLine = new CommandLine(COMMAND_SINFO);
        cmdLine.addArgument("--noheader");
        cmdLine.addArgument("-O");
        cmdLine.addArgument("partition: ,cpusstate", false);
        try {
            // The output will be
            // batch*       28/12908/0/12936
            return submit(cmdLine).trim();
        } catch (CommandLineException e) {
            throw new SlurmException("Failed to execute sinfo command: " + e.getMessage(), e);
        }
    }

    /**
     * Get the squeue information for a given job.
     * @param jobId the Job ID to examine
     * @return the job state in squeue's -o %t format, trimmed.
     * @throws SlurmException
     */
    public static String squeue(String jobId) throws SlurmException {
        CommandLine cmdLine = new CommandLine(COMMAND_SQUEUE);
        cmdLine.addArgument("--noheader");
        cmdLine.addArgument("-o %t", false);
        cmdLine.addArgument("-j", false);
        cmdLine.addArgument(jobId, false);

        try {
            return submit(cmdLine).trim();
        } catch (CommandLineException e) {
            throw new SlurmException("Failed to execute squeue command: " + e.getMessage(), e);
        }
    }
}
