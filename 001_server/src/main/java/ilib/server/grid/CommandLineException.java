package ilib.server.grid;

/**
 * Thrown by {@link CommandLineEngine} when a command cannot be run or exits with an error. The detail message holds
 * the command's error output.
 *
 */
public class CommandLineException extends Exception {

    private static final long serialVersionUID = 3106741539520482716L;

    public CommandLineException(String message, Throwable cause) {
        super(message, cause);
    }
}
