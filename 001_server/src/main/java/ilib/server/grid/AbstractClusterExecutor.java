/*
 * Serves as the base for scheduler-specific executors: subclasses submit, restart, terminate and
 * query jobs, and this class builds the command-line argument lists for conformer generation and
 * screening. It also offers batch helpers that loop over the single-job abstract methods. The
 * argument builders have side effects: each creates the parent folder of its output file, and for
 * CUSTOM conformer jobs a properties file is written that the returned arguments point at. Spring
 * injects pathUtils and settingsManager; after injection, postConstruct may run scheduler tests
 * against this very instance. Each argument is one "flag value" string, and addArguments turns the
 * list into shell line continuations for a submit script.
 */
package ilib.server.grid;

import ilib.server.SettingsManager;
import ilib.server.SettingsTester;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsage;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class provides the template for submitting requests to execute iconfgen and/or iscreen on a cluster.
 *
 */
public abstract class AbstractClusterExecutor {

    /**
     * Sent as the value of --exec-mode in screening submissions.
     */
    protected static final String CMDLINE_EXECUTION_MODE = "multi";
    /**
     * Added to both the conformer and the screening argument lists.
     */
    protected static final String ISCREEN_PROGRESS_MODE = "--simple-progress";

    private static final Logger log = LogManager.getLogger(AbstractClusterExecutor.class);

    // settings are set by Spring
    @Autowired
    protected PathUtils pathUtils;
    @Autowired
    protected SettingsManager settingsManager;

    /**
     * Test scheduler settings (if test settings have not been disabled by the
     * administrator).
     */
    @PostConstruct
    private void postConstruct() {
        // Tests run only when testing is not skipped overall and scheduler testing is enabled.
        // Passing this lets the tester use the concrete subclass that Spring created.
        if (!settingsManager.isSkipTesting() && settingsManager.isTestScheduler()) {
            SettingsTester settingsTester = new SettingsTester(settingsManager);
            settingsTester.runSchedulerTests(this);
        }
    }

    /**
     * Wraps a value in single quotes for a POSIX shell and replaces each embedded quote with '\''
     * (close, escaped quote, reopen). For example, it's becomes 'it'\''s'. An empty value becomes
     * '', which still counts as one shell word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Ends every argument, the last one included, with " \" and a newline. Whatever the caller
     * appends next is therefore joined to the same shell command.
     */
    protected void addArguments(StringBuffer submitFileBuffer, List<String> arguments) {
        for (String argument : arguments) {
            submitFileBuffer.append(argument).append(" \\").append("\n");
        }
    }

    /**
     * Queue, hardware type, parallel environment, etc.
     *
     * @return a running list of usages
     */
    public abstract String getClusterUsage() throws ClusterExecutorException;

    /**
     * @param confGenJob
     * @param confGenGridExecution
     * @param confGenSubmissionDetailsDTO
     * @return cmdline arguments to be passed to icongfen
     */
    protected List<String> getConfGenArguments(ConfgenJob confGenJob, ConfGenGridExecution confGenGridExecution, ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) throws ClusterExecutorException {
        // Builds the flags in a fixed order from the job, its grid execution and the submission
        // details. Settings add optional memory flags.
        List<String> arguments = new ArrayList<>();
        arguments.add("--input " + shellQuote(String.valueOf(confGenJob.getInputPath())));
        // mkdir creates only the immediate parent, not any missing ancestors. Its result is
        // ignored, so a folder that already exists does no harm.
        File hitlistFile = new File(pathUtils.getConfgenOutputFile(confGenJob, confGenGridExecution.getFileIdentifier()));
        // create necessary folders
        hitlistFile.getParentFile().mkdir();
        arguments.add("--output " + hitlistFile.getAbsolutePath());
        // A negative first index leaves out both index flags; otherwise the first and last index
        // are always passed together.
        if (confGenGridExecution.getFirstIndex() > -1) {
            arguments.add("--first-index " + confGenGridExecution.getFirstIndex());
            arguments.add("--last-index " + confGenGridExecution.getLastIndex());
        }
        if (confGenJob.isAllowDuplicates()) {
            arguments.add("--allow-duplicates");
        }
        arguments.add("--num-confs " + confGenJob.getMaxConfs());
        // --num-cores always gets the slot count. --num-processes gets the same value for every
        // type except IMPORT.
        arguments.add("--num-cores " + confGenSubmissionDetailsDTO.getSchedulerSlotsPerJob());
        if (!confGenJob.getConfgenType().equals(ConfgenJob.ConfgenType.IMPORT)) {
            arguments.add("--num-processes " + confGenSubmissionDetailsDTO.getSchedulerSlotsPerJob());
        }
        String nameProperty = confGenJob.getNameProperty();
        // A null or empty name property adds no -p flag.
        if (nameProperty != null && !nameProperty.isEmpty()) {
            arguments.add("-p " + shellQuote(nameProperty));
        }

        // Each memory setting is passed only when it is positive; zero or a negative value leaves
        // its flag out.
        if (settingsManager.getIdbgenMemory() > 0) {
            arguments.add("-M " + settingsManager.getIdbgenMemory());
        }
        if (settingsManager.getIdbgenMemorySlaves() > 0) {
            arguments.add("-B " + settingsManager.getIdbgenMemorySlaves());
        }
        ConfgenJob.ConfgenType confGenType = confGenJob.getConfgenType();
        // ICON_BEST, ICON_FAST and IMPORT pass the enum name with --confgen-type. CUSTOM writes
        // the advanced properties file first and then passes its path with -f. If that write
        // fails, the ClusterExecutorException propagates and no list is returned.
        switch (confGenType) {
            case ICON_BEST:
            case ICON_FAST:
            case IMPORT:
                arguments.add("--confgen-type " + confGenJob.getConfgenType().toString());
                break;
            case CUSTOM:
                writeAdvancedIdbgenPropertiesFile(confGenJob);
                arguments.add("-f " + pathUtils.getAdvancedPropertiesFilePathForConfGenJob(confGenJob));
                break;
        }

        arguments.add(ISCREEN_PROGRESS_MODE);

        return arguments;
    }

    /**
     * Gets the current status of the job program
     *
     * @param jobId - cluster command id to be queried
     * @return cluster specific job-state flags
     */
    public abstract String getJobProgramStatus(String jobId) throws ClusterExecutorException;

    /**
     * @param jobIds iterates over getJobProgramStatus()
     * @return cluster specific job-state flags
     */
    public Map<String, String> getJobProgramStatus(List<String> jobIds) {
        // Queries each id on its own. Ids whose query throws are logged at debug level and left
        // out, so a missing key means the query failed. A duplicate id is queried again, and the
        // later result replaces the earlier one.
        Map<String, String> jobStatusCode = new HashMap<>(jobIds.size());
        for (String jobId : jobIds) {
            try {
                jobStatusCode.put(jobId, getJobProgramStatus(jobId));
            } catch (ClusterExecutorException e) {
                log.debug(e);
            }
        }
        return jobStatusCode;
    }

    /**
     * @param screeningJob
     * @param screeningGridExecution
     * @param screeningSubmissionDetailsDTO
     * @return cmdline arguments to be passed to iscreen
     */
    protected List<String> getScreeningArguments(ScreeningJob screeningJob, ScreeningGridExecution screeningGridExecution, ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) {
        // Builds the screening flags. The output folder is created as a side effect, as in the
        // conformer builder.
        List<String> arguments = new ArrayList<>();
        // A path other than "all" names a single database slice, given with its index range. With
        // "all", every database of the job goes into one --database value and no index range is
        // sent.
        if (!screeningGridExecution.getDatabasePath().equals("all")) {
            arguments.add("--first-index " + screeningGridExecution.getFirstIndex());
            arguments.add("--last-index " + screeningGridExecution.getLastIndex());
            arguments.add("--database " + shellQuote(screeningGridExecution.getDatabasePath()));
        } else {
            String combinedDatabasesString = "";
            // iscreen takes the following syntax when giving it a bunch of databases:
            // --database dbPathOne:flagOne,dbPathTwo:FlagTwo
            for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJob.getScreeningJobDatabaseUsages()) {
                // Each usage adds "path:flag,". For example, /db/a.ldb with flag X and /db/b.ldb
                // with flag Y give "/db/a.ldb:X,/db/b.ldb:Y" once the trailing comma is cut.
                combinedDatabasesString += screeningJobDatabaseUsage.getPk().getScreeningDatabase().getAbsolutePath();
                combinedDatabasesString += ":";
                combinedDatabasesString += screeningJobDatabaseUsage.getFlag();
                combinedDatabasesString += ",";

            }
            // The comma is cut only when at least one usage was added. With no usages the value
            // stays empty and becomes the quoted empty string.
            if (combinedDatabasesString.endsWith(",")) {
                combinedDatabasesString = combinedDatabasesString.substring(0, combinedDatabasesString.length() - 1);
            }
            arguments.add("--database " + shellQuote(combinedDatabasesString));
        }

        arguments.add("--query " + pathUtils.getPharmacophoreFilePathForScreeningJob(screeningJob));

        // just-in-time path building of output file with specific extension
        File hitlistFile = new File(pathUtils.getHitlistFilePathForId(screeningJob, screeningGridExecution.getFileIdentifier()));
        hitlistFile.getParentFile().mkdir();

        arguments.add("--output " + hitlistFile.getAbsolutePath());
        arguments.add("--conformation-match-mode " + screeningJob.getConformationMatchMode());
        if (screeningJob.isDisableExclusionVolumes()) {
            arguments.add("--disable-exclusion-volumes");
        }

        // Fragment mode sends --min-required; otherwise --allow-omit is sent. The two are never
        // sent together.
        if (screeningJob.isFragmentScreeningMode()) {
            arguments.add("--fragment-screening-mode");
            arguments.add("--min-required " + screeningJob.getMinRequiredFeatures());
        } else {
            arguments.add("--allow-omit " + screeningJob.getAllowOmitFeatures());
        }

        // scoring function
        arguments.add("--scoring-function " + screeningJob.getScoringFunction());

        // advanced options
        if (screeningJob.getBooleanExpression() != null) {
            // replaceAll matches only the space character, so tabs and newlines stay in the
            // expression before it is quoted.
            arguments.add("--boolean-expression " + shellQuote(screeningJob.getBooleanExpression().replaceAll(" ", "")));
        }
        if (screeningJob.isIncludeNonMatchingMolecules()) {
            arguments.add("-I");
        }

        // The timeout is passed only when it is positive.
        if (screeningJob.getTimeout() > 0) {
            arguments.add("--timeout-cl " + screeningJob.getTimeout());
        }

        arguments.add("--num-cores " + screeningSubmissionDetailsDTO.getIscreenCores());
        arguments.add("--exec-mode " + CMDLINE_EXECUTION_MODE);
        arguments.add(ISCREEN_PROGRESS_MODE);
        // Here the value is joined to -M with no space, so 4096 gives "-M4096". The conformer
        // builder writes "-M 4096" instead.
        if (screeningSubmissionDetailsDTO.getIscreenMemory() > 0) {
            arguments.add("-M" + screeningSubmissionDetailsDTO.getIscreenMemory());
        }
        return arguments;
    }

    /**
     * @param job                        can be a ScreeningJob or a ConfgenJob
     * @param gridExecutionToRestartFrom the gridExecution where the specified job terminated/crashed in the grid
     * @return the cluster command id
     */
    public abstract String restartGridExecution(Job job, GridExecution gridExecutionToRestartFrom) throws ClusterExecutorException;

    /**
     * @param confGenJob
     * @param confGenGridExecution
     * @param confGenSubmissionDetailsDTO
     * @return the cluster command id
     */
    public abstract String submitConfGenJob(ConfgenJob confGenJob, ConfGenGridExecution confGenGridExecution, ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO) throws ClusterExecutorException;

    /**
     * @param screeningJob
     * @param screeningGridExecution
     * @param screeningSubmissionDetailsDTO
     * @return the cluster command id
     */
    public abstract String submitScreeningJob(ScreeningJob screeningJob, ScreeningGridExecution screeningGridExecution, ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO) throws ClusterExecutorException;

    /**
     * @param jobId cluster command id specifying the process to be terminated
     */
    public abstract void terminateJob(String jobId) throws ClusterExecutorException;

    /**
     * Terminates the scheduler jobs of those of the given grid executions that have been submitted.
     *
     * @param gridExecutions the grid executions, submitted or not
     */
    public void terminateSubmittedJobs(List<GridExecution> gridExecutions) {
        // Executions with no scheduler id were never submitted and are skipped. A failed
        // termination is logged as a warning, and the loop goes on to the rest.
        for (GridExecution gridExecution : gridExecutions) {
            if (gridExecution.getSchedulerId() != null) {
                try {
                    terminateJob(gridExecution.getSchedulerId().toString());
                } catch (ClusterExecutorException e) {
                    log.warn("Could not cancel scheduler job: ID=" + gridExecution.getSchedulerId());
                }
            }
        }
    }

    /**
     * Writes the advanced options of the confgen job to disk. The advanced options will be
     * passed to idbgen through the -f option (CUSTOM confgen mode).
     *
     * @param confGenJob
     */
    protected void writeAdvancedIdbgenPropertiesFile(ConfgenJob confGenJob) throws ClusterExecutorException {
        // Every option is stored as text, using Integer, Double or Boolean toString. The file
        // written here is the one whose path getConfGenArguments passes with -f.
        Properties properties = new Properties();

        properties.setProperty("timeout", Integer.toString(confGenJob.getTimeout()));
        properties.setProperty("rms.threshold", Double.toString(confGenJob.getRmsThreshold()));
        properties.setProperty("energy.window", Double.toString(confGenJob.getEnergyWindow()));
        properties.setProperty("max.pools.size", Integer.toString(confGenJob.getMaxPoolSize()));
        properties.setProperty("max.fragment.build.time", Integer.toString(confGenJob.getMaxFragmentBuildTime()));

        properties.setProperty("torsian.driving", Boolean.toString(confGenJob.isTorsionDrive()));
        properties.setProperty("include.input", Boolean.toString(confGenJob.isIncludeInput()));
        properties.setProperty("gen.coords.from.ct", Boolean.toString(confGenJob.isGenerateCoords()));
        properties.setProperty("enumerate.rings", Boolean.toString(confGenJob.isEnumRing()));
        properties.setProperty("enumerate.nitrogens", Boolean.toString(confGenJob.isEnumNitrogen()));
        properties.setProperty("skip.molecules.with.existing.conformations", Boolean.toString(confGenJob.isSkipIf3DCoordsExist()));

        OutputStream output = null;
        try {
            // FileOutputStream truncates any existing file at this path, so each call replaces the
            // earlier options. Properties.store writes a date comment line even when the comment
            // argument is null.
            output = new FileOutputStream(pathUtils.getAdvancedPropertiesFilePathForConfGenJob(confGenJob));
            properties.store(output, null);
        } catch (IOException io) {
            // Open and write failures abort with the cause attached, while a failure to close is
            // only logged and the call still completes.
            throw new ClusterExecutorException("Failed to write advanced idbgen properties file: " + io.getMessage(), io);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    log.error("Failed to close output stream: ", e);
                }
            }
        }
    }
}
