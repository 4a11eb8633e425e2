package ilib.server.grid.pbs;

import static org.junit.jupiter.api.Assertions.assertNull;

import ilib.server.grid.SchedulerBackEndTest;

import org.springframework.test.context.TestPropertySource;

/**
 * Runs in its own surefire execution, with the PBS stand-in commands of stubs/pbs/bin first on the PATH.
 */
@TestPropertySource(properties = "scheduler=pbs")
class PbsBackEndTest extends SchedulerBackEndTest {

    @Override
    protected void assertQueueStatus(String queue) {
        // PbsExecutor reports no cluster usage
        assertNull(queue);
    }
}
