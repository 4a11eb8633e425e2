package ilib.server.grid.slurm;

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
import java.util.List;

public class SlurmExecutor extends AbstractClusterExecutor {

    @Override
    public String getClusterUsage() throws ClusterExecutorException {

        String partition = settingsManager.getSlurmPartition();
        boolean useDefaultPartition = partition == null || partition.isEmpty();

        try {
            String slurmInfo = SlurmCommandLineEngine.sinfo();
            // Parse the slurmInfo to get the current queue/partition
            // The info returned will be data like this.
            // partition: ,cpusstate
            // batch* 3/0/6/9 <- this should be in the format of ALLOCATED/IDLE/OTHER/TOTAL (ref: sinfo man)

            // First, find the correct partition, parsing line by line.
            String[] lines = slurmInfo.split(System.getProperty("line.separator"));
            String correctPartitionLine = "";
            for(String line : lines) {

                // Split each line
                String[] columns = line.split("\\s+");

                if (useDefaultPartition) {
                    if (columns[0].endsWith("*")) {
                        correctPartitionLine = columns[1];
                        break;
                    }
                } else {
                    // A specific partition!
                    // the default partition is listed with a trailing *
                    if (columns[0].equals(partition) || columns[0].equals(partition + "*")) {
                        correctPartitionLine = columns[1];
                        break;
                    }
                }

            }

            // correctPartitionLine should look like this: "3/0/6/9"
            String[] splits = correctPartitionLine.split("/");
            if (splits.length != 4)
                throw new SlurmException("Could not parse Slurm slot utilization information for partition " + partition);

            return splits[1] + "/" + splits[3];

        } catch (SlurmException e) {
            throw new ClusterExecutorException("Failed to gather cluster usage information from Slurm: " + e.getMessage(), e);
        }
    }

    @Override
    public String getJobProgramStatus(String jobId) throws ClusterExecutorException {
        try {
            return SlurmConstantUtils.getStatusStringForSlurmCode(SlurmCommandLineEngine.squeue(jobId));
        } catch (SlurmException e) {
            throw new ClusterExecutorException("Slurm execution engine failed to retrieve job status for ID " + jobId + ": " + e.getMessage(), e);
        }
    }

    @Override
    public String restartGridExecution(Job job, GridExecution gridExecution) throws ClusterExecutorException {
        try {
            return SlurmCommandLineEngine.sbatch(pathUtils.getSlurmSubmitFilePathForJob(job, gridExecution.getFileIdentifier()));
        } catch (SlurmException e) {
            throw new ClusterExecutorException("Failed to restart SLURM job: " + e.getMessage(), e);
        }
    }

    /**
     * Create the SLURM specific confgen execution bash script.  Submit it using sbatch.
     * @param confGenJob
     * @param confGenGridExecution
     * @param confGenSubmissionDetailsDTO
     * @return
     * @throws ClusterExecutorException
     */
    @Override
    public String submitConfGenJob(ConfgenJob confGenJob, ConfGenGridExecution confGenGridExecution,
                                   ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) throws ClusterExecutorException {

        StringBuffer submitFileBuffer = new StringBuffer();

        // Add SLURM Specific Preamble to the buffer.
        addSLURMPreamble(submitFileBuffer, confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);

        // Specific program to run.
        submitFileBuffer.append(settingsManager.getIdbgenExecutablePath()).append(" \\\n");

        // Options from the confgenJob.
        List<String> arguments = getConfGenArguments(confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);

        // Add the arguments + options to the submit script.
        addArguments(submitFileBuffer, arguments);

        confGenJob.setCommand(settingsManager.getIdbgenExecutablePath());
        confGenJob.setNativeSpecification("slurm");

        // Write script to process
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(pathUtils.getSlurmSubmitFilePathForJob(confGenJob, confGenGridExecution.getFileIdentifier())))) {
            bw.write(submitFileBuffer.toString());
        } catch (IOException e) {
            throw new ClusterExecutorException("Failed to write slurm submit file: " + e.getMessage(), e);
        }

        // OK, send to SLURM...
        try {
            return SlurmCommandLineEngine.sbatch(pathUtils.getSlurmSubmitFilePathForJob(confGenJob, confGenGridExecution.getFileIdentifier()));
        } catch (SlurmException e) {
            throw new ClusterExecutorException("Error while submitting SLURM job: " + e.getMessage(), e);
        }
    }

    @Override
    public String submitScreeningJob(ScreeningJob screeningJob, ScreeningGridExecution screeningGridExecution,
                                     ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) throws ClusterExecutorException {
        StringBuffer submitFileBuffer = new StringBuffer();

        // Add SLURM Specific Preamble to the buffer.
        addSLURMPreamble(submitFileBuffer, screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO);

        // Specific program to run.
        submitFileBuffer.append(settingsManager.getIscreenExecutablePath()).append(" \\\n");

        // Options from the screeningJob.
        List<String> arguments = getScreeningArguments(screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO);

        // Add the arguments + options to the submit script.
        addArguments(submitFileBuffer, arguments);

        screeningJob.setNumCores(screeningSubmissionDetailsDTO.getIscreenCores());
        screeningJob.setCommand(settingsManager.getIscreenExecutablePath());
        screeningJob.setNativeSpecification("slurm");
        screeningJob.setProgressMode(ISCREEN_PROGRESS_MODE);
        screeningJob.setExecMode(CMDLINE_EXECUTION_MODE);


        // Write script to process
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(pathUtils.getSlurmSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier())))) {
            bufferedWriter.write(submitFileBuffer.toString());
        } catch (IOException e) {
            throw new ClusterExecutorException("Failed to write SLURM submit file: " + e.getMessage(), e);
        }

        // Submit job via SLURM...
        try {
            return SlurmCommandLineEngine.sbatch(pathUtils.getSlurmSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier()));
        } catch (SlurmException e) {
            throw new ClusterExecutorException("Error while submitting SLURM job: " + e.getMessage(), e);
        }
    }

    private void addSLURMPreamble(StringBuffer submitFileBuffer, Job job, GridExecution gridExecution,
                                  JobSubmissionDetailsDTO jobSubmissionDetailsDTO) {
        // Basic Script setup.
        submitFileBuffer.append("#!/bin/bash\n\n");

        submitFileBuffer.append("####  SLURM preamble\n");

        // Job Name.
        submitFileBuffer.append("#SBATCH -J ").append(singleLine(job.getName())).append("\n");

        // Run always on one node.
        submitFileBuffer.append("#SBATCH -N 1\n");

        // Number of tasks (scheduler slots) per job.
        submitFileBuffer.append("#SBATCH --ntasks=").
                                     append(jobSubmissionDetailsDTO.getSchedulerSlotsPerJob()).
                                     append("\n");

        // Use the configured partition, if any.
        String slurmPartition = settingsManager.getSlurmPartition();
        if (!slurmPartition.isEmpty()) {
            submitFileBuffer.append("#SBATCH --partition=").append(slurmPartition).append("\n");
        }

        // Nice value: absolute value of the job's negative priority.
        submitFileBuffer.append("#SBATCH --nice=").
                append(Math.abs(jobSubmissionDetailsDTO.getNegativePriority())).
                append("\n");

        // Log Files
        File nonErrorLogFile = new File(pathUtils.getNonErrorLogOutputFileForId(job, gridExecution.getFileIdentifier()));
        nonErrorLogFile.getParentFile().mkdir();
        submitFileBuffer.append("#SBATCH --output=").append(nonErrorLogFile.getAbsolutePath()).append("\n");

        // Error and progress output file.
        File errorAndProgressFile = new File(pathUtils.getErrorAndProgressOutputFileForId(job, gridExecution.getFileIdentifier()));
        submitFileBuffer.append("#SBATCH --error=").append(errorAndProgressFile.getAbsolutePath()).append("\n");

        // Add raw SLURM Options if needed
        String additionalOptionString = "";

        // First try from the specific job information
        if (jobSubmissionDetailsDTO.getSgeOptionString() != null && !jobSubmissionDetailsDTO.getSgeOptionString().equals("")) {
            additionalOptionString += singleLine(jobSubmissionDetailsDTO.getSgeOptionString());
        } else {
            // Then from the settings
            additionalOptionString += settingsManager.getSlurmOptionString();
        }

        if (!additionalOptionString.equals("")) {
            submitFileBuffer.append("#SBATCH " + additionalOptionString).append("\n");
        }

        submitFileBuffer.append("####  End SLURM preamble\n\n");
    }

    private static String singleLine(String value) {
        return value == null ? null : value.replaceAll("[\\r\\n]+", " ");
    }

    @Override
    public void terminateJob(String jobId) throws ClusterExecutorException {
        try {
            SlurmCommandLineEngine.scancel(jobId);
        } catch (SlurmException e) {
            throw new ClusterExecutorException("Failed to cancel job with SLURM ID " + jobId, e);
        }
    }
}
