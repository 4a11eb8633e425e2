/*
 * Runs the shared back-end checks with the DRMAA-based SGE scheduler, expecting a queue answer of
 * the form available/total, where the total equals the processor count.
 */
package ilib.server.grid.sge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilib.server.grid.SchedulerBackEndTest;

import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "scheduler=sge")
class SgeDrmaaBackEndTest extends SchedulerBackEndTest {

    @Override
    protected void assertQueueStatus(String queue) {
        // available/total slots of all.q
        assertEquals(Runtime.getRuntime().availableProcessors(), Integer.parseInt(queue.split("/")[1]));
    }
}
