/*
 * Points the screening job folder at a missing path, runs the path checks and reads the captured
 * console. The missing folder is reported on standard error, and the other checks pass on standard
 * output.
 */
package ilib.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class SettingsTesterTest extends ServerTestBase {

    @Autowired
    private SettingsManager settingsManager;

    @Test
    void pathTestsReportAMissingFolderAndPassTheRest(CapturedOutput output) {
        String screeningJobs = settingsManager.getScreeningJobDirectory();
        settingsManager.setScreeningJobDirectory("/no/such/folder");
        try {
            new SettingsTester(settingsManager).runPathTests();
        } finally {
            settingsManager.setScreeningJobDirectory(screeningJobs);
        }
        assertTrue(output.getErr().contains("x Test failed: Cannot write to jobs.screening directory. Tried /no/such/folder"));
        // the database folders, the four tools, the confgen job folder and the confgen folders pass
        assertTrue(output.getOut().split("\u2713 Test passed").length - 1 == 9, output.getOut());
        assertTrue(output.getOut().contains("Finished validating configuration"));
    }
}
