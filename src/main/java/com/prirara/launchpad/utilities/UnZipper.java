package com.prirara.launchpad.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipper {

	/************************************** UnZipper *******************************************
	 * The unzip() method will read the .zip file and extract all the files in it.
	 ********************************************************************************************/
	private String	_zipFile;
	private String	dataPath;

	public UnZipper(String Path, String destinationPath)
	{
		_zipFile = Path;
		dataPath = destinationPath;
	}

	/**************************************** unzip Method************************************
	 * unzip() Method is used to unzip and extract the each and every file. If the file is a
	 * folder, it will create a folder matching the name and write the files inside that folder.
	 * 
	 * If the file is a file(leaf node) , it will simply extract them.
	 * 
	 * @return : Boolean.
	 ******************************************************************************************/
	public boolean unzip()
	{

		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile(_zipFile);

			for (Enumeration<?> e = zipFile.entries(); e.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry) e.nextElement();

				String zippedFileName = entry.getName();
				if (entry.isDirectory()) {
					File folder = new File(dataPath + zippedFileName);
					checkWithinDestination(folder);
					if (!folder.exists())
					{
						folder.mkdirs();
					}
				} else {

					File fileObj = new File(dataPath + zippedFileName);
					checkWithinDestination(fileObj);
					if (!fileObj.exists()) {

						if (zippedFileName.contains("/")) {
							String folderStr = zippedFileName.substring(0, zippedFileName.lastIndexOf('/')) + "/";
							File folder = new File(dataPath + folderStr);
							if (!folder.exists())
							{
								folder.mkdirs();
							}
						}
						FileOutputStream out = new FileOutputStream(fileObj);
						InputStream in = zipFile.getInputStream(entry);
						byte[] buffer = new byte[1024];
						int len;
						while ((len = in.read(buffer)) != -1)
							out.write(buffer, 0, len);
						out.close();

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignored) {
				}
			}
		}
		return true;
	}

	private void checkWithinDestination(File file) throws IOException
	{
		String basePath = new File(dataPath).getCanonicalPath();
		String targetPath = file.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Entry is outside of the target directory: " + file.getPath());
		}
	}
}
