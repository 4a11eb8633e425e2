/*
 * Checks the log download endpoint. With downloads allowed it returns the server's log as plain
 * text, including the data folder scan message and a timing line from the LogExecution aspect.
 * With downloads switched off it answers 401 with a JSON message. The switch is flipped by
 * reflection on the settings bean and set back in finally.
 */
package ilib.server.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilib.server.ServerTestBase;
import ilib.server.SettingsManager;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;

import com.fasterxml.jackson.databind.JsonNode;

class StatusControllerTest extends ServerTestBase {

    @Autowired
    private SettingsManager settingsManager;

    /**
     * A request without a body that carries only the Accept header, so each test chooses which
     * representations the endpoint may return.
     */
    private static HttpEntity<Void> accepting(MediaType... types) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(types));
        return new HttpEntity<>(headers);
    }

    @Test
    void logDownloadReturnsWhatTheServerLoggedInThisRun() {
        String marker = "no-such-database-" + System.nanoTime();
        // Calls an annotated controller method once, so its timing line is sure to be in the log.
        // The nanoTime suffix makes the name unique per run.
        rest.getForObject("/databases/" + marker + "/availability", Boolean.class);

        ResponseEntity<String> log = rest.exchange("/status/log", HttpMethod.GET, accepting(MediaType.TEXT_PLAIN), String.class);
        assertEquals(HttpStatus.OK, log.getStatusCode());
        // A startup message is present, so the download covers the whole run and not only the
        // latest requests.
        assertTrue(log.getBody().contains("The following path will now be searched for .ldb libraries: " + dataDirectory));
        // @LogExecution: the annotated controller method's call is logged with its duration
        assertTrue(log.getBody().contains("ScreeningLibraryController.isLibraryAvailable(..) executed in "));
    }

    @Test
    void logDownloadIsRefusedWhenNotAllowed() {
        // The private field is written directly. finally sets it back to true so later tests can
        // still download the log.
        ReflectionTestUtils.setField(settingsManager, "allowLogFileDownload", false);
        try {
            ResponseEntity<JsonNode> refused = rest.exchange("/status/log", HttpMethod.GET,
                    accepting(MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON), JsonNode.class);
            assertEquals(HttpStatus.UNAUTHORIZED, refused.getStatusCode());
            assertTrue(refused.getBody().get("message").asText().startsWith("The connected LigandScout Server instance "
                    + "does not allow remote download of log files."));
        } finally {
            ReflectionTestUtils.setField(settingsManager, "allowLogFileDownload", true);
        }
    }
}
