/*
 * Computes one MD5 fingerprint over every .dat file in the log subdirectory of a database
 * directory and returns it as hex text.
 */
package ilib.server.api;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

public class UtilsForServerAndLS {

	public static
	String hashLdbDatabase(final Path ldbDatabaseLocation)  throws NoSuchAlgorithmException, FileNotFoundException, IOException{
		final MessageDigest digest  = MessageDigest.getInstance("md5");
		final byte[]        buffer  = new byte[8192];
		final Path          datFilesPath = ldbDatabaseLocation.resolve("log");
		final String[]      datFiles = datFilesPath.toFile().list();
		// list() returns null when the log directory is missing or cannot be read, so callers must
		// handle a null result instead of a hash.
		if (datFiles==null) {
			return null;
		}
		// Sorting by name fixes the order in which files feed the digest, since list() promises no
		// order; a directory with no .dat files still yields the digest of empty input.
		Arrays.sort(datFiles);
		for(final String datFile:datFiles) {
			if(datFile.endsWith(".dat")) {
				try(final FileInputStream fileInputStream = new FileInputStream(datFilesPath.resolve(datFile).toFile())){
					int l;
					while(-1!=(l= fileInputStream.read(buffer))) {
						digest.update(buffer,0,l);
					}
				}
			}
		}
		final byte[] md5hash = digest.digest();
		return new HexBinaryAdapter().marshal(md5hash);
	}
}
