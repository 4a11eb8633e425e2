/*
 * Link entity recording that a screening job used a screening database, with a per-use flag. Its
 * composite key holds both sides, and the collections in ScreeningJob and ScreeningDatabase are
 * mapped by that key's job and database parts.
 */
package ilib.server.persistence.entity;

import javax.persistence.AssociationOverride;
import javax.persistence.AssociationOverrides;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;

@Entity
@AssociationOverrides(
		{
				// Names the key's join columns after the primary-key columns of Job and
				// ScreeningDatabase.
				@AssociationOverride(name = "pk.job", joinColumns = @JoinColumn(name = "JOB_ID")),
				@AssociationOverride(name = "pk.database", joinColumns = @JoinColumn(name = "DATABASE_ID"))
		})
public class ScreeningJobDatabaseUsage {

	private String flag;

	// Preset so that a no-argument instance has a key whose parts can be filled in; the
	// two-argument constructor replaces it.
	@EmbeddedId
	private ScreeningJobDatabaseUsageId pk = new ScreeningJobDatabaseUsageId();

	public ScreeningJobDatabaseUsage() {
	}

	public ScreeningJobDatabaseUsage(String flag,
			ScreeningJobDatabaseUsageId screeningJobDatabaseUsageId) {
		super();
		this.flag = flag;
		this.pk = screeningJobDatabaseUsageId;
	}

	/**
	 * @return the flag
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * @return the pk
	 */
	public ScreeningJobDatabaseUsageId getPk() {
		return pk;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * @param screeningJobDatabaseUsageId
	 *            the pk to set
	 */
	public void setPk(ScreeningJobDatabaseUsageId screeningJobDatabaseUsageId) {
		this.pk = screeningJobDatabaseUsageId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ScreeningJobDatabaseUsage [screeningJobDatabaseUsageId=" + pk
				+ ", flag=" + flag + "]";
	}

}
