/*
 * Drives job progress on timers. Every two seconds it updates running screening jobs, finalizes
 * confgen jobs waiting in post-processing and updates running confgen jobs. Each hour it can move
 * finished screening job directories to a per-user location. Each scheduled method runs in its own
 * transaction.
 */
package ilib.server;

import ilib.server.parser.ConfGenOutputParser;
import ilib.server.parser.ScreeningOutputParser;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.service.ConfgenJobService;
import ilib.server.persistence.service.ScreeningJobService;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ScheduledJobMaintenance {

    @Autowired
    SettingsManager settingsManager;
    @Autowired
    JobPostProcessor jobPostProcessor;
    @Autowired
    ScreeningJobService screeningJobService;
    @Autowired
    ConfgenJobService confgenJobService;
    @Autowired
    ScreeningOutputParser screeningOutputParser;
    @Autowired
    ConfGenOutputParser confGenOutputParser;

    private static final Logger log = LogManager.getLogger(ScheduledJobMaintenance.class);

    /**
     * fixedDelay counts from the end of the previous run, so runs of this method do not overlap;
     * the first starts two seconds after startup.
     */
    @Scheduled(fixedDelay = 2 * 1000, initialDelay = 2 * 1000)
    @Transactional
    public void updateScreeningJobs() {
        log.debug("Status of screening jobs will now be updated according to their progress.");
        List<ScreeningJob> screeningJobs = screeningJobService.findRunningJobs();
        for (ScreeningJob screeningJob : screeningJobs) {
            screeningOutputParser.updateJob(screeningJob);
        }
    }

    @Scheduled(fixedDelay = 2 * 1000, initialDelay = 2 * 1000)
    @Transactional
    public void updateConfGenJobs() {
        log.debug("Status of confgen jobs will now be updated according to their progress.");
        // Post-processing jobs are fetched before running jobs are updated, so any job the updates
        // below move into post-processing is finalized on the next run at the earliest.
        List<ConfgenJob> postProcessingJobs = confgenJobService.findPostProcessingJobs();
        for (ConfgenJob confgenJob : postProcessingJobs) {
            jobPostProcessor.postProcess(confgenJob);
        }

        log.debug("Status of confgen jobs will now be updated according to their progress.");
        List<ConfgenJob> runningConfGenJobs = confgenJobService.findRunningJobs();
        for (ConfgenJob confgenJob : runningConfGenJobs) {
            confGenOutputParser.updateJob(confgenJob);
        }
    }

    /**
     * The cron fields are second, minute, hour, day, month and weekday, so this fires at the start
     * of every hour; the isMoveFinishedJobs setting turns it off.
     */
    @Scheduled(cron = "0 0 * * * *")
    @Transactional
    public void moveJobDirectories() {
        if (!settingsManager.isMoveFinishedJobs()) {
            return;
        }

        log.debug("Finished screening jobs will now be moved to the following directory: " + settingsManager.getFinishedJobsDirectory());
        List<ScreeningJob> screeningJobs = screeningJobService.findJobsToMove();
        for (ScreeningJob screeningJob : screeningJobs) {
            // The user wildcard in the configured directory is replaced by the job owner's name,
            // so each owner gets its own destination; replaceAll treats WILDCARD_USER as a regex.
            String destinationDirectory = settingsManager.getFinishedJobsDirectory().replaceAll(PathUtils.WILDCARD_USER, screeningJob.getUser().getName());
            try {
                File screeningJobDirectory = new File(screeningJob.getDirectory());
                // Passing true creates the destination directory if it is missing; the job
                // directory keeps its own name inside it.
                FileUtils.moveDirectoryToDirectory(screeningJobDirectory, new File(destinationDirectory), true);
                screeningJob.setDirectoryMoved(true);
                // The new path is recorded only after a successful move. On IOException the job
                // keeps its old directory and moved flag, and only an error is logged.
                screeningJob.setDirectory(destinationDirectory + "/" + screeningJobDirectory.getName());
                screeningJobService.saveScreeningJob(screeningJob);
            } catch (IOException e) {
                log.error("Could not move directory " + screeningJob.getDirectory() + " to destination directory " + destinationDirectory + ":", e);
            }
        }
    }
}
