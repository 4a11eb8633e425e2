package ilib.server.grid.sge;

import com.sun.grid.drmaa.SessionFactoryImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;

/**
 * Simple singleton for connecting to cluster and submitting jobs
 * it can be used as class to keep ongoing connection with cluster
 * or wrapper for jobs submission
 */
public class DrmaaClientSingleton {
    private static final Logger logger = LogManager.getLogger();
    private static final String DRMAA_IMPLEMENTATION = "";
    private static DrmaaClientSingleton instance;
    private Session session = SessionFactoryImpl.getFactory().getSession();

    private DrmaaClientSingleton() throws DrmaaException {
        session.init(DRMAA_IMPLEMENTATION);
    }

    /**
     * Method can be useful if we need
     * to keep connection with DRMAA
     * @return current session
     */
    public Session getSession() {
        return session;
    }

    /**
     * singleton factory
     * @return current singleton of DrmaaClientSingleton
     * @throws DrmaaException
     */
    public static synchronized DrmaaClientSingleton getInstance() throws DrmaaException {
        if (instance == null) {
            instance = new DrmaaClientSingleton();
        }
        return instance;
    }

    /**
     * 
     * @param jobTemplate - prepared template for submitting in SGE
     * @return String with the SGE job id of the submitted job
     * @throws DrmaaException
     */
    public String submitJob(JobTemplate jobTemplate) throws DrmaaException {

        try {
            String retval = session.runJob(jobTemplate);

            logger.debug("New job has been submitted to SGE with ID " + retval);
            logger.debug("Job arguments: " + jobTemplate.getArgs());

            return retval;
        } finally {
            session.deleteJobTemplate(jobTemplate);
        }

    }


}
