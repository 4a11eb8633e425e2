/*
 * Wraps ConfgenGridExecutionRepository with delete, list, lookup by primary id or by scheduler id,
 * and save for ConfGenGridExecution entities. Each repository call is guarded so a
 * DataAccessException is logged at error level and rethrown as Hibernate's ServiceException
 * carrying the cause. Both id lookups reject a null argument with IllegalArgumentException first
 * and return null when nothing matches.
 */
package ilib.server.persistence.service;

import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.repository.ConfgenGridExecutionRepository;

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
@Qualifier("ConfgenGridExecutionService")
public class ConfgenGridExecutionService {

    private static final Logger log = LogManager.getLogger(ConfgenGridExecutionService.class);

    private final ConfgenGridExecutionRepository repository;

    /**
     * Constructor injection keeps the repository final; there is no other instance state.
     */
    @Autowired
    public ConfgenGridExecutionService(final ConfgenGridExecutionRepository confgenGridExecutionRepository) {
        this.repository = confgenGridExecutionRepository;
    }

    /**
     * Null is rejected with an unwrapped IllegalArgumentException before the delete; any
     * DataAccessException from deleteById leaves as ServiceException.
     */
    public void deleteConfgenGridExecution(final Long id) throws ServiceException {

        log.debug("deleteConfgenGridExecution() called in confgenGridExecutionservice: ID = " + id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        try {
            this.repository.deleteById(id);
        } catch (final DataAccessException ex) {
            log.error("error deleting confgenGridExecution with id: " + id, ex);
            throw new ServiceException("An unexpected error occurred deleting confgenGridExecution with id: " + id, ex);
        }
    }

    /**
     * Entry is logged at trace but the result at debug; the joined toString of every row is still
     * built on each call regardless of level.
     */
    public List<ConfGenGridExecution> findAll() throws ServiceException {

        log.trace("findAll() called in confgenGridExecutionservice.");

        final List<ConfGenGridExecution> confgenGridExecutions;

        try {
            confgenGridExecutions = this.repository.findAll();
        } catch (final DataAccessException ex) {

            log.error("error while retrieving confgenGridExecutions", ex);
            throw new ServiceException("An unexpected error occurred while retrieving all confgenGridExecutions.", ex);
        }

        log.debug("confgenGridExecutions retrieved: "
                + confgenGridExecutions.stream().map(Object::toString).collect(Collectors.joining(", ")));

        return confgenGridExecutions;
    }

    /**
     * Looks up by primary key and turns an empty Optional into a null return.
     */
    public ConfGenGridExecution findByID(final Long id) throws ServiceException {

        log.debug("findByID() called in confgenGridExecutionservice: id = " + id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        final Optional<ConfGenGridExecution> confgenGridExecutionOptional;

        try {
            confgenGridExecutionOptional = this.repository.findById(id);
        } catch (final DataAccessException ex) {

            log.error("error retrieving confgenGridExecution with id " + id, ex);
            throw new ServiceException("An unexpected error occurred retrieving confgenGridExecution with id '" + id + "'.", ex);
        }

        if (confgenGridExecutionOptional.isPresent()) {

            final ConfGenGridExecution confGenGridExecution = confgenGridExecutionOptional.get();

            log.debug("confgenGridExecution retrieved: " + confGenGridExecution);

            return confGenGridExecution;

        } else {
            log.debug("No confgenGridExecution with id '" + id + "' found!");
            return null;
        }

    }

    /**
     * Matches on the scheduler id column, not the primary key, and passes the repository result
     * through unchanged, null included. If several rows share the scheduler id, Spring Data raises
     * a DataAccessException, which this method rewraps as ServiceException.
     */
    public ConfGenGridExecution findBySchedulerID(final Long id) throws ServiceException {

        log.debug("findBySchedulerID() called in confgenGridExecutionservice: id = " + id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        final ConfGenGridExecution confgenGridExecution;
        try {
            confgenGridExecution = this.repository.findOneBySchedulerId(id);
        } catch (final DataAccessException ex) {
            log.error("error retrieving confgenGridExecution with scheduler id " + id, ex);
            throw new ServiceException("An unexpected error occurred retrieving confgenGridExecution with scheduler id '" + id + "'.", ex);
        }

        // Only the log message differs between hit and miss; the return statement is the same.
        if (confgenGridExecution != null) {
            log.debug("confgenGridExecution retrieved: " + confgenGridExecution);
        } else {
            log.debug("No confgenGridExecution with id '" + id + "' found!");
        }
        return confgenGridExecution;
    }

    /**
     * Spring Data inserts a new entity or merges an existing one; keep the returned object, which
     * may be a managed copy rather than the argument.
     */
    public ConfGenGridExecution saveConfgenGridExecution(final ConfGenGridExecution confgenGridExecution) throws ServiceException {

        log.debug("saveConfgenGridExecution() called in confgenGridExecutionservice: ConfgenGridExecution = " + confgenGridExecution);

        final ConfGenGridExecution saved;

        try {
            saved = this.repository.save(confgenGridExecution);
        } catch (final DataAccessException ex) {
            log.error("error saving confgenGridExecution " + confgenGridExecution, ex);
            throw new ServiceException("An unexpected error occurred saving confgenGridExecution " + confgenGridExecution, ex);
        }

        log.debug("ConfgenGridExecution saved: " + saved);

        return saved;
    }

}
