/*
 * Adds core and memory counts to the base job submission details. Slots, chunk size, priority and
 * the option string are handled by JobSubmissionDetailsDTO.
 */
package ilib.server.api.dto.screening;

import ilib.server.api.dto.JobSubmissionDetailsDTO;

public class ScreeningSubmissionDetailsDTO extends JobSubmissionDetailsDTO {

	private int iscreenCores;
	private int iscreenMemory;

	public ScreeningSubmissionDetailsDTO() {
	}

	/**
	 * The parameter order differs from the super call, which takes schedulerSlotsPerJob,
	 * maxChunkSize, negativePriority, sgeOptionString. Five adjacent int parameters mean a swapped
	 * argument compiles without error.
	 */
	public ScreeningSubmissionDetailsDTO(int iscreenCores, int iscreenMemory, int maxChunkSize,
			int negativePriority, int schedulerSlotsPerJob, String sgeOptionString) {
		super(schedulerSlotsPerJob, maxChunkSize, negativePriority, sgeOptionString);
		this.iscreenCores = iscreenCores;
		this.iscreenMemory = iscreenMemory;
	}

	public int getIscreenCores() {
		return iscreenCores;
	}

	public int getIscreenMemory() {
		return iscreenMemory;
	}

	public void setIscreenCores(int iscreenCores) {
		this.iscreenCores = iscreenCores;
	}

	public void setIscreenMemory(int iscreenMemory) {
		this.iscreenMemory = iscreenMemory;
	}

	@Override
	public String toString() {
		// The base fields are rendered through super.toString().
		return "ScreeningSubmissionDetailsDTO [iscreenCores=" + iscreenCores + ", iscreenMemory=" + iscreenMemory
				+ ", schedulerSlotsPerJob=, super.toString()=" + super.toString() + "]";
	}

}
