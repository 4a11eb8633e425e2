/*
 * Holds the server's configuration, filled by Spring from property keys when the bean is created,
 * and hands it to the rest of the server through getters and setters. The four tool executable
 * paths are optional. When one is blank, its getter builds a path from the LigandScout folder and
 * a fixed tool name, and it does this again on every call. Once injection is done, postConstruct
 * may run the path checks in SettingsTester. Those checks read these getters and can stop the
 * whole application through shutDownApplication if a check fails and quitting on error is enabled.
 */
package ilib.server;

import java.io.File;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class SettingsManager {

  /**
   * Used only by shutDownApplication, to close the running Spring context.
   */
  @Autowired
  private ApplicationContext context;

  /**
   * Fixed file names of the command-line tools, appended to the LigandScout folder when no
   * explicit path is configured for a tool; each constant pairs with one of the four executable
   * path fields.
   */
  private static final String EXECUTABLE_ISCREEN = "iscreen";
  private static final String EXECUTABLE_LIBSIZE = "libsize";
  private static final String EXECUTABLE_IDBGEN = "idbgen";
  private static final String EXECUTABLE_IDBMERGER = "idbmerger";

  @Value("${iscreen.amount.cores}")
  private int iscreenAmountCores;

  /**
   * Base folder for the fallback executable paths, so it is expected to be the directory that
   * holds iscreen, idbgen, libsize and idbmerger.
   */
  @Value("${ligandscout.path}")
  private String ligandscoutPath;

  /**
   * The trailing colon makes the default an empty string, so a missing key is treated like a blank
   * value and getIscreenExecutablePath falls back to the LigandScout folder; the other three
   * executable paths work the same way.
   */
  @Value("${iscreen.path.executable:}")
  private String iscreenExecutablePath;

  @Value("${idbgen.path.executable:}")
  private String idbgenExecutablePath;

  @Value("${iscreen.memory}")
  private int iscreenMemory;

  @Value("${libsize.path.executable:}")
  private String libSizeExecutablePath;

  @Value("${idbmerger.path.executable:}")
  private String idbmergerExecutablePath;

  @Value("${idbgen.memory}")
  private int idbgenMemory;

  @Value("${idbgen.memory.slaves}")
  private int idbgenMemorySlaves;

  @Value("${job.screening.directory}")
  private String screeningJobDirectory;

  @Value("${job.confgen.directory}")
  private String confgenJobDirectory;

  /**
   * The property text is placed inside a single-quoted SpEL string literal before it is passed to
   * Arrays.asList, so it must not contain a single quote or the expression fails to parse when the
   * bean is created.
   */
  @Value("#{T(java.util.Arrays).asList('${job.confgen.input.directories}')}")
  private List<String> confgenInputDirectories;

  @Value("${job.confgen.input.recursive}")
  private boolean confgenInputDirectoriesRecursive;

  @Value("${scheduler}")
  private String scheduler;

  @Value("${scheduler.number.processors.screening}")
  private int schedulerProcessorsPerScreeningJob;

  @Value("${scheduler.number.processors.confgen}")
  private int schedulerProcessorsPerConfGenJob;

  @Value("${scheduler.priority}")
  private int schedulerPriority;

  @Value("${scheduler.sge.parallel.environment}")
  private String sgeParallelEnvironment;

  @Value("${scheduler.sge.queue}")
  private String sgeQueue;

  @Value("${scheduler.sge.option.string}")
  private String sgeOptionString;

  @Value("${scheduler.slurm.option.string}")
  private String slurmOptionString;

  @Value("${scheduler.slurm.partition}")
  private String slurmPartition;

  @Value("${job.splitting.max.chunk.size}")
  private int jobSplittingMaxChunkSize;

  @Value("${job.splitting.max.chunk.size.confgen}")
  private int jobSplittingMaxChunkSizeConfGen;

  @Value("${merge.confgen.databases}")
  private boolean mergeConfGenDatabases;

  @Value("${move_finished_jobs}")
  private boolean moveFinishedJobs;

  @Value("${finished_jobs_directory}")
  private String finishedJobsDirectory;

  @Value("${job.confgen.databases.directory}")
  private String jobConfgenDatabasesDirectory;

  @Value("${ldb.directories.upload}")
  private String ldbUploadDirectory;

  /**
   * Splits the property on commas and drops the whitespace next to each comma, e.g. "/data/a ,
   * /data/b" gives ["/data/a", "/data/b"]; the value also sits in a quoted SpEL literal, so it
   * must not contain a single quote.
   */
  @Value("#{'${ldb.directories}'.split('\\s*,\\s*')}")
  private List<String> ldbDirectoriesToMonitor;

  @Value("${ldb.directories.monitoring.recursive}")
  private boolean ldbMonitoringRecursive;

  /**
   * Master switch: when true, postConstruct runs no path tests, whatever testPaths says.
   */
  @Value("${testing.skip}")
  private boolean skipTesting;

  @Value("${testing.paths}")
  private boolean testPaths;

  @Value("${testing.scheduler}")
  private boolean testScheduler;

  /**
   * Read by SettingsTester.processTestResult; when true, a failed test group shuts the application
   * down instead of only printing errors.
   */
  @Value("${testing.quit-on-error}")
  private boolean testingQuitOnError;

  @Value("${logging.directory}")
  private String loggingDirectory;

  @Value("${logging.allow.download}")
  private boolean allowLogFileDownload;

  @PostConstruct
  private void postConstruct() {
    if (!isSkipTesting() && isTestPaths()) {
      SettingsTester settingsTester = new SettingsTester(this);
      settingsTester.runPathTests();
    }
  }

  public boolean isTestingQuitOnError() {
    return testingQuitOnError;
  }

  public void setTestingQuitOnError(final boolean testingQuitOnError) {
    this.testingQuitOnError = testingQuitOnError;
  }

  public boolean isSkipTesting() {
    return skipTesting;
  }

  public void setSkipTesting(final boolean skipTesting) {
    this.skipTesting = skipTesting;
  }

  public boolean isTestPaths() {
    return testPaths;
  }

  public void setTestPaths(final boolean testPaths) {
    this.testPaths = testPaths;
  }

  public boolean isTestScheduler() {
    return testScheduler;
  }

  public void setTestScheduler(final boolean testScheduler) {
    this.testScheduler = testScheduler;
  }

  public List<String> getLdbDirectoriesToMonitor() {
    return ldbDirectoriesToMonitor;
  }

  public void setLdbDirectoriesToMonitor(final List<String> ldbDirectoriesToMonitor) {
    this.ldbDirectoriesToMonitor = ldbDirectoriesToMonitor;
  }

  public boolean isLdbMonitoringRecursive() {
    return ldbMonitoringRecursive;
  }

  public void setLdbMonitoringRecursive(final boolean ldbMonitoringRecursive) {
    this.ldbMonitoringRecursive = ldbMonitoringRecursive;
  }

  public String getJobConfgenDatabasesDirectory() {
    return jobConfgenDatabasesDirectory;
  }

  public void setJobConfgenDatabasesDirectory(final String jobConfgenDatabasesDirectory) {
    this.jobConfgenDatabasesDirectory = jobConfgenDatabasesDirectory;
  }

  public boolean isMoveFinishedJobs() {
    return moveFinishedJobs;
  }

  public void setMoveFinishedJobs(final boolean moveFinishedJobs) {
    this.moveFinishedJobs = moveFinishedJobs;
  }

  public String getFinishedJobsDirectory() {
    return finishedJobsDirectory;
  }

  public void setFinishedJobsDirectory(final String finishedJobsDirectory) {
    this.finishedJobsDirectory = finishedJobsDirectory;
  }

  public int getJobSplittingMaxChunkSize() {
    return jobSplittingMaxChunkSize;
  }

  public int getJobSplittingMaxChunkSizeConfGen() {
    return jobSplittingMaxChunkSizeConfGen;
  }

  public void setJobSplittingMaxChunkSizeConfGen(final int jobSplittingMaxChunkSizeConfGen) {
    this.jobSplittingMaxChunkSizeConfGen = jobSplittingMaxChunkSizeConfGen;
  }

  public void setJobSplittingMaxChunkSize(final int jobSplittingMaxChunkSize) {
    this.jobSplittingMaxChunkSize = jobSplittingMaxChunkSize;
  }

  public int getIscreenAmountCores() {
    return iscreenAmountCores;
  }

  public String getIscreenExecutablePath() {
    // Null or empty means no override, and any other value is returned as given, with no check
    // that the file exists. Otherwise the path is rebuilt from the current LigandScout folder on
    // each call, so a later setLigandscoutPath changes the result.
    if (iscreenExecutablePath != null && !iscreenExecutablePath.isEmpty()) {
      return iscreenExecutablePath;
    } else {
      return createExecutablePath(getLigandscoutPath(), EXECUTABLE_ISCREEN);
    }
  }

  public int getIscreenMemory() {
    return iscreenMemory;
  }

  public String getScreeningJobDirectory() {
    return screeningJobDirectory;
  }

  public int getSchedulerProcessorsPerScreeningJob() {
    return schedulerProcessorsPerScreeningJob;
  }

  public String getSgeParallelEnvironment() {
    return sgeParallelEnvironment;
  }

  public int getSchedulerPriority() {
    // Returns the magnitude, so a configured -10 and 10 both yield 10; setSchedulerPriority stores
    // the raw sign, and only this getter drops it.
    return Math.abs(schedulerPriority);
  }

  public void setSchedulerPriority(final int schedulerPriority) {
    this.schedulerPriority = schedulerPriority;
  }

  /**
   * Writes the same field as setIscreenAmountCores, so the two setters are interchangeable.
   */
  public void setAmountCores(final int amountCores) {
    this.iscreenAmountCores = amountCores;
  }

  public void setIscreenAmountCores(final int iscreenAmountCores) {
    this.iscreenAmountCores = iscreenAmountCores;
  }

  public void setIscreenExecutablePath(final String iscreenExecutablePath) {
    this.iscreenExecutablePath = iscreenExecutablePath;
  }

  public void setIscreenMemory(final int iscreenMemory) {
    this.iscreenMemory = iscreenMemory;
  }

  public void setScreeningJobDirectory(final String screeningJobDirectory) {
    this.screeningJobDirectory = screeningJobDirectory;
  }

  public void setSchedulerProcessorsPerScreeningJob(final int schedulerProcessorsPerScreeningJob) {
    this.schedulerProcessorsPerScreeningJob = schedulerProcessorsPerScreeningJob;
  }

  public void setSgeParallelEnvironment(final String sgeParallelEnvironment) {
    this.sgeParallelEnvironment = sgeParallelEnvironment;
  }

  public String getLibSizeExecutablePath() {
    // Same fallback as getIscreenExecutablePath, using the libsize tool name.
    if (libSizeExecutablePath != null && !libSizeExecutablePath.isEmpty()) {
      return libSizeExecutablePath;
    } else {
      return createExecutablePath(getLigandscoutPath(), EXECUTABLE_LIBSIZE);
    }
  }

  public boolean isMergeConfGenDatabases() {
    return mergeConfGenDatabases;
  }

  public void setMergeConfGenDatabases(final boolean mergeConfGenDatabases) {
    this.mergeConfGenDatabases = mergeConfGenDatabases;
  }

  public void setLibSizeExecutablePath(final String libSizeExecutablePath) {
    this.libSizeExecutablePath = libSizeExecutablePath;
  }


  public String getSgeOptionString() {
    return sgeOptionString;
  }

  public void setSgeOptionString(final String sgeOptionString) {
    this.sgeOptionString = sgeOptionString;
  }

  public String getSgeQueue() {
    return sgeQueue;
  }

  public void setSgeQueue(final String sgeQueue) {
    this.sgeQueue = sgeQueue;
  }

  public String getConfgenJobDirectory() {
    return confgenJobDirectory;
  }

  public void setConfgenJobDirectory(final String confgenJobDirectory) {
    this.confgenJobDirectory = confgenJobDirectory;
  }

  public String getIdbgenExecutablePath() {
    // Same override-or-fallback rule, using the idbgen tool name.
    if (idbgenExecutablePath != null && !idbgenExecutablePath.isEmpty()) {
      return idbgenExecutablePath;
    } else {
      return createExecutablePath(getLigandscoutPath(), EXECUTABLE_IDBGEN);
    }
  }

  public void setIdbgenExecutablePath(final String idbgenExecutablePath) {
    this.idbgenExecutablePath = idbgenExecutablePath;
  }

  public int getSchedulerProcessorsPerConfGenJob() {
    return schedulerProcessorsPerConfGenJob;
  }

  public void setSchedulerProcessorsPerConfGenJob(final int schedulerProcessorsPerConfGenJob) {
    this.schedulerProcessorsPerConfGenJob = schedulerProcessorsPerConfGenJob;
  }

  public String getIdbmergerExecutablePath() {
    // Same override-or-fallback rule, using the idbmerger tool name.
    if (idbmergerExecutablePath != null && !idbmergerExecutablePath.isEmpty()) {
      return idbmergerExecutablePath;
    } else {
      return createExecutablePath(getLigandscoutPath(), EXECUTABLE_IDBMERGER);
    }
  }

  public void setIdbmergerExecutablePath(final String idbmergerExecutablePath) {
    this.idbmergerExecutablePath = idbmergerExecutablePath;
  }

  public int getIdbgenMemory() {
    return idbgenMemory;
  }

  public void setIdbgenMemory(final int idbgenMemory) {
    this.idbgenMemory = idbgenMemory;
  }

  public int getIdbgenMemorySlaves() {
    return idbgenMemorySlaves;
  }

  public void setIdbgenMemorySlaves(final int idbgenMemorySlaves) {
    this.idbgenMemorySlaves = idbgenMemorySlaves;
  }

  public String getScheduler() {
    return scheduler;
  }

  public void setScheduler(final String scheduler) {
    this.scheduler = scheduler;
  }

  public String getLdbUploadDirectory() {
    return ldbUploadDirectory;
  }

  public void setLdbUploadDirectory(final String ldbUploadDirectory) {
    this.ldbUploadDirectory = ldbUploadDirectory;
  }

  public String getSlurmOptionString() {
    return slurmOptionString;
  }

  public void setSlurmOptionString(final String slurmOptionString) {
    this.slurmOptionString = slurmOptionString;
  }

  public String getSlurmPartition() {
    return slurmPartition;
  }

  public void setSlurmPartition(final String slurmPartition) {
    this.slurmPartition = slurmPartition;
  }

  public String getLoggingDirectory() {
    return loggingDirectory;
  }

  public boolean isAllowLogFileDownload() {
    return allowLogFileDownload;
  }

  public List<String> getConfgenInputDirectories() {
    return confgenInputDirectories;
  }

  public void setConfgenInputDirectories(final List<String> confgenInputDirectories) {
    this.confgenInputDirectories = confgenInputDirectories;
  }

  public boolean isConfgenInputDirectoriesRecursive() {
    return confgenInputDirectoriesRecursive;
  }

  public void setConfgenInputDirectoriesRecursive(final boolean confgenInputDirectoriesRecursive) {
    this.confgenInputDirectoriesRecursive = confgenInputDirectoriesRecursive;
  }

  public String getLigandscoutPath() {
    return ligandscoutPath;
  }

  public void setLigandscoutPath(final String ligandscoutPath) {
    this.ligandscoutPath = ligandscoutPath;
  }

  /**
   * Joins folder and tool name with exactly one platform separator between them: on a Unix-like
   * system, "/opt/ls" and "/opt/ls/" both give "/opt/ls/iscreen". A null folder throws
   * NullPointerException on endsWith.
   */
  private String createExecutablePath(String folder, String executable) {
    folder = folder.endsWith(File.separator) ? folder : folder + File.separator;
    return folder + executable;
  }

  public void shutDownApplication() {
    // SpringApplication.exit closes the context and derives an exit code, with the supplied
    // generator contributing 0. System.exit then ends the JVM with that code, so the process stops
    // even if other threads are still running.
    final int exitCode = SpringApplication.exit(context, () -> 0);
    System.exit(exitCode);
  }
}
