/*
 * Drives conformer generation jobs end to end over REST. It covers chunked submission and merging
 * into a new database that is then screened, remote input with merging switched off, cancel,
 * restart and delete of a running job, the listing of statuses and input files, and the refusal
 * messages of invalid submissions. Results are read from status JSON and from the files the server
 * writes below the data folder. Changed settings are reset in finally blocks.
 */
package ilib.server.controller.jobs.confgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilib.server.ServerTestBase;
import ilib.server.SettingsManager;
import ilib.server.api.dto.confgen.ConfgenRequestDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.grid.CommandLineEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import com.fasterxml.jackson.databind.JsonNode;

class ConfGenJobsTest extends ServerTestBase {

    @Autowired
    private SettingsManager settingsManager;

    /**
     * Finds the named database in the server's listing and returns its hash, or null when the name
     * is not listed.
     */
    private String databaseHash(String name) {
        JsonNode databases = rest.getForObject("/databases", JsonNode.class).get("screeningDatabasePropertiesDTOs");
        return StreamSupport.stream(databases.spliterator(), false).filter(d -> d.get("name").asText().equals(name))
                .map(d -> d.get("hash").asText()).findFirst().orElse(null);
    }

    /**
     * Builds count MOL2 records named mol1 to molN, each a MOLECULE header, a name line and a
     * counts line. For example, mol2(2) gives two such blocks.
     */
    private static String mol2(int count) {
        return IntStream.rangeClosed(1, count).mapToObj(i -> "@<TRIPOS>MOLECULE\nmol" + i + "\n 1 0 0 0 0\n")
                .collect(Collectors.joining());
    }

    @Test
    void uploadedMoleculesAreChunkedAndMergedIntoANewDatabase() {
        // Five input lines, with CCO appearing twice.
        String smiles = "CCO eth\nCCO eth_again\nCCN amine\nc1ccccc1 benzene\nCCC propane\n";
        // A chunk size of 2 over five molecules gives three chunks (2, 2 and 1), which matches the
        // three scheduler executions checked below.
        String id = submitConfGen(confgenRequest("chunked", "merged.ldb", "icon-best", 2), "in.smi", smiles).getBody();

        JsonNode status = awaitConfGenFinished(id);
        assertEquals(100, status.get("progressPercent").asInt());
        assertEquals(3, status.get("schedulerExecutions").size());
        // the first chunk holds the same SMILES twice
        assertEquals(4, status.get("confGenStatisticsDTO").get("insertedEntries").asInt());
        // 4 inserted entries plus 1 removed duplicate account for the 5 input lines.
        assertEquals(1, status.get("confGenStatisticsDTO").get("removedDuplicates").asInt());
        assertEquals("icon-best", status.get("confgenSettingsDTO").get("confgenType").asText());

        String hash = databaseHash("merged.ldb");
        // The listed hash equals the one computed from databases/confgen/merged.ldb, so the merged
        // output is written to that folder and registered under its name.
        assertEquals(hash, hash(new File(dataDirectory, "databases/confgen/merged.ldb")));
        String screening = submitScreening(screeningRequest("onMerged", 0,
                new ScreeningDatabasePropertiesDTO("merged.ldb", hash, "n/a")), "CC\n").getBody();
        JsonNode screened = awaitScreeningFinished(screening);
        // Screening the merged database sees its four entries, and three of them are hits for the
        // query CC.
        assertEquals(4, screened.get("compoundsScreened").asInt());
        assertEquals(3, screened.get("currentHitCount").asInt());

        // Resubmits with the same output name. The new database is written under the prefixed name
        // 1_merged.ldb.
        String again = submitConfGen(confgenRequest("again", "merged.ldb", "icon-fast", 0), "in.smi", smiles).getBody();
        awaitConfGenFinished(again);
        assertTrue(new File(dataDirectory, "databases/confgen/1_merged.ldb/log/molecules.dat").exists());
    }

    @Test
    void remoteInputWithCustomSettingsIsMovedIntoOneFolderWhenMergingIsOff() throws Exception {
        // Placed under input/, unlike outside.smi in the refusal test, which is refused as lying
        // outside the server's input directories.
        File remote = new File(dataDirectory, "input/remote.sdf");
        // Three SDF records separated by $$$$. Only m1 carries a SMILES property.
        FileUtils.writeStringToFile(remote, "m1\n\n> <SMILES>\nCCO\n\n$$$$\nm2\n\n$$$$\nm3\n\n$$$$\n", StandardCharsets.UTF_8);
        ConfgenRequestDTO request = confgenRequest("remote", "moved.ldb", "custom", 2);
        request.setRemoteInputFilePath(remote.getAbsolutePath());
        settingsManager.setMergeConfGenDatabases(false);
        try {
            String id = submitConfGen(request, null, null).getBody();
            // Three records with a chunk size of 2 make two chunks, hence moved_chunk1 and
            // moved_chunk2 below.
            assertEquals(3, awaitConfGenFinished(id).get("confGenStatisticsDTO").get("insertedEntries").asInt());
            assertTrue(new File(dataDirectory, "jobs/confgen/job_" + id + "/advanced.properties").exists());
        } finally {
            // Merging is switched back on even if the job or an assertion fails.
            settingsManager.setMergeConfGenDatabases(true);
        }
        File moved = new File(dataDirectory, "databases/confgen/moved");
        // With merging off, the chunks stay separate databases in a folder named after the output
        // name without .ldb. A TreeSet makes the check independent of the listing order.
        assertEquals(new TreeSet<>(List.of("moved_chunk1.ldb", "moved_chunk2.ldb")), new TreeSet<>(List.of(moved.list())));
        // Each chunk database is also registered with the server under its own name.
        assertEquals(hash(new File(moved, "moved_chunk2.ldb")), databaseHash("moved_chunk2.ldb"));
    }

    @Test
    void runningJobIsCanceledRestartedAndDeleted() throws Exception {
        // 1500 molecules keep the job running long enough to be canceled while it is still below
        // 100 percent.
        String id = submitConfGen(confgenRequest("slow", "slow.ldb", "icon-best", 0), "in.mol2", mol2(1500)).getBody();
        await("the job to run", () -> confGenStatus(id).get("progressPercent").asInt() > 0);
        assertTrue(confGenStatus(id).get("progressPercent").asInt() < 100);
        // The restart below is addressed by this scheduler ID, not by the job ID.
        String schedulerId = confGenStatus(id).get("schedulerExecutions").get(0).get("schedulerId").asText();

        assertEquals("Job successfully canceled.", rest.postForObject("/jobs/confGen/" + id + "/cancel", null, String.class));
        assertEquals("FINISHED_CANCELED", confGenStatus(id).get("jobState").asText());
        // A second cancel is answered with its own message instead of the success text.
        assertEquals("Job has already been canceled previously!",
                rest.postForObject("/jobs/confGen/" + id + "/cancel", null, String.class));

        // The restart returns a new scheduler ID, which then replaces the old one in the job's
        // execution list.
        String restartedId = rest.postForObject("/jobs/confGen/" + schedulerId + "/restart", null, String.class);
        assertEquals(restartedId, confGenStatus(id).get("schedulerExecutions").get(0).get("schedulerId").asText());
        await("the restarted job to run", () -> confGenStatus(id).get("progressPercent").asInt() > 0);

        rest.exchange("/jobs/confGen/" + id, HttpMethod.DELETE, null, String.class);
        // After DELETE the job folder is gone, and the status endpoint answers with a plain text
        // message instead of JSON.
        assertFalse(new File(dataDirectory, "jobs/confgen/job_" + id).exists());
        assertEquals("The requested Job ID does not exist: " + id,
                rest.getForObject("/jobs/confGen/" + id + "/status", String.class));
        // Asks the scheduler's queue directly through CommandLineEngine. Empty output for the
        // restarted ID shows that deleting the job also removed its run from the queue.
        assertEquals("", CommandLineEngine.submit(CommandLine.parse("squeue --noheader -j " + restartedId)).trim());
    }

    @Test
    void statusesSubmissionDetailsAndInputFiles() throws Exception {
        String id = submitConfGen(confgenRequest("listed", "listed.ldb", "icon-fast", 0), "in.smi", "CCO e\n").getBody();
        // Status names are the job name, an underscore and the job ID.
        List<String> names = StreamSupport.stream(rest.getForObject("/jobs/confGen/alice/statuses", JsonNode.class)
                .spliterator(), false).map(s -> s.get("name").asText()).collect(Collectors.toList());
        assertTrue(names.contains("listed_" + id));
        assertEquals(0, rest.getForObject("/jobs/confGen/submissionDetails", JsonNode.class).get("maxChunkSize").asInt());

        File input = new File(dataDirectory, "users");
        // touch creates empty files along with their missing parent folders. notes.txt is not a
        // molecule file, and b.sdf lies one level deeper than the user folder.
        FileUtils.touch(new File(input, "alice/confgen/a.smi"));
        FileUtils.touch(new File(input, "bob/confgen/deeper/b.sdf"));
        FileUtils.touch(new File(input, "bob/confgen/notes.txt"));
        List<String> directories = settingsManager.getConfgenInputDirectories();
        // The <user> part matches each user's folder. A per-user listing fills it with that name,
        // and the general listing covers every user.
        settingsManager.setConfgenInputDirectories(List.of(input + "/<user>/confgen"));
        try {
            // The listing for alice holds only a.smi. notes.txt never appears in any listing.
            assertEquals(List.of(input + "/alice/confgen/a.smi"), inputFiles("/jobs/confGen/alice/input"));
            // Without a user, files of both users appear, including the nested b.sdf, because
            // listing is recursive at this point.
            assertEquals(List.of(input + "/alice/confgen/a.smi", input + "/bob/confgen/deeper/b.sdf"),
                    inputFiles("/jobs/confGen/input"));
            settingsManager.setConfgenInputDirectoriesRecursive(false);
            // With recursion off, b.sdf sits in deeper/, so bob's listing is empty.
            assertEquals(List.of(), inputFiles("/jobs/confGen/bob/input"));
        } finally {
            settingsManager.setConfgenInputDirectories(directories);
            // Recursion is set back to true, matching the recursive listing that found the nested
            // file above.
            settingsManager.setConfgenInputDirectoriesRecursive(true);
        }
    }

    private List<String> inputFiles(String path) {
        // Sorted so the comparisons do not depend on the order the server returns.
        return StreamSupport.stream(rest.getForObject(path, JsonNode.class).get("remoteInputFilePaths").spliterator(), false)
                .map(JsonNode::asText).sorted().collect(Collectors.toList());
    }

    @Test
    void invalidSubmissionsAreRefusedWithTheirReasons() throws Exception {
        ConfgenRequestDTO request = confgenRequest("refused", "refused.ldb", "icon-best", 10);
        // Each step changes one thing on the same request and checks the exact refusal text: no
        // input at all, a missing remote file, a file outside the input directories, a wrong file
        // type, and empty content.
        assertEquals("Failed - No input molecule file uploaded and no remote file path given.",
                submitConfGen(request, null, null).getBody());
        request.setRemoteInputFilePath(new File(dataDirectory, "input/missing.smi").getPath());
        assertEquals("Failed - Given remote conformer generation input file does not exist.",
                submitConfGen(request, null, null).getBody());
        File outside = new File(dataDirectory, "outside.smi");
        FileUtils.writeStringToFile(outside, "CCO e\n", StandardCharsets.UTF_8);
        request.setRemoteInputFilePath(outside.getPath());
        assertEquals("Failed - Given remote conformer generation input file is not inside an input directory of the server.",
                submitConfGen(request, null, null).getBody());
        request.setRemoteInputFilePath(null);
        assertEquals("Invalid molecule file type.", submitConfGen(request, "in.txt", "CCO").getBody());
        // An empty upload fails when it is stored. A file of blank lines is stored but then found
        // to hold no molecules.
        assertEquals("Failed - Could not process uploaded molecule input file: Failed to store empty file in.smi",
                submitConfGen(request, "in.smi", "").getBody());
        assertTrue(submitConfGen(request, "in.smi", "\n\n").getBody().endsWith("does not contain any molecules."));

        ResponseEntity<String> badName = submitConfGen(confgenRequest("refused", "no name", "icon-best", 0), "in.smi", "CCO");
        // An output database name with a space is rejected with 400 Bad Request, and the message
        // names both the field and the value.
        assertEquals(HttpStatus.BAD_REQUEST, badName.getStatusCode());
        assertTrue(badName.getBody().contains("Invalid value submitted for outputDatabaseName: no name"));
    }
}
