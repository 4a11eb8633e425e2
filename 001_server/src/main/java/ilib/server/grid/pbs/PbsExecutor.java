/*
 * Submits, queries, cancels and resubmits jobs on a PBS/Torque cluster through the static PBS
 * client. Each submit method builds a script in a StringBuffer: the #PBS preamble from
 * addPBSPreamble, then the executable path with a line continuation, then the inherited
 * addArguments output. The script is written to the pathUtils submit path, and that same path is
 * passed to qsub. Callers get back the qsub reply up to its first dot, and restartGridExecution
 * needs the script file an earlier submit left on disk.
 */
package ilib.server.grid.pbs;

import com.tupilabs.pbs.PBS;
import com.tupilabs.pbs.model.Job;

import ilib.server.api.dto.JobSubmissionDetailsDTO;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class PbsExecutor extends AbstractClusterExecutor {
    public PbsExecutor() {

    }

    @Override
    public String getClusterUsage() throws ClusterExecutorException {
        return null;
    }

    @Override
    public String getJobProgramStatus(String jobId) throws ClusterExecutorException {
        // Only this id is queried, and both zero and several returned jobs count as failure rather
        // than one being picked.
        List<Job> jobs = PBS.qstat(jobId);
        if (jobs.size() != 1) {
            throw new ClusterExecutorException("Failed to retrieve job status from PBS/Torque");
        }
        Job job = jobs.get(0);
        // The letter goes through PbsConstantUtils, so "E" is reported as RUNNING and an unknown
        // letter as UNDETERMINED.
        return PbsConstantUtils.getStatusStringForPBSLetter(job.getState());
    }

    @Override
    public String submitConfGenJob(ConfgenJob confGenJob, ConfGenGridExecution confGenGridExecution,
                                   ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) throws ClusterExecutorException {
        StringBuffer submitFileBuffer = new StringBuffer();
        //Add PBS configuration params
        addPBSPreamble(submitFileBuffer, confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);
        //Adding command line
        submitFileBuffer.append(settingsManager.getIdbgenExecutablePath()).append(" \\\n");
        List<String> arguments = getConfGenArguments(confGenJob, confGenGridExecution, confGenSubmissionDetailsDTO);
        //Adding command args
        addArguments(submitFileBuffer, arguments);
        //Write input file
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(pathUtils.getPbsSubmitFilePathForJob(confGenJob,
                confGenGridExecution.getFileIdentifier())))) {
            bw.write(submitFileBuffer.toString());
        } catch (IOException e) {
            throw new ClusterExecutorException("Failed to write pbs/torque submit file: " + e.getMessage(), e);
        }
        String nodeAndIdString = PBS.qsub(pathUtils.getPbsSubmitFilePathForJob(confGenJob, confGenGridExecution.getFileIdentifier()));
        // Keeps the text before the first dot, e.g. a reply "1234.headnode" gives "1234"; a reply
        // with no dot is returned whole.
        return nodeAndIdString.split("\\.")[0];
    }

    /**
     * Both submit methods call this first, so the directives sit at the top of the script before
     * the command line.
     */
    void addPBSPreamble(StringBuffer submitFileBuffer, ilib.server.persistence.entity.Job job, GridExecution gridExecution,
                        JobSubmissionDetailsDTO jobSubmissionDetailsDTO) {
        submitFileBuffer.append("####  PBS preamble" + "\n");
        submitFileBuffer.append("#PBS -N ").append(toSingleLine(job.getName())).append("\n");
        submitFileBuffer.append("#PBS -l nodes=1:ppn=")
                .append(jobSubmissionDetailsDTO.getSchedulerSlotsPerJob()).append("\n");
        // Priority becomes zero or below whatever the input sign, e.g. 5 and -5 both give "#PBS -p
        // -5".
        submitFileBuffer.append("#PBS -p ")
                .append(Math.abs(jobSubmissionDetailsDTO.getNegativePriority()) * -1).append("\n");
        File nonErrorLogFile = new File(pathUtils.getNonErrorLogOutputFileForId(job, gridExecution.getFileIdentifier()));
        // Creates the stdout log's parent directory before submission; mkdir makes only the last
        // level and its result is not checked.
        nonErrorLogFile.getParentFile().mkdir();
        submitFileBuffer.append("#PBS -o ").append(nonErrorLogFile.getAbsolutePath()).append("\n");
        File errorAndProgressFile = new File(pathUtils.getErrorAndProgressOutputFileForId(job, gridExecution.getFileIdentifier()));
        submitFileBuffer.append("#PBS -e ").append(errorAndProgressFile.getAbsolutePath()).append("\n");
        submitFileBuffer.append("####  End PBS preamble" + "\n\n");

    }

    /**
     * Collapses each run of CR/LF into one space, e.g. "a\r\nb" becomes "a b", so a job name
     * cannot end its directive line and start a new script line; null passes through and is
     * appended as "null".
     */
    private static String toSingleLine(String value) {
        return value == null ? null : value.replaceAll("[\\r\\n]+", " ");
    }

    @Override
    public String submitScreeningJob(ScreeningJob screeningJob, ScreeningGridExecution screeningGridExecution, ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) throws ClusterExecutorException {
        StringBuffer submitFileBuffer = new StringBuffer();
        //Add PBS configuration params
        addPBSPreamble(submitFileBuffer, screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO);
        //Adding command line
        submitFileBuffer.append(settingsManager.getIscreenExecutablePath()).append(" \\\n");
        //Add command args
        addArguments(submitFileBuffer, getScreeningArguments(screeningJob, screeningGridExecution, screeningSubmissionDetailsDTO));
        //Persist screeningJob additional information
        screeningJob.setNumCores(screeningSubmissionDetailsDTO.getIscreenCores());
        // These entity fields are set before the file is written and submitted, so they are
        // already changed if either step throws.
        screeningJob.setCommand(settingsManager.getIscreenExecutablePath());
        screeningJob.setNativeSpecification("pbs/torque");
        screeningJob.setProgressMode(ISCREEN_PROGRESS_MODE);
        screeningJob.setExecMode(CMDLINE_EXECUTION_MODE);
        //Write file to disk
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(pathUtils.getPbsSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier())))) {
            bufferedWriter.write(submitFileBuffer.toString());
        } catch (IOException e) {
            throw new ClusterExecutorException("Failed to write pbs/torque submit file: " + e.getMessage(), e);
        }
        // Submits the path just written; the reply is cut at the first dot as in submitConfGenJob.
        String nodeAndIdString = PBS.qsub(pathUtils.getPbsSubmitFilePathForJob(screeningJob, screeningGridExecution.getFileIdentifier()));
        String[] splits = nodeAndIdString.split("\\.");
        return splits[0];
    }

    @Override
    public void terminateJob(String jobId) throws ClusterExecutorException {
        // The id is passed to PBS.qdel unchanged, such as the dot-stripped id the submit methods
        // return.
        PBS.qdel(jobId);
    }

    @Override
    public String restartGridExecution(ilib.server.persistence.entity.Job job, GridExecution gridExecution) throws ClusterExecutorException {
        // Resubmits the earlier script without rebuilding it, so changed job settings are not
        // picked up; the new id is cut at the first dot.
        String nodeAndIdString = PBS.qsub(pathUtils.getPbsSubmitFilePathForJob(job, gridExecution.getFileIdentifier()));
        String[] splits = nodeAndIdString.split("\\.");
        return splits[0];
    }

}
