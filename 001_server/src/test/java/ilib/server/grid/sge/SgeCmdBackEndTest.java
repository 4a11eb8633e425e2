/*
 * Runs the shared back-end checks with the command-line SGE scheduler and adds two checks of its
 * own. One check clears the configured queue to read the error text the queue status returns, then
 * restores the queue in a finally block so later tests still see it. The other starts a long
 * screening job and reads its state together with an id that has no job through one qstat call,
 * then cancels the job.
 */
package ilib.server.grid.sge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilib.server.SettingsManager;
import ilib.server.grid.SchedulerBackEndTest;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "scheduler=sge-cmd")
class SgeCmdBackEndTest extends SchedulerBackEndTest {

    /**
     * The injected settings let a test change the SGE queue at run time.
     */
    @Autowired
    private SettingsManager settingsManager;

    @Override
    protected void assertQueueStatus(String queue) {
        // available/total slots of all.q
        assertEquals(Runtime.getRuntime().availableProcessors(), Integer.parseInt(queue.split("/")[1]));
    }

    @Test
    void queueStatusWithoutAConfiguredQueueSaysWhy() {
        String queue = settingsManager.getSgeQueue();
        settingsManager.setSgeQueue(null);
        try {
            // With no queue set, the failure text names the queue as null, and the endpoint
            // returns it in place of a count.
            assertEquals("Could not determine queue status: Failed to gather cluster usage information from SGE: "
                    + "Could not retrieve current slot utilization information for queue null",
                    rest.getForObject("/status/queue", String.class));
        } finally {
            settingsManager.setSgeQueue(queue);
        }
    }

    @Test
    void statusesOfSeveralJobsAreReadFromOneQstat() throws Exception {
        String id = submitScreening(screeningRequest("qstat", 0, addDatabase("qstat.ldb",
                IntStream.rangeClosed(1, 1500).mapToObj(i -> "N" + i + " q" + i).collect(Collectors.toList()))), "CC").getBody();
        await("the job to run", () -> "Running".equals(
                screeningStatus(id).get("schedulerExecutions").get(0).get("schedulerStatus").asText()));
        String schedulerId = screeningStatus(id).get("schedulerExecutions").get(0).get("schedulerId").asText();

        // One qstat call maps each requested id to a state; the running job reads Running, and an
        // id the scheduler does not know reads Undetermined.
        assertEquals(Map.of(schedulerId, "Running", "999999", "Undetermined"),
                SgeCommandLineEngine.qstat(List.of(schedulerId, "999999")));
        // The cancel frees the scheduler from the 1500-molecule job.
        rest.postForObject("/jobs/screening/" + id + "/cancel", null, String.class);
    }
}
