package ilib.server.utils;

/**
 * A custom exception for exceptions that purely occur applying e.g. authorization logic during
 * REST API calls.
 *
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 5624476503807735016L;
	
	public ApiException() {}

	public ApiException(String message) {
	    super(message);
	}

}
