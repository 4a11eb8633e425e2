/*
 * Serves HTTP endpoints over the screening databases that LdbMonitor has registered. They list the
 * databases, force a rescan before listing, check whether one hash is known, and accept a zipped
 * upload that is unpacked into the configured upload directory and then found by a rescan. Every
 * listing comes from the same private helper, which reads a copy of the monitor's hash-to-path
 * map, so clients see only what the last rescan found. Failures from unpacking or rescanning reach
 * the client as ApiException carrying the original message.
 */
package ilib.server.controller.jobs.screening;

import ilib.server.SettingsManager;
import ilib.server.api.dto.screening.AvailableLibrariesDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.databases.LdbMonitor;
import ilib.server.logging.LogExecution;
import ilib.server.utils.ApiException;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class ScreeningLibraryController {

    @Autowired
    private LdbMonitor ldbMonitor;
    @Autowired
    private SettingsManager settingsManager;

    /**
     * Builds one entry per registered database from a snapshot of the map. The entries follow
     * HashMap iteration order, which is unspecified, so their order can differ between calls.
     */
    private AvailableLibrariesDTO constructAvailableLibrariesDTO() {
        AvailableLibrariesDTO availableLibrariesDTO = new AvailableLibrariesDTO();
        List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs = new ArrayList<>();
        for (Map.Entry<String, String> entry : ldbMonitor.getHashToDirectoryMap().entrySet()) {
            String key = entry.getKey();
            String absolutePath = entry.getValue();
            // get the name of the database
            String value = absolutePath.substring(absolutePath.lastIndexOf(File.separator)+1);
            // The entry gets the file name as its first argument, the hash as its second and the
            // fixed text "n/a" as its third. For "/data/ldb/set1.ldb" with "/" as separator, the
            // name is "set1.ldb". If the path has no separator, lastIndexOf returns -1 and the
            // whole path is kept.
            ScreeningDatabasePropertiesDTO screeningDatabasePropertiesDTO = new ScreeningDatabasePropertiesDTO(value, key, "n/a");
            screeningDatabasePropertiesDTOs.add(screeningDatabasePropertiesDTO);
        }
        availableLibrariesDTO.setScreeningDatabasePropertiesDTOs(screeningDatabasePropertiesDTOs);
        return availableLibrariesDTO;
    }

    @RequestMapping(value = "/databases", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseEntity<AvailableLibrariesDTO> listLibraries() {
        // No rescan happens here, so files added to disk since the last hardRefresh are not
        // listed.
        return new ResponseEntity(constructAvailableLibrariesDTO(), HttpStatus.OK);
    }

    @RequestMapping(value = "/refreshAndlistLibraries", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseEntity<AvailableLibrariesDTO> refreshAndListLibraries() throws ApiException {
        try {
            // Clears the map and rehashes every .ldb file in the monitored directories under the
            // monitor's lock. On failure the stack trace is printed and the message is rethrown.
            ldbMonitor.hardRefresh();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            throw new ApiException(e.getMessage());
        }
        return new ResponseEntity(constructAvailableLibrariesDTO(), HttpStatus.OK);
    }

    @LogExecution
    @RequestMapping(value = "/databases/{hash}/availability", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseEntity<Boolean> isLibraryAvailable(@PathVariable("hash") String hash) {
        boolean available = false;
        // True only if the last rescan registered a database with exactly this hash. This call
        // does not rescan.
        if (ldbMonitor.getHashToDirectoryMap().get(hash) != null) {
            available = true;
        }
        return new ResponseEntity(available, HttpStatus.OK);
    }

    @LogExecution
    @RequestMapping(value = "/databases/upload", method = {RequestMethod.POST}, consumes = {"multipart/form-data"})
    @ResponseBody
    public ResponseEntity<AvailableLibrariesDTO> upload(@RequestParam("file") MultipartFile zippedDatabases) throws IOException, ApiException {
        try {
            // An empty part is rejected before anything is written to disk. The generic Exception
            // is caught below and wrapped like any unpacking error, so the client sees "Failed - "
            // plus this message.
            if (zippedDatabases.isEmpty()) {
                throw new Exception("Failed to store empty file " + zippedDatabases.getOriginalFilename());
            }

            // Each upload is extracted into its own subfolder named "upload" plus the current time
            // in milliseconds. Its .ldb files are registered only if the monitored directories of
            // the following rescan reach that subfolder.
            PathUtils.unZipIt(zippedDatabases, settingsManager.getLdbUploadDirectory() + "/upload" + System.currentTimeMillis());
        } catch (Exception e) {
            throw new ApiException("Failed - " + e.getMessage());
        }

        try {
            // The rescan must come after extraction so the new databases appear in the response.
            // If it fails, the extracted files stay on disk.
            ldbMonitor.hardRefresh();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new ApiException(e.getMessage());
        }

        // The response lists every registered database, not only the uploaded ones.
        return new ResponseEntity(constructAvailableLibrariesDTO(), HttpStatus.OK);
    }
}
