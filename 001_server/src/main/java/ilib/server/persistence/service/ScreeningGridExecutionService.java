/*
 * Fronts the screening-grid-execution repository as a Spring service: delete by id, list all, look
 * up by primary id or by scheduler id, and save. Every method logs its call, checks the key
 * argument for null where one is taken, and makes one repository call. DataAccessException is
 * translated into Hibernate's ServiceException with the cause attached. Rows that are not found
 * come back as null, and only the injected repository is shared between calls.
 */
package ilib.server.persistence.service;

import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.repository.ScreeningGridExecutionRepository;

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
@Qualifier("ScreeningGridExecutionService")
public class ScreeningGridExecutionService {

    private static final Logger log = LogManager.getLogger(ScreeningGridExecutionService.class);

    /**
     * Set once by constructor injection. No other state is held, so concurrent calls share only
     * this repository.
     */
    private final ScreeningGridExecutionRepository repository;

    @Autowired
    public ScreeningGridExecutionService(ScreeningGridExecutionRepository repository) {
        this.repository = repository;
    }

    /**
     * A null id is refused with an IllegalArgumentException before any database call. Database
     * failures from deleteById are logged with their stack trace and rethrown as ServiceException.
     */
    public void deleteScreeningGridExecution(Long id) throws ServiceException {
        log.debug("deleteScreeningGridExecution() called in screeningGridExecutionservice: ID = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        try {
            repository.deleteById(id);
        } catch (DataAccessException ex) {
            log.error( "error deleting screeningGridExecution with id: " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred deleting screeningGridExecution with id: " + id, ex
            );
        }
    }

    public List<ScreeningGridExecution> findAll() throws ServiceException {
        log.debug("findAll() called in screeningGridExecutionservice.");

        List<ScreeningGridExecution> screeningGridExecutions;
        try {
            screeningGridExecutions = repository.findAll();
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningGridExecutions", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving all screeningGridExecutions.", ex
            );
        }

        // Each execution's toString is joined with ", " even when debug logging is off, because
        // the argument string is concatenated before the call.
        log.debug("screeningGridExecutions retrieved: " + screeningGridExecutions.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningGridExecutions;
    }

    /**
     * Looks up by the scheduler's id rather than the primary key, through findOneBySchedulerId,
     * which returns a single entity or null. A null result is only logged and is handed back to
     * the caller as is.
     */
    public ScreeningGridExecution findBySchedulerID(Long id) throws ServiceException {
        log.debug("findBySchedulerID() called in screeningGridExecutionservice: id = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        ScreeningGridExecution screeningGridExecution;
        try {
            screeningGridExecution = repository.findOneBySchedulerId(id);
        } catch (DataAccessException ex) {
            log.error("error retrieving screeningGridExecution with scheduler id " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred retrieving screeningGridExecution with id '" + id + "'.", ex
            );
        }

        if (screeningGridExecution != null) {
            log.debug("screeningGridExecution retrieved: " + screeningGridExecution);
        } else {
            log.debug("No screeningGridExecution with scheduler id '" + id + "' found!");
        }

        return screeningGridExecution;
    }

    /**
     * This is the primary-key lookup. The Optional from findById is unwrapped so that an unknown
     * id gives null, the same contract as findBySchedulerID.
     */
    public ScreeningGridExecution findByID(Long id) throws ServiceException {
        log.debug("findByID() called in screeningGridExecutionservice: id = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        Optional<ScreeningGridExecution> screeningGridExecutionOptional;
        try {
            screeningGridExecutionOptional = repository.findById(id);
        } catch (DataAccessException ex) {
            log.error("error retrieving screeningGridExecution with id " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred retrieving screeningGridExecution with id '" + id + "'.", ex
            );
        }

        if (screeningGridExecutionOptional.isPresent()) {
            ScreeningGridExecution screeningGridExecution = screeningGridExecutionOptional.get();
            log.debug("screeningGridExecution retrieved: " + screeningGridExecution);
            return screeningGridExecution;
        } else {
            log.debug("No screeningGridExecution with id '" + id + "' found!");
            return null;
        }
    }

    /**
     * Persists new or changed executions. The returned instance is the one to keep using, since
     * save may return a different object than its argument.
     */
    public ScreeningGridExecution saveScreeningGridExecution(ScreeningGridExecution screeningGridExecution) throws ServiceException {
        log.debug("saveScreeningGridExecution() called in screeningGridExecutionservice: ScreeningGridExecution = "+ screeningGridExecution);

        ScreeningGridExecution saved;
        try {
            saved = repository.save(screeningGridExecution);
        } catch (DataAccessException ex) {
            log.error("error saving screeningGridExecution " + screeningGridExecution, ex);
            throw new ServiceException(
                    "An unexpected error occurred saving screeningGridExecution " + screeningGridExecution, ex
            );
        }

        log.debug("ScreeningGridExecution saved: " + saved);
        return saved;
    }

}
