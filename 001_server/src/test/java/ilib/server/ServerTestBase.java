/*
 * Base of the server tests. It boots the whole application on a random port and, before the
 * context starts, prepares its data folders and a fixture database. Its helpers build screening
 * and confgen requests, post them as multipart REST calls, read job status as JSON and poll until
 * a condition holds. Subclasses share the rest template and the data directory injected from the
 * data.directory setting. DataFolders deletes and recreates the data folder before each context
 * starts, so each one begins empty.
 */
package ilib.server;

import static org.junit.jupiter.api.Assertions.fail;

import ilib.server.api.UtilsForServerAndLS;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.confgen.ConfgenRequestDTO;
import ilib.server.api.dto.confgen.ConfgenSettingsDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.api.dto.screening.ScreeningRequestDTO;
import ilib.server.api.dto.screening.ScreeningSettingsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Starts the whole server on a random port with the shipped settings, a fresh data folder per scheduler below
 * target/test-data and the stand-in command-line tools of stubs/tools.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
        "data.directory=${test.data.root}/${scheduler}",
        "logging.directory=${test.data.root}/logs",
        "ligandscout.path=${test.tools}"})
@ContextConfiguration(initializers = ServerTestBase.DataFolders.class)
public abstract class ServerTestBase {

    /** Molecules of the database fixture.ldb that every test server finds at start. */
    protected static final List<String> FIXTURE_MOLECULES = List.of("CCO ethanol", "CCN ethylamine",
            "c1ccccc1 benzene", "CC(=O)O acetic_acid", "CCCl chloroethane");

    // Bound to the random port, so paths such as /status go to the running server.
    @Autowired
    protected TestRestTemplate rest;

    // The resolved data folder. Tests build their expected paths below it, such as databases/ and
    // jobs/.
    @Value("${data.directory}")
    protected File dataDirectory;

    /** Creates the folders the settings name, as the README's start command does, and the database fixture.ldb. */
    public static class DataFolders implements ApplicationContextInitializer<ConfigurableApplicationContext> {
        /**
         * Runs before the context refreshes and any bean is created, so the folders exist when the
         * server scans them at start.
         */
        @Override
        public void initialize(ConfigurableApplicationContext context) {
            Environment environment = context.getEnvironment();
            File data = new File(environment.getProperty("data.directory"));
            // deleteQuietly ignores a missing folder, so the first run works too.
            FileUtils.deleteQuietly(data);
            // Each key must resolve to a path. getProperty returns null for a missing key, and new
            // File(null) throws NullPointerException.
            for (String key : new String[]{"ldb.directories.upload", "job.confgen.databases.directory",
                    "job.screening.directory", "job.confgen.directory", "job.confgen.input.directories"}) {
                new File(environment.getProperty(key)).mkdirs();
            }
            // Written under databases/, where ServerStartTest expects the server to find it at
            // start.
            makeDatabase(new File(data, "databases/fixture.ldb"), FIXTURE_MOLECULES);
        }
    }

    /** Writes a stand-in screening database: NAME.ldb/log/molecules.dat, one "SMILES name" a line. */
    protected static File makeDatabase(File ldb, List<String> molecules) {
        try {
            // writeLines creates the missing NAME.ldb/log parent folders. Each list entry becomes
            // one line, and an empty list yields an empty file.
            FileUtils.writeLines(new File(ldb, "log/molecules.dat"), StandardCharsets.UTF_8.name(), molecules);
        } catch (IOException e) {
            // Wrapped as unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return ldb;
    }

    /** Writes a stand-in database below the watched folder, rescans, and returns it as a client names it. */
    protected ScreeningDatabasePropertiesDTO addDatabase(String name, List<String> molecules) {
        File ldb = makeDatabase(new File(dataDirectory, "databases/" + name), molecules);
        // The rescan makes the new database known to the server before a request names it. The
        // response body is ignored.
        rest.getForObject("/refreshAndlistLibraries", String.class);
        // The hash is computed locally from the same folder the server hashes, so it matches the
        // listing. The third value is the literal n/a.
        return new ScreeningDatabasePropertiesDTO(name, hash(ldb), "n/a");
    }

    protected static String hash(File ldb) {
        try {
            return UtilsForServerAndLS.hashLdbDatabase(ldb.toPath());
        } catch (Exception e) {
            // Any hashing failure becomes unchecked, so the helper can be used inside expressions.
            throw new IllegalStateException(e);
        }
    }

    protected static ScreeningRequestDTO screeningRequest(String jobName, int maxChunkSize,
                                                          ScreeningDatabasePropertiesDTO... databases) {
        // Fixed settings shared by every screening test. Only the job name, the chunk size and the
        // databases vary.
        ScreeningSettingsDTO settings = new ScreeningSettingsDTO("FIRST", false, false, 0, 0, "absolute", 0, "A|B");
        // The user is always alice, which is why tests look in alice's folders. The pharmacophore
        // name is derived from the job name.
        return new ScreeningRequestDTO(settings, List.of(databases), "A | B", jobName, "alice",
                List.of("pharmacophore-" + jobName), false, new ScreeningSubmissionDetailsDTO(1, 0, maxChunkSize, 0, 1, ""));
    }

    /** Submits a screening job whose query file holds the given lines. */
    protected ResponseEntity<String> submitScreening(ScreeningRequestDTO request, String query) {
        // The request goes as the JSON part screeningRequestDTO and the query as the file
        // query.pmz. The response body is returned as is; tests use it as the job ID.
        return rest.postForEntity("/jobs/screening",
                multipart("screeningRequestDTO", request, "query.pmz", query.getBytes(StandardCharsets.UTF_8)), String.class);
    }

    protected JsonNode screeningStatus(String jobId) {
        return rest.getForObject("/jobs/screening/" + jobId + "/status", JsonNode.class);
    }

    protected JsonNode awaitScreeningFinished(String jobId) {
        // Polls the status's finished flag, then fetches the status once more so the caller gets
        // the final state.
        await("screening job " + jobId + " to finish", () -> screeningStatus(jobId).get("finished").asBoolean());
        return screeningStatus(jobId);
    }

    protected static ConfgenRequestDTO confgenRequest(String jobName, String outputDatabaseName, String confgenType,
                                                      int maxChunkSize) {
        // Fixed conformer settings. Only the type string, such as icon-best, icon-fast or custom,
        // varies between tests.
        ConfgenSettingsDTO settings = new ConfgenSettingsDTO(confgenType, 10.0, false, false, false, false, 25, 30,
                4000, 0.7, false, 600, false, null);
        ConfgenRequestDTO request = new ConfgenRequestDTO(settings, new ConfGenSubmissionDetailsDTO(1, maxChunkSize, 0, ""));
        request.setJobName(jobName);
        request.setUsername("alice");
        request.setOutputDatabaseName(outputDatabaseName);
        return request;
    }

    /** Submits a confgen job with an uploaded molecule file, or without a file when fileName is null. */
    protected ResponseEntity<String> submitConfGen(ConfgenRequestDTO request, String fileName, String molecules) {
        // Tests pass null for both fileName and molecules to send only the JSON part, as for a
        // remote input file.
        return rest.postForEntity("/jobs/confGen", multipart("confgenRequestDTO", request, fileName,
                molecules == null ? null : molecules.getBytes(StandardCharsets.UTF_8)), String.class);
    }

    protected JsonNode confGenStatus(String jobId) {
        return rest.getForObject("/jobs/confGen/" + jobId + "/status", JsonNode.class);
    }

    protected JsonNode awaitConfGenFinished(String jobId) {
        await("confgen job " + jobId + " to finish", () -> confGenStatus(jobId).get("finished").asBoolean());
        return confGenStatus(jobId);
    }

    /** A multipart request of a JSON part (if named) and a file part named "file" (if named). */
    protected static HttpEntity<MultiValueMap<String, Object>> multipart(String jsonPartName, Object json,
                                                                         String fileName, byte[] content) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // A null name leaves out the JSON part.
        if (jsonPartName != null) {
            HttpHeaders jsonHeaders = new HttpHeaders();
            jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
            parts.add(jsonPartName, new HttpEntity<>(json, jsonHeaders));
        }
        if (fileName != null) {
            // ByteArrayResource has no file name of its own. Overriding getFilename makes the part
            // a file upload under that name, and its extension (in.txt versus in.smi) decides the
            // outcome in the refusal test.
            parts.add("file", new ByteArrayResource(content) {
                @Override
                public String getFilename() {
                    return fileName;
                }
            });
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return new HttpEntity<>(parts, headers);
    }

    /** Waits up to two minutes for the condition, checking twice a second. */
    protected static void await(String what, BooleanSupplier condition) {
        // 120_000 ms is two minutes. With 500 ms pauses the condition is checked about 240 times
        // at most.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting. The method then fails as it does
                // on timeout.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Reached on timeout or interrupt. The message names what was awaited.
        fail("Timed out waiting for " + what);
    }
}
