/*
 * Composite key that pairs a screening job with a screening database. Equality, hash code and text
 * use only the two entities' IDs, so two keys that point at separately loaded copies of the same
 * rows are equal. A null job or database counts as a null ID.
 */
package ilib.server.persistence.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

/**
 * The composite key of a {@link ScreeningJobDatabaseUsage}: a screening job and a database it screens.
 */
@Embeddable
public class ScreeningJobDatabaseUsageId implements Serializable {

	private static final long serialVersionUID = 2317645102937125083L;

	@ManyToOne
	private ScreeningJob job;

	@ManyToOne
	private ScreeningDatabase database;

	public ScreeningJobDatabaseUsageId() {
	}

	/**
	 * The parameter order is database first, then job, the reverse of the field order.
	 */
	public ScreeningJobDatabaseUsageId(ScreeningDatabase database, ScreeningJob job) {
		this.database = database;
		this.job = job;
	}

	/**
	 * @return the job
	 */
	public ScreeningJob getJob() {
		return job;
	}

	/**
	 * @return the screening database
	 */
	public ScreeningDatabase getScreeningDatabase() {
		return database;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ScreeningJobDatabaseUsageId)) {
			return false;
		}
		ScreeningJobDatabaseUsageId other = (ScreeningJobDatabaseUsageId) obj;
		// Both ID pairs must match. A null reference and an entity whose ID is null compare the
		// same.
		return Objects.equals(idOf(job), idOf(other.job)) && Objects.equals(idOf(database), idOf(other.database));
	}

	@Override
	public int hashCode() {
		return Objects.hash(idOf(job), idOf(database));
	}

	/**
	 * Takes any Job, so this one overload serves the ScreeningJob field.
	 */
	private static Long idOf(Job job) {
		return job == null ? null : job.getId();
	}

	private static Long idOf(ScreeningDatabase database) {
		return database == null ? null : database.getId();
	}

	@Override
	public String toString() {
		return "ScreeningJobDatabaseUsageId [job=" + idOf(job) + ", database=" + idOf(database) + "]";
	}
}
