/*
 * Runs the scheduled maintenance against the started server. The first test moves a finished
 * screening job's folder into a per-user folder and checks that its results stay reachable over
 * REST. The other two check that a job whose post-processing throws, or an execution without a
 * scheduler ID, does not stop the other jobs from being updated. Each test restores the settings
 * or deletes the rows it created in a finally block, so later tests see the original state.
 */
package ilib.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.User;
import ilib.server.persistence.service.ConfgenGridExecutionService;
import ilib.server.persistence.service.ConfgenJobService;
import ilib.server.persistence.service.UserService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.io.FileUtils;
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
    private ConfgenGridExecutionService confgenGridExecutionService;
    @Autowired
    private UserService userService;

    @Test
    void finishedScreeningJobIsMovedIntoTheUsersFinishedFolder() {
        String id = submitScreening(screeningRequest("toMove", 0, addDatabase("move.ldb", List.of("CCO m1", "OO m2"))), "CC")
                .getBody();
        awaitScreeningFinished(id);
        // The <user> part of the configured path is filled with the job's user name. The request
        // helper always submits as alice, so the folder expected below is finished/alice.
        File finished = new File(dataDirectory, "finished/<user>");
        settingsManager.setMoveFinishedJobs(true);
        settingsManager.setFinishedJobsDirectory(finished.getPath());
        try {
            // Called directly. Moving is switched off again in finally even if the call throws, so
            // the setting does not carry over to later tests.
            scheduledJobMaintenance.moveJobDirectories();
        } finally {
            settingsManager.setMoveFinishedJobs(false);
        }

        assertFalse(new File(dataDirectory, "jobs/screening/job_" + id).exists());
        assertTrue(new File(dataDirectory, "finished/alice/job_" + id + "/pharmacophores.pmz").exists());
        // After the move the hit list and status still load from the job's new place. Only m1 of
        // the two molecules is a hit, so the hit list begins with its name and the hit count is 1.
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
        // The owner is saved first and the returned instance is used, so the job refers to the
        // stored user.
        broken.setUser(userService.saveUser(owner));
        broken.setDirectory(new File(dataDirectory, "broken").getPath());
        broken.setJobStatus(JobStatus.POST_PROCESSING);
        broken = confgenJobService.saveConfgenJob(broken);
        try {
            // A healthy job runs beside the broken one. Its reaching 100 percent shows that the
            // periodic update went on past the failure.
            String id = submitConfGen(confgenRequest("beside", "beside.ldb", "icon-best", 0), "in.smi", "CCO e\n").getBody();
            assertEquals(100, awaitConfGenFinished(id).get("progressPercent").asInt());
            String log = rest.getForObject("/status/log", String.class);
            // The log is read through the REST endpoint. The failure message names the broken
            // job's ID, so the match is specific to it.
            assertTrue(log.contains("Post-processing conformer generation job " + broken.getId() + " failed."));
        } finally {
            // Removes the broken job so later maintenance runs do not meet it again.
            confgenJobService.deleteConfgenJob(broken.getId());
        }
    }

    @Test
    void executionThatNeverReachedTheSchedulerDoesNotStopTheCheckOfTheOthers() throws Exception {
        User owner = new User();
        owner.setName("owner-of-half-submitted-job");
        ConfgenJob job = new ConfgenJob();
        job.setUser(userService.saveUser(owner));
        job.setDirectory(new File(dataDirectory, "half-submitted").getPath());
        job.setConfgenType(ConfgenJob.ConfgenType.ICON_BEST);
        job = confgenJobService.saveConfgenJob(job);
        // the first chunk was never submitted; the second has finished and is no longer known to the scheduler
        ConfGenGridExecution neverSubmitted = new ConfGenGridExecution(1, 2, null);
        ConfGenGridExecution finished = new ConfGenGridExecution(3, 4, null);
        // Only this execution gets a scheduler ID. The other keeps none, as if it never reached
        // the scheduler.
        finished.setSchedulerId(99999999L);
        // Writes the progress report that the server reads for this chunk. The asserts below
        // expect one execution at 100 percent.
        FileUtils.writeStringToFile(new File(job.getDirectory(), "3/errors-and-progress-report.txt"),
                "MSG=Collecting Results\nVAL=2=100\n", StandardCharsets.UTF_8);
        // An ArrayList instead of the unmodifiable List.of, so the job is given a list that can be
        // changed.
        List<GridExecution> executions = new ArrayList<>(List.of(neverSubmitted, finished));
        for (GridExecution execution : executions) {
            // Both start as queued/active, so the periodic check has to poll each of them.
            execution.setStatus(JobProgramStatusStrings.QUEUED_ACTIVE);
            execution.setJob(job);
            confgenGridExecutionService.saveConfgenGridExecution((ConfGenGridExecution) execution);
        }
        job.setGridExecutions(executions);
        // Saved again after the executions are attached. The returned ID serves as the REST path
        // segment.
        String id = confgenJobService.saveConfgenJob(job).getId().toString();
        try {
            // The half-submitted job is expected to end as FINISHED_ERROR rather than stay queued,
            // which shows the check reached both executions.
            await("the job to end", () -> confGenStatus(id).get("jobState").asText().equals("FINISHED_ERROR"));
            JsonNode status = confGenStatus(id);
            // Sorted so the assertion does not depend on the order in which the status lists the
            // executions: one at 0 and one at 100.
            assertEquals(List.of(0, 100), StreamSupport.stream(status.get("schedulerExecutions").spliterator(), false)
                    .map(execution -> execution.get("progress").asInt()).sorted().collect(Collectors.toList()));
            // 50 is the mean of the two executions, (0 + 100) / 2.
            assertEquals(50, status.get("progressPercent").asInt());
        } finally {
            confgenJobService.deleteConfgenJob(Long.parseLong(id));
        }
    }
}
