/*
 * Spring Data JPA CRUD for ScreeningJobDatabaseUsage's sibling ScreeningGridExecution keyed by
 * Long, plus a scheduler-id lookup.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ScreeningGridExecution;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for the {@link ScreeningGridExecution} entities.
 *
 */
@Repository
public interface ScreeningGridExecutionRepository extends JpaRepository<ScreeningGridExecution, Long> {
    
    /**
     * Returns null when no row has this scheduler id.
     */
    ScreeningGridExecution findOneBySchedulerId(final Long schedulerId);
    
}
