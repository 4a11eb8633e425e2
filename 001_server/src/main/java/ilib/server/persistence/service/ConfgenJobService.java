/*
 * Wraps ConfgenJobRepository to delete, save and fetch ConfgenJob entities by primary key, owner
 * id, owner name, or status-based query. Each method follows one pattern: log the call, invoke one
 * repository method inside a try block, turn any DataAccessException into Hibernate's
 * ServiceException after logging it, and, where there is a result, log it before returning. Only
 * the two primary-key methods check their argument for null; the list methods pass arguments
 * straight through and return whatever list the repository gives, possibly empty.
 */
package ilib.server.persistence.service;

import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.repository.ConfgenJobRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.service.spi.ServiceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * Spring service bean, selectable by the qualifier value "ConfgenJobService".
 */
@Service
@Qualifier("ConfgenJobService")
public class ConfgenJobService {

    private static final Logger log = LogManager.getLogger(ConfgenJobService.class);

    private final ConfgenJobRepository repository;

    /**
     * Constructor injection; the repository reference is the only instance state shared by the
     * methods.
     */
    @Autowired
    public ConfgenJobService(final ConfgenJobRepository confgenJobRepository) {
        this.repository = confgenJobRepository;
    }

    /**
     * A null id throws IllegalArgumentException before any database work; repository failures
     * surface as ServiceException.
     */
    public void deleteConfgenJob(final Long id) throws ServiceException {

        log.debug("deleteConfgenJob() called in confgenJobservice: ID = " + id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        try {
            this.repository.deleteById(id);
        } catch (final DataAccessException ex) {
            log.error("error deleting confgenJob with id: " + id, ex);
            throw new ServiceException("An unexpected error occurred deleting confgenJob with id: " + id, ex);
        }
    }

    /**
     * The debug line joins the toString of every job and is built on each call even when debug is
     * off, so its cost grows with the table.
     */
    public List<ConfgenJob> findAll() throws ServiceException {

        log.trace("findAll() called in confgenJobservice.");

        final List<ConfgenJob> confgenJobs;

        try {
            confgenJobs = this.repository.findAll();
        } catch (final DataAccessException ex) {

            log.error("error while retrieving confgenJobs", ex);
            throw new ServiceException("An unexpected error occurred while retrieving all confgenJobs.", ex);
        }

        log.debug("confgenJobs retrieved: "
                + confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

        return confgenJobs;
    }

    /**
     * Returns the job, or null when the id is absent; callers decide whether a missing job is an
     * error.
     */
    public ConfgenJob findByID(final Long id) throws ServiceException {

        log.debug("findByID() called in confgenJobservice: id = " + id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        final Optional<ConfgenJob> confgenJobOptional;

        try {
            confgenJobOptional = this.repository.findById(id);
        } catch (final DataAccessException ex) {

            log.error("error retrieving confgenJob with id " + id, ex);
            throw new ServiceException("An unexpected error occurred retrieving confgenJob with id '" + id + "'.", ex);
        }

        // findById yields an Optional; it is unwrapped here so the public contract is a nullable
        // return.
        if (confgenJobOptional.isPresent()) {

            final ConfgenJob confgenJob = confgenJobOptional.get();

            log.debug("confgenJob retrieved: " + confgenJob);

            return confgenJob;

        } else {
            log.debug("No confgenJob with id '" + id + "' found!");
            return null;
        }

    }

    /**
     * Matches user.id through the repository's underscore path; a user with no jobs gives an empty
     * list, not null.
     */
    public List<ConfgenJob> findByUserId(final Long userId) throws ServiceException {

        log.trace("findByUserId() called in confgenJobservice.");

        final List<ConfgenJob> confgenJobs;

        try {
            confgenJobs = this.repository.findByUser_Id(userId);
        } catch (final DataAccessException ex) {

            log.error("error while retrieving confgenJobs", ex);
            throw new ServiceException("An unexpected error occurred while retrieving confgenJobs by user ID.", ex);
        }

        log.debug("confgenJobs retrieved: "
                + confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

        return confgenJobs;
    }

    /**
     * Matches the owning user's name exactly, unlike the substring searches in
     * ScreeningJobRepository.
     */
    public List<ConfgenJob> findByUserName(final String username) throws ServiceException {

        log.trace("findByUserId() called in confgenJobservice.");

        final List<ConfgenJob> confgenJobs;

        try {
            confgenJobs = this.repository.findByUser_Name(username);
        } catch (final DataAccessException ex) {

            log.error("error while retrieving confgenJobs", ex);
            throw new ServiceException("An unexpected error occurred while retrieving confgenJobs by username.", ex);
        }

        log.debug("confgenJobs retrieved: "
                + confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

        return confgenJobs;
    }

    /**
     * Persists new jobs and merges existing ones; keep using the returned instance, since Spring
     * Data may return a managed copy rather than the argument.
     */
    public ConfgenJob saveConfgenJob(final ConfgenJob confgenJob) throws ServiceException {

        log.debug("saveConfgenJob() called in confgenJobservice: ConfgenJob = " + confgenJob);

        final ConfgenJob saved;

        try {
            saved = this.repository.save(confgenJob);
        } catch (final DataAccessException ex) {
            log.error("error saving confgenJob " + confgenJob, ex);
            throw new ServiceException("An unexpected error occurred saving confgenJob " + confgenJob, ex);
        }

        log.debug("ConfgenJob saved: " + saved);

        return saved;
    }

    /**
     * Returns jobs whose status is exactly RUNNING_OR_PENDING. For example, a job saved with
     * POST_PROCESSING is left out here but returned by findPostProcessingJobs and, while its
     * directoryMoved is false, by findJobsToMove.
     */
    public List<ConfgenJob> findRunningJobs() throws ServiceException {

        log.trace("findRunningJobs() called in confgenJobservice.");

        final List<ConfgenJob> confgenJobs;

        try {
            confgenJobs = this.repository.findRunningJobs();
        } catch (final DataAccessException ex) {

            log.error("error while retrieving confgenJobs", ex);
            throw new ServiceException("An unexpected error occurred while retrieving running confgenJobs.", ex);
        }

        log.debug("confgenJobs retrieved: "
                + confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

        return confgenJobs;

    }
    
    /**
     * Same shape as findRunningJobs, but selects POST_PROCESSING status.
     */
    public List<ConfgenJob> findPostProcessingJobs() throws ServiceException {

        log.trace("findPostProcessingJobs() called in confgenJobservice.");

        final List<ConfgenJob> confgenJobs;

        try {
            confgenJobs = this.repository.findPostProcessingJobs();
        } catch (final DataAccessException ex) {

            log.error("error while retrieving confgenJobs", ex);
            throw new ServiceException("An unexpected error occurred while retrieving post-processing confgenJobs.", ex);
        }

        log.debug("confgenJobs retrieved: "
                + confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

        return confgenJobs;

    }

    /**
     * Returns jobs not in RUNNING_OR_PENDING whose directoryMoved flag is still false; once a
     * caller sets the flag and saves, the job drops out of later results.
     */
    public List<ConfgenJob> findJobsToMove() throws ServiceException {

        log.trace("findCancelledAndFinishedJobs() called in confgenJobservice.");

        final List<ConfgenJob> confgenJobs;

        try {
            confgenJobs = this.repository.findJobsToMove();
        } catch (final DataAccessException ex) {

            log.error("error while retrieving confgenJobs", ex);
            throw new ServiceException("An unexpected error occurred while retrieving cancelled and finished confgenJobs.", ex);
        }

        log.debug("confgenJobs retrieved: "
                + confgenJobs.stream().map(Object::toString).collect(Collectors.joining(", ")));

        return confgenJobs;
    }
}
