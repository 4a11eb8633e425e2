/*
 * Extends the base job status with screening progress counters, the pharmacophore and database
 * names, the settings used and a list of scheduler executions. Executions are either appended one
 * at a time through addSchedulerExecution or replaced wholesale by setSchedulerIds. Both
 * addSchedulerExecution and getSchedulerExecutions create an empty list when the field is null, so
 * callers can add or iterate without a prior setter call. The integer counters start at 0 until
 * set.
 */
package ilib.server.api.dto.screening;

import ilib.server.api.dto.JobStatusDTO;

import java.util.ArrayList;
import java.util.List;

public class ScreeningJobStatusDTO extends JobStatusDTO {

	private int compoundsScreened;
	private int currentHitCount;
	private int eta;
	private List<String> pharmacophoreNames;
	private List<String> screeningDatabases;
	private ScreeningSettingsDTO screeningSettings;
	private List<SchedulerExecutionDTO> schedulerExecutions;
	private int totalAmountCompounds;

	@Override
	public void addSchedulerExecution(SchedulerExecutionDTO schedulerExecutionDTO) {
		if (schedulerExecutions == null) {
			schedulerExecutions = new ArrayList<SchedulerExecutionDTO>();
		}

		schedulerExecutions.add(schedulerExecutionDTO);

	}

	public int getCompoundsScreened() {
		return compoundsScreened;
	}

	public int getCurrentHitCount() {
		return currentHitCount;
	}

	public int getEta() {
		return eta;
	}

	public List<String> getPharmacophoreNames() {
		return pharmacophoreNames;
	}

	public List<String> getScreeningDatabases() {
		return screeningDatabases;
	}

	public ScreeningSettingsDTO getScreeningSettings() {
		return screeningSettings;
	}

	public List<SchedulerExecutionDTO> getSchedulerExecutions() {
		// Returns the live field rather than a copy, so adding to the returned list changes this
		// object. Even after setSchedulerIds(null), this call returns a new empty list.
		if (schedulerExecutions == null) {
			schedulerExecutions = new ArrayList<SchedulerExecutionDTO>();
		}
		
		return schedulerExecutions;
	}

	public int getTotalAmountCompounds() {
		return totalAmountCompounds;
	}

	public void setCompoundsScreened(int compoundsScreened) {
		this.compoundsScreened = compoundsScreened;
	}

	public void setCurrentHitCount(int hitCount) {
		this.currentHitCount = hitCount;
	}

	public void setEta(int eta) {
		this.eta = eta;
	}

	public void setPharmacophoreNames(List<String> pharmacophoreNames) {
		this.pharmacophoreNames = pharmacophoreNames;
	}

	public void setScreeningDatabases(List<String> screeningDatabases) {
		this.screeningDatabases = screeningDatabases;
	}

	public void setScreeningSettings(ScreeningSettingsDTO screeningSettingsDTO) {
		this.screeningSettings = screeningSettingsDTO;
	}

	/**
	 * Replaces the whole execution list with the given reference. A later addSchedulerExecution
	 * therefore appends to the caller's list, and passing null just resets to lazy creation.
	 */
	public void setSchedulerIds(List<SchedulerExecutionDTO> schedulerExecutionDTOs) {
		this.schedulerExecutions = schedulerExecutionDTOs;
	}

	public void setTotalAmountCompounds(int totalAmountCompounds) {
		this.totalAmountCompounds = totalAmountCompounds;
	}

	@Override
	public String toString() {
		return "ScreeningJobStatusDTO [compoundsScreened=" + compoundsScreened + ", currentHitCount=" + currentHitCount
				+ ", eta=" + eta + ", pharmacophoreNames=" + pharmacophoreNames + ", screeningDatabases="
				+ screeningDatabases + ", screeningSettings=" + screeningSettings + ", schedulerExecutions="
				+ schedulerExecutions + ", totalAmountCompounds=" + totalAmountCompounds + ", getCreated()="
				+ getCreated() + ", getFinishedTimestamp()=" + getFinishedTimestamp() + ", getInternadId()="
				+ getInternadId() + ", getName()=" + getName() + ", isFinished()=" + isFinished() + "]";
	}

}
