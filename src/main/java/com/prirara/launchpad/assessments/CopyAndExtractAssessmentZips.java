/*
 * Moves every .zip found under a folder into the app's assessments directory and extracts each one
 * there. All work happens in the constructor: it creates the target directory, strips ".zip" from
 * the given path to get the folder to scan, collects zip files recursively, and for each copies it
 * over, deletes the source and unzips it into a folder named after the archive.
 */
package com.prirara.launchpad.assessments;

import com.prirara.launchpad.constants.LaunchPadConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CopyAndExtractAssessmentZips {

	String assessmentpath;

	public CopyAndExtractAssessmentZips(String folderPath) {

		// mkdirs also creates any missing parent folders.
		assessmentpath = "/storage/sdcard0/Android/data/"+LaunchPadConstants.APP_PACKAGE_NAME + "/assessments/";
		File file = new File(assessmentpath);
		if (!file.isDirectory()) {
			file.mkdirs();
		}

		// The given path may be the downloaded archive itself; removing ".zip" gives its extracted
		// folder, e.g. "/x/pack.zip" becomes "/x/pack".
		folderPath = folderPath.replace(".zip", "");
		System.out.println("folderPath >>>>>>>>>  "+folderPath);
		List<File> zipFiles= getListFiles(new File(folderPath));

		for (int j = 0; j < zipFiles.size(); j++) {
			System.out.println(zipFiles.get(j));
			String folderName = zipFiles.get(j).toString();
			folderName = folderName.replace(".zip", "");
			int lastIndexOfSlash = folderName.lastIndexOf("/");
			// Keeps only the archive's base name, so "/x/pack/sub/q1.zip" gives "q1" and its
			// target "<assessments>/q1"; zips with the same base name in different subfolders map
			// to the same target and overwrite each other.
			String copyFilePath = folderName.substring(lastIndexOfSlash + 1, folderName.length());
			System.out.println("folder  ----  " + copyFilePath);

			copyAndDelete(zipFiles.get(j).toString(), assessmentpath + copyFilePath,
					assessmentpath);
		}
	
	}

	/**
	 * path1 is the source zip and path2 the target folder; the copy is written to path2 plus
	 * ".zip" and then extracted into path2.
	 */
	private void copyAndDelete(String path1, String path2, String path3) {

		try {
			File afile =new File(path1);
			File bfile =new File(path2+".zip");
	    		 
	    	InputStream inStream = new FileInputStream(afile);
	    	OutputStream outStream = new FileOutputStream(bfile);
	    	byte[] buffer = new byte[1024];
	     
	    	int length;
	    	//copy the file content in bytes 
	    	while ((length = inStream.read(buffer)) > 0){
	    		outStream.write(buffer, 0, length);
	    	}
	     
	    	inStream.close();
	    	outStream.close();
	     
	    	//delete the original file
	    	afile.delete();
	    	
	    	String zipFilePath = path2+".zip";
	    	String destDirectory = path2;
	    	UnzipUtility unzipper = new UnzipUtility();
	        // Extraction failures are caught on their own so they are logged without affecting the
	        // copy and delete already done.
	        try {
	            unzipper.unzip(zipFilePath, destDirectory);
	        } catch (Exception ex) {
	            // some errors occurred
	            ex.printStackTrace();
	        }
		
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Depth-first walk that returns only files ending in ".zip", including those in nested
	 * folders.
	 */
	private List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				inFiles.addAll(getListFiles(file));
			} else {
				if (file.getName().endsWith(".zip")) {
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}
}
