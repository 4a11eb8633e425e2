/*
 * Turns the averaged progress of ConfGen executions into a ConfgenJob percentage and status. Fully
 * complete jobs move to post-processing, jobs with nothing active that fall short are marked
 * failed, and jobs with active executions are capped at 99 percent.
 */
package ilib.server.parser;

import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.service.ConfgenJobService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfGenOutputParser extends AbstractJobOutputParser {
    
    /**
     * Any line with at least one character after "MSG=" counts as a message line.
     */
    private static final String MSG_LINE_REGEX = "MSG=.+";
    
    @Autowired
    private ConfgenJobService confgenJobService;
    
    @Override
    protected String getMsgLineRegex() {
        return MSG_LINE_REGEX;
    }
    
    @Override
    protected JobProgress createEmptyJobProgress() {
        return new ConfGenProgress();
    }
    
    @Override
    protected void saveJobProgress(Job job, JobProgress progressState, boolean stillRunningOrPending) {
        
        // Mismatched job or accumulator types are ignored and nothing is saved.
        if( !(job instanceof ConfgenJob) || !(progressState instanceof ConfGenProgress)) {
            return;
        }
        
        // Integer average of the per-execution percentages, e.g. 100, 100 and 50 over three
        // executions give 250 / 3 = 83.
        int totalProgress = ((ConfGenProgress)progressState).getTotalProgress() / job.getGridExecutions().size();
        
        ConfgenJob confgenJob = (ConfgenJob) job;
        
        // Status moves to POST_PROCESSING and is saved first; the percent is held at 99 and saved
        // again below.
        if( !stillRunningOrPending && totalProgress >= 100 && job.isRunningOrPending() ) {
                
            //before waiting for execution to finish, percent is still 99
            
            //change job status
            job.setJobStatus(JobStatus.POST_PROCESSING);
            confgenJobService.saveConfgenJob(confgenJob);
            
            //update progress
            totalProgress = 99;
        }
        else if( ! stillRunningOrPending ) {
            
            job.setJobStatus(JobStatus.FINISHED_ERROR);
            job.setErrorMessage(constructErrorMessageFromGridExecutions(job.getGridExecutions()));
            
        }
        else if(totalProgress >= 100) {
            // Jobs with active executions never show 100 percent.
            totalProgress = 99;
        }
        
        confgenJob.setProgressPercent(totalProgress);
        confgenJobService.saveConfgenJob(confgenJob);
    }
}
