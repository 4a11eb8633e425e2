/*
 * Tracks one grid slice of a compound database screen. It parses progress lines into screened and
 * hit counts and turns them into a percentage of the job size. It counts the slice as done once
 * the screened count reaches that size.
 */
package ilib.server.persistence.entity;

import java.io.File;

import javax.persistence.Column;
import javax.persistence.Entity;

@Entity
public class ScreeningGridExecution extends GridExecution {

	private String databasePath;

	@Column(columnDefinition = "int default 0")
	private int currentCompundsScreened;

	@Column(columnDefinition = "int default 0")
	private int currentHitCount;

	public ScreeningGridExecution() {
	}

	public ScreeningGridExecution(final String databasePath,
			final int firstIndex, final int lastIndex,
			final Long schedulerId) {
		super(firstIndex, lastIndex);
		this.databasePath = databasePath;
	}

	/**
	 * @return the currentCompundsScreened
	 */
	public int getCurrentCompundsScreened() {
		return currentCompundsScreened;
	}

	/**
	 * @return the currentHitCount
	 */
	public int getCurrentHitCount() {
		return currentHitCount;
	}

	/**
	 * @return the databasePath
	 */
	public String getDatabasePath() {
		return databasePath;
	}

	/**
	 * Takes the text after the last separator before the final ':' and turns every other character
	 * into '-': "/data/lib.db:x" with first index 500 gives "lib-db-x500". Without a ':' the whole
	 * path is kept, giving "-data-lib-db500".
	 */
	@Override
	public String getFileIdentifier() {
		// the name of the database with its flag, which may hold a separator ("n/a")
		return databasePath.substring(databasePath.lastIndexOf(File.separator, databasePath.lastIndexOf(':')) + 1)
				.replaceAll("[^a-zA-Z0-9_-]", "-") + getFirstIndex();
	}

	/**
	 * @param currentCompundsScreened
	 *            the currentCompundsScreened to set
	 */
	public void setCurrentCompundsScreened(int currentCompundsScreened) {
		this.currentCompundsScreened = currentCompundsScreened;
	}

	/**
	 * @param currentHitCount
	 *            the currentHitCount to set
	 */
	public void setCurrentHitCount(int currentHitCount) {
		this.currentHitCount = currentHitCount;
	}

	/**
	 * @param databasePath
	 *            the databasePath to set
	 */
	public void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}

	/**
	 * A value line such as "v=120" sets the count to 60, because the value is halved; a message
	 * line such as "found (7 hits)" sets the hit count to 7. A null line keeps the previous
	 * counter, and progress is recomputed anyway: 60 of 200 gives 30, truncated.
	 */
	@Override
	public void processProgressLines(final String valLine,
			final String msgLine) {
		if (valLine != null) {
			final int val = Integer.parseInt(valLine.split("=")[1]);
			setCurrentCompundsScreened(val / 2);
		}

		if (msgLine != null) {
			final int hitCount = Integer
					.parseInt(msgLine.split(" \\(")[1].split(" ")[0]);
			setCurrentHitCount(hitCount);
		}

		final int progress = (int) (((double) getCurrentCompundsScreened() / getJobSize()) * 100);
		setProgress(progress);
	}

	@Override
	public boolean isFinishedSuccessfully() {
		return getCurrentCompundsScreened() >= getJobSize();
	}

	@Override
	public void setGenericErrorMessage() {
		// Appends rather than replaces, ending with ", " so messages from several slices can
		// follow one another.
		setErrorMessage(getErrorMessage()
				+ "Less compounds screened than total "
				+ getCurrentCompundsScreened() + " vs " + getJobSize() + " ("
				+ getFileIdentifier() + "), ");
	}
}
