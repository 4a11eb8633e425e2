/*
 * Implements submission, status, cancellation, restart and usage queries for Sun Grid Engine,
 * leaving the scheduler calls qsub, qstat and qdel to subclasses. Each submit method builds a
 * script in a StringBuffer: the #$ preamble from addSGEPreamble, the executable path with a line
 * continuation, then arguments from the inherited addArguments. It writes the script to the
 * pathUtils submit path and passes that same path to qsub. restartGridExecution resubmits the file
 * as it stands, and every SgeException is rewrapped as a ClusterExecutorException.
 */
package ilib.server.grid.sge;

import ilib.server.api.dto.JobSubmissionDetailsDTO;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class AbstractSgeExecutor extends AbstractClusterExecutor {

    /**
     * Writes directives for name, shell, stream handling, environment, parallel environment with
     * slot count, optional queue, priority, log paths and one free-form option line; callers
     * append it before the command so the directives lead the script.
     */
    void addSGEPreamble(StringBuffer submitFileBuffer, Job job, GridExecution gridExecution, JobSubmissionDetailsDTO jobSubmissionDetailsDTO) {
        submitFileBuffer.append("####  SGE preamble" + "\n");
        submitFileBuffer.append("#$ -N ").append(toSingleLine(job.getName())).append("\n");
        submitFileBuffer.append("#$ -S /bin/bash").append("\n"); //Run the job script with bash
        submitFileBuffer.append("#$ -j n").append("\n"); //Separate stdout and stderr streams
        submitFileBuffer.append("#$ -V").append("\n"); //Export all environment variables to job

        submitFileBuffer.append("#$ -pe ").append(settingsManager.getSgeParallelEnvironment())
                .append(" ").append(jobSubmissionDetailsDTO.getSchedulerSlotsPerJob()).append("\n");
        // With no queue configured the -q line is left out and SGE picks the queue.
        if(settingsManager.getSgeQueue() != null && !settingsManager.getSgeQueue().equals("")) {
            submitFileBuffer.append("#$ -q ").append(settingsManager.getSgeQueue()).append("\n");
        }
        // Priority becomes zero or below regardless of sign, e.g. 3 and -3 both give "#$ -p -3".
        submitFileBuffer.append("#$ -p ").append(Math.abs(jobSubmissionDetailsDTO.getNegativePriority()) * -1).append("\n");
        File nonErrorLogFile = new File(pathUtils.getNonErrorLogOutputFileForId(job, gridExecution.getFileIdentifier()));
        // Creates only the last missing directory level for the stdout log and ignores the result;
        // the error file's directory is not created here.
        nonErrorLogFile.getParentFile().mkdir();
        submitFileBuffer.append("#$ -o ").append(nonErrorLogFile.getAbsolutePath()).append("\n");
        File errorAndProgressFile = new File(pathUtils.getErrorAndProgressOutputFileForId(job, gridExecution.getFileIdentifier()));
        submitFileBuffer.append("#$ -e ").append(errorAndProgressFile.getAbsolutePath()).append("\n");
        String additionalOptionString = "";
        // A non-empty per-job option string replaces the configured default entirely instead of
        // being combined with it.
        if(jobSubmissionDetailsDTO.getSgeOptionString() != null && !jobSubmissionDetailsDTO.getSgeOptionString().equals("")) {
            additionalOptionString += jobSubmissionDetailsDTO.getSgeOptionString();
        } else {
            additionalOptionString += settingsManager.getSgeOptionString();
        }
        // When the chosen option string is empty no extra line is written; otherwise it is
        // flattened so an embedded newline cannot start a new script line.
        if (!additionalOptionString.equals("")) {
            submitFileBuffer.append("#$ " + toSingleLine(additionalOptionString)).append("\n");
        }
        submitFileBuffer.append("####  End SGE preamble" + "\n\n");
    }

    /**
     * Replaces each run of CR/LF with one space, e.g. "x\n\ny" becomes "x y"; null is returned
     * unchanged.
     */
    private static String toSingleLine(String value) {
        return value == null ? null : value.replaceAll("[\\r\\n]+", " ");
    }

    protected abstract void qdel(String jobId) throws SgeException;

    protected abstract String qstat(String jobId) throws SgeException;

    /**
     * Must return the new SGE job id, which both submit methods and restartGridExecution hand
     * straight back to callers.
     */
    protected abstract String qsub(String submitFilePath) throws SgeException;


    /**
     * Ask cluster for the current resource usage. In the case of SGE it will be the number of used slots in
     * the pre-configured queue.
     * @return The number of used/total slots in the format "used/total".
     * @throws ClusterExecutorException
     */
    @Override
    public String getClusterUsage() throws ClusterExecutorException {
        // A null or empty queue setting never matches a line, so it always ends in the "could not
        // retrieve" exception below.
        String queue = this.settingsManager.getSgeQueue();

        try {
            // We have to retrieve the full usage information for all queues and then extract the values to analyze
            // the requested queue.
            String output = SgeCommandLineEngine.retrieveClusterUsage();

            // Parse output
            String[] lines = output.split(System.getProperty("line.separator"));
            String correctQueueLine = "";
            for (String line : lines) {
                // The first line that begins with the queue name is taken; the test is a prefix
                // match, not a whole-column match.
                if (queue != null && !queue.isEmpty() && line.startsWith(queue)) {
                    correctQueueLine = line;
                    break;
                }
            }
            if (correctQueueLine.isEmpty()) {
                // The current queue could not be found in SGE output. Something's off.
                throw new SgeException("Could not retrieve current slot utilization information for queue " + queue);
            }
            String[] columns = correctQueueLine.split("\\s+");
            // Check that we are looking at the correct SGE data shape.
            if (columns.length < 6) {
                throw new SgeException("Could not parse SGE slot utilization information for queue "+queue);
            }
            // We only need 2 of the numbers.
            StringBuilder retVal = new StringBuilder();
            // Columns 4 and 5 are joined, e.g. the line "q1 0.10 4 0 12 16 0 0" gives "12/16".
            retVal.append(columns[4]);
            retVal.append("/");
            retVal.append(columns[5]);

            return retVal.toString();

        } catch (SgeException e) {
            // Covers both a failed command run and the two parse checks above; the cause is kept.
            throw new ClusterExecutorException(
                    "Failed to gather cluster usage information from SGE: " + e.getMessage(), e);
        }
    }

    @Override
    public String getJobProgramStatus(String sgeJobId) throws ClusterExecutorException {
        try {
            // The status string is whatever the subclass qstat returns; only failure is rewrapped,
            // with the job id in the message.
            return qstat(sgeJobId);
        } catch (SgeException e) {
            throw new ClusterExecutorException("SGE Executor failed to retrieve job status for ID " + sgeJobId + ":" +
                    e.getMessage(), e);
        }
    }

    @Override
    public String restartGridExecution(Job job, GridExecution gridExecution) throws ClusterExecutorException {
        try {
            // Resubmits the existing script without rebuilding it, so the same script gets a new
            // SGE job id.
            return qsub(pathUtils.getSgeSubmitFilePathForJob(job, gridExecution.getFileIdentifier()));
        } catch (SgeException e) {
            throw new ClusterExecutorException("Failed to restart SGE job: " + e.getMessage(), e);
        }
    }

    @Override
    public String submitConfGenJob(ConfgenJob confGenJob, ConfGenGridExecution confGenGridExecution, ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) throws ClusterExecutorException {
        StringBuffer submitFileBuffer = new StringBuffer();
        //Add SGE configuration params
        addSGEPreamble(submitFileBuffer, confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);
        //Adding command line
        submitFileBuffer.append(settingsManager.getIdbgenExecutablePath()).append(" \\\n");
        //Add command args
        addArguments(submitFileBuffer, getConfGenArguments(confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO));
        //Persist confGenJob additional information
        confGenJob.setCommand(settingsManager.getIdbgenExecutablePath());
        // Command and native specification are set on the entity before writing and submitting, so
        // they stay changed if either later step throws.
        confGenJob.setNativeSpecification("sge");
        //Write file to disk
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(pathUtils.getSgeSubmitFilePathForJob(confGenJob, confGenGridExecution.getFileIdentifier())))) {
            bufferedWriter.write(submitFileBuffer.toString());
        } catch (IOException e) {
            throw new ClusterExecutorException("Failed to write SGE submit file: " + e.getMessage(), e);
        }
        //Submit job to SGE
        try {
            // Submits the path just written; a write failure above means this is never reached.
            return qsub(pathUtils.getSgeSubmitFilePathForJob(confGenJob, confGenGridExecution.getFileIdentifier()));
        } catch (SgeException e) {
            throw new ClusterExecutorException("Faild to submit job to SGE: " + e.getMessage(), e);
        }
    }

    @Override
    public String submitScreeningJob(ScreeningJob screeningJob, ScreeningGridExecution screeningGridExecution, ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) throws ClusterExecutorException {
        StringBuffer submitFileBuffer = new StringBuffer();
        //Add SGE configuration params
        addSGEPreamble(submitFileBuffer, screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO);
        //Adding command line
        submitFileBuffer.append(settingsManager.getIscreenExecutablePath()).append(" \\\n");
        //Add command args
        addArguments(submitFileBuffer, getScreeningArguments(screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO));
        //Persist screeningJob additional information
        screeningJob.setNumCores(screeningSubmissionDetailsDTO.getIscreenCores());
        // As in submitConfGenJob, these entity fields including cores and modes are set before the
        // write or submission can fail.
        screeningJob.setCommand(settingsManager.getIscreenExecutablePath());
        screeningJob.setNativeSpecification("sge");
        screeningJob.setProgressMode(ISCREEN_PROGRESS_MODE);
        screeningJob.setExecMode(CMDLINE_EXECUTION_MODE);
        //Write file to disk
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(pathUtils.getSgeSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier())))) {
            bufferedWriter.write(submitFileBuffer.toString());
        } catch (IOException e) {
            throw new ClusterExecutorException("Failed to write SGE submit file: " + e.getMessage(), e);
        }
        try {
            return qsub(pathUtils.getSgeSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier()));
        } catch (SgeException e) {
            throw new ClusterExecutorException("Failed to submit screening job to SGE: " + e.getMessage(), e);
        }
    }

    @Override
    public void terminateJob(String sgeJobId) throws ClusterExecutorException {
        try {
            // A failed qdel is rewrapped with the job id in the message and the cause kept.
            qdel(sgeJobId);
        } catch (SgeException e) {
            throw new ClusterExecutorException("Failed to cancel job with SGE ID "+sgeJobId, e);
        }
    }
}
