/*
 * Checked exception thrown by mergeLdbDatabases, carrying the message of the I/O or interruption
 * failure.
 */
package ilib.server.utils;

public class IdbMergerException extends Exception {

	private static final long serialVersionUID = 5738002651620986242L;
	
	public IdbMergerException() {}

	public IdbMergerException(String message) {
	    super(message);
	}
}
