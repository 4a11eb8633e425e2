/*
 * Checks at startup that the configured paths are usable and prints a framed pass/fail report to
 * the console. runPathTests runs four groups in a fixed order: screening database directories,
 * tool executables, job directories and confgen directories. runSchedulerTests asks a cluster
 * executor for its usage. Each group prints a line per check and returns whether all its checks
 * passed. Results are combined with non-short-circuit &=, so every group runs and reports even
 * after an earlier failure, and processTestResult then consults SettingsManager and may shut the
 * application down.
 */
package ilib.server;

import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SettingsTester {

  private final static int LINE_LENGTH = 80;
  /**
   * A row of LINE_LENGTH (80) dashes, built once and reused by printHorizontalLine.
   */
  private final static String HORIZONTAL_LINE
      = Stream.generate(() -> "-").limit(LINE_LENGTH).collect(Collectors.joining());

  private final SettingsManager settingsManager;

  public SettingsTester(final SettingsManager settingsManager) {
    this.settingsManager = settingsManager;
  }

  /**
   * Each tool path comes from SettingsManager, so a blank override is tested at its LigandScout
   * fallback location. All four checks run even after one fails, so the report lists every
   * unusable tool, and canExecute also returns false when the file is missing.
   */
  private boolean canExecuteLsCmdLineTools() {
    System.out.println("Testing LigandScout command-line tools:");
    boolean testsPassed = true;

    System.out.println("Validating iscreen path...");
    if (new File(settingsManager.getIscreenExecutablePath()).canExecute()) {
      printTestSuccessLine();
    } else {
      testsPassed = false;
      printTestFailedLine("Cannot execute iscreen at " + settingsManager.getIscreenExecutablePath());
    }

    System.out.println("Validating idbgen path...");
    if (new File(settingsManager.getIdbgenExecutablePath()).canExecute()) {
      printTestSuccessLine();
    } else {
      testsPassed = false;
      printTestFailedLine("Cannot execute idbgen at " + settingsManager.getIdbgenExecutablePath());
    }

    System.out.println("Validating libsize path...");
    if (new File(settingsManager.getLibSizeExecutablePath()).canExecute()) {
      printTestSuccessLine();
    } else {
      testsPassed = false;
      printTestFailedLine("Cannot execute libsize at " + settingsManager.getLibSizeExecutablePath());
    }

    System.out.println("Validating idbmerger path...");
    if (new File(settingsManager.getIdbmergerExecutablePath()).canExecute()) {
      printTestSuccessLine();
    } else {
      testsPassed = false;
      printTestFailedLine("Cannot execute idbmerger at " + settingsManager.getIdbmergerExecutablePath());
    }

    return testsPassed;
  }

  private boolean canReadLdbDirectories() {
    System.out.println("Testing screening database directories.");

    final List<String> failedLdbs = new ArrayList<>();

    // An empty list passes, since nothing is collected as failed. Unreadable entries, including
    // ones that do not exist, are gathered so the failure message names all of them, one per line.
    for (final String ldbDirectory : settingsManager.getLdbDirectoriesToMonitor()) {
      if (!new File(ldbDirectory).canRead()) {
        failedLdbs.add(ldbDirectory);
      }
    }

    if (failedLdbs.isEmpty()) {
      printTestSuccessLine();
      return true;
    } else {
      printTestFailedLine("Could not access LDB directories at\n" +
                          failedLdbs.stream().collect(Collectors.joining("\n")));
    }

    return false;
  }

  private boolean canWriteToJobDirectories() {
    System.out.println("Testing whether job directories are writable:");
    boolean testsPassed = true;

    System.out.println("Validating jobs.screening.directory...");
    if (new File(settingsManager.getScreeningJobDirectory()).canWrite()) {
      printTestSuccessLine();
    } else {
      testsPassed = false;
      printTestFailedLine("Cannot write to jobs.screening directory. Tried " + settingsManager.getScreeningJobDirectory());
    }

    System.out.println("Validating jobs.confgen.directory...");
    if (new File(settingsManager.getConfgenJobDirectory()).canWrite()) {
      printTestSuccessLine();
    } else {
      testsPassed = false;
      printTestFailedLine("Cannot write to jobs.confgen directory. Tried " + settingsManager.getConfgenJobDirectory());
    }

    return testsPassed;
  }

  private boolean hasValidConfgenSettings() {
    System.out.println("Testing job.confgen settings:");
    boolean testsPassed = true;

    System.out.println("Trying to write to job.confgen.databases.directory...");
    // Only write permission is probed, through File.canWrite; no file is created, and a missing
    // directory counts as not writable.
    if (new File(settingsManager.getJobConfgenDatabasesDirectory()).canWrite()) {
      printTestSuccessLine();
    } else {
      testsPassed = false;
      printTestFailedLine("Cannot write to job.confgen.databases.directory. Tried " + settingsManager.getJobConfgenDatabasesDirectory());
    }

    System.out.println("Trying to write to job.confgen.databases.upload...");
    if (new File(settingsManager.getLdbUploadDirectory()).canWrite()) {
      printTestSuccessLine();
    } else {
      testsPassed = false;
      printTestFailedLine("Cannot write to job.confgen.databases.upload. Tried " + settingsManager.getLdbUploadDirectory());
    }

    System.out.println("Trying to read from job.confgen.input.directories...");
    final List<String> failedConfgenInputDirs = new ArrayList<>();
    // Same gather-then-report pattern as canReadLdbDirectories, applied to the confgen input
    // directories.
    for (final String ldbDirectory : settingsManager.getConfgenInputDirectories()) {
      if (!new File(ldbDirectory).canRead()) {
        failedConfgenInputDirs.add(ldbDirectory);
      }
    }
    
    if (failedConfgenInputDirs.isEmpty()) {
      printTestSuccessLine();
    } else {
      printTestFailedLine("Could not access confgen input directories at\n"
                                   + failedConfgenInputDirs.stream().collect(Collectors.joining("\n")));
      testsPassed = false;
    }

    return testsPassed;
  }

  private void printBetweenTests() {
    System.out.println();
    System.out.println();
  }

  private void printHorizontalLine() {
    System.out.println(HORIZONTAL_LINE);
  }

  private void printTestFailedLine(final String message) {
    // Failures go to standard error, while all other report lines go to standard output.
    System.err.println("x Test failed: " + message);
  }

  private void printTestSuccessLine() {
    System.out.println("\u2713 Test passed");
  }

  // Prints the text centered within a line of dashes.
  private void printTextLine(final String text) {
    String line = "";
    // Worked example: "Validating configuration" has 24 characters, so filler is 28, and 27 dashes
    // plus a space on each side give exactly 80. With 33 characters, filler is 23, the parts total
    // 79, and the padding below adds one dash and a trailing space. Text of 79 or more characters
    // makes filler - 1 negative, and Stream.limit throws IllegalArgumentException.
    final int filler = (LINE_LENGTH - text.length()) / 2;
    line += Stream.generate(() -> "-").limit(filler - 1).collect(Collectors.joining()) + " ";
    line += text;
    line += " " + Stream.generate(() -> "-").limit(filler - 1).collect(Collectors.joining());

    if (line.length() < LINE_LENGTH) {
      line += Stream.generate(() -> "-").limit(LINE_LENGTH - line.length()).collect(Collectors.joining()) + " ";
    }

    System.out.println(line);
  }

  private void processTestResult(final boolean testsSucceded) {
    // Shuts down only when some check failed and quitting on error is configured; otherwise
    // failures are only reported and startup continues. On shutdown, the caller's closing banner
    // is never printed.
    if (!testsSucceded && settingsManager.isTestingQuitOnError()) {
      System.err.println("\n\nTests failed - Please fix your setup - Shutting down...");
      settingsManager.shutDownApplication();
    }
  }

  public void runPathTests() {
    printHorizontalLine();
    printTextLine("Validating configuration");
    printHorizontalLine();
    boolean allSucceded = true;

    allSucceded &= canReadLdbDirectories();
    printBetweenTests();
    allSucceded &= canExecuteLsCmdLineTools();
    printBetweenTests();
    allSucceded &= canWriteToJobDirectories();
    printBetweenTests();
    allSucceded &= hasValidConfgenSettings();

    // Decided once for all four groups combined, after every group has printed its results.
    processTestResult(allSucceded);

    printHorizontalLine();
    printTextLine("Finished validating configuration");
    printHorizontalLine();
    System.out.println();
    System.out.println();
  }

  /**
   * Uses the same quit-on-error handling as runPathTests, but with a single check against the
   * given executor.
   */
  public void runSchedulerTests(final AbstractClusterExecutor executor) {
    printHorizontalLine();
    printTextLine("Testing access to configured scheduling system");
    printHorizontalLine();
    boolean allSucceded = true;

    allSucceded &= canRetrieveClusterUsage(executor);

    processTestResult(allSucceded);

    printHorizontalLine();
    printTextLine("Finished testing access to configured scheduling system");
    printHorizontalLine();
    System.out.println();
    System.out.println();
  }

  private boolean canRetrieveClusterUsage(final AbstractClusterExecutor executor) {
    boolean testsPassed = true;
    try {
      // Only ClusterExecutorException is caught, so any other exception thrown here propagates out
      // of runSchedulerTests without a pass/fail line.
      final String clusterUsageString = executor.getClusterUsage();
      System.out.println("Could retrieve cluster usage string: " + clusterUsageString);
      printTestSuccessLine();
    } catch (ClusterExecutorException e) {
      testsPassed = false;
      printTestFailedLine("Failed to retrieve cluster usage. Scheduler system likely not ready for use:\n"
                          + e.getMessage());
    }

    return testsPassed;
  }
}
