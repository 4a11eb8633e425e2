/*
 * Polls the cluster scheduler for a job's grid executions, reads each execution's
 * progress-and-error output file from its end, and folds the results into a JobProgress
 * accumulator that a subclass persists. updateJob drives the flow: it asks clusterExecutor for the
 * status of running executions, then for each execution it reuses the stored state, records a
 * pre-submission failure, or calls updateGridExecution to parse the file. Subclasses supply the
 * message-line pattern, the accumulator type and the final status decision in saveJobProgress.
 * They can build a summary error text with constructErrorMessageFromGridExecutions.
 */
package ilib.server.parser;

import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.controller.jobs.JobConstants;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractJobOutputParser {
    
    /**
     * Matched with String.matches, so the whole line must be "VAL=", a digit run, "=" and another
     * digit run. Either run may be empty, so "VAL==" also matches.
     */
    protected static final String VAL_LINE_REGEX = "VAL=\\d*=\\d*$";
    
    protected static final Logger log = LogManager.getLogger(AbstractJobOutputParser.class);
    
    /**
     * Injected by Spring; updateJob uses it for one batched status query per update.
     */
    @Autowired
    protected AbstractClusterExecutor clusterExecutor;
    
    /**
     * Resolves the per-execution output file paths that updateJob and updateGridExecution open.
     */
    @Autowired
    private PathUtils pathUtils;
    
    /**
     * Executions are scanned in list order, and the first error that translateCmdLineError
     * recognises is returned on its own. Otherwise the scheduler IDs of all executions with an
     * error message are listed, e.g. IDs 7 and 9 give "...executions 7, 9.".
     */
    public String constructErrorMessageFromGridExecutions(List<? extends GridExecution> gridExecutions) {
        
        StringBuilder errorMessageBuilder = new StringBuilder("Job could not be finished successfully. ");
        errorMessageBuilder.append("Errors during scheduler executions ");
        for(GridExecution gridExecution : gridExecutions) {
            
            if(gridExecution.getErrorMessage()!=null) {
                
                String translatedError = translateCmdLineError(gridExecution.getErrorMessage());
                if(translatedError!=null) {
                    // A recognised error ends the loop, so errors of later executions are not
                    // mentioned.
                    return translatedError;
                }
                errorMessageBuilder.append(gridExecution.getSchedulerId()).append(", ");
            }
            
        }
        // Drops the trailing ", " left after the last appended ID.
        errorMessageBuilder.setLength(errorMessageBuilder.length() - 2);
        errorMessageBuilder.append(".");
        return errorMessageBuilder.toString();
    }
    
    /**
     * Maps known command-line tool failures to readable text by substring search. The checks run
     * in this order and the first hit wins; null tells the caller to keep its ID listing.
     */
    private String translateCmdLineError(String errorToTranslate) {
        
        if(errorToTranslate==null) {
            return null;
        }
        
        if(errorToTranslate.contains("License check failed")) {
            return "Licensing error:\nThe LigandScout installation that is used by the LigandScout Server instance is not activated!";
            
        }
        else if(errorToTranslate.contains("Could not load chemical feature definitions")) {
            return "The LigandScout command-line tools failed to read 'chemicalFeatureDefinitions.xml', which is an essential file. Please check the LigandScout installation on the connected remote cluster.";
            
        }
        else if(errorToTranslate.contains("Halogen bond feature not supported")) {
            return "At least one of the used pharmacophores contains a halogen bond feature, which is not supported by all of the selected databases.Screening is therefore not possible. Please update your database(s) or use pharmacophores without halogen bond features.";
            
        }   
        return null;
        
    }
    
    /**
     * Called once per updateJob, so each update starts from a fresh accumulator and sums every
     * execution anew.
     */
    protected abstract JobProgress createEmptyJobProgress();
    
    /**
     * Used with String.matches, so the pattern must describe the whole line.
     */
    protected abstract String getMsgLineRegex();
    
    /**
     * Runs one refresh cycle: scheduler query, per-execution parsing, then saveJobProgress with a
     * flag saying whether any execution is still queued or running.
     */
    public void updateJob(Job job) {
        
        List<GridExecution> gridExecutions = job.getGridExecutions();
        
        // Returning here keeps saveJobProgress from ever seeing an empty execution list, which
        // keeps the division by the list size in ConfGenOutputParser away from zero.
        if(gridExecutions == null || gridExecutions.size() == 0) {
            return;
        }
        
        //Get job progress status from scheduling system
        
        List<String> schedulerIds = gridExecutions.stream()
                .filter(exec -> exec.isRunning() && exec.getSchedulerId() != null)
                .map(exec -> exec.getSchedulerId().toString())
                .collect(Collectors.toList());
        
        // Only executions still flagged running that already hold a scheduler ID are queried.
        Map<String, String> statusMap = clusterExecutor.getJobProgramStatus(schedulerIds);
        
        // Set only by the queued and running cases; false means no execution was queued or running
        // in this cycle.
        boolean stillRunningOrPending = false;

        JobProgress progressState = createEmptyJobProgress();
        
        for(GridExecution gridExecution : gridExecutions) {
            
            // Executions no longer running were parsed in an earlier cycle, so their stored
            // counters are added without reading the file again.
            if(gridExecution.isRunning() == false) {
                
                //job is not "running" anymore
                
                //already updated/parsed before - skip updating step
                progressState.update(gridExecution);
                continue;
            }
            
            // Fallback when statusMap holds no entry for this scheduler ID.
            String status = "not available";            
                        
            // An execution that never got a scheduler ID is given an error and skipped entirely:
            // it neither adds to progressState nor marks the job as still running.
            if(gridExecution.getSchedulerId() == null) {
                gridExecution.setErrorMessage(JobConstants.JOB_FAILED_BEFORE_SUBMISSION_TO_SCHEDULER
                        + " (" +gridExecution.getFileIdentifier() + "), ");
                continue;
            }
            
            String currentSchedulerId = gridExecution.getSchedulerId().toString();
            
            if(statusMap.containsKey(currentSchedulerId)) {
                status = statusMap.get(currentSchedulerId);
            }
            
            // Stores the parsed status on the execution before the switch, whichever branch
            // follows.
            gridExecution.setStatus(JobProgramStatusStrings.fromString(status));
                        
            // Queued executions only keep the job alive, and running ones also refresh progress
            // from the file. Every other status, including unlisted strings, parses the file a
            // final time and settles success or failure.
            switch(status) {
            case JobProgramStatusStrings.QUEUED_ACTIVE_STRING:
                stillRunningOrPending = true;
                break;
            case JobProgramStatusStrings.RUNNING_STRING:
                stillRunningOrPending = true;
                updateGridExecution(job, gridExecution);
                break;
            case JobProgramStatusStrings.UNDETERMINED_STRING:
            case JobProgramStatusStrings.DONE_STRING:
            case JobProgramStatusStrings.FAILED_STRING:
            default:
                updateGridExecution(job, gridExecution);
                if(gridExecution.isFinishedSuccessfully()) {
                    status = JobProgramStatusStrings.DONE_STRING;
                }
                else {
                    status = JobProgramStatusStrings.FAILED_STRING;                                        
                    //canceled jobs do not get a generic error message
                    if(job.isCanceled() == false && gridExecution.getErrorMessage() == null) {
                        // Canceled jobs and executions that already carry a specific error keep
                        // their text; only the rest get the generic message.
                        gridExecution.setGenericErrorMessage();
                    }
                }
                
                File summaryFile = new File(pathUtils.getNonErrorLogOutputFileForId(job, gridExecution.getFileIdentifier()));
                // Summary files changed at 1000 ms and 2500 ms leave the finished timestamp at
                // 2500, whatever order the executions are visited in.
                if(job.getFinishedTimestamp() == null || job.getFinishedTimestamp().getTime() < summaryFile.lastModified()) {
                    //last update is set to the last modified timestamp of the 
                    //summary file of the grid execution that finished most recently.
                    job.setFinishedTimestamp(new Date(summaryFile.lastModified()));
                }
                
                break;
            }
            
            // Queued, running and freshly finished executions all contribute their current
            // counters here.
            progressState.update(gridExecution);
        
        }
        
        //updates the job entity with the previously determined progress state and
        //also sets the job status
        saveJobProgress(job, progressState, stillRunningOrPending);
        
    }
    
    protected abstract void saveJobProgress(Job job, JobProgress progressState, boolean stillRunningOrPending);
    
    /**
     * Reads the file backwards and stops at the first error line, or once both the latest MSG and
     * VAL lines are known. Those lines are then handed to processProgressLines.
     */
    protected void updateGridExecution(Job job, GridExecution gridExecution) {
                
        File progressAndErrorFile = new File(pathUtils.getErrorAndProgressOutputFileForId(job, gridExecution.getFileIdentifier()));
        
        // A missing file sets an error and returns before processProgressLines, so no progress
        // lines are processed in this cycle.
        if(progressAndErrorFile.exists() == false) {
            gridExecution.setErrorMessage(JobConstants.ERROR_PROGRESS_FILE_MISSING
                    + " (" +gridExecution.getFileIdentifier() + "), ");
            return;
        }
        
        // Clears any error from an earlier cycle, so only problems found in this read remain.
        gridExecution.setErrorMessage(null);
        
        String valLine = null;
        String msgLine = null;
        
        // Reading from the end finds the newest lines first, so the file need not be read in full.
        // The platform default charset is used.
        try(ReversedLinesFileReader reader = new ReversedLinesFileReader(progressAndErrorFile, Charset.defaultCharset())) {
            
            String currLine = reader.readLine();
            while(currLine != null) {
                // An error line met before both progress lines are found is stored as the error,
                // and the method returns without calling processProgressLines. Because the scan
                // runs backwards, an error written before the latest MSG and VAL lines is not
                // reached.
                if(currLine.startsWith("ERROR") || currLine.startsWith("SEVERE ERROR")) {
                    gridExecution.setErrorMessage(currLine);
                    return;
                }
                
                // reading backwards: the first line of each kind is the latest
                if(msgLine == null && currLine.matches(getMsgLineRegex())) {
                    msgLine = currLine;
                }
                
                if(valLine == null && currLine.matches(VAL_LINE_REGEX)) {
                    valLine = currLine;
                }
                
                // short circuit: stop if both lines are found
                if(valLine != null && msgLine != null) {
                    break;
                }
                 
                currLine = reader.readLine();
            }
            
        }
        catch(IOException e) {
            // The error is recorded, but processProgressLines still runs with whatever lines were
            // found before the failure, possibly both null.
            log.error("Error reading progress file for job:", e);
            gridExecution.setErrorMessage(JobConstants.ERROR_PROGRESS_FILE_PROCESSING_ERROR + " (Scheduler execution folder: " + gridExecution.getFileIdentifier() + ")");
        }   
        
        // Either argument is null when the file holds no matching line.
        gridExecution.processProgressLines(valLine, msgLine);
        
    }

}
