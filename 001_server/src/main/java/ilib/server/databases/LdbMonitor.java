package ilib.server.databases;

import ilib.server.SettingsManager;
import ilib.server.api.UtilsForServerAndLS;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * This class stores the paths of LDB files mapped against their MD5 hash.
 *
 */
@Component
@DependsOn({"settingsManager", "getClusterExecutor"})
public class LdbMonitor {

    /**
     * Accepts only files with the .ldb extension.
     */
    private class LdbFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".ldb");
        }
    }

    @SuppressWarnings("unused")
    private class RemoveLdbFilter implements IOFileFilter {

        @Override
        public boolean accept(File file) {
            return !file.getName().toLowerCase().endsWith(".ldb");
        }

        @Override
        public boolean accept(File file, String s) {
            return false;
        }
    }

    private static final Logger logger = LogManager.getLogger(LdbMonitor.class.getName());

    @SuppressWarnings("unchecked")
    static <T> WatchEvent<T> cast(WatchEvent<?> event) {
        return (WatchEvent<T>) event;
    }

    // <hash,path to .ldb>
    private final HashMap<String, String> hashToDirectoryMap = new HashMap<>();

    private final Set<String> ldbDirectoriesToMonitorSet;

    private final ReentrantLock mapLock = new ReentrantLock();

    private final boolean recursive;

    @Autowired
    public LdbMonitor(SettingsManager settingsManager) throws IOException, NoSuchAlgorithmException {

        // monitor additional directories?
        recursive = settingsManager.isLdbMonitoringRecursive();
        // get the directories specified in the settings
        ldbDirectoriesToMonitorSet = new LinkedHashSet<>();
        List<String> ldbDirectoriesToMonitor = settingsManager.getLdbDirectoriesToMonitor();
        // resolve the directories specified in the settings (they can be wildcards)
        for (String ldbDirectory : ldbDirectoriesToMonitor) {
            ldbDirectoriesToMonitorSet.addAll(PathUtils.resolveWildcards(ldbDirectory));
        }
        hardRefresh();
    }

    /**
     * Returns a copy of the HashMap that maps a screening database's hash to the path identifying that database on the disk
     *
     * @return directory that maps .ldb hashes to their absolute paths.
     */
    public HashMap<String, String> getHashToDirectoryMap() {
        mapLock.lock();
        try {
            return new HashMap<>(hashToDirectoryMap);
        } finally {
            mapLock.unlock();
        }
    }

    /**
     * Helper method to handle the addition of all .ldb files in a directory to
     * the ldbs map.
     */
    private void handleDirectory(Path dir) throws IOException, NoSuchAlgorithmException {
        logger.info("The following path will now be searched for .ldb libraries: " + dir.toString());
        for (File ldbDatabase : dir.toFile().listFiles(new LdbFilter())) {
            String hex = UtilsForServerAndLS.hashLdbDatabase(ldbDatabase.toPath());
            // make sure that we have a valid hash and if so add the database to hashToDirectoryMap
            if (hex != null) {
                if (hashToDirectoryMap.get(hex) == null) {
                    hashToDirectoryMap.put(hex, ldbDatabase.getAbsolutePath());
                    logger.info("A .ldb compound library (" + ldbDatabase.toString() + ") with the following Md5 has been registered: " + hex);
                } else {
                    logger.warn("Tried to insert hash for a screening database that was already present.\n" +
                            "New duplicate database: " + ldbDatabase.toString() + "\n" +
                            "Existing database: " + hashToDirectoryMap.get(hex));
                }
            }
        }
    }

    /**
     * Rebuilds map from scratch.
     */
    public void hardRefresh() throws NoSuchAlgorithmException, IOException {
        mapLock.lock();
        try {
            hashToDirectoryMap.clear();
            for (String ldbDirectory : ldbDirectoriesToMonitorSet) {
                if (recursive) {
                    @SuppressWarnings("unchecked") Collection<File> files = FileUtils.listFilesAndDirs(new File(ldbDirectory),
                            FalseFileFilter.INSTANCE, new RemoveLdbFilter());
                    for (File file : files) {
                        handleDirectory(file.toPath());
                    }
                } else {
                    handleDirectory(Paths.get(ldbDirectory));
                }
            }
        } finally {
            mapLock.unlock();
        }
    }
}
