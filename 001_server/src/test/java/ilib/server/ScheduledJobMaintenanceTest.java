package ilib.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.User;
import ilib.server.persistence.service.ConfgenJobService;
import ilib.server.persistence.service.UserService;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.fasterxml.jackson.databind.JsonNode;

class ScheduledJobMaintenanceTest extends ServerTestBase {

    @Autowired
    private SettingsManager settingsManager;
    @Autowired
    private ScheduledJobMaintenance scheduledJobMaintenance;
    @Autowired
    private ConfgenJobService confgenJobService;
    @Autowired
    private UserService userService;

    @Test
    void finishedScreeningJobIsMovedIntoTheUsersFinishedFolder() {
        String id = submitScreening(screeningRequest("toMove", 0, addDatabase("move.ldb", List.of("CCO m1", "OO m2"))), "CC")
                .getBody();
        awaitScreeningFinished(id);
        File finished = new File(dataDirectory, "finished/<user>");
        settingsManager.setMoveFinishedJobs(true);
        settingsManager.setFinishedJobsDirectory(finished.getPath());
        try {
            scheduledJobMaintenance.moveJobDirectories();
        } finally {
            settingsManager.setMoveFinishedJobs(false);
        }

        assertFalse(new File(dataDirectory, "jobs/screening/job_" + id).exists());
        assertTrue(new File(dataDirectory, "finished/alice/job_" + id + "/pharmacophores.pmz").exists());
        assertTrue(rest.getForObject("/jobs/screening/" + id + "/hitlist", String.class).startsWith("m1\n"));
        JsonNode status = screeningStatus(id);
        assertEquals("", status.get("errorMessage").asText());
        assertEquals(1, status.get("currentHitCount").asInt());
    }

    @Test
    void failingPostProcessingOfOneJobDoesNotStopTheUpdateOfTheOthers() {
        // a job in post-processing without a finished time stamp: its post-processing throws
        User owner = new User();
        owner.setName("owner-of-broken-job");
        ConfgenJob broken = new ConfgenJob();
        broken.setUser(userService.saveUser(owner));
        broken.setDirectory(new File(dataDirectory, "broken").getPath());
        broken.setJobStatus(JobStatus.POST_PROCESSING);
        broken = confgenJobService.saveConfgenJob(broken);
        try {
            String id = submitConfGen(confgenRequest("beside", "beside.ldb", "icon-best", 0), "in.smi", "CCO e\n").getBody();
            assertEquals(100, awaitConfGenFinished(id).get("progressPercent").asInt());
            String log = rest.getForObject("/status/log", String.class);
            assertTrue(log.contains("Post-processing conformer generation job " + broken.getId() + " failed."));
        } finally {
            confgenJobService.deleteConfgenJob(broken.getId());
        }
    }
}
