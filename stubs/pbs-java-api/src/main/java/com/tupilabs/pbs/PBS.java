/*
 * Stand-in for PBS.java of the PBS Java API (com.tupilabs:pbs-java-api), which no reachable registry serves.
 * Only the members PbsExecutor calls; each runs the PBS command-line client found on the PATH.
 */
package com.tupilabs.pbs;

import com.tupilabs.pbs.model.Job;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;

public class PBS {

    private static final Pattern JOB_ID_LINE = Pattern.compile("^Job Id:\\s*(\\S+)");
    private static final Pattern JOB_STATE_LINE = Pattern.compile("^\\s*job_state\\s*=\\s*(\\S+)");

    /**
     * Submits a job script with qsub.
     *
     * @return the first line qsub prints, the job's id in the form id.server
     */
    public static String qsub(String input) {
        return run("qsub", input).trim().split("\\R")[0];
    }

    /**
     * Reads the full status of one job with qstat -f.
     *
     * @return the jobs qstat reports, each with its state letter
     */
    public static List<Job> qstat(String name) {
        List<Job> jobs = new ArrayList<>();
        Job job = null;
        for (String line : run("qstat", "-f", name).split("\\R")) {
            Matcher id = JOB_ID_LINE.matcher(line);
            Matcher state = JOB_STATE_LINE.matcher(line);
            if (id.find()) {
                job = new Job();
                job.setId(id.group(1));
                jobs.add(job);
            } else if (state.find() && job != null) {
                job.setState(state.group(1));
            }
        }
        return jobs;
    }

    /**
     * Deletes a job with qdel.
     */
    public static void qdel(String jobId) {
        run("qdel", jobId);
    }

    private static String run(String command, String... arguments) {
        CommandLine cmdLine = new CommandLine(command);
        cmdLine.addArguments(arguments, false);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayOutputStream error = new ByteArrayOutputStream();
        DefaultExecutor executor = new DefaultExecutor();
        executor.setStreamHandler(new PumpStreamHandler(output, error));
        try {
            executor.execute(cmdLine);
        } catch (IOException e) {
            throw new PBSException("Failed to run " + cmdLine + ": " + error.toString().trim(), e);
        }
        return output.toString();
    }
}
