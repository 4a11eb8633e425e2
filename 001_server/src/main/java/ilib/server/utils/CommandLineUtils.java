package ilib.server.utils;

import ilib.server.SettingsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A collection of utilities for common frequent tasks to be accomplished with the command line tools provided
 * by the Molecular Discovery software package.
 * 
 */
@Service
public class CommandLineUtils {
	
	@Autowired
	SettingsManager settingsManager;
	
	/**
	 * Returns the number of ligand strands in an LDB or IDB.
	 * 
	 * @throws LibsizeException
	 */
	public int libSize(String moleculeLibraryPath) throws LibsizeException {
		// prepare the command line program call
		ProcessBuilder ps = new ProcessBuilder(
				settingsManager.getLibSizeExecutablePath(),
				moleculeLibraryPath);
		int retval = -1;
		// merge error and output stream
		ps.redirectErrorStream(true);
		
		try {
			Process pr = ps.start();
			// read the process output
			BufferedReader in = new BufferedReader(
	                new InputStreamReader(pr.getInputStream()));
			// read the whole output of the libsize tool into memory
			String line;
			ArrayList<String> lines = new ArrayList<>();
			while ((line = in.readLine()) != null) {
				lines.add(line);
				// libsize reported an error
				if (line.startsWith("ERROR")) {
					in.close();
					throw new LibsizeException("libsize tool could not analyze given file: " + line);
				}
				// try to parse a line as int
				try {
					retval = Integer.parseInt(line);
					// we are done ;-)
					break;
				} catch (NumberFormatException e) {
					// Ignore. We get here if we could not parse the line.
				}
			}
			pr.waitFor();
			in.close();
			
			// check whether the libsize result could be parsed
			if (retval == -1) {
				throw new LibsizeException("Could not parse libsize output:" +
						System.lineSeparator() + String.join(System.lineSeparator(), lines));
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			throw new LibsizeException(e.getMessage());
		}
		return retval;
	}
	
	/**
	 * Merges multiple LDB databases into one.
	 *  
	 * @return	true if the idbmerger tool returned that it finished successfully
	 * @throws IdbMergerException
	 */
	public boolean mergeLdbDatabases(List<String> subJobLdbPaths, String outFileName)
			throws IdbMergerException {
		
		List<String> command = new ArrayList<>();
		command.add(settingsManager.getIdbmergerExecutablePath());
		for (String subJobLdbPath : subJobLdbPaths) {
			command.add(subJobLdbPath);
		}
		command.add("-o");
		command.add(outFileName);
				
		// prepare the command line program call
		ProcessBuilder ps = new ProcessBuilder(command);
		// set working directory
		ps.directory(new File(this.settingsManager.getJobConfgenDatabasesDirectory()));
		// merge error and output stream
		ps.redirectErrorStream(true);
		
		String line;
		try {
			Process pr = ps.start();
			// read the process output
			BufferedReader in = new BufferedReader( new InputStreamReader(pr.getInputStream()));
			boolean finished = false;
			
			while ((line = in.readLine()) != null) {
				if (line.equals("idbmerger finished successfully.")) {
					finished = true;
				}
			}
			pr.waitFor();
			in.close();
			return finished;
		} catch (IOException | InterruptedException e) {
			throw new IdbMergerException(e.getMessage());
		}					
	}
}
