/*
 * Status report for a confgen job that adds settings, statistics, a progress percentage, scheduler
 * executions and database properties to the common job status fields. Both lists start as null and
 * are created on the first add, so a report with nothing added returns null from their getters
 * instead of an empty list.
 */
package ilib.server.api.dto.confgen;

import ilib.server.api.dto.JobStatusDTO;
import ilib.server.api.dto.screening.SchedulerExecutionDTO;
import ilib.server.api.dto.screening.ScreeningDatabasePropertiesDTO;

import java.util.ArrayList;
import java.util.List;

public class ConfGenJobStatusDTO extends JobStatusDTO {
	private ConfgenSettingsDTO confgenSettingsDTO;
	private ConfGenStatisticsDTO confGenStatisticsDTO;
	private int progressPercent;
	private List<SchedulerExecutionDTO>  schedulerExecutions;
	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;

	/**
	 * Creates the list on the first call; after setSchedulerExecutions, adds go into the list that
	 * was passed in, so that list must accept additions.
	 */
	@Override
	public void addSchedulerExecution(final SchedulerExecutionDTO schedulerExecutionDTO) {
		if (this.schedulerExecutions==null) {
			this.schedulerExecutions = new ArrayList<>();
		}
		this.schedulerExecutions.add(schedulerExecutionDTO);
	}
	
	/**
	 * Uses the same lazy creation as addSchedulerExecution, for the database properties list.
	 */
	public void addScreeningDatabasePropertiesDTO(final ScreeningDatabasePropertiesDTO screeningDatabasePropertiesDTO) {
		if (this.screeningDatabasePropertiesDTOs==null) {
			this.screeningDatabasePropertiesDTOs = new ArrayList<>();
		}
		this.screeningDatabasePropertiesDTOs.add(screeningDatabasePropertiesDTO);		
	}
	
	public ConfgenSettingsDTO getConfgenSettingsDTO() {
		return confgenSettingsDTO;
	}

	public ConfGenStatisticsDTO getConfGenStatisticsDTO() {
		return confGenStatisticsDTO;
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public List<SchedulerExecutionDTO> getSchedulerExecutions() {
		return schedulerExecutions;
	}

	public void setConfgenSettingsDTO(final ConfgenSettingsDTO confgenSettingsDTO) {
		this.confgenSettingsDTO = confgenSettingsDTO;
	}

	public void setConfGenStatisticsDTO(final ConfGenStatisticsDTO confGenStatisticsDTO) {
		this.confGenStatisticsDTO= confGenStatisticsDTO;
	}

	/**
	 * Leaves out the database properties and every inherited field, so two different jobs can
	 * print alike.
	 */
	@Override
	public String toString() {
		return "ConfGenJobStatusDTO [confgenSettingsDTO=" + confgenSettingsDTO + ", confGenStatisticsDTO="
				+ confGenStatisticsDTO + ", progressPercent=" + progressPercent + ", schedulerExecutions="
				+ schedulerExecutions + "]";
	}

	/**
	 * Stored as given; no check keeps it within 0 to 100.
	 */
	public void setProgressPercent(final int progressPercent) {
		this.progressPercent = progressPercent;
	}

	public void setSchedulerExecutions(final List<SchedulerExecutionDTO> schedulerExecutions) {
		this.schedulerExecutions = schedulerExecutions;
	}

	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}

	public void setScreeningDatabasePropertiesDTOs(List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}
}
