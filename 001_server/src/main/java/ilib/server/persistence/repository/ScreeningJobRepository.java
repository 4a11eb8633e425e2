/*
 * Spring Data JPA CRUD for ScreeningJob keyed by Long, with owner lookups, JPQL searches that keep
 * one user's jobs by exact name and filter by case-insensitive substrings of pharmacophore or
 * database names, and status queries.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ScreeningJob;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The repository for the {@link ScreeningJob} entities.
 *
 */
@Repository
public interface ScreeningJobRepository extends JpaRepository<ScreeningJob, Long> {
    
    /**
     * Underscore paths traverse the user association: user.id here, user.name on the next line.
     */
    public List<ScreeningJob> findByUser_Id(final Long id);
    public List<ScreeningJob> findByUser_Name(final String name);
    
    /**
     * Upper-casing both sides makes the match case-insensitive: searching "abc" finds a
     * pharmacophore "xABCy". The inner join drops jobs with no pharmacophore names, and each
     * matching name yields its own result row.
     */
    @Query("select j from ScreeningJob j join j.pharmacophoreNames p where UPPER(p) LIKE CONCAT('%',UPPER(?2),'%') and j.user.name = ?1")
    public List<ScreeningJob> findByUser_NameAndPharmacophore(final String name, final String pharmacophore);
    
    /**
     * Same substring test on the database name reached through each usage's pk; ?1 must equal the
     * user name exactly.
     */
    @Query("select j from ScreeningJob j join j.screeningJobDatabaseUsages d where UPPER(d.pk.database.name) LIKE CONCAT('%',UPPER(?2),'%') and j.user.name = ?1")
    public List<ScreeningJob> findByUser_NameAndDatabase(final String name, final String database);
    
    /**
     * Both collections are joined, so a job must match on both filters, with one row per matching
     * usage and name pair.
     */
    @Query("select j from ScreeningJob j join j.screeningJobDatabaseUsages d join j.pharmacophoreNames p where UPPER(p) LIKE CONCAT('%',UPPER(?3),'%') and UPPER(d.pk.database.name) LIKE CONCAT('%',UPPER(?2),'%') and j.user.name = ?1")
    public List<ScreeningJob> findByUser_NameAndDatabaseAndPharmacophore(final String name, final String database, final String pharmacophore);
    
    @Query("select j from ScreeningJob j where (j.jobStatus = ilib.server.persistence.entity.JobStatus.RUNNING_OR_PENDING)")
    List<ScreeningJob> findRunningJobs();
    /**
     * Any status but RUNNING_OR_PENDING qualifies, provided directoryMoved is still false.
     */
    @Query("select j from ScreeningJob j where ((j.jobStatus != ilib.server.persistence.entity.JobStatus.RUNNING_OR_PENDING) AND j.directoryMoved = false)")
    List<ScreeningJob> findJobsToMove();
    
}
