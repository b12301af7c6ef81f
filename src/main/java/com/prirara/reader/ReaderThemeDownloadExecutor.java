/*
 * Downloads a theme archive over HTTP into a per-theme folder on external storage and reports the
 * outcome as a string map. startThemeDownload builds and creates the folder, then runs
 * downloadFileOnSystem on the calling thread and saves to fileName plus .zip. The connection and
 * streams are kept in fields, so cancelThemeDownload can disconnect from another thread while the
 * transfer runs. The returned map uses keys such as Status, ResponseCode, Path and FILEURL.
 */
package com.prirara.reader;

import android.os.Environment;
import android.util.Log;

import com.prirara.launchpad.constants.LaunchPadConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ReaderThemeDownloadExecutor {

	
	private String url;
	private String fileName;
	private String folderName;
	/**
	 * Set once downloadFileOnSystem opens a connection; before that cancelThemeDownload has
	 * nothing to disconnect.
	 */
	private HttpURLConnection ucon;
	private InputStream is;
	private FileOutputStream fos;
	private String themeDownloadFolderPath;
	
	public ReaderThemeDownloadExecutor(String url, String fileName, String folderName) {
		super();
		this.url = url;
		this.fileName = fileName;
		this.folderName = folderName;
	}


	/**
	 * Builds the path from external storage, /Android/data/, APP_PACKAGE_NAME,
	 * /content/en/userdata/themes/ and folderName. It creates any missing folders, stores the path
	 * in themeDownloadFolderPath and returns it.
	 */
	public String initAudioFilePathForUser() {
		themeDownloadFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/userdata/themes/" + folderName;

		File themefolder = new File(themeDownloadFolderPath);
		if (!themefolder.exists())
			themefolder.mkdirs();
		return themeDownloadFolderPath;
	}
	
	public HashMap<String, String> startThemeDownload() {
		String dirPath = themeDownloadFolderPath = initAudioFilePathForUser();
		
		// The book id slot is passed empty and the type is themeFile, so no progress entries are
		// written and BookID is an empty string.
		HashMap<String, String> downloadFileOnSystem = downloadFileOnSystem(url, dirPath + "/" + fileName + ".zip", "", "themeFile");

		if (downloadFileOnSystem.get("Status").equalsIgnoreCase("Downloaded")) {
			if (downloadFileOnSystem.get("ResponseCode").equalsIgnoreCase("200")) {

			}
		}

		return downloadFileOnSystem;
	}
	
	/**
	 * Takes four positional arguments: URL, target file path, book id and download type. With
	 * fewer than four, an ArrayIndexOutOfBoundsException is thrown before the try block.
	 */
	protected HashMap<String, String> downloadFileOnSystem(String... params) {

		String url = params[0];
		String returnPath = params[1];
		String bookID = params[2];
		String downloadType = params[3];
		System.out.println("DownloadThread.doInBackground()---   " + url);
		if (!url.startsWith("http")) {
			url = "http://" + url;
			Log.e("HTTP Missing", url);
		}

		HashMap<String, String> result = new HashMap<String, String>();
		try {

			long total = 0;
			long readed = 0;
			long downloadedSize = 0;

			File file = new File(returnPath);
			ucon = (HttpURLConnection) new URL(url).openConnection();
			// The connect timeout is 50 seconds. No read timeout is set here, so reads block until
			// data arrives or the connection is disconnected.
			ucon.setConnectTimeout(50000);
			ucon.setRequestMethod("GET");
			
			
			// Any earlier file at the target path is removed before the request, so the write
			// below starts from an empty file.
			if (file.exists()) {
				file.delete();
			}
			ucon.connect();

			// getInputStream throws for HTTP error statuses. The map then gets Status Error and
			// ResponseCode 416 for Range Not Satisfiable, or -1 for any other failure, with the
			// real status under SERVER_ERROR_CODE.
			try {

				is = ucon.getInputStream();

			} catch (Exception e) {
				Log.e("Exception called=========", "input stream exception ========== ucon.getInputStream()");
				System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());

				result.put("Status", "Error");
				result.put("BookID", bookID);
				result.put("Path", returnPath);
				result.put("FILEURL", url);
				if (ucon.getResponseCode() == 416) {
					result.put("ResponseCode", "416");

				} else {
					result.put("ResponseCode", "-1");
				}

				result.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());

				e.printStackTrace();
				return result;
			}

			byte[] buffer = new byte[1024];
			int size = 0;
			long progress = 0;

			// getContentLength returns -1 when the server sends no length; the value is reported
			// as CONTENTFILESIZE.
			long fileSize = ucon.getContentLength();

			System.out.println("============ file size ============  " + fileSize);
			result.put("CONTENTFILESIZE", fileSize + "");
			
			if (file.exists() && file.length() == fileSize) {
				result.put("Status", "Already exists");
				result.put("BookID", bookID);
				result.put("Path", returnPath);
				result.put("FILEURL", url);

			} else {

				fos = new FileOutputStream(file);
				
				if (downloadedSize != 0) {
					fos = new FileOutputStream(file, true);
				}
				
				long percent = 0;
				if (is != null) {

					if (url.startsWith("https://s3")) {
						System.out.println("================= DOWNLOADING OF CONTENT START ===============");

						LaunchPadConstants.amazonDownloadPathHashMap.put(bookID, url);

						/* setting key and values into global map */

						System.out.println("URL PUT IN MAP SUCCESSFULLY");
					}

					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((size = is.read(buffer)) > 0) {
						
						fos.write(buffer, 0, size);
						
						readed += size;

						// total and downloadedSize stay 0 here, so percent is bytes read times 100
						// divided by the content length: 512 of 2048 bytes gives 25.
						percent = (int) ((total + readed + downloadedSize) * 100 / (total + fileSize + downloadedSize));

						// Progress entries are written only for type Book and only when the
						// whole-number percentage changes, each time overwriting the previous
						// value in the same map.
						if (downloadType.equals("Book")) {
							if (percent != progress) {

								result.put("Status", "Downloading");
								result.put("BookID", bookID);
								result.put("Progress", "" + percent);

								result.put("FILEURL", url);
								progress = percent;

							}
						}

					}

				}

				try {

					// For a 301 or 302 reply, the Location header is kept as redirectPath for the
					// caller.
					if ((ucon.getResponseCode() == 302) || (ucon.getResponseCode() == 301)) {
						String Location = ucon.getHeaderField("Location");

						System.out.println("Location>>>>> " + Location);
						result.put("redirectPath", Location);
						result.put("FILEURL", url);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				fos.flush();
				fos.close();

				try {
					// An IOException while reading the status is reported as ResponseCode Offline.
					result.put("ResponseCode", "" + ucon.getResponseCode());
					result.put("FILEURL", url);

				} catch (IOException e) {
					result.put("ResponseCode", "Offline");
					result.put("FILEURL", url);
					e.printStackTrace();
				}

				// A status of -1 means no valid HTTP response and marks the result Error; any
				// other code marks it Downloaded.
				if (ucon.getResponseCode() == -1) {
					result.put("Status", "Error");
				} else {
					result.put("Status", "Downloaded");
				}

				result.put("BookID", bookID);
				result.put("Path", returnPath);

			}

		} catch (Exception e) {
			// Any failure after the URL is built ends up here. The status code is read if the
			// connection can still supply one; otherwise ResponseCode is Offline.
			try {
				result.put("ResponseCode", "" + ucon.getResponseCode());
			} catch (IOException e2) {
				result.put("ResponseCode", "Offline");
				e2.printStackTrace();
			}

			result.put("Status", "Error");
			result.put("BookID", bookID);
			result.put("Path", returnPath);
			result.put("FILEURL", url);
		}

		return result;
	}
	
	/**
	 * Acts only when ucon is set, disconnecting the connection that downloadFileOnSystem reads
	 * from.
	 */
	public void cancelThemeDownload() {
		if(ucon != null) {
			ucon.disconnect();
		Log.e("Theme Download", "Cancel theme downloading");
		}
	} 
	
}
