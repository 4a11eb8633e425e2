package ilib.server;

import static org.junit.jupiter.api.Assertions.fail;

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
import org.springframework.test.context.ContextConfiguration;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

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

    @Autowired
    protected TestRestTemplate rest;

    @Value("${data.directory}")
    protected File dataDirectory;

    /** Creates the folders the settings name, as the README's start command does, and the database fixture.ldb. */
    public static class DataFolders implements ApplicationContextInitializer<ConfigurableApplicationContext> {
        @Override
        public void initialize(ConfigurableApplicationContext context) {
            Environment environment = context.getEnvironment();
            File data = new File(environment.getProperty("data.directory"));
            FileUtils.deleteQuietly(data);
            for (String key : new String[]{"ldb.directories.upload", "job.confgen.databases.directory",
                    "job.screening.directory", "job.confgen.directory", "job.confgen.input.directories"}) {
                new File(environment.getProperty(key)).mkdirs();
            }
            makeDatabase(new File(data, "databases/fixture.ldb"), FIXTURE_MOLECULES);
        }
    }

    /** Writes a stand-in screening database: NAME.ldb/log/molecules.dat, one "SMILES name" a line. */
    protected static File makeDatabase(File ldb, List<String> molecules) {
        try {
            FileUtils.writeLines(new File(ldb, "log/molecules.dat"), StandardCharsets.UTF_8.name(), molecules);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ldb;
    }

    /** A multipart request of a JSON part and a file part named "file". */
    protected static HttpEntity<MultiValueMap<String, Object>> multipart(String jsonPartName, Object json,
                                                                         String fileName, byte[] content) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        HttpHeaders jsonHeaders = new HttpHeaders();
        jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
        parts.add(jsonPartName, new HttpEntity<>(json, jsonHeaders));
        if (fileName != null) {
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
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("Timed out waiting for " + what);
    }
}
