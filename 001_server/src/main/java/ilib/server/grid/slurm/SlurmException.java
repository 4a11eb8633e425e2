package ilib.server.grid.slurm;

public class SlurmException extends Exception {
    private static final long serialVersionUID = -4786341345961018765L;

    /**
     * Constructor for SlurmException
     */
    public SlurmException() {
        super();
    }

    /**
     * Constructor for SlurmException
     * @param message the message
     * @param cause the Throwable
     */
    public SlurmException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor for SlurmException
     * @param message the message
     */
    public SlurmException(String message) {
        super(message);
    }
}
