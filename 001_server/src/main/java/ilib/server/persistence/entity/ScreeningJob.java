package ilib.server.persistence.entity;

import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.screening.ScreeningJobStatusDTO;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

/**
 * It represents a screening Job with all its required information and results.
 */
@Entity
public class ScreeningJob extends Job {

	private int allowOmitFeatures;

	private String booleanExpression;

	private String conformationMatchMode;

	private int currentCompundsScreened;

	private int currentHitCount;

	private boolean disableExclusionVolumes;

	private String execMode;

	private boolean fragmentScreeningMode;

	private String inputPharmacophoreFile;

	private int minRequiredFeatures;
	
	private boolean includeNonMatchingMolecules;

	private int numCores;

	@ElementCollection
	private List<String> pharmacophoreNames;

	private String progressMode;

	private String scoringFunction;

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "pk.job", cascade = CascadeType.ALL)
	private List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages;

	private int timeout;

	public void addScreeningDatabaseUsage(
			ScreeningJobDatabaseUsage screeningJobDatabaseUsage) {
		if (screeningJobDatabaseUsages == null) {
			screeningJobDatabaseUsages = new ArrayList<ScreeningJobDatabaseUsage>();
		}

		screeningJobDatabaseUsages.add(screeningJobDatabaseUsage);
	}

	/**
	 * @return the allowOmitFeatures
	 */
	public int getAllowOmitFeatures() {
		return allowOmitFeatures;
	}

	/**
	 * @return the booleanExpression
	 */
	public String getBooleanExpression() {
		return booleanExpression;
	}

	/**
	 * @return the conformationMatchMode
	 */
	public String getConformationMatchMode() {
		return conformationMatchMode;
	}

	/**
	 * @return the currentCompundsScreened
	 */
	public int getCurrentCompundsScreened() {
		return currentCompundsScreened;
	}

	/**
	 * @return the currentHitCount
	 */
	public int getCurrentHitCount() {
		return currentHitCount;
	}

	/**
	 * @return the execMode
	 */
	public String getExecMode() {
		return execMode;
	}

	/**
	 * @return the inputPharmacophoreFile
	 */
	public String getInputPharmacophoreFile() {
		return inputPharmacophoreFile;
	}

	/**
	 * @return the minRequiredFeatures
	 */
	public int getMinRequiredFeatures() {
		return minRequiredFeatures;
	}

	/**
	 * @return the numCores
	 */
	public int getNumCores() {
		return numCores;
	}

	/**
	 * @return the pharmacophoreNames
	 */
	public List<String> getPharmacophoreNames() {
		return pharmacophoreNames;
	}

	/**
	 * @return the progressMode
	 */
	public String getProgressMode() {
		return progressMode;
	}

	/**
	 * @return the scoringFunction
	 */
	public String getScoringFunction() {
		return scoringFunction;
	}

	/**
	 * @return the screeningJobDatabaseUsages
	 */
	public List<ScreeningJobDatabaseUsage> getScreeningJobDatabaseUsages() {
		return screeningJobDatabaseUsages;
	}

	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}

	@Transient
	public int getTotalNumberCompounds() {
		int totalNumberCompounds = 0;

		for (ScreeningJobDatabaseUsage screeningJobDatabaseUsage : getScreeningJobDatabaseUsages()) {
			totalNumberCompounds += screeningJobDatabaseUsage.getPk()
					.getScreeningDatabase().getLibSize();
		}

		return totalNumberCompounds;
	}

	/**
	 * @return the disableExclusionVolumes
	 */
	public boolean isDisableExclusionVolumes() {
		return disableExclusionVolumes;
	}

	/**
	 * @return the fragmentScreeningMode
	 */
	public boolean isFragmentScreeningMode() {
		return fragmentScreeningMode;
	}

	/**
	 * @param allowOmitFeatures
	 *            the allowOmitFeatures to set
	 */
	public void setAllowOmitFeatures(int allowOmitFeatures) {
		this.allowOmitFeatures = allowOmitFeatures;
	}

	/**
	 * @param booleanExpression
	 *            the booleanExpression to set
	 */
	public void setBooleanExpression(String booleanExpression) {
		this.booleanExpression = booleanExpression;
	}

	/**
	 * @param conformationMatchMode
	 *            the conformationMatchMode to set
	 */
	public void setConformationMatchMode(String conformationMatchMode) {
		this.conformationMatchMode = conformationMatchMode;
	}

	/**
	 * @param currentCompundsScreened
	 *            the currentCompundsScreened to set
	 */
	public void setCurrentCompundsScreened(int currentCompundsScreened) {
		this.currentCompundsScreened = currentCompundsScreened;
	}

	/**
	 * @param currentHitCount
	 *            the currentHitCount to set
	 */
	public void setCurrentHitCount(int currentHitCount) {
		this.currentHitCount = currentHitCount;
	}

	/**
	 * @param disableExclusionVolumes
	 *            the disableExclusionVolumes to set
	 */
	public void setDisableExclusionVolumes(boolean disableExclusionVolumes) {
		this.disableExclusionVolumes = disableExclusionVolumes;
	}

	/**
	 * @param execMode
	 *            the execMode to set
	 */
	public void setExecMode(String execMode) {
		this.execMode = execMode;
	}

	/**
	 * @param fragmentScreeningMode
	 *            the fragmentScreeningMode to set
	 */
	public void setFragmentScreeningMode(boolean fragmentScreeningMode) {
		this.fragmentScreeningMode = fragmentScreeningMode;
	}

	/**
	 * @param inputPharmacophoreFile
	 *            the inputPharmacophoreFile to set
	 */
	public void setInputPharmacophoreFile(String inputPharmacophoreFile) {
		this.inputPharmacophoreFile = inputPharmacophoreFile;
	}

	/**
	 * @param minRequiredFeatures
	 *            the minRequiredFeatures to set
	 */
	public void setMinRequiredFeatures(int minRequiredFeatures) {
		this.minRequiredFeatures = minRequiredFeatures;
	}

	/**
	 * @param numCores
	 *            the numCores to set
	 */
	public void setNumCores(int numCores) {
		this.numCores = numCores;
	}

	/**
	 * @param pharmacophoreNames
	 *            the pharmacophoreNames to set
	 */
	public void setPharmacophoreNames(List<String> pharmacophoreNames) {
		this.pharmacophoreNames = pharmacophoreNames;
	}

	/**
	 * @param progressMode
	 *            the progressMode to set
	 */
	public void setProgressMode(String progressMode) {
		this.progressMode = progressMode;
	}

	/**
	 * @param scoringFunction
	 *            the scoringFunction to set
	 */
	public void setScoringFunction(String scoringFunction) {
		this.scoringFunction = scoringFunction;
	}

	/**
	 * @param screeningJobDatabaseUsages
	 *            the screeningJobDatabaseUsages to set
	 */
	public void setScreeningJobDatabaseUsages(
			List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages) {
		this.screeningJobDatabaseUsages = screeningJobDatabaseUsages;
	}

	/**
	 * @param timeout
	 *            the timeout to set
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isIncludeNonMatchingMolecules() {
		return includeNonMatchingMolecules;
	}

	public void setIncludeNonMatchingMolecules(boolean includeNonMatchingMolecules) {
		this.includeNonMatchingMolecules = includeNonMatchingMolecules;
	}
	
	
	@Override
	protected void setProgressValues(JobStatusDTO jobStatusDto) {
		if (!(jobStatusDto instanceof ScreeningJobStatusDTO)) {
			return; 
		}
		final ScreeningJobStatusDTO screeningJobStatusDto = (ScreeningJobStatusDTO) jobStatusDto;

		screeningJobStatusDto.setTotalAmountCompounds(getTotalNumberCompounds());
		screeningJobStatusDto.setCompoundsScreened(getCurrentCompundsScreened());
		screeningJobStatusDto.setCurrentHitCount(getCurrentHitCount());
	}

	public ScreeningJobStatusDTO createCurrentJobStatusDto() {
		return createJobStatusDTO(new ScreeningJobStatusDTO());
	}
}
