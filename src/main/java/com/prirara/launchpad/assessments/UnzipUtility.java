package com.prirara.launchpad.assessments;

import java.io.File;
import java.io.IOException;

import com.prirara.launchpad.utilities.UnZipper;

/**
 * Extracts a zip file into a folder with UnZipper.
 */
public class UnzipUtility {

	/**
	 * Extracts every entry of zipFilePath into destDirectory, which is created when missing.
	 * 
	 * @param zipFilePath
	 * @param destDirectory
	 * @throws IOException
	 *             when UnZipper fails, for example on an entry outside destDirectory
	 */
	public void unzip(String zipFilePath, String destDirectory) throws IOException {
		new File(destDirectory).mkdirs();
		if (!new UnZipper(zipFilePath, destDirectory + File.separator).unzip()) {
			throw new IOException("Could not extract " + zipFilePath);
		}
	}
}
