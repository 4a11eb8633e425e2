package ilib.server.grid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the command-line clients of a scheduler and hands back what they print.
 *
 */
public class CommandLineEngine {

    private static final Logger log = LogManager.getLogger(CommandLineEngine.class);

    /**
     * Runs the given command and waits for it to end.
     *
     * @param cmdLine the command to run
     * @return the standard output of the command
     * @throws CommandLineException with the command's error output if it cannot be run or exits non-zero
     */
    public static String submit(CommandLine cmdLine) throws CommandLineException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayOutputStream error = new ByteArrayOutputStream();
        DefaultExecutor executor = new DefaultExecutor();
        executor.setStreamHandler(new PumpStreamHandler(output, error));
        log.debug("Running command: " + cmdLine);
        try {
            executor.execute(cmdLine);
        } catch (IOException e) {
            throw new CommandLineException(error.toString().trim() + " (" + e.getMessage() + ")", e);
        }
        return output.toString();
    }
}
