/*
 * Checks that a freshly started server answers its status endpoint with true. It also checks that
 * the database listing holds fixture.ldb, which the test base writes before startup, with the same
 * hash that the shared utility computes from its folder.
 */
package ilib.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilib.server.api.UtilsForServerAndLS;
import ilib.server.api.dto.screening.AvailableLibrariesDTO;

import java.io.File;

import org.junit.jupiter.api.Test;

class ServerStartTest extends ServerTestBase {

    @Test
    void startedServerAnswersStatusAndListsTheDatabasesFoundAtStart() throws Exception {
        assertEquals(Boolean.TRUE, rest.getForObject("/status", Boolean.class));

        String hash = UtilsForServerAndLS.hashLdbDatabase(new File(dataDirectory, "databases/fixture.ldb").toPath());
        AvailableLibrariesDTO libraries = rest.getForObject("/databases", AvailableLibrariesDTO.class);
        // The name and the hash must match in the same entry, not in two different ones.
        assertTrue(libraries.getScreeningDatabasePropertiesDTOs().stream()
                .anyMatch(database -> database.getName().equals("fixture.ldb") && database.getHash().equals(hash)));
    }
}
