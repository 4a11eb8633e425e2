/*
 * Carries a collection of remote input file paths; the setter keeps the caller's collection
 * itself, so later changes to it show here.
 */
package ilib.server.api.dto.confgen;

import java.util.Collection;

public class ConfGenRemoteInputFilesDTO {
	// Remote input file paths
	private Collection<String> remoteInputFilePaths; 

	public Collection<String> getRemoteInputFilePaths() {
		return remoteInputFilePaths;
	}

	public void setRemoteInputFilePaths(final Collection<String> remoteInputFilePaths) {
		this.remoteInputFilePaths = remoteInputFilePaths;
	}	
}
