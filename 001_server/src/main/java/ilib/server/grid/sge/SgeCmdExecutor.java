package ilib.server.grid.sge;

import java.util.List;
import java.util.Map;

public class SgeCmdExecutor extends AbstractSgeExecutor{
    @Override
    protected void qdel(String jobId) throws SgeException {
        SgeCommandLineEngine.qdel(jobId);
    }

    @Override
    protected String qstat(String jobId) throws SgeException {
        return SgeConstantUtils.getStatusStringForSgeCode(SgeCommandLineEngine.qstat(jobId));
    }

    /**
     * A variant of {@code qstat} which queries the statuses of a whole list of job ids at once.
     *
     * @param jobIds A non-null list of nonempty string IDs to be queried
     * @return A map from job ID to status retrieved from SGE output
     * @throws SgeException
     */
    protected Map<String, String> qstat(List<String> jobIds) throws SgeException {
        return SgeCommandLineEngine.qstat(jobIds);
    }

    @Override
    protected String qsub(String submitFilePath) throws SgeException {
        return SgeCommandLineEngine.qsub(submitFilePath);
    }


}
