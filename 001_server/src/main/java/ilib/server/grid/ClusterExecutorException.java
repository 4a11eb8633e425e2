package ilib.server.grid;

/**
 * Exceptions related to AbstractClusterExecutor. A detail message is provided with
 * the getMessage() method.
 *
 */
public class ClusterExecutorException extends Exception {

    private static final long serialVersionUID = -70948383858653400L;

    public ClusterExecutorException() {
    }

    public ClusterExecutorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClusterExecutorException(String message) {
        super(message);
    }

}
