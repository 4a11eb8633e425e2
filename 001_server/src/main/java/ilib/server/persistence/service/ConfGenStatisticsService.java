/*
 * Wraps ConfGenStatisticsRepository so callers get delete, list, lookup by id and save on
 * ConfGenStatistics entities, with debug logging around each call. Every repository call sits in a
 * try block that logs any DataAccessException and rethrows it as Hibernate's ServiceException
 * carrying the original cause, so callers see one exception type for database failures. Null ids
 * are rejected with IllegalArgumentException before the repository is touched, and a missing
 * entity comes back as null rather than an exception.
 */
package ilib.server.persistence.service;

import ilib.server.persistence.entity.ConfGenStatistics;
import ilib.server.persistence.repository.ConfGenStatisticsRepository;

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
@Qualifier("ConfGenStatisticsService")
public class ConfGenStatisticsService {

    private static final Logger log = LogManager.getLogger(ConfGenStatisticsService.class);

    /**
     * Spring supplies the repository here; that final reference is the only instance state the
     * methods share.
     */
    @Autowired
    public ConfGenStatisticsService(final ConfGenStatisticsRepository confGenStatisticsRepository) {

        this.repository = confGenStatisticsRepository;
    }

    /**
     * The null check fails fast with an unwrapped IllegalArgumentException; only database errors
     * from the delete become ServiceException.
     */
    public void deleteConfGenStatistics(final Long id) throws ServiceException {

        log.debug("deleteConfGenStatistics() called in confGenStatisticsservice: ID = " + id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        try {
            this.repository.deleteById(id);
        } catch (final DataAccessException ex) {
            log.error("error deleting confGenStatistics with id: " + id, ex);
            throw new ServiceException("An unexpected error occurred deleting confGenStatistics with id: " + id, ex);
        }
    }

    /**
     * The debug message is built before log.debug runs, so each entity's toString is called on
     * every call whatever the log level.
     */
    public List<ConfGenStatistics> findAll() throws ServiceException {

        log.debug("findAll() called in confGenStatisticsservice.");

        final List<ConfGenStatistics> confGenStatisticss;

        try {
            confGenStatisticss = this.repository.findAll();
        } catch (final DataAccessException ex) {

            log.error("error while retrieving confGenStatisticss", ex);
            throw new ServiceException("An unexpected error occurred while retrieving all confGenStatisticss.", ex);
        }

        log.debug("confGenStatisticss retrieved: "
                + confGenStatisticss.stream().map(Object::toString).collect(Collectors.joining(", ")));

        return confGenStatisticss;
    }

    /**
     * An empty Optional becomes a null return, so callers must check the result.
     */
    public ConfGenStatistics findByID(final Long id) throws ServiceException {

        log.debug("findByID() called in confGenStatisticsservice: id = " + id);

        if (id == null) {
            throw new IllegalArgumentException("id");
        }

        final Optional<ConfGenStatistics> confGenStatisticsOptional;

        try {
            confGenStatisticsOptional = this.repository.findById(id);
        } catch (final DataAccessException ex) {

            log.error("error retrieving confGenStatistics with id " + id, ex);
            throw new ServiceException(
                    "An unexpected error occurred retrieving confGenStatistics with id '" + id + "'.", ex);
        }

        if (confGenStatisticsOptional.isPresent()) {

            final ConfGenStatistics confGenStatistics = confGenStatisticsOptional.get();

            log.debug("confGenStatistics retrieved: " + confGenStatistics);

            return confGenStatistics;

        } else {
            log.debug("No confGenStatistics with id '" + id + "' found!");
            return null;
        }

    }

    /**
     * No null check here; the argument goes straight to save. Keep using the returned instance,
     * since Spring Data may hand back a managed object other than the one passed in.
     */
    public ConfGenStatistics saveConfGenStatistics(final ConfGenStatistics confGenStatistics) throws ServiceException {

        log.debug("saveConfGenStatistics() called in confGenStatisticsservice: ConfGenStatistics = "
                + confGenStatistics);

        final ConfGenStatistics saved;

        try {
            saved = this.repository.save(confGenStatistics);
        } catch (final DataAccessException ex) {
            log.error("error saving confGenStatistics " + confGenStatistics, ex);
            throw new ServiceException("An unexpected error occurred saving confGenStatistics " + confGenStatistics,
                                       ex);
        }

        log.debug("ConfGenStatistics saved: " + saved);

        return saved;
    }

    /**
     * Assigned once in the constructor, so it is set before any method can run despite being
     * declared last.
     */
    private final ConfGenStatisticsRepository repository;

}
