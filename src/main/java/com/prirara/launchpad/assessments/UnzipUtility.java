package com.prirara.launchpad.assessments;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder, keeping the folder structure of its entries.
 */
public class UnzipUtility {

	private static final int BUFFER_SIZE = 4096;

	public UnzipUtility() {
	}

	/**
	 * Extracts every entry of zipFilePath into destDirectory, which is created when missing.
	 * Existing files are overwritten. An entry that would land outside destDirectory stops the
	 * extraction with an IOException.
	 * 
	 * @param zipFilePath
	 * @param destDirectory
	 * @throws IOException
	 */
	public void unzip(String zipFilePath, String destDirectory) throws IOException {
		File destDir = new File(destDirectory);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		String basePath = destDir.getCanonicalPath();
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
		try {
			ZipEntry entry = zipIn.getNextEntry();
			while (entry != null) {
				File target = new File(destDir, entry.getName());
				String targetPath = target.getCanonicalPath();
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
					throw new IOException("Entry is outside of the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					extractFile(zipIn, target);
				}
				zipIn.closeEntry();
				entry = zipIn.getNextEntry();
			}
		} finally {
			zipIn.close();
		}
	}

	/**
	 * Writes the current entry of zipIn to file.
	 */
	private void extractFile(ZipInputStream zipIn, File file) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			byte[] bytesIn = new byte[BUFFER_SIZE];
			int read;
			while ((read = zipIn.read(bytesIn)) != -1) {
				bos.write(bytesIn, 0, read);
			}
		} finally {
			bos.close();
		}
	}
}
