/*
 * Checked exception, so callers must declare or catch it; the message is optional.
 */
package ilib.server.utils;

public class ClusterUsageException extends Exception {

	private static final long serialVersionUID = -3851708117265833025L;
	
	public ClusterUsageException() { }

	public ClusterUsageException(String message) {
	    super(message);
	}
}
