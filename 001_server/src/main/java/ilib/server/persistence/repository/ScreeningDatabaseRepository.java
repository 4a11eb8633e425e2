/*
 * Spring Data JPA CRUD for ScreeningDatabase keyed by Long, with single-row lookups by absolute
 * path and by hash.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ScreeningDatabase;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for the {@link ScreeningDatabase} entities.
 *
 */
@Repository
public interface ScreeningDatabaseRepository extends JpaRepository<ScreeningDatabase, Long> {
    
    /**
     * Both lookups return null when no row matches the value.
     */
    public ScreeningDatabase findByAbsolutePath(final String absolutePath);
    
    public ScreeningDatabase findByHash(final String hash);
    
}
