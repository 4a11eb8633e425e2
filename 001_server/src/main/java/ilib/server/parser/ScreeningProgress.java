/*
 * Adds the current screened-compound and hit counts of each ScreeningGridExecution and skips other
 * execution types.
 */
package ilib.server.parser;

import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.ScreeningGridExecution;

public class ScreeningProgress extends JobProgress {
    
    /**
     * Both totals start at zero, so executions of other types leave the job at zero hits and zero
     * compounds.
     */
    int hitCount = 0;
    int compoundsScreened = 0;
    
    @Override
    public void update(GridExecution exec) {
        
        if(exec instanceof ScreeningGridExecution) {
            compoundsScreened += ((ScreeningGridExecution) exec).getCurrentCompundsScreened();
            hitCount += ((ScreeningGridExecution) exec).getCurrentHitCount();
        }
        
    }
    
    public int getHitCount() {
        return hitCount;
    }
    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }
    public int getCompoundsScreened() {
        return compoundsScreened;
    }
    public void setCompoundsScreened(int compoundsScreened) {
        this.compoundsScreened = compoundsScreened;
    }

}
