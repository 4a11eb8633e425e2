package ilib.server.controller.jobs.confgen;

import ilib.server.SettingsManager;
import ilib.server.api.constants.JobProgramStatusStrings;
import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenJobStatusDTO;
import ilib.server.api.dto.confgen.ConfGenRemoteInputFilesDTO;
import ilib.server.api.dto.confgen.ConfGenSubmissionDetailsDTO;
import ilib.server.api.dto.confgen.ConfgenRequestDTO;
import ilib.server.api.dto.confgen.ConfgenSettingsDTO;
import ilib.server.controller.jobs.JobConstants;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.logging.LogExecution;
import ilib.server.parser.ConfGenOutputParser;
import ilib.server.persistence.entity.ConfGenGridExecution;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.GridExecution;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.JobStatus;
import ilib.server.persistence.entity.User;
import ilib.server.persistence.service.ConfgenGridExecutionService;
import ilib.server.persistence.service.ConfgenJobService;
import ilib.server.persistence.service.UserService;
import ilib.server.utils.ApiException;
import ilib.server.utils.CommandLineUtils;
import ilib.server.utils.LibsizeException;
import ilib.server.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.validation.Valid;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/jobs/confGen")
public class ConfGenController {

    private static final Logger log = LogManager.getLogger(ConfGenController.class);

    @Autowired
    CommandLineUtils commandLineUtils;

    @Autowired
    @Qualifier("UserService")
    private UserService userService;

    @Autowired
    SettingsManager settingsManager;

    @Autowired
    @Qualifier("ConfgenJobService")
    private ConfgenJobService confGenJobService;

    @Autowired
    private ConfGenOutputParser confGenOutputParser;

    @Autowired
    private ConfgenGridExecutionService confGenGridExecutionService;

    @Autowired
    private PathUtils pathUtils;

    @Autowired
    private AbstractClusterExecutor clusterExecutor;

    /**
     * Submits a new conformer generation job.
     *
     * The request contains a JSON object as described in {@link ConfgenRequestDTO} with all configuration
     * parameters and submission details, and optionally an uploaded input molecule file. If no file is uploaded,
     * a remote input file path on the server has to be given instead.
     *
     * The job is stored in the database, its input is split into chunks (if a positive maximum chunk size is
     * given) and one scheduler job is submitted per chunk.
     *
     * @param confGenRequestDTO the job settings and submission details
     * @param uploadedMoleculesFile the optional uploaded input molecule file
     * @return the internal ID of the new job
     */
    @LogExecution
    @RequestMapping(value = {""}, method = RequestMethod.POST,
            consumes = {MediaType.MULTIPART_FORM_DATA_VALUE})
    public @ResponseBody
    ResponseEntity<String> confgen(@RequestPart("confgenRequestDTO") @Valid ConfgenRequestDTO confGenRequestDTO,
                                   @RequestParam("file") Optional<MultipartFile> uploadedMoleculesFile) throws IOException, ApiException {


        // First check if the current user already exists, otherwise create new one.
        User user = userService.findByName(confGenRequestDTO.getUsername());
        if (user == null) {
            // Create new user
            user = new User();
            user.setName(confGenRequestDTO.getUsername());
            userService.saveUser(user);
        }

        // Now create a new job for the conformer generation.
        ConfgenJob confGenJob = new ConfgenJob();
        confGenJob.setUser(user);
        confGenJob.setDirectory("");
        confGenJob = confGenJobService.saveConfgenJob(confGenJob);

        // Create job directory. Its name is based on the job's ID.
        File jobDirectory = new File(pathUtils.getConfgenJobDirectoryPathForId(confGenJob.getId()));
        if (jobDirectory.exists()) {
            confGenJobService.deleteConfgenJob(confGenJob.getId());
            throw new ApiException("Failed - Directory '" + jobDirectory.getName() + "' for new job already exists. " +
                    "This is a problem that has to be fixed server-side e.g. by deleting the directory. However, the root " +
                    "cause for why the directory naming convention did not cause the server to find a new directory name " +
                    "should be examined.");
        } else {
            jobDirectory.mkdirs();
        }

        confGenJob.setDirectory(jobDirectory.getAbsolutePath());

        confGenJob.setOutputDatabaseName(confGenRequestDTO.getOutputDatabaseName());
        confGenJob.setName(confGenRequestDTO.getJobName() + "_" + confGenJob.getId());

        // Copy all properties from the request's settings object to the job domain object.
        confGenJob.setConfgenType(ConfgenJob.ConfgenType.fromString(confGenRequestDTO.getConfgenSettingsDTO().getConfgenType()));

        // Request's top-level parameter.
        confGenJob.setAllowDuplicates(confGenRequestDTO.isAllowDuplicates());
        confGenJob.setEnergyWindow(confGenRequestDTO.getConfgenSettingsDTO().getEnergyWindow());
        confGenJob.setEnumNitrogen(confGenRequestDTO.getConfgenSettingsDTO().isEnumNitrogen());
        confGenJob.setEnumRing(confGenRequestDTO.getConfgenSettingsDTO().isEnumRing());
        confGenJob.setGenerateCoords(confGenRequestDTO.getConfgenSettingsDTO().isGenerateCoords());
        confGenJob.setIncludeInput(confGenRequestDTO.getConfgenSettingsDTO().isIncludeInput());
        confGenJob.setMaxConfs(confGenRequestDTO.getConfgenSettingsDTO().getMaxConfs());
        confGenJob.setMaxFragmentBuildTime(confGenRequestDTO.getConfgenSettingsDTO().getMaxFragmentBuildTime());
        confGenJob.setMaxPoolSize(confGenRequestDTO.getConfgenSettingsDTO().getMaxPoolSize());
        confGenJob.setRmsThreshold(confGenRequestDTO.getConfgenSettingsDTO().getRmsThreshold());
        confGenJob.setSkipIf3DCoordsExist(confGenRequestDTO.getConfgenSettingsDTO().skipIf3DCoordsExist());
        confGenJob.setTimeout(confGenRequestDTO.getConfgenSettingsDTO().getTimeout());
        confGenJob.setTorsionDrive(confGenRequestDTO.getConfgenSettingsDTO().isTorsionDrive());

        // Set the property from which the molecule name is taken.
        confGenJob.setNameProperty(confGenRequestDTO.getConfgenSettingsDTO().getNameProperty());


        // Determine the input type and the full input path.
        String confGenInputFilePath;
        if (uploadedMoleculesFile.isPresent()) {
            MultipartFile molecules = uploadedMoleculesFile.get();
            String moleculesFileName = FilenameUtils.getName(molecules.getOriginalFilename());

            ConfgenJob.ConfGenInputType inputType = ConfgenJob.ConfGenInputType.fromFileName(moleculesFileName);
            if (inputType == null) {
                throw discardJob(confGenJob, "Invalid molecule file type.");
            }
            confGenJob.setInputType(inputType);

            // User has uploaded the file to be used as input.
            // Copy it to the input directory.
            try {
                if (molecules.isEmpty()) {
                    throw new Exception("Failed to store empty file " + molecules.getOriginalFilename());
                }
                if (moleculesFileName == null || moleculesFileName.isEmpty()
                        || moleculesFileName.equals(".") || moleculesFileName.equals("..")) {
                    throw new Exception("Invalid file name " + molecules.getOriginalFilename());
                }

                // Save the input molecule file uploaded by the user's request.
                confGenInputFilePath = pathUtils.createInputMoleculeFilePathForConfGenJob(confGenJob, moleculesFileName);
                confGenJob.setInputPath(confGenInputFilePath);

                // Save the Job object with its internal ID to the database
                confGenJob = confGenJobService.saveConfgenJob(confGenJob);

                // Copy file from POST to its location used as input for conformer generation.
                try (InputStream moleculesStream = molecules.getInputStream()) {
                    Files.copy(moleculesStream, Paths.get(confGenInputFilePath), StandardCopyOption.REPLACE_EXISTING);
                }

            } catch (Exception e) {
                throw discardJob(confGenJob, "Failed - Could not process uploaded molecule input file: " + e.getMessage());
            }

        } else {
            // No file uploaded by user
            if (confGenRequestDTO.getRemoteInputFilePath() == null) {
                throw discardJob(confGenJob, "Failed - No input molecule file uploaded and no remote file path given.");
            }

            // Only files inside the configured input directories (of any user) may be used as input.
            String remoteInputFilePath = new File(confGenRequestDTO.getRemoteInputFilePath()).getCanonicalPath();
            boolean insideInputDirectory = false;
            for (String directoryPath : settingsManager.getConfgenInputDirectories()) {
                for (String directory : PathUtils.resolveWildcards(directoryPath.replace(PathUtils.WILDCARD_USER, PathUtils.WILDCARD_ALL))) {
                    insideInputDirectory |= remoteInputFilePath.startsWith(new File(directory).getCanonicalPath() + File.separator);
                }
            }
            if (!insideInputDirectory) {
                throw discardJob(confGenJob, "Failed - Given remote conformer generation input file is not inside an input directory of the server.");
            }

            ConfgenJob.ConfGenInputType inputType = ConfgenJob.ConfGenInputType.fromFileName(confGenRequestDTO.getRemoteInputFilePath());
            if (inputType == null) {
                throw discardJob(confGenJob, "Invalid molecule file type.");
            }
            confGenJob.setInputType(inputType);

            confGenJob.setInputPath(confGenRequestDTO.getRemoteInputFilePath());
            // Save the Job object with its internal ID to the database
            confGenJob = confGenJobService.saveConfgenJob(confGenJob);

            File remoteFile = new File(confGenJob.getInputPath());
            if (!remoteFile.exists()) {
                throw discardJob(confGenJob, "Failed - Given remote conformer generation input file does not exist.");
            }

            if(!remoteFile.canRead()) {
                throw discardJob(confGenJob, "Failed - Given remote conformer generation input cannot be read by LigandScout Server.");
            }
        }


        // Some job-dependent parameter
        List<GridExecution> confGenGridExecutions = new ArrayList<>();
        int maxChunkSize = confGenRequestDTO.getConfGenSubmissionDetailsDTO().getMaxChunkSize();        

        if (maxChunkSize > 0) {
            // Run job splitting, if the chunk size is greater than zero.
            // Otherwise splitting will not be used.

            // Determine the job splitting ranges (=chunks of molecules in the input file)
            int libSize;
            try {
                libSize = commandLineUtils.libSize(confGenJob.getInputPath());
                if (libSize == 0) {
                    throw discardJob(confGenJob, String.format("Failed - Input file %s does not contain any molecules.", confGenJob.getInputPath()));
                }
            } catch (LibsizeException e) {
                throw discardJob(confGenJob, "Failed - Could not determine size of input database: " + e.getMessage());
            }

            // Determine the number of jobs to split into.
            int numberJobs = (int) Math.ceil(libSize / (double) maxChunkSize);

            for (int i = 1; i <= numberJobs; i += 1) {
                int firstIndex = 1 + maxChunkSize * (i - 1);
                int lastIndex = maxChunkSize * i;
                if (lastIndex > libSize) {
                    // If number of molecules is not divisible by the chunk size, the last chunk will be smaller
                    lastIndex = libSize;
                }

                ConfGenGridExecution confGenGridExecution = new ConfGenGridExecution(firstIndex, lastIndex, -1L);
                confGenGridExecutions.add(confGenGridExecution);
            }
        } else {
            // Splitting is disabled: -1, -1 as indexes, so the whole file will be processed.
            ConfGenGridExecution confGenGridExecution = new ConfGenGridExecution(-1, -1, -1L);
            confGenGridExecutions.add(confGenGridExecution);
        }

        // Append grid executions to the parent job and submit them.
        for (GridExecution confGenGridExecution : confGenGridExecutions) {
            // Now all pre-processing with regard to the input has finished and we can create a grid job
            // by submitting it to the scheduler.
            String schedulerId = "";
            try {
                schedulerId = clusterExecutor.submitConfGenJob(confGenJob, (ConfGenGridExecution) confGenGridExecution, confGenRequestDTO.getConfGenSubmissionDetailsDTO());
                confGenGridExecution.setStatus(JobProgramStatusStrings.QUEUED_ACTIVE);
            } catch (ClusterExecutorException clusterExecutorException) {
                // Chunks submitted before this one must not run on for a job that no longer exists.
                clusterExecutor.terminateSubmittedJobs(confGenGridExecutions);
                throw discardJob(confGenJob, "Failed to submit idbgen job to underlying scheduler: " + clusterExecutorException.getMessage());
            }

            confGenGridExecution.setSchedulerId(schedulerId);

            // Link to the parent job and save
            confGenGridExecution.setJob(confGenJob);
            confGenGridExecutionService.saveConfgenGridExecution((ConfGenGridExecution) confGenGridExecution);
        }

        // Attach all grid executions to the job to retrieve and monitor them later on.
        confGenJob.setGridExecutions(confGenGridExecutions);

        // Save the Job object with its internal ID to the database
        confGenJob = confGenJobService.saveConfgenJob(confGenJob);

        log.info("New confgen job successfully submitted. User: " + user.getName() +
                "; Name: " + confGenJob.getName() +
                "; Internal ID: " + confGenJob.getId());

        return new ResponseEntity<String>(confGenJob.getId().toString(), HttpStatus.OK);   // return job's ID
    }

    /**
     * Removes a job whose submission failed, together with its directory.
     *
     * @return the exception with the given message, to be thrown to the client
     */
    private ApiException discardJob(ConfgenJob confGenJob, String message) {
        FileUtils.deleteQuietly(new File(confGenJob.getDirectory()));
        confGenJobService.deleteConfgenJob(confGenJob.getId());
        return new ApiException(message);
    }

    /**
     * The endpoint returns the current statuses of all confGen jobs of the given user,
     * together with each job's settings.
     */
    @LogExecution
    @RequestMapping(value = {"/{userName}/statuses"}, method = RequestMethod.GET)
    public @ResponseBody
    ResponseEntity<List<ConfGenJobStatusDTO>> statusesForUser(@PathVariable("userName") String userName) {

        List<ConfgenJob> confGenJobs = confGenJobService.findByUserName(userName);
        List<ConfGenJobStatusDTO> jobStatusList = new ArrayList<>(confGenJobs.size());

        for (ConfgenJob confGenJob : confGenJobs) {
            ConfGenJobStatusDTO jobStatusToAdd = confGenJob.createCurrentJobStatusDto();

            // As well as the current settings
            ConfgenJob.ConfgenType confgenType = confGenJob.getConfgenType();
            String confGenTypeString = "n/a";
            if (confgenType != null) {
                confGenTypeString = confgenType.toString();
            }

            ConfgenSettingsDTO confGenSettingsDTO = new ConfgenSettingsDTO(confGenTypeString,
                    confGenJob.getEnergyWindow(), confGenJob.isEnumNitrogen(), confGenJob.isEnumRing(),
                    confGenJob.isGenerateCoords(), confGenJob.isIncludeInput(), confGenJob.getMaxConfs(),
                    confGenJob.getMaxFragmentBuildTime(), confGenJob.getMaxPoolSize(), confGenJob.getRmsThreshold(),
                    confGenJob.isSkipIf3DCoordsExist(), confGenJob.getTimeout(), confGenJob.isTorsionDrive(),
                    confGenJob.getNameProperty());
            jobStatusToAdd.setConfgenSettingsDTO(confGenSettingsDTO);

            jobStatusList.add(jobStatusToAdd);
        }

        return new ResponseEntity<>(jobStatusList, HttpStatus.OK);
    }


    /**
     * The endpoint returns the current status of the confGen job with the given id.
     *
     * The call returns an object describing the current status, or throws an ApiException if
     * the requested job ID is not known to the server.
     */
    @LogExecution
    @RequestMapping(value = { "/{jobId}/status" }, method = RequestMethod.GET)
    public @ResponseBody
    ResponseEntity<ConfGenJobStatusDTO> statusForId(@PathVariable("jobId") String jobId) throws ApiException{

        ConfgenJob confGenJob = confGenJobService.findByID(Long.parseLong(jobId));

        if (confGenJob == null) {
            throw new ApiException(JobConstants.ERROR_JOB_DOES_NOT_EXIST + jobId);
        }

        // Prepare output first
        ConfgenSettingsDTO confGenSettingsDTO = new ConfgenSettingsDTO(confGenJob.getConfgenType() == null ? "n/a" : confGenJob.getConfgenType().toString(),
                confGenJob.getEnergyWindow(), confGenJob.isEnumNitrogen(), confGenJob.isEnumRing(),
                confGenJob.isGenerateCoords(), confGenJob.isIncludeInput(), confGenJob.getMaxConfs(),
                confGenJob.getMaxFragmentBuildTime(), confGenJob.getMaxPoolSize(), confGenJob.getRmsThreshold(),
                confGenJob.isSkipIf3DCoordsExist(), confGenJob.getTimeout(), confGenJob.isTorsionDrive(),
                confGenJob.getNameProperty());

        ConfGenJobStatusDTO confGenJobStatusDTO = confGenJob.createCurrentJobStatusDto();

        // As well as the current settings
        confGenJobStatusDTO.setConfgenSettingsDTO(confGenSettingsDTO);

        return new ResponseEntity<>(confGenJobStatusDTO, HttpStatus.OK);
    }

    /**
     * Cancels the pending or running scheduler jobs of the job with the given ID.
     *
     * @param jobId the internal ID of the job
     * @return a confirmation message
     */
    @LogExecution
    @RequestMapping(value = {"/{jobId}/cancel"}, method = RequestMethod.POST)
    public @ResponseBody
    ResponseEntity<String> cancel(@PathVariable("jobId") String jobId) throws ApiException{
        ConfgenJob confGenJob = confGenJobService.findByID(Long.parseLong(jobId));

        if (confGenJob == null) {
            throw new ApiException(JobConstants.ERROR_JOB_DOES_NOT_EXIST + jobId);
        }

        if (confGenJob.isCanceled()) {
            throw new ApiException("Job has already been canceled previously!");
        }

        boolean pendingJob = false;

        List<GridExecution> confGenGridExecutions = confGenJob.getGridExecutions();

        for (GridExecution confGenGridExecution : confGenGridExecutions) {
            // Get the status of the program from the scheduler.
            // Need to do that to see if the program is still running.
            String status = "not available";
            try {
                status = clusterExecutor.getJobProgramStatus(confGenGridExecution.getSchedulerId().toString());
            } catch (ClusterExecutorException exception) {
                log.error(exception.getMessage());
            }

            if (status.equals(JobProgramStatusStrings.QUEUED_ACTIVE.toString())
                    || status.equals(JobProgramStatusStrings.RUNNING.toString())) {
                // Found a pending job. Need to cancel the scheduler job.
                pendingJob = true;
            } else {
                // Job/grid-execution already finished. Cannot be cancelled.
                continue;
            }

            try {
                clusterExecutor.terminateJob(confGenGridExecution.getSchedulerId().toString());
            } catch (ClusterExecutorException e) {
                log.warn("Could not cancel job: Scheduler ID="+confGenGridExecution.getSchedulerId());
                throw new ApiException("Could not cancel a running or pending schedler job: ID="
                        + confGenGridExecution.getSchedulerId()
                        + ". Please inform an administrator.");
            }
        }

        if (!pendingJob) {
            throw new ApiException("The requested job ID is not associated with any currently pending " +
                    "or running scheduler jobs. Therefore none have been canceled.");
        }

        // First update the job from its current output.
        confGenOutputParser.updateJob(confGenJob);

        // Now set the jobStatus
        confGenJob.setJobStatus(JobStatus.FINISHED_CANCELED);
        confGenJobService.saveConfgenJob(confGenJob);

        return new ResponseEntity<String>("Job successfully canceled.", HttpStatus.OK);

    }

    /**
     * Deletes the job with the given ID, terminating its scheduler jobs if it has not finished yet,
     * and removes its directory.
     *
     * @param jobId the internal ID of the job
     * @return the job's status at deletion
     */
    @LogExecution
    @RequestMapping(value = { "/{jobId}" }, method = RequestMethod.DELETE)
    public @ResponseBody
    ResponseEntity<ConfGenJobStatusDTO> delete(@PathVariable("jobId") String jobId) throws ApiException {

        ConfgenJob confGenJob = confGenJobService.findByID(Long.parseLong(jobId));

        if (confGenJob == null) {
            throw new ApiException(JobConstants.ERROR_JOB_DOES_NOT_EXIST + jobId);
        }

        ConfGenJobStatusDTO jobStatus = confGenJob.createCurrentJobStatusDto();

        // If the job is still running, terminate it first.
        if (jobStatus.getProgressPercent() < 100) {
            // Delete will also kill a running job
            List<GridExecution> confGenGridExecutions = confGenJob.getGridExecutions();

            for (GridExecution confGenGridExecution : confGenGridExecutions) {
                try {
                    clusterExecutor.terminateJob(confGenGridExecution.getSchedulerId().toString());
                    jobStatus.setErrorMessage("Job canceled on purpose");
                    jobStatus.setJobState(JobStatusDTO.JobState.FINISHED_CANCELED);
                } catch (ClusterExecutorException e) {
                    log.warn("Could not cancel scheduler job: ID="+confGenGridExecution.getSchedulerId());
                }
            }
        }

        // Delete the directory and job in database
        try {
            FileUtils.deleteDirectory(new File(confGenJob.getDirectory()));
            confGenJobService.deleteConfgenJob(Long.parseLong(jobId));
        } catch (NumberFormatException | IOException e) {
            throw new ApiException("Failed to delete directory: " + e.getMessage());
        }

        return new ResponseEntity<>(jobStatus, HttpStatus.OK);
    }

    /**
     * With this function, the client can retrieve default settings for submitting grid jobs
     * from the server.
     */
    @LogExecution
    @RequestMapping(value = "/submissionDetails", method = RequestMethod.GET)
    public @ResponseBody
    ResponseEntity<ConfGenSubmissionDetailsDTO> getConfGenSubmissionDetails() {
        ConfGenSubmissionDetailsDTO confGenSubmissionDetailsDTO = new ConfGenSubmissionDetailsDTO(
                settingsManager.getSchedulerProcessorsPerConfGenJob(),
                settingsManager.getJobSplittingMaxChunkSizeConfGen(),
                settingsManager.getSchedulerPriority(),
                "");

        return new ResponseEntity<ConfGenSubmissionDetailsDTO>(confGenSubmissionDetailsDTO, HttpStatus.OK);
    }

    /**
     * Lists the conformer generation input files available on the server in the configured
     * input directories, with the user wildcard replaced by the given user name.
     *
     * @param userName the optional user name
     * @return the paths of the available input files
     */
    @LogExecution
    @RequestMapping(value = {"/{userName}/input", "/input"}, method = RequestMethod.GET)
    public @ResponseBody
    ResponseEntity<ConfGenRemoteInputFilesDTO> getRemoteInputFiles(@PathVariable(required=false) String userName) {

        List<String> confGenInputDirs = settingsManager.getConfgenInputDirectories();
        Set<String> dirsToConsider = new LinkedHashSet<>();

        // Search the configured input directories.
        for (String directoryPath : confGenInputDirs) {
            String replacedUserPath = directoryPath.replace(PathUtils.WILDCARD_USER, userName == null ? PathUtils.WILDCARD_ALL : userName);
            dirsToConsider.addAll(PathUtils.resolveWildcards(replacedUserPath));
        }

        // Build up the output
        Set<String> filePathsToReturn = new LinkedHashSet<>();
        // Loop over all directories
        for (String directoryPath : dirsToConsider) {
            File directory = new File(directoryPath);

            if (!directory.exists()) {
                continue;
            }

            Collection<File> files = FileUtils.listFiles(
                    directory,
                    Arrays.stream(ConfgenJob.ConfGenInputType.values()).map(type -> type.toString()).toArray(String[]::new),
                    settingsManager.isConfgenInputDirectoriesRecursive()
            );

            for (File remoteConfgenInputFile: files) {
                filePathsToReturn.add(remoteConfgenInputFile.getAbsolutePath());
            }
        }

        ConfGenRemoteInputFilesDTO confGenRemoteInputFilesDTO = new ConfGenRemoteInputFilesDTO();
        confGenRemoteInputFilesDTO.setRemoteInputFilePaths(filePathsToReturn);

        return new ResponseEntity<ConfGenRemoteInputFilesDTO>(confGenRemoteInputFilesDTO, HttpStatus.OK);
    }

    @LogExecution
    @RequestMapping(value = { "/{schedulerId}/restart" }, method = RequestMethod.POST)
    public @ResponseBody
    ResponseEntity<String> restartSubJob(@PathVariable("schedulerId") String schedulerId) throws IOException, ApiException {

        ConfGenGridExecution confGenGridExecution = confGenGridExecutionService.findBySchedulerID(Long.parseLong(schedulerId));
        if (confGenGridExecution == null) {
            throw new ApiException("The requested scheduler ID does not exist: " + schedulerId);
        }
        final Job parentJob = confGenGridExecution.getJob();

        if (parentJob.getJobStatus().equals(JobStatus.FINISHED_SUCCESS)) {
            throw new ApiException("The conformer generation sub-job with scheduler ID "+schedulerId+
                    "is part of a job that has already been finished successfully. It can not be restarted.");
        }

        // Update the overall job's status: If restart is possible, a previously failed subjob must be part
        // of a job that is not marked as finished.
        parentJob.setJobStatus(JobStatus.RUNNING_OR_PENDING);

        // Delete the output database if it exists.
        // The output database depends on the sub-job's file identifier, since there are multiple output databases.
        try {
            FileUtils.deleteDirectory(new File(pathUtils.getConfgenOutputFile(parentJob, confGenGridExecution.getFileIdentifier())));

            // Also delete the temporary directory that has not been copied. Can only exist if the job failed before copying.
            FileUtils.deleteDirectory(new File(pathUtils.getConfgenOutputFile(parentJob, confGenGridExecution.getFileIdentifier())+".temp"));
        } catch(IOException | IllegalArgumentException e) {
            log.warn("Could not delete previous output database before restarting confGen sub-job: "+e.getMessage());
        }

        Files.deleteIfExists(Paths.get(pathUtils.getErrorAndProgressOutputFileForId(parentJob, confGenGridExecution.getFileIdentifier())));
        Files.deleteIfExists(Paths.get(pathUtils.getNonErrorLogOutputFileForId(parentJob, confGenGridExecution.getFileIdentifier())));
        Files.deleteIfExists(Paths.get(pathUtils.getConfGenFailedLogFileForId(parentJob, confGenGridExecution.getFileIdentifier())));

        // Reset the previous error message
        confGenGridExecution.setErrorMessage(null);

        // GridExecution already exists. Just resubmit it to the scheduler.
        String newSchedulerId = "";
        try {
            newSchedulerId = clusterExecutor.restartGridExecution(confGenGridExecution.getJob(), confGenGridExecution);
            confGenGridExecution.setStatus(JobProgramStatusStrings.QUEUED_ACTIVE);
        } catch (ClusterExecutorException clusterExecutorException) {
            throw new ApiException("Failed to submit iscreen job to the underlying scheduler: " + clusterExecutorException.getMessage());
        }

        confGenGridExecution.setSchedulerId(newSchedulerId);

        confGenGridExecutionService.saveConfgenGridExecution(confGenGridExecution);

        return new ResponseEntity<String>(newSchedulerId, HttpStatus.OK);
    }
}
