/*
 * Checked exception libSize throws for an ERROR line, unparsable output, or process failure.
 */
package ilib.server.utils;

public class LibsizeException extends Exception {

	private static final long serialVersionUID = -4847304187382882188L;
	
	public LibsizeException() {}

	public LibsizeException(String message) {
	    super(message);
	}

}
