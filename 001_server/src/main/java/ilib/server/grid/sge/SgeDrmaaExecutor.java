/*
 * Carries out cancel, status and submit for SGE jobs through the shared DRMAA session from
 * DrmaaClientSingleton instead of command-line tools. Each method wraps a DrmaaException in an
 * SgeException that keeps the cause.
 */
package ilib.server.grid.sge;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;

public class SgeDrmaaExecutor extends AbstractSgeExecutor {

    @Override
    protected void qdel(String jobId) throws SgeException {
        try {
            DrmaaClientSingleton.getInstance().getSession().control(jobId, Session.TERMINATE);
        } catch (DrmaaException e) {
            throw new SgeException(String.format("Failed to cancel SGE job %s via DRMAA: %s",
                    jobId, e.getMessage()), e);
        }
    }

    @Override
    protected String qstat(String jobId) throws SgeException {
        try {
            // The integer DRMAA code maps to a status string: every hold state counts as
            // QUEUED_ACTIVE, and unknown codes become UNDETERMINED.
            return SgeConstantUtils.getStatusStringForIntCode(DrmaaClientSingleton.getInstance().
                    getSession().getJobProgramStatus(jobId));
        } catch (DrmaaException e) {
            throw new SgeException("Failed to execute qstat command via DRMAA: " + e.getMessage(), e);
        }
    }

    @Override
    protected String qsub(String submitFilePath) throws SgeException {
        try {
            // get a job template
            JobTemplate jobTemplate = DrmaaClientSingleton.getInstance()
                    .getSession().createJobTemplate();
            // "-b n" makes SGE treat the remote command as a script, so the submit file at
            // submitFilePath is run as such.
            jobTemplate.setNativeSpecification("-b n");
            jobTemplate.setRemoteCommand(submitFilePath);
            return DrmaaClientSingleton.getInstance().submitJob(jobTemplate);
        } catch (DrmaaException e) {
            throw new SgeException("Failed to submit job to SGE via DRMAA: " + e.getMessage(), e);
        }
    }
}
