/*
 * Holds the options of one screening run: conformation match mode, scoring function, two feature
 * counts, two flags, a timeout, a boolean expression and a database list. The full constructor
 * normalises the two mode strings, accepting either a canonical value or an alias. Setters store
 * whatever is passed, without normalising. The class has no toString, so it prints with Object's
 * default text.
 */
package ilib.server.api.dto.screening;

import java.util.List;

public class ScreeningSettingsDTO {

	private int allowOmitFeatures;
	private String booleanExpression;
	/**
	 * When set by the constructor from a non-null name, this is always FIRST, BEST or ALL;
	 * otherwise it is whatever the setter received, or null.
	 */
	private String conformationMatchMode;
	private boolean disableExclusionVolumes;
	private boolean enableFragmentScreeningMode;
	private int minRequiredFeatures;
	private String scoringFunction;
	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;
	private int timeOut;

	public ScreeningSettingsDTO() {
	}

	/**
	 * The database property list is not a parameter here, so it remains null until
	 * setScreeningDatabasePropertiesDTOs is called.
	 */
	public ScreeningSettingsDTO(String conformationMatchModeShortName, boolean disableExclusionVolumes,
			boolean enableFragmentScreeningMode, int allowOmitFeatures, int minRequiredFeatures,
			String scoringFunctionShortName, int timeOut, String booleanExpression) {
		
		// The null guard is needed because a switch on a null String throws NullPointerException;
		// a null name leaves the mode null. Matching is case-sensitive: "stop_best" becomes BEST,
		// while "best" or any unknown text falls to the default FIRST.
		if (conformationMatchModeShortName != null) {
			switch (conformationMatchModeShortName) {
			case "FIRST":
			case "stop_first":
				this.conformationMatchMode = "FIRST";
				break;
			case "BEST":
			case "stop_best":
				this.conformationMatchMode = "BEST";
				break;
			case "ALL":
			case "get_all":
				this.conformationMatchMode = "ALL";
				break;
			default:
				this.conformationMatchMode = "FIRST";
				break;
			}
		}
		
		this.disableExclusionVolumes = disableExclusionVolumes;
		this.enableFragmentScreeningMode = enableFragmentScreeningMode;
		// Both feature counts are stored without range checks or checks against each other.
		this.allowOmitFeatures = allowOmitFeatures;
		this.minRequiredFeatures = minRequiredFeatures;
			
		// Works the same way as the match mode: "rel_pharma_fit" becomes relative, an unknown
		// value such as "RELATIVE" becomes absolute, and null leaves the field null.
		if (scoringFunctionShortName != null) {
			switch (scoringFunctionShortName) {
			case "absolute":
			case "pharma_fit":
				this.scoringFunction = "absolute";
				break;
			case "relative":
			case "rel_pharma_fit":
				this.scoringFunction = "relative";
				break;
			default:
				this.scoringFunction = "absolute";
				break;
			}
		}
		
		// The timeout is stored as given, with no lower bound.
		this.timeOut = timeOut;
		this.booleanExpression = booleanExpression;
	}

	public int getAllowOmitFeatures() {
		return allowOmitFeatures;
	}

	public String getBooleanExpression() {
		return booleanExpression;
	}

	public String getConformationMatchMode() {
		return conformationMatchMode;
	}

	public int getMinRequiredFeatures() {
		return minRequiredFeatures;
	}

	public String getScoringFunction() {
		return scoringFunction;
	}

	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public boolean isDisableExclusionVolumes() {
		return disableExclusionVolumes;
	}

	public boolean isEnableFragmentScreeningMode() {
		return enableFragmentScreeningMode;
	}

	public void setAllowOmitFeatures(int allowOmitFeatures) {
		this.allowOmitFeatures = allowOmitFeatures;
	}

	public void setBooleanExpression(String booleanExpression) {
		this.booleanExpression = booleanExpression;
	}

	/**
	 * This setter skips the alias mapping, so a value like "stop_first" is stored unchanged rather
	 * than as FIRST.
	 */
	public void setConformationMatchMode(String conformationMatchMode) {
		this.conformationMatchMode = conformationMatchMode;
	}

	public void setDisableExclusionVolumes(boolean disableExclusionVolumes) {
		this.disableExclusionVolumes = disableExclusionVolumes;
	}

	public void setEnableFragmentScreeningMode(boolean enableFragmentScreeningMode) {
		this.enableFragmentScreeningMode = enableFragmentScreeningMode;
	}

	public void setMinRequiredFeatures(int minRequiredFeatures) {
		this.minRequiredFeatures = minRequiredFeatures;
	}

	/**
	 * Like the match-mode setter, this stores the raw string; "pharma_fit" stays as is instead of
	 * becoming absolute.
	 */
	public void setScoringFunction(String scoringFunction) {
		this.scoringFunction = scoringFunction;
	}

	public void setScreeningDatabasePropertiesDTOs(
			List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

}
