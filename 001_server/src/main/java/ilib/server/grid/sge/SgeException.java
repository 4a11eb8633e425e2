package ilib.server.grid.sge;

public class SgeException extends Exception {
    private static final long serialVersionUID = -4786341345961018765L;

    /**
     * Constructor for SgeException
     */
    public SgeException() {
        super();
    }

    /**
     * Constructor for SgeException
     * @param message the message
     * @param cause  the Throwable
     */
    public SgeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor for SgeException
     * @param message  the message
     */
    public SgeException(String message) {
        super(message);
    }
}
