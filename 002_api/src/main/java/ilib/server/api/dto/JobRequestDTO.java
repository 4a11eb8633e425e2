/*
 * Carries the job name and user name of a job request, with Bean Validation constraints on both.
 */
package ilib.server.api.dto;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class JobRequestDTO {
	@Pattern(regexp="[a-zA-Z]+[a-zA-Z0-9_!()=-]*")
	@NotNull
	private String jobName;
	
	@NotNull
	private String username;	

	public JobRequestDTO() {
	}

	public JobRequestDTO(final String jobName, final String username) {
		this.jobName   =  jobName;
		this.username  = username;
	}

	public String getJobName() {
		return jobName;
	}

	public String getUsername() {
		return username;
	}

	public void setJobName(final String jobName) {
		this.jobName = jobName;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		return "JobRequestDTO [jobName=" + jobName + ", username=" + username + "]";
	}
}
