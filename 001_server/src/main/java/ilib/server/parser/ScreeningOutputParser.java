/*
 * Copies summed hit and compound counts onto a ScreeningJob at each update. Once no execution is
 * queued or running, it marks the job succeeded if all compounds were screened and failed
 * otherwise.
 */
package ilib.server.parser;

import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.service.ScreeningJobService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ScreeningOutputParser extends AbstractJobOutputParser {
    
    /**
     * Requires "MSG=", an optional word, optional spaces and a parenthesised count, e.g.
     * "MSG=Screening (42 hits) done".
     */
    private static final String MSG_LINE_REGEX = "^MSG=\\w*\\s*\\(\\d* hits\\).*";
    
    /**
     * The qualifier selects the bean registered under that name.
     */
    @Autowired
    @Qualifier("ScreeningJobService")
    private ScreeningJobService screeningJobService;
    
    @Override
    protected String getMsgLineRegex() {
        return MSG_LINE_REGEX;
    }
    
    @Override
    protected JobProgress createEmptyJobProgress() {
        return new ScreeningProgress();
    }
    
    @Override
    protected void saveJobProgress(Job job, JobProgress progress, boolean stillRunningOrPending) {
        
        if( !(job instanceof ScreeningJob) || !(progress instanceof ScreeningProgress) ) {
            return;
        }
        
        ScreeningJob screeningJob = (ScreeningJob) job;
        ScreeningProgress screeningProgressState = (ScreeningProgress) progress;
        
        // Counts are written on every call, so the job shows running totals while executions are
        // active.
        screeningJob.setCurrentHitCount(screeningProgressState.getHitCount());
        screeningJob.setCurrentCompundsScreened(screeningProgressState.getCompoundsScreened());
        
        if(!stillRunningOrPending) {
            
            // Success needs the screened count to reach the job's total, e.g. 500 of 500. With 480
            // of 500 the job is marked failed and gets the summary error.
            if(screeningProgressState.getCompoundsScreened() >= screeningJob.getTotalNumberCompounds()) {
                job.setJobStatus(JobStatus.FINISHED_SUCCESS);                
            }
            else {
                job.setJobStatus(JobStatus.FINISHED_ERROR);
                job.setErrorMessage(constructErrorMessageFromGridExecutions(job.getGridExecutions()));
            }
        }
        
        // Saved in every case, also while executions are still running.
        screeningJobService.saveScreeningJob(screeningJob);
    }
}
