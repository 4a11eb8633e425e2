package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ScreeningJobDatabaseUsage;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsageId;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for the {@link ScreeningJobDatabaseUsage} entities.
 *
 */
@Repository
public interface ScreeningJobDatabaseUsageRepository extends JpaRepository<ScreeningJobDatabaseUsage, ScreeningJobDatabaseUsageId> {

}
