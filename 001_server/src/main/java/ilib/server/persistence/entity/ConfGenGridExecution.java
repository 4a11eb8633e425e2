/*
 * Tracks one grid execution of a conformer-generation job: it turns progress lines into a
 * percentage, names its output by its first index and counts as finished only once progress
 * reaches 100.
 */
package ilib.server.persistence.entity;

import javax.persistence.Entity;

@Entity
public class ConfGenGridExecution extends GridExecution {

	public ConfGenGridExecution() {

	}

	public ConfGenGridExecution(int firstIndex, int lastIndex, Long schedulerId) {
		super(firstIndex, lastIndex);
	}

	@Override
	public String getFileIdentifier() {
		return Integer.toString(getFirstIndex());
	}

	@Override
	public void processProgressLines(String valLine, String msgLine) {
		// Stays 0 when both lines are null.
		int progressPercent = 0;

		// only the "Collecting Results" phase may report 100, everything before is capped at 99
		if (msgLine != null && (msgLine.split("=")[1].startsWith("Collecting Results"))) {
			progressPercent = Integer.parseInt(valLine.split("=")[2]);
			if (progressPercent >= 100) {
				progressPercent = 100;
			} else {
				progressPercent = 99;
			}
		} else {
			if (valLine != null) {
				// Takes the third "="-separated field as the percent: "VAL=3=150" gives 150,
				// capped to 99 outside the final phase so isFinishedSuccessfully stays false until
				// then.
				progressPercent = Integer.parseInt(valLine.split("=")[2]);
				if (progressPercent >= 100) {
					progressPercent = 99;
				}
			}
		}
		setProgress(progressPercent);
	}

	@Override
	public void setGenericErrorMessage() {
		setErrorMessage(getErrorMessage() + "Less compounds processed than total: " + getProgress() + "("
				+ getFileIdentifier() + "), ");

	}

	@Override
	public boolean isFinishedSuccessfully() {
		return getProgress() >= 100;
	}
}
