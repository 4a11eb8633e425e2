/*
 * Exposes three GET endpoints under /status: a liveness check, a queue-usage report and a log
 * download. The queue endpoint passes the text from the injected cluster executor through
 * unchanged. The log endpoint is gated by the settings manager, which also supplies the logging
 * directory. It streams every file there, oldest first, as one plain-text attachment.
 */
package ilib.server.controller;

import ilib.server.SettingsManager;
import ilib.server.grid.AbstractClusterExecutor;
import ilib.server.grid.ClusterExecutorException;
import ilib.server.utils.ApiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/status")
public class StatusController {
	
	@Autowired
	private SettingsManager settingsManager;
	
	@Autowired
	private AbstractClusterExecutor clusterExecutor;
	
	@RequestMapping(value="", method=RequestMethod.GET)
	@ResponseBody
	public ResponseEntity<Boolean> status() {
		// Answers true with 200 whenever the controller is reachable; no settings or executor call
		// is made, so it only proves the web layer is up.
		return new ResponseEntity<Boolean>(true, HttpStatus.OK);
	}
	
	@RequestMapping(value="/queue", method=RequestMethod.GET)
	@ResponseBody
	public ResponseEntity<String> queueStatus() throws ApiException {
		String retVal = "";
		
		try {
			retVal = clusterExecutor.getClusterUsage();
		} catch (ClusterExecutorException e) {
			// Executor failures are rethrown as ApiException carrying the executor's message, so
			// the caller learns why the queue could not be read.
			throw new ApiException("Could not determine queue status: " + e.getMessage());
		}
		
		return new ResponseEntity<String>(retVal, HttpStatus.OK);
	}
	
	@RequestMapping(value="/log", method=RequestMethod.GET, produces="text/plain")
	@ResponseBody
	public void downloadLog(HttpServletResponse response) throws ApiException, FileNotFoundException, IOException {
		// Checked before any header is written, so a refused request gets a 401 error without the
		// attachment header.
		if (!settingsManager.isAllowLogFileDownload()) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "The connected LigandScout Server instance does not allow remote download of log files. Please contact your administrator.");
			return;
		}
		
		response.addHeader("Content-disposition", "attachment;filename=complete-log.txt");
		
		File[] files = new File(settingsManager.getLoggingDirectory()).listFiles();
		// listFiles returns null when the path is not a readable directory; an existing empty
		// directory gives an empty array and so an empty download instead.
		if (files == null) {
			throw new ApiException("Could not read the log directory " + settingsManager.getLoggingDirectory());
		}
		
		// Sorts ascending by last-modified time, so files stamped 300, 100 and 200 are streamed in
		// the order 100, 200, 300.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			}
		});
		
		for (File file : files) {
			// Try-with-resources closes each file before the next is opened. The response stream
			// stays open, so all files join into one body.
			try (FileInputStream logFileStream = new FileInputStream(file)) {
				IOUtils.copy(logFileStream, response.getOutputStream());
			}
		}
		
        response.flushBuffer();
	}
	
}
