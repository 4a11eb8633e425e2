/*
 * Defines the job checks that each scheduler back-end must pass, with each subclass choosing its
 * back-end through the scheduler property. A screening job, a chunked conformer generation job and
 * a cancel-and-restart cycle all run through that back-end's executor. The queue status answer
 * differs between back-ends, so assertQueueStatus is left to each subclass.
 */
package ilib.server.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilib.server.ServerTestBase;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Jobs run through the executor of one scheduler back-end (the subclass sets "scheduler").
 */
public abstract class SchedulerBackEndTest extends ServerTestBase {

    /** What the queue status answers on this back-end. */
    protected abstract void assertQueueStatus(String queue);

    @Test
    void screeningJobFinishes() {
        ScreeningDatabasePropertiesDTO database = addDatabase("backend.ldb", List.of("CCO e1", "OCO e2", "CCN e3"));
        JsonNode status = awaitScreeningFinished(submitScreening(screeningRequest("backend", 0, database), "CC").getBody());
        assertEquals(3, status.get("compoundsScreened").asInt());
        // The query CC is contained in CCO and CCN but not OCO, giving two hits of three.
        assertEquals(2, status.get("currentHitCount").asInt());
        assertEquals("Done", status.get("schedulerExecutions").get(0).get("schedulerStatus").asText());
    }

    @Test
    void chunkedConfGenJobFinishes() {
        // Three input molecules come out as two scheduler executions, and all three end up as
        // inserted entries.
        String id = submitConfGen(confgenRequest("backend", "backend.ldb", "icon-best", 2), "in.smi", "CCO a\nCCN b\nCCC c\n")
                .getBody();
        JsonNode status = awaitConfGenFinished(id);
        assertEquals(2, status.get("schedulerExecutions").size());
        assertEquals(3, status.get("confGenStatisticsDTO").get("insertedEntries").asInt());
    }

    @Test
    void runningJobIsCanceledAndRestarted() {
        // 1500 lines of the form "N<i> s<i>" keep the job busy long enough to cancel it mid-run.
        ScreeningDatabasePropertiesDTO database = addDatabase("backend-slow.ldb",
                IntStream.rangeClosed(1, 1500).mapToObj(i -> "N" + i + " s" + i).collect(Collectors.toList()));
        String id = submitScreening(screeningRequest("backendSlow", 0, database), "CC").getBody();
        await("the job to run", () -> screeningStatus(id).get("compoundsScreened").asInt() > 0);
        String schedulerId = screeningStatus(id).get("schedulerExecutions").get(0).get("schedulerId").asText();

        assertEquals("Job successfully canceled.", rest.postForObject("/jobs/screening/" + id + "/cancel", null, String.class));
        int screened = screeningStatus(id).get("compoundsScreened").asInt();
        // Fewer than 1500 screened shows the cancel stopped the job before it finished.
        assertTrue(screened < 1500);

        String restartedId = rest.postForObject("/jobs/screening/" + schedulerId + "/restart", null, String.class);
        assertNotEquals(schedulerId, restartedId);
        // Waiting for Running ensures the second cancel reaches a live scheduler job, not one
        // still queued.
        await("the restarted job to run", () -> "Running".equals(
                screeningStatus(id).get("schedulerExecutions").get(0).get("schedulerStatus").asText()));
        assertEquals("Job successfully canceled.", rest.postForObject("/jobs/screening/" + id + "/cancel", null, String.class));
    }

    @Test
    void queueStatusComesFromTheScheduler() {
        assertQueueStatus(rest.getForObject("/status/queue", String.class));
    }
}
