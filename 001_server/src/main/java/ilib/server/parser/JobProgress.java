/*
 * Accumulator that each parser fills with every grid execution during one update.
 */
package ilib.server.parser;

import ilib.server.persistence.entity.GridExecution;

public abstract class JobProgress {
    
    public abstract void update(GridExecution exec);

}
