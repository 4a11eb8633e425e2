/*
 * Holds the result counters and execution time of a confgen run, all starting at zero. Setters
 * overwrite rather than add, so totals from several parts must be summed before they are set.
 */
package ilib.server.api.dto.confgen;

public class ConfGenStatisticsDTO {
	private long confGenFailed = 0l;
	private long droppedEntries = 0l;
	private float executionTime = 0.0f;
	/**
	 * This is the only int counter; the others are long, so its setter cannot take a value above
	 * Integer.MAX_VALUE.
	 */
	private int importFailed = 0;
	private long insertedEntries = 0l;
	/**
	 * Kept separate from droppedEntries; nothing here relates this counter to the others.
	 */
	private long removedDuplicates=0l;
	private long retainedEntries = 0l;
	private long updatedEntries = 0l;

	public long getConfGenFailed() {
		return confGenFailed;
	}

	public void setConfGenFailed(final long confGenFailed) {
		this.confGenFailed = confGenFailed;
	}

	public long getDroppedEntries() {
		return droppedEntries;
	}

	public void setDroppedEntries(final long droppedEntries) {
		this.droppedEntries = droppedEntries;
	}

	public float getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(final float executionTime) {
		this.executionTime = executionTime;
	}

	public int getImportFailed() {
		return importFailed;
	}

	public void setImportFailed(final int importFailed) {
		this.importFailed = importFailed;
	}

	public long getInsertedEntries() {
		return insertedEntries;
	}

	public void setInsertedEntries(final long insertedEntries) {
		this.insertedEntries = insertedEntries;
	}

	public long getRemovedDuplicates() {
		return removedDuplicates;
	}

	public void setRemovedDuplicates(final long removedDuplicates) {
		this.removedDuplicates = removedDuplicates;
	}

	public long getRetainedEntries() {
		return retainedEntries;
	}

	public void setRetainedEntries(final long retainedEntries) {
		this.retainedEntries = retainedEntries;
	}

	public long getUpdatedEntries() {
		return updatedEntries;
	}

	public void setUpdatedEntries(final long updatedEntries) {
		this.updatedEntries = updatedEntries;
	}
}
