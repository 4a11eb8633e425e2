/*
 * Spring Data JPA generates CRUD for ConfGenGridExecution keyed by Long, plus a lookup by
 * scheduler id.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ConfGenGridExecution;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The repository for the {@link ConfGenGridExecution} entities.
 *
 */
public interface ConfgenGridExecutionRepository extends JpaRepository<ConfGenGridExecution, Long> {
    
    /**
     * Returns null when no row has this scheduler id.
     */
    ConfGenGridExecution findOneBySchedulerId(final Long schedulerId);
}
