/*
 * Holds the list of screening database property descriptions available for selection. The setter
 * stores the given list reference as is, and the field stays null until that setter runs.
 */
package ilib.server.api.dto.screening;

import java.util.List;

public class AvailableLibrariesDTO {

	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;

	@Override
	public String toString() {
		return "AvailableLibrariesDTO [screeningDatabasePropertiesDTOs=" + screeningDatabasePropertiesDTOs + "]";
	}

	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}

	public void setScreeningDatabasePropertiesDTOs(
			List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}

}
