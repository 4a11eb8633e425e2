/*
 * Holds the settings of a confgen run as plain values: a type string, numeric limits and
 * thresholds, on/off switches and a name property. It can be filled either through the
 * fourteen-argument constructor or through the no-argument constructor followed by setters.
 * Nothing here checks ranges or combinations, so every limit, threshold and timeout is passed on
 * exactly as given.
 */
package ilib.server.api.dto.confgen;

public class ConfgenSettingsDTO {
	/**
	 * Free-form text; no set of allowed values is enforced here.
	 */
	private String  confgenType;
	private double  energyWindow;
	private boolean enumNitrogen;
	private boolean enumRing;
	private boolean generateCoords;
	private boolean includeInput;
	/**
	 * Limits such as this one are plain ints with no check, so zero or negative values pass
	 * through unchanged.
	 */
	private int		maxConfs;
	private int		maxFragmentBuildTime;
	private int		maxPoolSize;
	private double  rmsThreshold;
	private boolean skipIf3DCoordsExist;
	private int		timeout;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read and write it
	 * directly without the accessors.
	 */
	boolean torsionDrive;
	private String nameProperty;
		
	/**
	 * Leaves every number at zero, every flag false and both strings null.
	 */
	public ConfgenSettingsDTO() {
		
	}
	
	/**
	 * Arguments follow the field order; long runs of booleans and ints sit side by side, for
	 * example the four booleans from enumNitrogen to includeInput, so a swapped pair still
	 * compiles and silently changes the settings.
	 */
	public ConfgenSettingsDTO(final String confgenType, final double energyWindow, final boolean enumNitrogen,
			final boolean enumRing, final boolean generateCoords, final boolean includeInput, final int maxConfs,
			final int maxFragmentBuildTime, final int maxPoolSize, final double rmsThreshold,
			final boolean skipIf3DCoordsExist, final int timeout,
			final boolean torsionDrive, final String nameProperty) {

		this.confgenType            = confgenType;
		this.energyWindow           = energyWindow;
		this.enumNitrogen           = enumNitrogen;
		this.enumRing               = enumRing;
		this.generateCoords         = generateCoords;
		this.includeInput           = includeInput;
		this.maxConfs               = maxConfs;
		this.maxFragmentBuildTime   = maxFragmentBuildTime;
		this.maxPoolSize            = maxPoolSize;
		this.rmsThreshold           = rmsThreshold;
		this.skipIf3DCoordsExist    = skipIf3DCoordsExist;
		this.timeout                = timeout;
		this.torsionDrive           = torsionDrive;
		this.nameProperty           = nameProperty;
	}

	public String getConfgenType() {
		return confgenType;
	}

	public double getEnergyWindow() {
		return energyWindow;
	}

	public int getMaxConfs() {
		return maxConfs;
	}
	
	public int getMaxFragmentBuildTime() {
		return maxFragmentBuildTime;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public double getRmsThreshold() {
		return rmsThreshold;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isEnumNitrogen() {
		return enumNitrogen;
	}

	public boolean isEnumRing() {
		return enumRing;
	}
	
	public boolean isGenerateCoords() {
		return generateCoords;
	}

	public boolean isIncludeInput() {
		return includeInput;
	}

	public boolean isTorsionDrive() {
		return torsionDrive;
	}

	public void setConfgenType(final String confgenType) {
		this.confgenType = confgenType;
	}

	public void setEnergyWindow(final double energyWindow) {
		this.energyWindow = energyWindow;
	}

	public void setEnumNitrogen(final boolean enumNitrogen) {
		this.enumNitrogen = enumNitrogen;
	}
	
	public void setEnumRing(final boolean enumRing) {
		this.enumRing = enumRing;
	}

	public void setGenerateCoords(final boolean generateCoords) {
		this.generateCoords = generateCoords;
	}

	public void setIncludeInput(final boolean includeInput) {
		this.includeInput = includeInput;
	}

	public void setMaxConfs(final int maxConfs) {
		this.maxConfs = maxConfs;
	}

	public void setMaxFragmentBuildTime(final int maxFragmentBuildTime) {
		this.maxFragmentBuildTime = maxFragmentBuildTime;
	}

	public void setMaxPoolSize(final int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setRmsThreshold(final double rmsThreshold) {
		this.rmsThreshold = rmsThreshold;
	}

	public void setSkipIf3DCoordsExist(final boolean skipIf3DCoordsExist) {
		this.skipIf3DCoordsExist = skipIf3DCoordsExist;
	}

	public void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

	public void setTorsionDrive(final boolean torsionDrive) {
		this.torsionDrive = torsionDrive;
	}

	/**
	 * Reader for skipIf3DCoordsExist, named without the is prefix that the other boolean readers
	 * use, so callers must use this exact name.
	 */
	public boolean skipIf3DCoordsExist() {
		return skipIf3DCoordsExist;
	}

	public String getNameProperty() {
		return nameProperty;
	}

	public void setNameProperty(final String nameProperty) {
		this.nameProperty = nameProperty;
	}

	/**
	 * Prints all fourteen fields, including the package-private torsionDrive.
	 */
	@Override
	public String toString() {
		return "ConfgenSettingsDTO [confgenType=" + confgenType + ", energyWindow=" + energyWindow + ", enumNitrogen="
				+ enumNitrogen + ", enumRing=" + enumRing + ", generateCoords=" + generateCoords + ", includeInput="
				+ includeInput + ", maxConfs=" + maxConfs + ", maxFragmentBuildTime=" + maxFragmentBuildTime
				+ ", maxPoolSize=" + maxPoolSize + ", rmsThreshold=" + rmsThreshold + ", skipIf3DCoordsExist="
				+ skipIf3DCoordsExist + ", timeout=" + timeout + ", torsionDrive=" + torsionDrive + ", nameProperty="
				+ nameProperty + "]";
	}
}
