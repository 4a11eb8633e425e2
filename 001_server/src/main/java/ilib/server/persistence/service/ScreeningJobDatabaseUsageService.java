/*
 * Provides delete, list, lookup and save for screening-job/database usage records, which are
 * addressed by a composite ScreeningJobDatabaseUsageId object rather than a Long. Each method
 * makes one repository call and turns DataAccessException into Hibernate's ServiceException,
 * keeping the original as the cause. A lookup that finds nothing returns null, and the injected
 * repository is the only shared state.
 */
package ilib.server.persistence.service;

import ilib.server.persistence.entity.ScreeningJobDatabaseUsage;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsageId;
import ilib.server.persistence.repository.ScreeningJobDatabaseUsageRepository;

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
@Qualifier("ScreeningJobDatabaseUsageService")
public class ScreeningJobDatabaseUsageService {

    private static final Logger log = LogManager.getLogger(ScreeningJobDatabaseUsageService.class);

    /**
     * Final and set once in the constructor, so all methods use the same repository.
     */
    private final ScreeningJobDatabaseUsageRepository repository;

    @Autowired
    public ScreeningJobDatabaseUsageService(ScreeningJobDatabaseUsageRepository repository) {
        this.repository = repository;
    }

    /**
     * The key is an object; only a null reference is rejected here. Whatever the id's fields hold
     * is passed to deleteById as given.
     */
    public void deleteScreeningJobDatabaseUsage(ScreeningJobDatabaseUsageId id) throws ServiceException {
        log.debug("deleteScreeningJobDatabaseUsage() called in screeningJobDatabaseUsageservice: ID = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        try {
            repository.deleteById(id);
        } catch (DataAccessException ex) {
            log.error( "error deleting screeningJobDatabaseUsage with id: " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred deleting screeningJobDatabaseUsage with id: " + id, ex
            );
        }
    }

    public List<ScreeningJobDatabaseUsage> findAll() throws ServiceException {
        // The entry message is logged at trace level, one level below the debug line that later
        // lists the results.
        log.trace("findAll() called in screeningJobDatabaseUsageservice.");

        List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages;
        try {
            screeningJobDatabaseUsages = repository.findAll();
        } catch (DataAccessException ex) {
            log.error("error while retrieving screeningJobDatabaseUsages", ex);
            throw new ServiceException(
                    "An unexpected error occurred while retrieving all screeningJobDatabaseUsages.", ex
            );
        }

        // Builds one string from every record's toString before logging, so its cost grows with
        // the number of rows on every call.
        log.debug("screeningJobDatabaseUsages retrieved: " + screeningJobDatabaseUsages.stream()
                .map(Object::toString).collect(Collectors.joining(", ")));
        return screeningJobDatabaseUsages;
    }

    /**
     * findById takes the composite key object. An empty Optional is turned into null for the
     * caller, so the result needs a null check.
     */
    public ScreeningJobDatabaseUsage findByID(ScreeningJobDatabaseUsageId id) throws ServiceException {
        log.debug("findByID() called in screeningJobDatabaseUsageservice: id = "+ id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        Optional<ScreeningJobDatabaseUsage> screeningJobDatabaseUsageOptional;
        try {
            screeningJobDatabaseUsageOptional = repository.findById(id);
        } catch (DataAccessException ex) {
            log.error("error retrieving screeningJobDatabaseUsage with id " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred retrieving screeningJobDatabaseUsage with id '" + id + "'.", ex
            );
        }

        if (screeningJobDatabaseUsageOptional.isPresent()) {
            ScreeningJobDatabaseUsage screeningJobDatabaseUsage = screeningJobDatabaseUsageOptional.get();
            log.debug("screeningJobDatabaseUsage retrieved: " + screeningJobDatabaseUsage);
            return screeningJobDatabaseUsage;
        } else {
            log.debug("No screeningJobDatabaseUsage with id '" + id + "' found!");
            return null;
        }
    }

    /**
     * No null check is made on the argument. Use the returned record afterwards, since save may
     * return a different instance than the one passed in.
     */
    public ScreeningJobDatabaseUsage saveScreeningJobDatabaseUsage(ScreeningJobDatabaseUsage screeningJobDatabaseUsage) throws ServiceException {
        log.debug("saveScreeningJobDatabaseUsage() called in screeningJobDatabaseUsageservice: ScreeningJobDatabaseUsage = "+ screeningJobDatabaseUsage);

        ScreeningJobDatabaseUsage saved;
        try {
            saved = repository.save(screeningJobDatabaseUsage);
        } catch (DataAccessException ex) {
            log.error("error saving screeningJobDatabaseUsage " + screeningJobDatabaseUsage, ex);
            throw new ServiceException(
                    "An unexpected error occurred saving screeningJobDatabaseUsage " + screeningJobDatabaseUsage, ex
            );
        }

        log.debug("ScreeningJobDatabaseUsage saved: " + saved);
        return saved;
    }

}
