/*
 * Maps job status values to display texts, and fromString turns a display text back into a value.
 */
package ilib.server.api.constants;

public enum JobProgramStatusStrings {
	DONE("Done"),
	FAILED("Failed"),
	QUEUED_ACTIVE("Queued and Active"),
	RUNNING("Running"),
	UNDETERMINED("Undetermined");

	private final String statusStringText;
	/**
	 * These string copies of the display texts are compile-time constants, so they can be used
	 * where an enum's toString cannot, such as in annotation values.
	 */
	public static final String DONE_STRING = "Done";
	public static final String FAILED_STRING = "Failed";
	public static final String QUEUED_ACTIVE_STRING = "Queued and Active";
	public static final String RUNNING_STRING = "Running";
	public static final String UNDETERMINED_STRING = "Undetermined";

	private JobProgramStatusStrings(final String statusStringText) {
		this.statusStringText = statusStringText;
	}
	
	@Override
	public String toString() {
		return statusStringText;
	}
	
	/**
	 * Matches the display text exactly and case-sensitively; null or unknown text such as "done"
	 * yields UNDETERMINED rather than an error.
	 */
	public static JobProgramStatusStrings fromString(final String statusString) {
		for (final JobProgramStatusStrings value : values()) {
			if (value.toString().equals(statusString)) {
				return value;
			}
		}
		return UNDETERMINED;
	}
}
