/*
 * Finalizes a conformer generation job once its grid executions have ended. postProcess sums
 * per-execution statistics from the log files, stores them and picks a free output location. It
 * then either merges the chunk databases into one or moves each chunk directory under a common
 * directory. The merge or move step sets the job to FINISHED_SUCCESS or FINISHED_ERROR and
 * refreshes the LdbMonitor on success. postProcess saves the job last, so that status and error
 * message are persisted within its single transaction.
 */
package ilib.server;

import ilib.server.databases.LdbMonitor;
import ilib.server.persistence.entity.ConfGenStatistics;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.service.ConfGenStatisticsService;
import ilib.server.persistence.service.ConfgenJobService;
import ilib.server.utils.CommandLineUtils;
import ilib.server.utils.ExceptionHandling;
import ilib.server.utils.IdbMergerException;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JobPostProcessor {

    private static final Logger log = LogManager.getLogger(JobPostProcessor.class);

    @Autowired
    private SettingsManager settingsManager;
    @Autowired
    private LdbMonitor ldbMonitor;
    @Autowired
    private CommandLineUtils commandLineUtils;
    @Autowired
    private PathUtils pathUtils;
    @Autowired
    private ConfGenStatisticsService confGenStatisticsService;
    @PersistenceContext
    EntityManager entityManager;
    @Autowired
    private ConfgenJobService confgenJobService;

    /**
     * Sums the counters of every grid execution's non-error log into one unsaved ConfGenStatistics
     * linked to the job. Each log is read from its last line backwards, and reading stops at the
     * first "Import errors" line met, so only that line and the lines after it in the file are
     * counted. A log that cannot be read is logged and contributes nothing, while the other
     * executions are still counted.
     */
    private ConfGenStatistics parseConfGenStatistics(ConfgenJob confgenJob){
        List<GridExecution> confgenGridExecutions = confgenJob.getGridExecutions();
        ConfGenStatistics confGenStatistics = new ConfGenStatistics();
        confGenStatistics.setConfgenJob(confgenJob);
        for (GridExecution confgenGridExecution : confgenGridExecutions) {
            File nonErrorLogFile = new File(pathUtils.getNonErrorLogOutputFileForId(confgenJob, confgenGridExecution.getFileIdentifier()));
            try (ReversedLinesFileReader reversedLinesFileReader = new ReversedLinesFileReader(nonErrorLogFile, Charset.defaultCharset())) {
                String currLine = reversedLinesFileReader.readLine();
                while (currLine != null) {
                    if (currLine.startsWith("Import errors")) {
                        // The count is the text after ": ", so "Import errors: 3" adds 3.
                        confGenStatistics.setImportFailed(confGenStatistics.getImportFailed() + Integer.parseInt(currLine.split(": ")[1]));
                        break;
                        // Dont need to iterate through whole file
                    }
                    if (currLine.startsWith("Molecules inserted")) {
                        confGenStatistics.setInsertedEntries(confGenStatistics.getInsertedEntries() + Integer.parseInt(currLine.split(": ")[1]));
                    }
                    if (currLine.startsWith("Molecules updated")) {
                        confGenStatistics.setUpdatedEntries(confGenStatistics.getUpdatedEntries() + Integer.parseInt(currLine.split(": ")[1]));
                    }
                    if (currLine.startsWith("Molecules retained")) {
                        confGenStatistics.setRetainedEntries(confGenStatistics.getRetainedEntries() + Integer.parseInt(currLine.split(": ")[1]));
                    }
                    if (currLine.startsWith("Molecules dropped")) {
                        confGenStatistics.setDroppedEntries(confGenStatistics.getDroppedEntries() + Integer.parseInt(currLine.split(": ")[1]));
                    }
                    if (currLine.startsWith("Removed duplicates")) {
                        confGenStatistics.setRemovedDuplicates(confGenStatistics.getRemovedDuplicates() + Integer.parseInt(currLine.split(": ")[1]));
                    }
                    if (currLine.startsWith("Conformation Generation failed")) {
                        confGenStatistics.setConfGenFailed(confGenStatistics.getConfGenFailed() + Integer.parseInt(currLine.split(": ")[1]));
                    }
                    if (currLine.startsWith("Execution time")) {
                        // The value after ": " is cut at the first "s", so "Execution time: 12.5s"
                        // adds 12.5 seconds.
                        confGenStatistics.setExecutionTime(confGenStatistics.getExecutionTime() + Float.parseFloat(currLine.split(": ")[1].split("s")[0]));
                    }

                    currLine = reversedLinesFileReader.readLine();
                }
            } catch (IOException e) {
                log.error("Failed to parse statistics of finished conformer generation job. ", e);
            }
        }
        return confGenStatistics;
    }

    @ExceptionHandling(errorMessage = "Post-processing conformer generation job %s failed. Likely because it was already done before.")
    @Transactional
    public void postProcess(ConfgenJob confGenJob) {
        log.info(String.format("Starting to finalize conformer generation job with ID %s", confGenJob.getId()));

        // Only process jobs still in post-processing whose finished timestamp isn't in the future
        if (!confGenJob.getJobStatus().equals(JobStatus.POST_PROCESSING) || confGenJob.getFinishedTimestamp().getTime() > new Date().getTime() + 5000){
            return;
        }

        ConfGenStatistics confGenStatistics = parseConfGenStatistics(confGenJob);
        // Statistics are saved before the merge or move, so they are stored even when that step
        // ends the job with FINISHED_ERROR.
        confGenStatisticsService.saveConfGenStatistics(confGenStatistics);
        confGenJob.setConfGenStatistics(confGenStatistics);

        File newFile;
        // When merging, the target is a single database named like the job's output; otherwise the
        // extension is dropped and the name becomes a directory to hold the chunks.
        if (settingsManager.isMergeConfGenDatabases()) {
            newFile = new File(settingsManager.getJobConfgenDatabasesDirectory() + "/" + confGenJob.getOutputDatabaseName());
        } else {
            newFile = new File(settingsManager.getJobConfgenDatabasesDirectory() + "/" + FilenameUtils.removeExtension(confGenJob.getOutputDatabaseName()));
        }
        // If the name is taken, numeric prefixes are tried from 1 upward on the original name:
        // with out.ldb and 1_out.ldb present, the result is 2_out.ldb.
        int i = 1;
        String baseName = newFile.getName();
        while (newFile.exists()) {
            newFile = new File(settingsManager.getJobConfgenDatabasesDirectory() + "/" + i + "_" + baseName);
            i++;
        }

        List<String> subJobLdbPaths = new ArrayList<>();
        // Chunk paths follow the order of the job's grid executions, which sets the chunk
        // numbering in moveChunks.
        for (GridExecution confGenGridExecution : confGenJob.getGridExecutions()) {
            subJobLdbPaths.add(pathUtils.getConfgenOutputFile(confGenJob, confGenGridExecution.getFileIdentifier()));
        }

        if (settingsManager.isMergeConfGenDatabases()) {
            mergeChunks(confGenJob, newFile, subJobLdbPaths);
        } else {
            moveChunks(confGenJob, newFile, subJobLdbPaths);
        }

        confgenJobService.saveConfgenJob(confGenJob);
    }

    /**
     * Only the target's file name is handed to mergeLdbDatabases, so where the merged database
     * lands is decided there. On NoSuchAlgorithmException or IOException the error is only logged,
     * and the job keeps whatever status it had at that point.
     */
    private void mergeChunks(ConfgenJob confGenJob, File newFile, List<String> subJobLdbPaths) {
        try {
            commandLineUtils.mergeLdbDatabases(subJobLdbPaths, newFile.getName());
            confGenJob.setJobStatus(JobStatus.FINISHED_SUCCESS);
            confGenJob.setProgressPercent(100);
            ldbMonitor.hardRefresh();
        } catch (IdbMergerException e) {
            confGenJob.setJobStatus(JobStatus.FINISHED_ERROR);
            confGenJob.setErrorMessage(String.format("Could not merge result chunks into a single database at %s: %s", newFile.getAbsolutePath(), e.getMessage()));
            log.error("Error merging re-confgen results with idbmerger: ", e);
        } catch (NoSuchAlgorithmException e) {
            log.error(e);
        } catch (IOException e) {
            log.error("Could not refresh database list after finishing confGen job: " + confGenJob.getName(), e);
        }
    }

    /**
     * Moves each chunk directory to <target>/<base>_chunkN.ldb, with N counting from 1; for a
     * target directory named out, two chunks become out/out_chunk1.ldb and out/out_chunk2.ldb. A
     * failed move stops the loop and marks the job FINISHED_ERROR. Chunks already moved stay at
     * their destination.
     */
    private void moveChunks(ConfgenJob confGenJob, File newFile, List<String> subJobLdbPaths) {
        int chunkNumber = 1;

        try {
            for (String subJobLdbPath : subJobLdbPaths) {
                // The base name depends only on the target, so it is the same for every chunk.
                String subJobLdbBaseName = FilenameUtils.getBaseName(newFile.getName());
                File destination = new File(newFile.getAbsolutePath() + "/" + subJobLdbBaseName + "_chunk" + (chunkNumber++) + ".ldb");

                FileUtils.moveDirectory(new File(subJobLdbPath), destination);
            }

            confGenJob.setJobStatus(JobStatus.FINISHED_SUCCESS);
            confGenJob.setProgressPercent(100);
            ldbMonitor.hardRefresh();
        } catch (IOException e) {
            confGenJob.setJobStatus(JobStatus.FINISHED_ERROR);
            confGenJob.setErrorMessage(String.format("Could not move result chunks to specified location at %s: %s", newFile.getAbsolutePath(), e.getMessage()));
            log.error("Could not move ldb directories of confGen job: " + confGenJob.getName(), e);
        } catch (NoSuchAlgorithmException e) {
            log.error(e);
        }
    }
}
