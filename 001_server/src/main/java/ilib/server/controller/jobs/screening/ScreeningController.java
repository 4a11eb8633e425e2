package ilib.server.controller.jobs.screening;

import ilib.server.SettingsManager;
import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;
import ilib.server.api.dto.screening.ScreeningJobSessionDTO;
import ilib.server.api.dto.screening.ScreeningJobStatusDTO;
import ilib.server.api.dto.screening.ScreeningRequestDTO;
import ilib.server.api.dto.screening.ScreeningSettingsDTO;
import ilib.server.api.dto.screening.ScreeningSubmissionDetailsDTO;
import ilib.server.controller.jobs.JobConstants;
import ilib.server.databases.LdbMonitor;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.logging.LogExecution;
import ilib.server.parser.ScreeningOutputParser;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.ScreeningDatabase;
import ilib.server.persistence.entity.ScreeningGridExecution;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsage;
import ilib.server.persistence.entity.ScreeningJobDatabaseUsageId;
import ilib.server.persistence.entity.User;
import ilib.server.persistence.service.ScreeningDatabaseService;
import ilib.server.persistence.service.ScreeningGridExecutionService;
import ilib.server.persistence.service.ScreeningJobDatabaseUsageService;
import ilib.server.persistence.service.ScreeningJobService;
import ilib.server.persistence.service.UserService;
import ilib.server.utils.ApiException;
import ilib.server.utils.CommandLineUtils;
import ilib.server.utils.LibsizeException;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Rest-Controller which handles all requests related to screening jobs.
 */
@RestController
@RequestMapping("/jobs/screening")
public class ScreeningController {
    
    /**
     * Log4J2 logger configuration for this class.
     */
    private static final Logger log = LogManager.getLogger(ScreeningController.class);

    /**
     * A utility class offering a unified way to run specific command line
     * functionalities used by this API.
     */
    @Autowired
    CommandLineUtils commandLineUtils;

    /**
     * A utility class offering various functionalities to obtain commonly 
     * needed paths for certain resources like the location of ldbs, datasets
     * used by the API.
     */
    @Autowired
    private PathUtils pathUtils;
    
    @Autowired
    private ScreeningOutputParser screeningOutputParser;

    /**
     * The jpa ScreeningJob entity service for this API including jpa store and 
     * retrieve methods.
     */
    @Autowired
    @Qualifier("ScreeningJobService")
    private ScreeningJobService screeningJobService;

    /**
     * The jpa User entity service for this API including jpa store and
     * retrieve methods.
     */
    @Autowired
    @Qualifier("UserService")
    private UserService userService;

    /**
     * The cluster executor which is supposed to submit any computation-based 
     * processes to a scheduler.
     */
    @Autowired
    private AbstractClusterExecutor clusterExecutor;

    /**
     * The jpa ScreeningDatabase entity service for this API including jpa
     * store and retrieve methods.
     */
    @Autowired
    private ScreeningDatabaseService screeningDatabaseService;
    
    /**
     * The jpa ScreeningGridExecution entity service for this API including jpa
     * store and retrieve methods.
     */
    @Autowired
    private ScreeningGridExecutionService screeningGridExecutionService;
    
    /**
     * The jpa ScreeningJobDatabaseUsage entity service for this API including 
     * jpa store and retrieve methods.
     */
    @Autowired
    private ScreeningJobDatabaseUsageService screeningJobDatabaseUsageService;

    /**
     * A constantly running monitor which monitors the existence of screenDBs
     * in iLib important for this API.
     */
    @Autowired
    private LdbMonitor ldbMonitor;

    /**
     * Uses the SettingsManager to query server specific settings.
     */
    @Autowired
    private SettingsManager settingsManager;
    
    /**
     * Restarts a single sub job which has been submitted to a scheduler.
     * @param schedulerId which refers to a job which has been submitted to a scheduler.
     * @throws java.io.IOException if previous output files cannot be deleted.
     * @return a response entity the scheduler id of the restarted job
     * @throws ApiException in case any error occurs during this API call. An 
     * informative message of this exception providing details is passed to the 
     * client.
     */
    @LogExecution
    @RequestMapping(value = "/{schedulerId}/restart", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<String> restartSubJob(@PathVariable("schedulerId") String schedulerId) throws
        IOException, ApiException  {
        ScreeningGridExecution screeningGridExecution = screeningGridExecutionService.findBySchedulerID(Long.parseLong(schedulerId));
        if (screeningGridExecution == null) {
            throw new ApiException("The requested scheduler ID does not exist: " + schedulerId);
        }
        Job parentJob = screeningGridExecution.getJob();
        // Set job status back to RUNNING_OR_PENDING
        parentJob.setJobStatus(JobStatus.RUNNING_OR_PENDING);
        
        // Delete all previous output files
        Files.deleteIfExists(Paths.get(pathUtils.getHitlistFilePathForId(parentJob, screeningGridExecution.getFileIdentifier())));
        Files.deleteIfExists(Paths.get(pathUtils.getErrorAndProgressOutputFileForId(parentJob, screeningGridExecution.getFileIdentifier())));
        Files.deleteIfExists(Paths.get(pathUtils.getNonErrorLogOutputFileForId(parentJob, screeningGridExecution.getFileIdentifier())));
        
        // Remove any error message
        screeningGridExecution.setErrorMessage(null);
        
        // Restart job with the old files
        String newSchedulerId = "";
        try {
            newSchedulerId = clusterExecutor.restartGridExecution(screeningGridExecution.getJob(), screeningGridExecution);
            screeningGridExecution.setStatus(JobProgramStatusStrings.QUEUED_ACTIVE);
        } catch (ClusterExecutorException clusterExecutorException) {
            throw new ApiException("Failed to submit iscreen job to the underlying scheduler: " 
                + clusterExecutorException.getMessage());
        }
        screeningGridExecution.setSchedulerId(newSchedulerId);
        
        screeningGridExecutionService.saveScreeningGridExecution(screeningGridExecution);
        
        return new ResponseEntity<>(newSchedulerId, HttpStatus.OK);
    }

    /**
     * Accepts an API request to submit a new screening job to the server.
     *
     * @param screeningRequestDTO The actual DTO transmitting all information
     * required to successfully run a screening calculation.
     * @param pharmacophores The pharmacophores to screen the databases against
     * @return A response entity containing the jobs id.
     * @throws IOException if files to parse have not been found or cannot be
     * opened.
     * @throws ApiException in case any error occurs during this API call. An
     * informative message of this exception providing details is passed to the
     * client.
     */
    @LogExecution
    @RequestMapping(value = "", method = RequestMethod.POST, consumes = "multipart/form-data")
    @ResponseBody
    public ResponseEntity<String> screening(@RequestPart("screeningRequestDTO") @Valid ScreeningRequestDTO screeningRequestDTO, @RequestParam("file") MultipartFile pharmacophores) throws IOException, ApiException {
        
        if (screeningRequestDTO.getScreeningSubmissionDetailsDTO().getMaxChunkSize() < 100 
            && screeningRequestDTO.getScreeningSubmissionDetailsDTO().getMaxChunkSize() != 0) {
            throw new ApiException("Please provide a maximum chunk size of more than 100 molecules.");
        }
    
        // Get user from database or create if entry does not exist.
        User user = userService.findByName(screeningRequestDTO.getUsername());
        if (user == null) {
            user = new User();
            user.setName(screeningRequestDTO.getUsername());
            userService.saveUser(user);
        }
        
        // Prepare the job as well as job directory
        ScreeningJob screeningJob = new ScreeningJob();
        screeningJob.setUser(user);
        screeningJob.setDirectory("");
        // This saves to ensure the job gets an ID
        screeningJob = screeningJobService.saveScreeningJob(screeningJob);
        // Create a unique job directory for this job 
        File jobDirectory = new File(pathUtils.getJobDirectoryPathForId(screeningJob.getId()));
        // This should never be the case, indicates internal problems
        if (jobDirectory.exists()) {
            screeningJobService.deleteScreeningJob(screeningJob.getId());
            throw new ApiException("Failed - Directory '" + jobDirectory.getName()
                + "' for new job already exists. This is a problem that has to be"
                + " fixed server-side e.g. by deleting the directory. However, "
                + "the root cause for why the directory naming convention did "
                + "not cause the server to find a new directory name should be "
                + "examined.");
        }
        // Make sure all necessary directories exist
        jobDirectory.mkdirs();
        screeningJob.setDirectory(jobDirectory.getAbsolutePath());
        // Save to store directory name for job
        screeningJob = screeningJobService.saveScreeningJob(screeningJob);
        
        // Save pharmacophores to server.
        try {
            // Check that pharmacophore file is not empty
            if (pharmacophores.isEmpty()) {
                throw new Exception("Failed to store empty file " + pharmacophores.getOriginalFilename());
            }
            // Copy pharmacophore file to pharmacophore space on server
            try (InputStream pharmacophoreStream = pharmacophores.getInputStream()) {
                Files.copy(pharmacophoreStream,  Paths.get(pathUtils.getPharmacophoreFilePathForScreeningJob(screeningJob)), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiException("Failed - " + e.getMessage());
        }
        
        // This list will be saved to DB later
        ArrayList<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages = new ArrayList<>();
        
        // Check if any db index is missing
        if (!allDatabasesAvailable(screeningRequestDTO)) {
            //force a refresh
            try {
                ldbMonitor.hardRefresh();
            } catch (NoSuchAlgorithmException e) {
                throw new ApiException(e.getMessage());
            }
        }
        // Check the existence of the databases posted by the client against those
        // available on the server.
        boolean databaseMissing = false;
        String missingDatabases = "";
        for (ScreeningDatabasePropertiesDTO screeningDatabasePropertiesDTO : screeningRequestDTO.getScreeningDatabasePropertiesDTOs()) {
            // Check if database is present
            String ldbPath = ldbMonitor.getHashToDirectoryMap().get(screeningDatabasePropertiesDTO.getHash());
            if (ldbPath == null) {
                databaseMissing = true;
                missingDatabases += screeningDatabasePropertiesDTO.getName() + ",";
                continue;
            }
            // Check if screen database exists in DB
            ScreeningDatabase screeningDatabase = screeningDatabaseService.findByHash(screeningDatabasePropertiesDTO.getHash());
       
            if (screeningDatabase == null) {
                // Determine library size
                int libSize;
                try {
                    libSize = commandLineUtils.libSize(ldbPath);
                } catch (LibsizeException e) {
                    // Clean up DB
                    for(ScreeningJobDatabaseUsage databaseUsage : screeningJobDatabaseUsages){
                        screeningJobDatabaseUsageService.deleteScreeningJobDatabaseUsage(databaseUsage.getPk());
                    }
                    screeningJobService.deleteScreeningJob(screeningJob.getId());
                    throw new ApiException("Failed - Could not determine library size for database: "
                        +  screeningDatabasePropertiesDTO.getName() + ". " + e.getMessage());
                }
                screeningDatabase = new ScreeningDatabase(ldbPath, screeningDatabasePropertiesDTO.getFlag(), screeningDatabasePropertiesDTO.getHash(), screeningDatabasePropertiesDTO.getName(), libSize);
                screeningDatabaseService.saveScreeningDatabase(screeningDatabase);
            } else {
                screeningDatabase.setAbsolutePath(ldbPath);
            }
            // Link database
            ScreeningJobDatabaseUsage screeningJobDatabaseUsage = new ScreeningJobDatabaseUsage(screeningDatabasePropertiesDTO.getFlag(), new ScreeningJobDatabaseUsageId(screeningDatabase, screeningJob));
            // Check for duplicate entry
            if (screeningJobDatabaseUsageService.findByID(new ScreeningJobDatabaseUsageId(screeningDatabase, screeningJob)) != null) {
                // Clean up DB
                for(ScreeningJobDatabaseUsage databaseUsage : screeningJobDatabaseUsages){
                    screeningJobDatabaseUsageService.deleteScreeningJobDatabaseUsage(databaseUsage.getPk());
                }
                screeningJobService.deleteScreeningJob(screeningJob.getId());
                throw new ApiException("Duplicate database! Please use each database "
                        + "only once per screening experiment to avoid wasting "
                        + "computational resources.");
            }
            // Save database usage to screen
            screeningJobDatabaseUsageService.saveScreeningJobDatabaseUsage(screeningJobDatabaseUsage);
            // Store database usage for jobs
            screeningJobDatabaseUsages.add(screeningJobDatabaseUsage);
        }
        
        if (databaseMissing) {
            for(ScreeningJobDatabaseUsage databaseUsage : screeningJobDatabaseUsages){
                screeningJobDatabaseUsageService.deleteScreeningJobDatabaseUsage(databaseUsage.getPk());
            }
            screeningJobService.deleteScreeningJob(screeningJob.getId());
            throw new ApiException("Failed - Database(s) not present on server: " + missingDatabases);
        }
        
        screeningJob.setScreeningJobDatabaseUsages(screeningJobDatabaseUsages);
        
        setJobEntityValues(screeningRequestDTO, screeningJob);
        
        screeningJob = screeningJobService.saveScreeningJob(screeningJob);
        
        List<GridExecution> screeningGridExecutions = new ArrayList<>();
        
        int maxChunkSize = screeningRequestDTO.getScreeningSubmissionDetailsDTO().getMaxChunkSize();
        
        // With a maximum chunk size, create one grid execution per database chunk;
        // otherwise a single grid execution covers all databases
        if (maxChunkSize > 0) {
            for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJobDatabaseUsages) {
                String databaseString = screeningJobDatabaseUsage.getPk().getScreeningDatabase().getAbsolutePath() + ":" + screeningJobDatabaseUsage.getFlag();
                
                if (screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize() > maxChunkSize) {
                    // We split based on number of compounds of the associated databases. Now we have to calculate into how many individual jobs we have
                    // to split to obtain chunks of maximum chunk size.
                    int numberJobs = (int) Math.ceil((double)screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize() / maxChunkSize);
                    for (int i = 1; i <= numberJobs; i++) {
                        int lastIndex = maxChunkSize*i;
                        if (lastIndex > screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize()) {
                            lastIndex = screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize();
                        }
                        ScreeningGridExecution screeningGridExecution = new ScreeningGridExecution(databaseString, 1+(maxChunkSize*(i-1)), lastIndex, -1L);
                        screeningGridExecutions.add(screeningGridExecution);
                    }
                } else {
                    ScreeningGridExecution screeningGridExecution = new ScreeningGridExecution(databaseString, 1, screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize(), -1L);
                    screeningGridExecutions.add(screeningGridExecution);
                }
            }
        } else {
            ScreeningGridExecution screeningGridExecution = new ScreeningGridExecution("all", -1, -1, -1L);
            screeningGridExecutions.add(screeningGridExecution);
        }
        
        // Submit job to the scheduler system
        for (GridExecution screeningGridExecution : screeningGridExecutions) {
            String schedulerId = "";
            try {
                schedulerId = clusterExecutor.submitScreeningJob(screeningJob, (ScreeningGridExecution)screeningGridExecution, screeningRequestDTO.getScreeningSubmissionDetailsDTO());
                screeningGridExecution.setStatus(JobProgramStatusStrings.QUEUED_ACTIVE);
            } catch (ClusterExecutorException clusterExecutorException) {
                // Chunks submitted before this one must not run on for a job that no longer exists.
                clusterExecutor.terminateSubmittedJobs(screeningGridExecutions);
                screeningJobService.deleteScreeningJob(screeningJob.getId());
                throw new ApiException("Failed to submit iscreen job to the underlying scheduler: " + clusterExecutorException.getMessage());
            }
        
            screeningGridExecution.setSchedulerId(schedulerId);
            screeningGridExecution.setJob(screeningJob);
        
            screeningGridExecutionService.saveScreeningGridExecution((ScreeningGridExecution)screeningGridExecution);
        }
        
        screeningJob.setGridExecutions(screeningGridExecutions);
        
        screeningJob = screeningJobService.saveScreeningJob(screeningJob);
        
        log.info("New screening job successfully submitted. "
                + "User: " + user.getName() + "; "
                + "Name: " + screeningJob.getName() + "; "
                + "Internal ID: " + screeningJob.getId());
        
        return new ResponseEntity<>(screeningJob.getId().toString(), HttpStatus.OK);
    }
    
    /**
     * Sets a set of generic values for a newly created ScreeningJob entity.
     * 
     * @param screeningRequestDTO which holds information sent to this API by the
     * client.
     * @param screeningJob the screening job which will have the settings 
     * applied from within this function.
     */
    private void setJobEntityValues(ScreeningRequestDTO screeningRequestDTO, ScreeningJob screeningJob) {
        screeningJob.setAllowOmitFeatures(screeningRequestDTO.getScreeningSettingsDTO().getAllowOmitFeatures());
        screeningJob.setBooleanExpression(screeningRequestDTO.getBooleanExpression());
        screeningJob.setConformationMatchMode(screeningRequestDTO.getScreeningSettingsDTO().getConformationMatchMode());
        screeningJob.setDisableExclusionVolumes(screeningRequestDTO.getScreeningSettingsDTO().isDisableExclusionVolumes());
        screeningJob.setFragmentScreeningMode(screeningRequestDTO.getScreeningSettingsDTO().isEnableFragmentScreeningMode());
        screeningJob.setMinRequiredFeatures(screeningRequestDTO.getScreeningSettingsDTO().getMinRequiredFeatures());
        screeningJob.setScoringFunction(screeningRequestDTO.getScreeningSettingsDTO().getScoringFunction());
        screeningJob.setTimeout(screeningRequestDTO.getScreeningSettingsDTO().getTimeOut());
        screeningJob.setPharmacophoreNames(screeningRequestDTO.getPharmacophoreNames());
        screeningJob.setIncludeNonMatchingMolecules(screeningRequestDTO.isIncludeNonMatchingMolecules());
        screeningJob.setName(screeningRequestDTO.getJobName() + "_" + screeningJob.getId());
    }
    
    /**
     * @param screeningRequestDTO A DTO tranferring information from the client
     * to this api necessary to run a screening job on this server.
     * 
     * @return True if all the databases to screen are available to this API
     * on the server's file system.
     */
    private boolean allDatabasesAvailable(ScreeningRequestDTO screeningRequestDTO) {
        for (ScreeningDatabasePropertiesDTO screeningDatabasePropertiesDTO : screeningRequestDTO.getScreeningDatabasePropertiesDTOs()) {
            if (!ldbMonitor.getHashToDirectoryMap().containsKey(screeningDatabasePropertiesDTO.getHash())) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Accepts an API request querying the progress of a currently running
     * screening job identified by (String) jobId corresponding to the PK
     * of ScreeningJob entity id.
     *
     * @param jobId corresponding to the PK of ScreeningJob entity id.
     * @return a ResponseEntity containing the complete job status along
     * with the status HttpStatus.OK.
     * @throws ApiException in case any error occurs during this API call. An
     * informative message of this exception providing details is passed to the
     * client.
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/status", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<ScreeningJobStatusDTO> screeningJobStatus(//
            @PathVariable("jobId") String jobId) //
        throws ApiException {
        // Convert requested job id into long
        ScreeningJob screeningJob = screeningJobService.findByID(Long.parseLong(jobId));
        
        // If null, given job id is not present in database
        if (screeningJob == null) {
            throw new ApiException(JobConstants.ERROR_JOB_DOES_NOT_EXIST + jobId);
        }
        
        // Create job status dto from the screening job
        ScreeningJobStatusDTO jobStatus = screeningJob.createCurrentJobStatusDto();
        
        // Create screening settings dto
        ScreeningSettingsDTO screeningSettingsDTO = new ScreeningSettingsDTO(screeningJob.getConformationMatchMode(), 
            screeningJob.isDisableExclusionVolumes(), 
            screeningJob.isFragmentScreeningMode(), 
            screeningJob.getAllowOmitFeatures(), 
            screeningJob.getMinRequiredFeatures(), 
            screeningJob.getScoringFunction(), 
            screeningJob.getTimeout(), 
            screeningJob.getBooleanExpression());
        
        // Pass settings to the job status dto
        jobStatus.setScreeningSettings(screeningSettingsDTO);
        
        // Add pharmacophore names
        jobStatus.setPharmacophoreNames(screeningJob.getPharmacophoreNames());
        
        // Add names of databases used for the screening job.
        List<String> databaseStrings = new ArrayList<>();
        
        for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJob.getScreeningJobDatabaseUsages()) {
            databaseStrings.add(screeningJobDatabaseUsage.getPk().getScreeningDatabase().getName());
        }
        
        jobStatus.setScreeningDatabases(databaseStrings);
        
        return new ResponseEntity<>(jobStatus, HttpStatus.OK);
    }
    
    /**
     * Accepts an API request querying the default submission details
     * configured on this server for screening jobs.
     *
     * @return a ResponseEntity containing the default submission details along
     * with the status HttpStatus.OK.
     */
    @LogExecution
    @RequestMapping(value = "/submissionDetails", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<ScreeningSubmissionDetailsDTO> getScreeningSubmissionDetails() {
        ScreeningSubmissionDetailsDTO screeningSubmissionDetailsDTO 
            = new ScreeningSubmissionDetailsDTO(settingsManager.getIscreenAmountCores(), settingsManager.getIscreenMemory(),
                settingsManager.getJobSplittingMaxChunkSize(), settingsManager.getSchedulerPriority(), 
                settingsManager.getSchedulerProcessorsPerScreeningJob(), "");
        return new ResponseEntity<>(screeningSubmissionDetailsDTO, HttpStatus.OK);
    }
    
    /**
     * Accepts an API request to cancel a currently pending or running
     * screening job identified by (String) jobId corresponding to the PK
     * of ScreeningJob entity id.
     *
     * @param jobId corresponding to the PK of ScreeningJob entity id.
     * @return a ResponseEntity containing a confirmation message along
     * with the status HttpStatus.OK.
     * @throws ApiException if the requested job ID does not exist or the job
     * cannot be canceled.
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/cancel", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<String> cancel(@PathVariable("jobId") String jobId) 
        throws ApiException {
        // Convert requested job id into long
        ScreeningJob screeningJob = screeningJobService.findByID(Long.parseLong(jobId));
        
        // If null, given job id is not present in database
        if (screeningJob == null) {
            throw new ApiException(JobConstants.ERROR_JOB_DOES_NOT_EXIST + jobId);
        }
        
        // Check if job was already canceled
        if (screeningJob.isCanceled()) {
            throw new ApiException("Job has already been canceled previously!");
        }
        
        boolean pendingJob = false;
        
        // Receive state of current job from scheduler
        List<GridExecution> screeningGridExecutions = screeningJob.getGridExecutions();
        for (GridExecution screeningGridExecution : screeningGridExecutions) {
            String status = "not available";

            try {
                status = clusterExecutor.getJobProgramStatus(screeningGridExecution.getSchedulerId().toString());
            } catch (ClusterExecutorException exception) {
                // The scheduler may no longer know about the job
                log.error(exception.getMessage());
            }

            // If the job is pending or running, cancel
            if (status.equals(JobProgramStatusStrings.QUEUED_ACTIVE.toString()) || status.equals(JobProgramStatusStrings.RUNNING.toString())) {
                pendingJob = true;
                
                try {
                    clusterExecutor.terminateJob(screeningGridExecution.getSchedulerId().toString());
                } catch (ClusterExecutorException e) {
                    log.warn("Could not cancel scheduler job: ID=" + screeningGridExecution.getSchedulerId());
                    throw new ApiException("Could not cancel a running or pending"
                        + " scheduler job: ID=" + screeningGridExecution.getSchedulerId() + ". "
                        + "Please inform an administrator.");
                }
            }
        }
        
        // If no job is pending or running, there will be nothing to cancel
        if (!pendingJob) {
            throw new ApiException("The requested job ID is not associated with"
                + " any currently pending or running scheduler jobs. Therefore "
                + "none have been canceled.");
        }
        // Parse any existing output
        screeningOutputParser.updateJob(screeningJob);
        // Change state of job to save 
        screeningJob.setJobStatus(JobStatus.FINISHED_CANCELED);
        // Store changes to DB
        screeningJobService.saveScreeningJob(screeningJob);
        
        return new ResponseEntity<>("Job successfully canceled.", HttpStatus.OK);
    }
    
    /**
     * Accepts an API request to delete a screening job identified by
     * (String) jobId corresponding to the PK of ScreeningJob entity id.
     * Running scheduler jobs are terminated and all job files are removed.
     *
     * @param jobId corresponding to the PK of ScreeningJob entity id.
     * @return a ResponseEntity containing the complete job status along
     * with the status HttpStatus.OK.
     * @throws ApiException in case any error occurs during this API call. An
     * informative message of this exception providing details is passed to the
     * client.
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseEntity<ScreeningJobStatusDTO> deleteScreeningJob(@PathVariable("jobId") String jobId) //
        throws ApiException {
        // Convert requested job id into long
        ScreeningJob screeningJob = screeningJobService.findByID(Long.parseLong(jobId));
        
        // If null, given job id is not present in database
        if (screeningJob == null) {
            throw new ApiException(JobConstants.ERROR_JOB_DOES_NOT_EXIST + jobId);
        }
        
        // This job status is used for communicating the full status of this job
        // before its deletion.
        ScreeningJobStatusDTO jobStatus = screeningJob.createCurrentJobStatusDto();
        
        // First check if the job is still running; if it does, cancel
        if (jobStatus.getCompoundsScreened() < jobStatus.getTotalAmountCompounds()) {
            // Cancel running scheduler jobs
            List<GridExecution> screeningGridExecutions = screeningJob.getGridExecutions();
            for (GridExecution screeningGridExecution : screeningGridExecutions) {
                try {
                    clusterExecutor.terminateJob(screeningGridExecution.getSchedulerId().toString());

                    // Adjust job status to canceled and communicate it to the client
                    jobStatus.setErrorMessage("Job canceled on purpose");
                    jobStatus.setJobState(JobStatusDTO.JobState.FINISHED_CANCELED);
                } catch (ClusterExecutorException e) {
                    log.warn("Could not cancel scheduler job: ID=" + screeningGridExecution.getSchedulerId());
                }
            }
        }
        
        // Remove all files belonging to this job from the file system
        try {
            FileUtils.deleteDirectory(new File(screeningJob.getDirectory()));
            screeningJobService.deleteScreeningJob(Long.parseLong(jobId));
        } catch (NumberFormatException | IOException e) {
            e.printStackTrace();
            throw new ApiException("Failed to delete directory: " + e.getMessage());
        }
        
        return new ResponseEntity<>(jobStatus, HttpStatus.OK);
    }
    
    /**
     * Accepts an API request querying the session of a screening job
     * identified by (String) jobId corresponding to the PK of ScreeningJob
     * entity id.
     *
     * @param jobId corresponding to the PK of ScreeningJob entity id.
     * @return a ResponseEntity containing all information required to create a
     * new job containing the same settings as the one identified by the given 
     * jobId.
     * @throws ApiException in case any error occurs during this API call. An
     * informative message of this exception providing details is passed to the
     * client.
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/session", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<ScreeningJobSessionDTO> getScreeningJobSession(@PathVariable("jobId") String jobId) //
        throws ApiException {
        ScreeningJobSessionDTO screeningJobSessionDTO = new ScreeningJobSessionDTO();
        
        // Convert requested job id into long 
        ScreeningJob screeningJob = screeningJobService.findByID(Long.parseLong(jobId));
        
        // If null, given job id is not present in database
        if (screeningJob == null) {
            throw new ApiException(JobConstants.ERROR_JOB_DOES_NOT_EXIST + jobId);
        }
        
        // This job status is used for communicating the full status of this job
        // as part of the session.
        ScreeningJobStatusDTO jobStatus = screeningJob.createCurrentJobStatusDto();
        
        List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs = new ArrayList<>();
        
        List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages = screeningJob.getScreeningJobDatabaseUsages();
        
        for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJobDatabaseUsages) {
            screeningDatabasePropertiesDTOs.add(new ScreeningDatabasePropertiesDTO(screeningJobDatabaseUsage.getPk().getScreeningDatabase().getName(), screeningJobDatabaseUsage.getPk().getScreeningDatabase().getHash(), screeningJobDatabaseUsage.getFlag(), screeningJobDatabaseUsage.getPk().getScreeningDatabase().getLibSize()));
        }
        
        screeningJobSessionDTO.setScreeningDatabasePropertiesDTOs(screeningDatabasePropertiesDTOs);
        screeningJobSessionDTO.setBooleanExpression(screeningJob.getBooleanExpression());
        screeningJobSessionDTO.setJobStatus(jobStatus);
        
        return new ResponseEntity<>(screeningJobSessionDTO, HttpStatus.OK);
    }
    
    /**
     * Accepts an API request querying the pharmacophores used for a currently
     * running or already finished screening job identified by 
     * (String) jobId corresponding to the PK of ScreeningJob entity id.
     *
     * @param jobId corresponding to the PK of ScreeningJob entity id.
     * @param response provided by the calling Spring framework, an instance of
     * the response needed for communicating any bytes array/data to the client.
     * @throws java.io.IOException
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/pharmacophores", method = RequestMethod.GET)
    @ResponseBody
    public void downloadPharmacophores(@PathVariable("jobId") String jobId, //
            HttpServletResponse response) throws IOException {
        
        // Convert requested job id into long
        ScreeningJob screeningJob = screeningJobService.findByID(Long.parseLong(jobId));
        
        // If null, given job id is not present in database
        if (screeningJob == null) {
            response.setStatus(HttpStatus.NOT_FOUND.value());
            response.flushBuffer();
            return;
        }
        
        try (InputStream pharmacophoreInputStream = new FileInputStream(pathUtils.getPharmacophoreFilePathForScreeningJob(screeningJob))) {
            // Prepare file download
            response.addHeader("Content-disposition", "attachment;filename=pharmacophores-job" + jobId + ".pmz");
            response.setContentType("application/zip");
            
            // Use apache commons IOUtils to copy file to output stream
            IOUtils.copy(pharmacophoreInputStream, response.getOutputStream());
            
            response.flushBuffer();
        }
    }
    
    /**
     * Accepts an API request querying the screening results filed in sdf format 
     * for a currently running or already finished screening job identified by 
     * (String) jobId corresponding to the PK of ScreeningJob entity id.
     * If a screening job was separated into chunks for different databases or 
     * due to a maximum chunk size requirement, this function will return all 
     * hitlists corresponding to the job as one file.
     *
     * @param jobId corresponding to the PK of ScreeningJob entity id.
     * @param response provided by the calling Spring framework, an instance of
     * the response needed for communicating any bytes array/data to the client.
     * @throws java.io.IOException
     */
    @LogExecution
    @RequestMapping(value = "/{jobId}/hitlist", method = RequestMethod.GET)
    @ResponseBody
    public void downloadHitlistSdf(@PathVariable("jobId") String jobId, //
            HttpServletResponse response) throws IOException {

        // Convert requested job id into long
        ScreeningJob screeningJob = screeningJobService.findByID(Long.parseLong(jobId));
        
        // If null, given job id is not present in database
        if (screeningJob == null) {
            response.setStatus(HttpStatus.NOT_FOUND.value());
            response.flushBuffer();
            return;
        }
        
        // Prepare file download
        response.addHeader("Content-disposition", "attachment;filename=hitlist-job" + jobId + ".sdf");
        response.setContentType("text/plain");
        
        // Get all hitlists relating to the current job
        List<GridExecution> screeningGridExecutions = screeningJob.getGridExecutions();
        for (GridExecution screeningGridExecution : screeningGridExecutions) {
            
            // Look for hitlist file
            File hitlistFile = new File(pathUtils.getHitlistFilePathForId(screeningJob, screeningGridExecution.getFileIdentifier()));

            if (!hitlistFile.exists()) {
                continue;
            }
            
            try (FileInputStream hitListStream = new FileInputStream(hitlistFile)) {
                // Use apache commons IOUtils to copy file to output stream
                IOUtils.copy(hitListStream, response.getOutputStream());
            }
        }
        
        response.flushBuffer();
    }
    
    /**
     * Accepts an API request listing all screening job status information of 
     * all screening jobs belonging to the respective user identified by
     * the (String) userName queried by this API call.
     *
     * @param userName corresponding to a user's name (not id).
     * @param databaseName the name of the screenDBs the client wants to query.
     * @param pharmacophoreName the name of pharmacophores the client wants to 
     * query.
     * @return a ResponseEntity containing the requested status of all screening
     * jobs along with the response status HttpStatus.OK.
     */
    @LogExecution
    @RequestMapping(value = "/{userName}/statuses", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<List<ScreeningJobStatusDTO>> listScreeningJobsForUserAndDatabase(//
            @PathVariable("userName") String userName, // The user name to look for
            @RequestParam(value = "databaseName", required = false) String databaseName, // Additional database database name parameter to constrain the query
            @RequestParam(value = "pharmacophoreName", required = false) String pharmacophoreName) { // Additional pharmacophore name parameter to constrain the query
        
        List<ScreeningJob> screeningJobs;
        
        if (databaseName != null && pharmacophoreName != null) {
            screeningJobs = screeningJobService.findByUser_NameAndDatabaseAndPharmacophore(userName, databaseName, pharmacophoreName);
        } else if (databaseName != null) {
            screeningJobs = screeningJobService.findByUser_NameAndDatabase(userName, databaseName);
        } else if (pharmacophoreName != null) {
            screeningJobs = screeningJobService.findByUser_NameAndPharmacophore(userName, pharmacophoreName);
        } else {
            screeningJobs = screeningJobService.findByUserName(userName);
        }
        
        // Prepare answer
        List<ScreeningJobStatusDTO> jobStatusList = new ArrayList<>(screeningJobs.size());
        
        // Query
        for (ScreeningJob screeningJob : screeningJobs) {
            ScreeningJobStatusDTO jobStatusToAdd = screeningJob.createCurrentJobStatusDto();
            
            // Create screening settings dto
            ScreeningSettingsDTO screeningSettingsDTO = new ScreeningSettingsDTO(screeningJob.getConformationMatchMode(), 
            screeningJob.isDisableExclusionVolumes(), 
            screeningJob.isFragmentScreeningMode(), 
            screeningJob.getAllowOmitFeatures(), 
            screeningJob.getMinRequiredFeatures(), 
            screeningJob.getScoringFunction(), 
            screeningJob.getTimeout(), 
            screeningJob.getBooleanExpression());
        
            // Pass settings to the job status dto
            jobStatusToAdd.setScreeningSettings(screeningSettingsDTO);
            
            // Add pharmacophore names
            jobStatusToAdd.setPharmacophoreNames(screeningJob.getPharmacophoreNames());
            
            // Add names of databases used for the screening job.
            List<String> databaseStrings = new ArrayList<>();
            
            for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : screeningJob.getScreeningJobDatabaseUsages()) {
                databaseStrings.add(screeningJobDatabaseUsage.getPk().getScreeningDatabase().getName());
            }
            
            jobStatusToAdd.setScreeningDatabases(databaseStrings);
            
            jobStatusList.add(jobStatusToAdd);
        }

        return new ResponseEntity<>(jobStatusList, HttpStatus.OK);
    }
}
