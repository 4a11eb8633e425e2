/*
 * Exercises the screening job REST endpoints end to end against a running server, with Slurm as
 * the scheduler. Each test builds small molecule databases through the base class, submits a
 * pharmacophore query, polls until the job finishes and then checks counts, hit lists, stored
 * session data and status filters. Other tests cover refused submissions, canceling, restarting
 * and deleting a live job, the defaults reported for submission, and screening a database uploaded
 * as a zip. The expected hit counts follow one pattern: a molecule hits when its text contains a
 * query line.
 */
package ilib.server.controller.jobs.screening;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilib.server.ServerTestBase;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.api.dto.screening.ScreeningRequestDTO;
import ilib.server.grid.CommandLineEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.exec.CommandLine;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import com.fasterxml.jackson.databind.JsonNode;

class ScreeningJobsTest extends ServerTestBase {

    /**
     * Collects the "name" field of each element of a status array, in order; an element without
     * that field makes get return null and asText throw.
     */
    private static List<String> names(JsonNode statuses) {
        return StreamSupport.stream(statuses.spliterator(), false).map(s -> s.get("name").asText())
                .collect(Collectors.toList());
    }

    /**
     * Builds count database lines of the form "C<i>N <prefix><i>", so molecules("c", 2) gives "C1N
     * c1" and "C2N c2"; numbering starts at 1.
     */
    private static List<String> molecules(String prefix, int count) {
        return IntStream.rangeClosed(1, count).mapToObj(i -> "C" + i + "N " + prefix + i).collect(Collectors.toList());
    }

    @Test
    void screeningJobOverTwoDatabasesFinishesWithItsHits() {
        ScreeningDatabasePropertiesDTO alpha = addDatabase("alpha.ldb", List.of("CCO a1", "CCN a2", "NCCN a3", "c1ccccc1 a4"));
        ScreeningDatabasePropertiesDTO beta = addDatabase("beta.ldb", List.of("OCO b1", "CCC b2", "ONNO b3"));
        // A chunk size of 0 leaves the job unsplit, and the query text carries two pharmacophore
        // lines, "CC" and "NN".
        ResponseEntity<String> submitted = submitScreening(screeningRequest("twoDatabases", 0, alpha, beta), "CC\nNN\n");
        assertEquals(HttpStatus.OK, submitted.getStatusCode(), submitted.getBody());
        String id = submitted.getBody();

        JsonNode status = awaitScreeningFinished(id);
        // Seven compounds are the four of alpha plus the three of beta.
        assertEquals(7, status.get("compoundsScreened").asInt());
        assertEquals(7, status.get("totalAmountCompounds").asInt());
        // CCO, CCN, NCCN and CCC contain CC and ONNO contains NN, giving five hits; the lowercase
        // ring c1ccccc1 and OCO match neither line.
        assertEquals(5, status.get("currentHitCount").asInt());
        assertEquals("Done", status.get("schedulerExecutions").get(0).get("schedulerStatus").asText());

        String hitlist = rest.getForObject("/jobs/screening/" + id + "/hitlist", String.class);
        // Only lines that are exactly a or b followed by one digit are molecule names, so the hit
        // list's other lines drop out, and the remaining names keep the order of the databases.
        List<String> hitNames = hitlist.lines().filter(line -> line.matches("[ab]\\d")).collect(Collectors.toList());
        assertEquals(List.of("a1", "a2", "a3", "b2", "b3"), hitNames);
        assertEquals("CC\nNN\n", rest.getForObject("/jobs/screening/" + id + "/pharmacophores", String.class));

        JsonNode session = rest.getForObject("/jobs/screening/" + id + "/session", JsonNode.class);
        assertEquals("A | B", session.get("booleanExpression").asText());
        assertEquals(List.of("alpha.ldb", "beta.ldb"), names(session.get("screeningDatabasePropertiesDTOs")));
        // The second stored database, beta, records its library size as its three molecules.
        assertEquals(3, session.get("screeningDatabasePropertiesDTOs").get(1).get("libSize").asInt());

        // A job's listed name joins the pharmacophore name, an underscore and the job id.
        String jobName = "twoDatabases_" + id;
        assertTrue(names(rest.getForObject("/jobs/screening/alice/statuses", JsonNode.class)).contains(jobName));
        // The database filter ignores case, since "ALPHA" still finds alpha.ldb.
        assertTrue(names(rest.getForObject("/jobs/screening/alice/statuses?databaseName=ALPHA", JsonNode.class)).contains(jobName));
        assertFalse(names(rest.getForObject("/jobs/screening/alice/statuses?databaseName=fixture", JsonNode.class)).contains(jobName));
        assertTrue(names(rest.getForObject("/jobs/screening/alice/statuses?pharmacophoreName=twoDatabases", JsonNode.class)).contains(jobName));
        // Both filters together leave exactly this job, so they combine as a conjunction.
        assertEquals(List.of(jobName), names(rest.getForObject(
                "/jobs/screening/alice/statuses?databaseName=beta&pharmacophoreName=twoDatabases", JsonNode.class)));
        // Statuses are listed per user, so another user's path shows none of these jobs.
        assertTrue(names(rest.getForObject("/jobs/screening/bob/statuses", JsonNode.class)).isEmpty());
    }

    @Test
    void chunkedJobRunsOneSchedulerJobPerChunk() {
        ScreeningDatabasePropertiesDTO large = addDatabase("chunked.ldb", molecules("c", 250));
        ScreeningDatabasePropertiesDTO small = addDatabase("small.ldb", List.of("CC s1", "OO s2"));
        String id = submitScreening(screeningRequest("chunked", 100, large, small), "1N\n").getBody();

        JsonNode status = awaitScreeningFinished(id);
        assertEquals(4, status.get("schedulerExecutions").size());
        // 252 is the 250 molecules of the large database plus the 2 of the small one.
        assertEquals(252, status.get("compoundsScreened").asInt());
        // C1N, C10N..C19N, C100N..C199N, C21N, ..., C241N: every molecule whose number ends in 1 or starts with 1
        long expectedHits = IntStream.rangeClosed(1, 250).filter(i -> ("C" + i + "N").contains("1N")).count();
        assertEquals(expectedHits, status.get("currentHitCount").asInt());
    }

    @Test
    void invalidSubmissionsAreRefusedWithTheirReasons() {
        ScreeningDatabasePropertiesDTO fixture = addDatabase("fixture.ldb", FIXTURE_MOLECULES);

        // 50 is refused, while 100 in the chunked test and 0 elsewhere are accepted.
        assertEquals("Please provide a maximum chunk size of more than 100 molecules.",
                submitScreening(screeningRequest("chunk", 50, fixture), "CC").getBody());
        ScreeningDatabasePropertiesDTO unknown = new ScreeningDatabasePropertiesDTO("unknown.ldb", "0123", "n/a");
        // The unknown database's name is reported with a trailing comma after it.
        assertEquals("Failed - Database(s) not present on server: unknown.ldb,",
                submitScreening(screeningRequest("unknown", 0, unknown), "CC").getBody());
        assertTrue(submitScreening(screeningRequest("twice", 0, fixture, fixture), "CC").getBody()
                .startsWith("Duplicate database!"));
        // An empty pharmacophore text fails when the query is stored.
        assertEquals("Failed - Failed to store empty file query.pmz",
                submitScreening(screeningRequest("empty", 0, fixture), "").getBody());

        // A job name containing a space is rejected with status 400 before any job is created.
        ResponseEntity<String> badName = submitScreening(screeningRequest("no name", 0, fixture), "CC");
        assertEquals(HttpStatus.BAD_REQUEST, badName.getStatusCode());
        assertTrue(badName.getBody().contains("Invalid value submitted for jobName: no name"));

        // Asking for a job id that does not exist answers 500 with the reason in the body.
        ResponseEntity<String> unknownJob = rest.getForEntity("/jobs/screening/424242/status", String.class);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, unknownJob.getStatusCode());
        assertEquals("The requested Job ID does not exist: 424242", unknownJob.getBody());
    }

    @Test
    void runningJobIsCanceledRestartedAndDeleted() throws Exception {
        // 1500 molecules keep the job running long enough to cancel it while it is still in
        // progress.
        ScreeningDatabasePropertiesDTO slow = addDatabase("slow.ldb", molecules("s", 1500));
        String id = submitScreening(screeningRequest("slow", 0, slow), "CC").getBody();
        await("the job to run", () -> screeningStatus(id).get("compoundsScreened").asInt() > 0);
        String schedulerId = screeningStatus(id).get("schedulerExecutions").get(0).get("schedulerId").asText();

        assertEquals("Job successfully canceled.", rest.postForObject("/jobs/screening/" + id + "/cancel", null, String.class));
        assertEquals("FINISHED_CANCELED", screeningStatus(id).get("jobState").asText());
        // An empty squeue answer shows the scheduler no longer holds the canceled job.
        assertEquals("", CommandLineEngine.submit(CommandLine.parse("squeue --noheader -j " + schedulerId)).trim());
        assertEquals("Job has already been canceled previously!",
                rest.postForObject("/jobs/screening/" + id + "/cancel", null, String.class));

        // Restart is addressed by the scheduler id, not the job id, and returns a new scheduler id
        // that replaces the old one in the job's first execution.
        String restartedId = rest.postForObject("/jobs/screening/" + schedulerId + "/restart", null, String.class);
        assertFalse(restartedId.equals(schedulerId));
        assertEquals(restartedId, screeningStatus(id).get("schedulerExecutions").get(0).get("schedulerId").asText());
        await("the restarted job to run", () -> screeningStatus(id).get("compoundsScreened").asInt() > 0);

        // Deleting removes the job's directory under the data directory, its status, and the
        // restarted scheduler job.
        rest.exchange("/jobs/screening/" + id, HttpMethod.DELETE, null, String.class);
        assertFalse(new File(dataDirectory, "jobs/screening/job_" + id).exists());
        assertEquals("The requested Job ID does not exist: " + id,
                rest.getForObject("/jobs/screening/" + id + "/status", String.class));
        assertEquals("", CommandLineEngine.submit(CommandLine.parse("squeue --noheader -j " + restartedId)).trim());
    }

    @Test
    void submissionDetailsAndQueueComeFromSettingsAndSlurm() {
        JsonNode details = rest.getForObject("/jobs/screening/submissionDetails", JsonNode.class);
        // These are the reported defaults: no chunking, one core and one scheduler slot per job.
        assertEquals(0, details.get("maxChunkSize").asInt());
        assertEquals(1, details.get("iscreenCores").asInt());
        assertEquals(1, details.get("schedulerSlotsPerJob").asInt());

        String queue = rest.getForObject("/status/queue", String.class);
        // The queue answer has the form used/total, where the total equals the machine's processor
        // count.
        assertTrue(queue.matches("\\d+/" + Runtime.getRuntime().availableProcessors()), queue);
    }

    @Test
    void uploadedDatabaseIsListedAvailableAndScreened() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // as zip -r writes it: directory entries before the files
            for (String folder : new String[]{"uploaded.ldb/", "uploaded.ldb/log/"}) {
                out.putNextEntry(new ZipEntry(folder));
                out.closeEntry();
            }
            out.putNextEntry(new ZipEntry("uploaded.ldb/log/molecules.dat"));
            out.write("CCO u1\nOCO u2\n".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        ResponseEntity<JsonNode> listed = rest.postForEntity("/databases/upload",
                multipart(null, null, "uploads.zip", zip.toByteArray()), JsonNode.class);
        assertEquals(HttpStatus.OK, listed.getStatusCode());
        // The hash stays null if the upload response lists no uploaded.ldb.
        String hash = null;
        for (JsonNode database : listed.getBody().get("screeningDatabasePropertiesDTOs")) {
            if (database.get("name").asText().equals("uploaded.ldb")) {
                hash = database.get("hash").asText();
            }
        }
        assertEquals(Boolean.TRUE, rest.getForObject("/databases/" + hash + "/availability", Boolean.class));
        // An unknown hash is reported unavailable rather than failing.
        assertEquals(Boolean.FALSE, rest.getForObject("/databases/0123/availability", Boolean.class));

        ScreeningRequestDTO request = screeningRequest("uploaded", 0, new ScreeningDatabasePropertiesDTO("uploaded.ldb", hash, "n/a"));
        JsonNode status = awaitScreeningFinished(submitScreening(request, "CC").getBody());
        assertEquals(2, status.get("compoundsScreened").asInt());
        // Of CCO and OCO only CCO contains the query CC, giving one hit of two.
        assertEquals(1, status.get("currentHitCount").asInt());
    }
}
