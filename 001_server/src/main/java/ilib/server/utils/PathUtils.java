package ilib.server.utils;

import ilib.server.SettingsManager;
import ilib.server.controller.jobs.JobConstants;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.service.ScreeningJobService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * A collection of utility methods that conveniently return paths to relevant files based on the MiLiB directory structure
 * for reoccurring types of files and process pipelines.
 * 
 */
@Component
public class PathUtils {
	
	/**
	 * The wildcard String to signal that a path inside the <user> directory of a user must be inserted.
	 */
	public static String WILDCARD_USER = "<user>";
	
	/**
	 * The wildcard String to signal to stand for all files/directories.
	 */
	public static String WILDCARD_ALL = "*";
	
	@Autowired
	ScreeningJobService screeningJobService;
	
	@Autowired
	SettingsManager settingsManager;
	
	/**
	 * Returns the String of the absolute path to the advanced properties file of the given
	 * ConfgenJob.
	 */
	public String getAdvancedPropertiesFilePathForConfGenJob(ConfgenJob confgenJob) {
		return new StringBuilder().append(confgenJob.getDirectory()).append("/")
				.append(JobConstants.CONFGEN_ADVANCED_PROPERTIES_FILENAME).toString();
	}
	
	/**
	 * Returns the String of the absolute path to the confgen job directory of the given Job.
	 */
	public String getConfgenJobDirectoryPathForId(Long jobId) {
		File baseDirectory = new File(settingsManager.getConfgenJobDirectory());
		return baseDirectory.getAbsolutePath() + "/job_" + jobId;
	}
	
	/**
	 * Returns the full path to the 'results.ldb' file of the given job. The sub-directory with the given name
	 * is read, and the containing 'results.ldb' file is pointed at.
	 */
	public String getConfgenOutputFile(Job confGenJob, String subJobFolderName) { 
		return new StringBuilder().append(confGenJob.getDirectory()).append("/").append(subJobFolderName).append("/")
				.append(JobConstants.CONFGEN_RESULT_DATABASE_FILENAME).toString();
	}
	
	/**
	 * Returns the String of the absolute path to the error and progress report output file of the given Job.
	 */
	public String getErrorAndProgressOutputFileForId(Job job, String subJobFolderName) {
		return new StringBuilder().append(job.getDirectory()).append("/").append(subJobFolderName).append("/")
				.append(JobConstants.SUBJOB_PROGRESS_FILENAME).toString();
	}
	
	/**
	 * Returns the String of the path to the hitlist file of a given screening subjob. The sub-directory with the
	 * given name is read, and the contained result-hitlist.sdf is pointed at.
	 */
	public String getHitlistFilePathForId(Job job, String subJobFolderName) {
		return new StringBuilder().append(job.getDirectory()).append("/").append(subJobFolderName).append("/")
				.append(JobConstants.SCREENING_HITLIST_FILENAME).toString();
	}
	
	
	
	/**
	 * Derive a valid path for an input file for a ConfGen job based on the input type of the job.
	 */
	public String createInputMoleculeFilePathForConfGenJob(ConfgenJob confgenJob, String filename) { 
		switch (confgenJob.getInputType()) {
			case SDF:
				filename = JobConstants.SDF_MOLECULE_FILENAME;
				break;
			case SMI:
				filename = JobConstants.SMI_MOLECULE_FILENAME;
				break;
			case MOL2:
				filename = JobConstants.MOL2_MOLECULE_FILENAME;
				break;
		}
		return confgenJob.getDirectory() + "/" + filename;
	}
	
	/**
	 * Returns the String of the absolute path to the job directory of the screening job with the given id.
	 */
	public String getJobDirectoryPathForId(Long jobId) {
		File baseDirectory = new File(settingsManager.getScreeningJobDirectory());
		return baseDirectory.getAbsolutePath() + "/job_" + jobId;
	}
	
	/**
	 * Returns the String of the absolute path to the non error log output file of the given Job.
	 */
	public String getNonErrorLogOutputFileForId(Job job, String subJobFolderName) {
		return new StringBuilder().append(job.getDirectory()).append("/").append(subJobFolderName).append("/")
				.append(JobConstants.SUBJOB_SUMMARY_FILENAME).toString();
	}
	
	
	/**
	 * Returns the String of the absolute path to the log file containing failed structures.
	 */
	public String getConfGenFailedLogFileForId(Job job, String subJobFolderName) {
		return new StringBuilder().append(job.getDirectory()).append("/").append(subJobFolderName).append("/")
				.append(JobConstants.CONFGEN_FAILED_LOG).toString();
	}
		
	/**
	 * Returns the String of the absolute path to the pbs.submit file for the given Job within
	 * its subfolder with the subJobFolderName.
	 */
	public String getPbsSubmitFilePathForJob(Job job, String subJobFolderName) {
		return new StringBuilder().append(job.getDirectory()).append("/")
				.append(subJobFolderName).append("/") // subfolder with job name
				.append(JobConstants.PBS_SUBMIT_FILENAME).toString();
	}

	/**
	 * Returns the path to the slurm.submit file for the given Job within the subfolder with
	 * the given name.
	 */
	public String getSlurmSubmitFilePathForJob(Job job, String subJobFolderName) {
		return new StringBuilder().append(job.getDirectory()).append("/").append(subJobFolderName).append("/")
				.append(JobConstants.SLURM_SUBMIT_FILENAME).toString();
	}

	/**
	 * Returns the path to the pharmacophores.pmz file for the given ScreeningJob.
	 */
	public String getPharmacophoreFilePathForScreeningJob(ScreeningJob screeningJob) {
		return new StringBuilder().append(screeningJob.getDirectory()).append("/").append(JobConstants.PHARMACOPHORE_FILENAME)
				.toString();
	}
	
	/**
	 * Returns the String of the absolute path to the sge.submit file for the given Job within
	 * its subfolder with the subJobFolderName.
	 */
	public String getSgeSubmitFilePathForJob(Job job, String subJobFolderName) {
		return new StringBuilder().append(job.getDirectory()).append("/").append(subJobFolderName).append("/")
				.append(JobConstants.SGE_SUBMIT_FILENAME).toString();
	}
	
	/**
	 * Unzips a zipped file to the specified destination.
	 * 
	 * @param zippedDatabases	ZIP file to unzip.
	 * @param outputFolder		path to where the contents of the zip should be unzipped to
	 * @throws IOException 
	 */
	public static void unZipIt(MultipartFile zippedDatabases, String outputFolder) throws IOException {
		 byte[] buffer = new byte[1024];
	     try (ZipInputStream zis = new ZipInputStream(zippedDatabases.getInputStream())) {
	     ZipEntry ze = zis.getNextEntry();

    	 while(ze != null) {
    		 String fileName = ze.getName();
    		 File newFile = new File(outputFolder + File.separator + fileName);
    		 // reject entries that would be written outside of the output folder
    		 if (!newFile.getCanonicalPath().startsWith(new File(outputFolder).getCanonicalPath() + File.separator)) {
    			 throw new IOException("Zip entry outside of target directory: " + fileName);
    		 }
    		 new File(newFile.getParent()).mkdirs();
    		 // a directory entry only makes its folder
    		 if (ze.isDirectory()) {
    			 newFile.mkdirs();
    			 ze = zis.getNextEntry();
    			 continue;
    		 }
             try (FileOutputStream fos = new FileOutputStream(newFile)) {
                 int len;
                 while ((len = zis.read(buffer)) > 0) {
            		fos.write(buffer, 0, len);
                 }
             }
             ze = zis.getNextEntry();
    	 }

         zis.closeEntry();
	     }
	}
		
	/**
	 * Returns a list of all directories on the system that a specified path stands for.
	 * 
	 * A path in this context may be an absolute path which may contain wildcards (*). The wildcards are static and
	 * will, if resolved, lead to a concrete path. Only directories are considered and are returned.
	 *
	 * E.g. for the absolute path '/var/<user>/molecule_libarary' and the wildcard user, the '/var/' directory will
	 * be searched through, and all directories containing an directory 'molecule_library' will be returned in a list.
	 * 
	 * If the given path contains no wildcard, a list of length 1 with that path in it will be returned.
	 */
	public static List<String> resolveWildcards(String path) {
		List<String> dirs = new ArrayList<String>();
		
		// base case, abort:
		if (!path.contains(WILDCARD_ALL)) {
			dirs.add(path);
			return dirs;
		}
		
		// all starting user wildcards have been resolved by the caller before calling this method,
		// so we can assume that we can start with a base directory
		int index = path.indexOf(WILDCARD_ALL);
		String[] pathSegmentsAfterFirstWildcard = path.substring(index, path.length()).split(File.separator);
		
		expandWildcardLevels(new File(StringUtils.substringBefore(path, WILDCARD_ALL)).listFiles(),
				pathSegmentsAfterFirstWildcard, 0, dirs);
		
		return dirs;
	}
	
	/**
	 * Helper method to recursively expand wildcards and collect existing directories for a wildcards expandable path.
	 */
	private static void expandWildcardLevels(File[] files, String[] splits, int pathDepth, List<String> results) {
		// a folder that does not exist or cannot be listed holds nothing
		if (files == null) {
			return;
		}
		for (File file : files) {
			// non directory objects are irrelevant
			if (!file.isDirectory()) {
				continue;
			}
			// skip hidden directories and directories, that the user has no reading rights for
			if (file.isHidden() || !file.canRead()) {
				continue;
			}
			
			String name = file.getName();
			String currentSegment = splits[pathDepth];
			
			// skip non matching directories
			if (currentSegment.equals(WILDCARD_ALL) || currentSegment.equals(name)) {
				int nextDepth = pathDepth + 1;
				// nothing left to expand, store path
				if (nextDepth == splits.length) {
					results.add(file.getAbsolutePath());
				} else {
					// expand further
					expandWildcardLevels(file.listFiles(), splits, nextDepth, results);					
				}

			}
		}
	}
	
}
