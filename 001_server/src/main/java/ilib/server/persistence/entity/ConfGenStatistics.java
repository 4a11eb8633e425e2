/*
 * Holds the conformer-generation result counters for one job, stored in a row that shares the
 * job's primary key. The counters start at zero and are filled through setters, while
 * setConfgenJob links the row to its job and copies that job's id. ConfgenJob copies these
 * counters into its status DTO when it reports a finished status. equals, hashCode and toString
 * cover every field, the job link included.
 */
package ilib.server.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;

@Entity
public class ConfGenStatistics {

	private long confGenFailed = 0;

	@OneToOne(fetch = FetchType.LAZY)
	@MapsId
	private ConfgenJob confgenJob;

	private long droppedEntries = 0;

	private float executionTime = 0;

	/**
	 * Not generated: it is set from the job in setConfgenJob or directly through setId.
	 */
	@Id
	private Long id;

	/**
	 * Held as int, unlike the other counters, which are long.
	 */
	private int importFailed = 0;

	private long insertedEntries = 0;

	private long removedDuplicates = 0;

	private long retainedEntries = 0;

	private long updatedEntries = 0;

	public ConfGenStatistics() {
	}

	public ConfgenJob getConfgenJob() {
		return confgenJob;
	}

	/**
	 * Folds every field into the hash, the job and all counters included, so changing any counter
	 * or the id changes the hash; an instance kept in a hash-based set or map must not be updated
	 * while it is there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long counter is folded to 32 bits by XORing its high half into its low half, as
		// Long.hashCode does.
		result = prime * result + (int) (confGenFailed ^ (confGenFailed >>> 32));
		result = prime * result + ((confgenJob == null) ? 0 : confgenJob.hashCode());
		result = prime * result + (int) (droppedEntries ^ (droppedEntries >>> 32));
		result = prime * result + Float.floatToIntBits(executionTime);
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + importFailed;
		result = prime * result + (int) (insertedEntries ^ (insertedEntries >>> 32));
		result = prime * result + (int) (removedDuplicates ^ (removedDuplicates >>> 32));
		result = prime * result + (int) (retainedEntries ^ (retainedEntries >>> 32));
		result = prime * result + (int) (updatedEntries ^ (updatedEntries >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConfGenStatistics other = (ConfGenStatistics) obj;
		if (confGenFailed != other.confGenFailed)
			return false;
		if (confgenJob == null) {
			if (other.confgenJob != null)
				return false;
		} else if (!confgenJob.equals(other.confgenJob))
			return false;
		if (droppedEntries != other.droppedEntries)
			return false;
		// Bit-pattern comparison matches Float.equals: NaN equals NaN, while 0.0f and -0.0f
		// differ.
		if (Float.floatToIntBits(executionTime) != Float.floatToIntBits(other.executionTime))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (importFailed != other.importFailed)
			return false;
		if (insertedEntries != other.insertedEntries)
			return false;
		if (removedDuplicates != other.removedDuplicates)
			return false;
		if (retainedEntries != other.retainedEntries)
			return false;
		if (updatedEntries != other.updatedEntries)
			return false;
		return true;
	}

	/**
	 * The job must not be null, as its id is read at once; a job whose id is still null leaves
	 * this entity's id null too.
	 */
	public void setConfgenJob(ConfgenJob confgenJob) {
		this.confgenJob = confgenJob;
		this.id = confgenJob.getId();
	}

	public long getConfGenFailed() {
		return confGenFailed;
	}

	public long getDroppedEntries() {
		return droppedEntries;
	}

	public float getExecutionTime() {
		return executionTime;
	}

	public Long getId() {
		return id;
	}

	public int getImportFailed() {
		return importFailed;
	}

	public long getInsertedEntries() {
		return insertedEntries;
	}

	public long getRemovedDuplicates() {
		return removedDuplicates;
	}

	public long getRetainedEntries() {
		return retainedEntries;
	}

	public long getUpdatedEntries() {
		return updatedEntries;
	}

	public void setConfGenFailed(long confGenFailed) {
		this.confGenFailed = confGenFailed;
	}

	public void setDroppedEntries(long droppedEntries) {
		this.droppedEntries = droppedEntries;
	}

	public void setExecutionTime(float executionTime) {
		this.executionTime = executionTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImportFailed(int importFailed) {
		this.importFailed = importFailed;
	}

	public void setInsertedEntries(long insertedEntries) {
		this.insertedEntries = insertedEntries;
	}

	public void setRemovedDuplicates(long removedDuplicates) {
		this.removedDuplicates = removedDuplicates;
	}

	public void setRetainedEntries(long retainedEntries) {
		this.retainedEntries = retainedEntries;
	}

	public void setUpdatedEntries(long updatedEntries) {
		this.updatedEntries = updatedEntries;
	}

	@Override
	public String toString() {
		return "ConfGenStatistics [confGenFailed=" + confGenFailed + ", confgenJob=" + confgenJob
				+ ", droppedEntries=" + droppedEntries + ", executionTime=" + executionTime + ", id=" + id
				+ ", importFailed=" + importFailed + ", insertedEntries=" + insertedEntries + ", removedDuplicates="
				+ removedDuplicates + ", retainedEntries=" + retainedEntries + ", updatedEntries=" + updatedEntries
				+ "]";
	}

}
