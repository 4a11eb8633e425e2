/*
 * Concrete form of the submission details for confgen jobs; it adds no fields and passes its four
 * constructor arguments to the base in the same order.
 */
package ilib.server.api.dto.confgen;

import ilib.server.api.dto.JobSubmissionDetailsDTO;

public class ConfGenSubmissionDetailsDTO extends JobSubmissionDetailsDTO {
	
	public ConfGenSubmissionDetailsDTO() {
	}
	
	public ConfGenSubmissionDetailsDTO(int schedulerSlotsPerJob, int maxChunkSize, int negativePriority,
			String sgeOptionString) {
		super(schedulerSlotsPerJob, maxChunkSize, negativePriority, sgeOptionString);
	}
}
