/*
 * Sums the progress values of ConfGen grid executions and ignores other execution types;
 * ConfGenOutputParser divides the sum by the execution count.
 */
package ilib.server.parser;

import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.GridExecution;

public class ConfGenProgress extends JobProgress {
    
    int totalProgress = 0;

    public int getTotalProgress() {
        return totalProgress;
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

    @Override
    public void update(GridExecution exec) {
        
        if(!(exec instanceof ConfGenGridExecution)) {
            return;
        }
        
        totalProgress += exec.getProgress();
        
    }

}
