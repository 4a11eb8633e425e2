package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ConfGenStatistics;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * The database repository for the {@link ConfGenStatistics} entities.
 *
 */
@Repository
public interface ConfGenStatisticsRepository extends JpaRepository<ConfGenStatistics, Long> {
    
}
