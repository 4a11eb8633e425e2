/*
 * Serves screening jobs from their repository: delete, save, lookup by id, and list queries by
 * user id, user name, database name, pharmacophore name, plus two repository-defined sets, running
 * jobs and jobs to move. Each method makes one repository call and wraps any DataAccessException
 * into Hibernate's ServiceException with the cause attached. Results are logged at debug level.
 * Only delete and findByID reject a null argument; the list queries pass their arguments through
 * unchecked. A single lookup returns null when nothing is found, and a list query returns whatever
 * list the repository builds.
 */
package ilib.server.persistence.service;

import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.repository.ScreeningJobRepository;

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

@Service
@Qualifier("ScreeningJobService")
public class ScreeningJobService {

    private static final Logger log = LogManager.getLogger(ScreeningJobService.class);

    /**
     * Assigned once via constructor injection. It is the only state, so methods may be called in
     * any order.
     */
    private final ScreeningJobRepository repository;

    @Autowired
    public ScreeningJobService(ScreeningJobRepository repository) {
        this.repository = repository;
    }

    /**
     * A null id throws IllegalArgumentException before the repository runs. Only
     * DataAccessException is wrapped into ServiceException; other exceptions propagate as they
     * are.
     */
    public void deleteScreeningJob(Long id) throws ServiceException {
        log.debug("deleteScreeningJob() called in screeningJobservice: ID = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        try {
            repository.deleteById(id);
        } catch (DataAccessException ex) {
            log.error( "error deleting screeningJob with id: " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred deleting screeningJob with id: " + id, ex
            );
        }
    }

    public List<ScreeningJob> findAll() throws ServiceException {
        log.trace("findAll() called in screeningJobservice.");

        List<ScreeningJob> screeningJobs;
        try {
            screeningJobs = repository.findAll();
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobs", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving all screeningJobs.", ex
            );
        }

        // The whole result list is turned into one comma-separated string before log.debug is
        // called, so each job's toString runs even when debug output is disabled.
        log.debug("screeningJobs retrieved: " + screeningJobs.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobs;
    }

    /**
     * Unwraps the Optional from findById. An id with no row gives null rather than an exception.
     */
    public ScreeningJob findByID(Long id) throws ServiceException {
        log.debug("findByID() called in screeningJobservice: id = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        Optional<ScreeningJob> screeningJobOptional;
        try {
            screeningJobOptional = repository.findById(id);
        } catch (DataAccessException ex) {
            log.error("error retrieving screeningJob with id " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred retrieving screeningJob with id '" + id + "'.", ex
            );
        }

        if (screeningJobOptional.isPresent()) {
            ScreeningJob screeningJob = screeningJobOptional.get();
            log.debug("screeningJob retrieved: " + screeningJob);
            return screeningJob;
        } else {
            log.debug("No screeningJob with id '" + id + "' found!");
            return null;
        }
    }

    /**
     * There is no throws clause, but ServiceException is unchecked, so this method still throws it
     * on a DataAccessException like the other queries. userName and databaseName are passed to the
     * repository as given, null included.
     */
    public List<ScreeningJob> findByUser_NameAndDatabase(String userName, String databaseName) {
        log.debug("findByUser_NameAndDatabase() called in screeningJobservice.");

        List<ScreeningJob> screeningJobs;
        try {
            screeningJobs = repository.findByUser_NameAndDatabase(userName, databaseName);
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobs", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving screeningJobs by username and database.", ex
            );
        }

        log.debug("screeningJobs retrieved: " + screeningJobs.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobs;
    }

    /**
     * Narrows the user-and-database query by a pharmacophore name. All three strings reach the
     * repository unchanged, without null checks.
     */
    public List<ScreeningJob> findByUser_NameAndDatabaseAndPharmacophore(String userName, String databaseName, String pharmacophoreName) {
        log.debug("findByUser_NameAndDatabaseAndPharmacophore() called in screeningJobservice.");

        List<ScreeningJob> screeningJobs;
        try {
            screeningJobs = repository.findByUser_NameAndDatabaseAndPharmacophore(userName, databaseName, pharmacophoreName);
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobs", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving screeningJobs by username and database and pharmacophore.", ex
            );
        }

        log.debug("screeningJobs retrieved: " + screeningJobs.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobs;
    }


    /**
     * Filters by user name and pharmacophore name with no database filter. An empty match is
     * returned as the repository's list and logged as an empty join.
     */
    public List<ScreeningJob> findByUser_NameAndPharmacophore(String username, String pharmacophoreName) throws ServiceException {
        log.debug("findByUser_NameAndPharmacophore() called in screeningJobservice.");

        List<ScreeningJob> screeningJobs;
        try {
            screeningJobs = repository.findByUser_NameAndPharmacophore(username, pharmacophoreName);
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobs", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving screeningJobs by username.", ex
            );
        }

        log.debug("screeningJobs retrieved: " + screeningJobs.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobs;
    }

    /**
     * Queries by the user's numeric id through findByUser_Id. A null userId is not checked here
     * and reaches the repository as is.
     */
    public List<ScreeningJob> findByUserId(Long userId) throws ServiceException {
        log.debug("findByUserId() called in screeningJobservice.");

        List<ScreeningJob> screeningJobs;
        try {
            screeningJobs = repository.findByUser_Id(userId);
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobs", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving screeningJobs by user ID.", ex
            );
        }

        log.debug("screeningJobs retrieved: " + screeningJobs.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobs;
    }

    /**
     * Performs the same lookup keyed by user name instead of id, logging its entry at trace level
     * rather than debug.
     */
    public List<ScreeningJob> findByUserName(String username) throws ServiceException {
        log.trace("findByUserId() called in screeningJobservice.");

        List<ScreeningJob> screeningJobs;
        try {
            screeningJobs = repository.findByUser_Name(username);
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobs", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving screeningJobs by username.", ex
            );
        }

        log.debug("screeningJobs retrieved: " + screeningJobs.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobs;
    }


    /**
     * The argument goes straight to repository.save without a null check. Callers should hold on
     * to the returned job, since save may return a different managed instance than the one given.
     */
    public ScreeningJob saveScreeningJob(ScreeningJob screeningJob) throws ServiceException {
        log.debug("saveScreeningJob() called in screeningJobservice: ScreeningJob = "+ screeningJob);

        ScreeningJob saved;
        try {
            saved = repository.save(screeningJob);
        } catch (DataAccessException ex) {
            log.error("error saving screeningJob " + screeningJob, ex);
            throw new ServiceException(
                    "An unexpected error occurred saving screeningJob " + screeningJob, ex
            );
        }

        log.debug("ScreeningJob saved: " + saved);
        return saved;
    }

    /**
     * Which jobs count as running is decided entirely by repository.findRunningJobs. This method
     * only translates errors and logs the resulting list.
     */
    public List<ScreeningJob> findRunningJobs() throws ServiceException {
        log.trace("findRunningJobs() called in screeningJobservice.");

        List<ScreeningJob> screeningJobs;
        try {
            screeningJobs = repository.findRunningJobs();
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobs", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving running screeningJobs.", ex
            );
        }

        log.debug("screeningJobs retrieved: " + screeningJobs.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobs;
    }

    /**
     * Returns the list chosen by repository.findJobsToMove. The selection rule lives in the
     * repository; this method adds logging and exception translation only.
     */
    public List<ScreeningJob> findJobsToMove() throws ServiceException {
        log.trace("findCancelledAndFinishedJobs() called in screeningJobservice.");

        List<ScreeningJob> screeningJobs;
        try {
            screeningJobs = repository.findJobsToMove();
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobs", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving cancelled and finished screeningJobs.", ex
            );
        }

        log.debug("screeningJobs retrieved: " + screeningJobs.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobs;
    }

}
