/*
 * Chooses the single AbstractClusterExecutor bean from the scheduler setting. The bean takes its
 * name from the method getClusterExecutor, which is the name LdbMonitor's DependsOn refers to.
 * torque and pbs both give PbsExecutor, uge and sge-cmd both give SgeCmdExecutor, sge gives
 * SgeDrmaaExecutor and slurm gives SlurmExecutor.
 */
package ilib.server.grid;

import ilib.server.SettingsManager;
import ilib.server.grid.pbs.PbsExecutor;
import ilib.server.grid.sge.SgeCmdExecutor;
import ilib.server.grid.sge.SgeDrmaaExecutor;
import ilib.server.grid.slurm.SlurmExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ExecutorFactory {
    private final static String SCHEDULER_NAME_SGE = "sge";
    private final static String SCHEDULER_NAME_SGE_CMD = "sge-cmd";
    private final static String SCHEDULER_NAME_UGE = "uge";
    private final static String SCHEDULER_NAME_TORQUE = "torque";
    private final static String SCHEDULER_NAME_PBS = "pbs";
    private final static String SCHEDULER_NAME_SLURM = "slurm";

    private final static Logger log = LogManager.getLogger(ExecutorFactory.class);
    @Autowired
    SettingsManager settingsManager;

    @Bean
    public AbstractClusterExecutor getClusterExecutor() {
        // The setting is trimmed and lower-cased before matching, so " SLURM " selects slurm. A
        // null setting throws NullPointerException here.
        String schedulerString = settingsManager.getScheduler().trim().toLowerCase();
        switch (schedulerString) {
            case SCHEDULER_NAME_TORQUE:
            case SCHEDULER_NAME_PBS:
                return new PbsExecutor();
            case SCHEDULER_NAME_SGE:
                return new SgeDrmaaExecutor();
            case SCHEDULER_NAME_UGE:
            case SCHEDULER_NAME_SGE_CMD:
                return new SgeCmdExecutor();
            case SCHEDULER_NAME_SLURM:
                return new SlurmExecutor();
            default:
                log.error("Invalid scheduler (" + schedulerString + "). 'scheduler' has to be either 'slurm', 'sge-cmd', 'sge', 'uge', 'pbs', or 'torque'!");
                // An unknown value stops the whole JVM with status 1 during context startup. The
                // return null below is reached only if System.exit returns.
                System.exit(1);
        }
        return null;
    }

}
