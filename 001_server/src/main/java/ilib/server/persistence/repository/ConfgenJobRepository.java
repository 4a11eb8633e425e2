/*
 * Spring Data JPA implements CRUD for ConfgenJob keyed by Long, owner lookups derived from method
 * names, and three JPQL queries that select jobs by JobStatus and the directoryMoved flag.
 */
package ilib.server.persistence.repository;

import ilib.server.persistence.entity.ConfgenJob;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The repository for the {@link ConfgenJob} entities.
 *
 */
@Repository
public interface ConfgenJobRepository extends JpaRepository<ConfgenJob, Long> {
    
    /**
     * The underscore makes Spring Data walk the user association and match its id (or its name,
     * below); a user without jobs gives an empty list.
     */
    public List<ConfgenJob> findByUser_Id(final Long id);
    public List<ConfgenJob> findByUser_Name(final String name);
    
    @Query("select j from ConfgenJob j where (j.jobStatus = ilib.server.persistence.entity.JobStatus.RUNNING_OR_PENDING)")
    List<ConfgenJob> findRunningJobs();
    /**
     * Takes any status except RUNNING_OR_PENDING while directoryMoved is false; by SQL comparison
     * rules, a row with a null status or flag never matches.
     */
    @Query("select j from ConfgenJob j where ((j.jobStatus != ilib.server.persistence.entity.JobStatus.RUNNING_OR_PENDING) AND j.directoryMoved = false)")
    List<ConfgenJob> findJobsToMove();
    @Query("select j from ConfgenJob j where (j.jobStatus = ilib.server.persistence.entity.JobStatus.POST_PROCESSING)")
    List<ConfgenJob> findPostProcessingJobs();
    
}
