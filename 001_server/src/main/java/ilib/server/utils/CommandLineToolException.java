package ilib.server.utils;

/**
 * A custom exception class for exceptions that arise from applying Molecular Discovery tools
 * on the command line.
 *
 */
public class CommandLineToolException extends Exception {

	private static final long serialVersionUID = -3851708117265833025L;
	
	public CommandLineToolException() {}

	public CommandLineToolException(String message) {
	    super(message);
	}
}
