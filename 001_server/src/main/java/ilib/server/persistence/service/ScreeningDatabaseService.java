/*
 * Wraps the screening-database repository as a Spring service bean that deletes, lists, looks up
 * and saves screening-database entities. Each method logs its call at debug level, rejects a null
 * key argument where it takes one, and makes a single repository call. Any Spring
 * DataAccessException is turned into Hibernate's ServiceException with the original kept as the
 * cause. Lookups return null instead of an Optional when nothing matches. The only state is the
 * injected repository, so the methods can be called in any order.
 */
package ilib.server.persistence.service;

import ilib.server.persistence.entity.ScreeningDatabase;
import ilib.server.persistence.repository.ScreeningDatabaseRepository;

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
@Qualifier("ScreeningDatabaseService")
public class ScreeningDatabaseService {

    private static final Logger log = LogManager.getLogger(ScreeningDatabaseService.class);

    /**
     * Assigned once through constructor injection and final, so every method works against the
     * same repository instance.
     */
    private final ScreeningDatabaseRepository repository;

    @Autowired
    public ScreeningDatabaseService(ScreeningDatabaseRepository repository) {
        this.repository = repository;
    }

    /**
     * A null id is refused with an IllegalArgumentException whose message is just the parameter
     * name, before the repository is touched. Only DataAccessException is translated; any other
     * runtime exception from deleteById propagates unchanged.
     */
    public void deleteScreeningDatabase(Long id) throws ServiceException {
        log.debug("deleteScreeningDatabase() called in screeningDatabaseservice: ID = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        try {
            repository.deleteById(id);
        } catch (DataAccessException ex) {
            log.error( "error deleting screeningDatabase with id: " + id, ex);
            // The database error is kept as the cause so it stays visible to callers and in the
            // stack trace. ServiceException is unchecked, so the throws clause only documents the
            // behaviour and does not force callers to catch it.
            throw new ServiceException(
                    "An unexpected error occurred deleting screeningDatabase with id: " + id, ex
            );
        }
    }

    public List<ScreeningDatabase> findAll() throws ServiceException {
        log.debug("findAll() called in screeningDatabaseservice.");

        List<ScreeningDatabase> screeningDatabases;
        try {
            screeningDatabases = repository.findAll();
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningDatabases", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving all screeningDatabases.", ex
            );
        }

        // The joined string is built before log.debug is entered, so the toString of every entity
        // runs on each call whatever the log level. An empty table logs an empty list.
        log.debug("screeningDatabases retrieved: " + screeningDatabases.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningDatabases;
    }

    /**
     * Unwraps the Optional returned by findById. An unknown id yields null rather than an
     * exception, so callers must null-check the result.
     */
    public ScreeningDatabase findByID(Long id) throws ServiceException {
        log.debug("findByID() called in screeningDatabaseservice: id = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        Optional<ScreeningDatabase> screeningDatabaseOptional;
        try {
            screeningDatabaseOptional = repository.findById(id);
        } catch (DataAccessException ex) {
            log.error("error retrieving screeningDatabase with id " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred retrieving screeningDatabase with id '" + id + "'.", ex
            );
        }

        if (screeningDatabaseOptional.isPresent()) {
            ScreeningDatabase screeningDatabase = screeningDatabaseOptional.get();
            log.debug("screeningDatabase retrieved: " + screeningDatabase);
            return screeningDatabase;
        } else {
            log.debug("No screeningDatabase with id '" + id + "' found!");
            return null;
        }
    }

    /**
     * The repository returns the entity or null directly, and that null is passed through to the
     * caller unchanged. Only a null path is rejected; an empty string still reaches the query.
     */
    public ScreeningDatabase findByAbsolutePath(String path) throws ServiceException {
        log.debug("findByAbsolutePath() called in screeningDatabaseservice: path = "+ path);

        if (path == null) {
            throw new IllegalArgumentException("path");
        }

        ScreeningDatabase screeningDatabase;
        try {
            screeningDatabase = repository.findByAbsolutePath(path);
        } catch (DataAccessException ex) {
            log.error("error retrieving screeningDatabase with id " + path, ex);
            throw new ServiceException(
                    "An unexpected error occurred retrieving screeningDatabase with path '" + path + "'.", ex
            );
        }

        if (screeningDatabase != null) {
            log.debug("screeningDatabase retrieved: " + screeningDatabase);
        } else {
            log.debug("No screeningDatabase with path '" + path + "' found!");
        }

        return screeningDatabase;
    }

    /**
     * Follows the same pattern as findByAbsolutePath but is keyed on the hash string. A miss is
     * only logged at debug level and comes back as null.
     */
    public ScreeningDatabase findByHash(String hash) throws ServiceException {
        log.debug("findByHash() called in screeningDatabaseservice: hash = "+ hash);

        if (hash == null) {
            throw new IllegalArgumentException("hash");
        }

        ScreeningDatabase screeningDatabase;
        try {
            screeningDatabase = repository.findByHash(hash);
        } catch (DataAccessException ex) {
            log.error("error retrieving screeningDatabase with id " + hash, ex);
            throw new ServiceException(
                    "An unexpected error occurred retrieving screeningDatabase with hash '" + hash + "'.", ex
            );
        }

        if (screeningDatabase != null) {
            log.debug("screeningDatabase retrieved: " + screeningDatabase);
        } else {
            log.debug("No screeningDatabase with hash '" + hash + "' found!");
        }

        return screeningDatabase;
    }

    /**
     * The argument is not checked for null and goes straight to repository.save. Callers should
     * keep using the returned object, because save may return a different managed instance than
     * the one passed in, for example with a generated id filled in.
     */
    public ScreeningDatabase saveScreeningDatabase(ScreeningDatabase screeningDatabase) throws ServiceException {
        log.debug("saveScreeningDatabase() called in screeningDatabaseservice: ScreeningDatabase = "+ screeningDatabase);

        ScreeningDatabase saved;
        try {
            saved = repository.save(screeningDatabase);
        } catch (DataAccessException ex) {
            log.error("error saving screeningDatabase " + screeningDatabase, ex);
            throw new ServiceException(
                    "An unexpected error occurred saving screeningDatabase " + screeningDatabase, ex
            );
        }

        log.debug("ScreeningDatabase saved: " + saved);
        return saved;
    }

}
