/*
 * Downloads one URL into a local file on a background AsyncTask thread and reports the outcome as
 * a string map with keys such as Status, BookID, Path, ResponseCode and FILEURL. If the target
 * file already exists and the request is not for thumbnails, it sends a Range request and appends,
 * so an interrupted download resumes. For "Book" requests each change in whole-number percentage
 * is published, and onProgressUpdate passes it to the ProductAccess. When the task finishes,
 * onPostExecute sends the map to the DRMController for type 0 or the ProductAccess for type 1, so
 * the constructor used must match the download type.
 */
package com.prirara.launchpad.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.prirara.launchpad.DRMController;
import com.prirara.launchpad.ProductAccess;
import com.prirara.launchpad.constants.LaunchPadConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadThread extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {

	private DRMController drmController;
	private ProductAccess prodAccess;
	private int downloadType;
	FileOutputStream fos;
	private InputStream is;
	public HttpURLConnection ucon;

	public DownloadThread(ProductAccess productAccess, int downloadingtype) {
		this.prodAccess = productAccess;
		this.downloadType = downloadingtype;
	}

	public DownloadThread(DRMController controller, int downloadingtype) {
		this.drmController = controller;
		this.downloadType = downloadingtype;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {

		// Callers pass exactly four parameters in this order: URL, local path, book id, and "Book"
		// or "Thumbnails".
		String fileURL = params[0];
		String filePath = params[1];
		String BookID = params[2];
		String requestfor = params[3]; // whether it is Book or Thumbnails

		System.out.println("DownloadThread.doInBackground()---   " + fileURL);
		
		
		// URLs that start with https also pass this test, so only URLs with no scheme get the
		// plain http prefix.
		if(!fileURL.startsWith("http")){
			fileURL = "http://" + fileURL;
			Log.e("HTTP Missing", fileURL);
		}
		

		HashMap<String, String> map = new HashMap<String, String>();
		try {
			long startSize = 0;

			long total = 0;
			File file = new File(filePath);

			URL url = new URL(fileURL);
			ucon = (HttpURLConnection) url.openConnection();
			ucon.setRequestMethod("GET");

			// resume a partial download, except for thumbnails
			if (file.exists() && !requestfor.equalsIgnoreCase("Thumbnails")) {

				// total and startSize both start at the bytes already on disk, so the progress
				// count includes earlier resumed bytes.
				total = file.length();

				startSize = file.length();

				ucon.setRequestProperty("Range", "bytes=" + total + "-");

				Log.d("FILE DOWNLOAD RESUME SIZE :: ", "" + total);

			}
			ucon.connect();

			// If the connection cannot give a stream, an error map is returned at once; 416 is the
			// HTTP code for an unsatisfiable range, which can happen when a resumed file is
			// already complete.
			try {
				is = ucon.getInputStream();
			} catch (Exception e) {
				Log.e("Exception called=========",
						"input stream exception ========== ucon.getInputStream()");
				System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE"
						+ ucon.getResponseCode());

				map.put("Status", "Error");
				map.put("BookID", BookID);
				map.put("Path", filePath);
				map.put("FILEURL", fileURL);

				if (ucon.getResponseCode() == 416) {
					map.put("ResponseCode", "416");
				} else {
					map.put("ResponseCode", "-1");
				}

				map.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());

				e.printStackTrace();
				return map;
			}

			byte[] buff = new byte[1024];
			int len;
			long oldprogress = 0;
			// On a resumed request Content-Length gives only the remaining bytes, and it is -1
			// when the server omits it.
			long fileSize = ucon.getContentLength();
			System.out.println("============ file size ============  "
					+ fileSize);

			map.put("CONTENTFILESIZE", fileSize + "");

			if (file.exists() && file.length() == fileSize
					&& !requestfor.equalsIgnoreCase("Thumbnails")) {

				map.put("Status", "Already exists");
				map.put("BookID", BookID);
				map.put("Path", filePath);
				map.put("FILEURL", fileURL);
			} else {

				
				// Append when resuming so the existing bytes are kept; otherwise start the file
				// fresh.
				if (startSize == 0)
					fos = new FileOutputStream(file);
				else
					fos = new FileOutputStream(file, true);

				if (is != null) {

					// Records S3 URLs in the shared map keyed by book id.
					if(fileURL.startsWith("https://s3")){
						System.out.println("================= DOWNLOADING OF CONTENT START ===============");
						LaunchPadConstants.amazonDownloadPathHashMap.put(BookID, fileURL);
						System.out.println("URL PUT IN MAP SUCCESSFULLY");
						
					}
					
					// The loop stops at end of stream or when the task is cancelled;
					// cancelDownload also closes the stream under this read.
					while ((len = is.read(buff)) > 0 && !isCancelled()) {
						fos.write(buff, 0, len);

						total += len;

						// Example: 400 bytes were on disk and 600 remain, so the divisor is 1000;
						// after 100 new bytes total is 500, giving 50.
						long progress = (int) ((total * 100) / (fileSize + startSize));

						// The same map object is published on each change and is also the final
						// result.
						if (requestfor.equals("Book")
								&& progress != oldprogress) {

							map.put("Status", "Downloading");
							map.put("BookID", BookID);
							map.put("Progress", "" + progress);
							map.put("FILEURL", fileURL);

							oldprogress = progress;
							publishProgress(map);
						}

					}
				}

				try {
					// For a redirect, the Location header is put in the result so the caller can
					// retry there.
					if (ucon.getResponseCode() == 302
							|| ucon.getResponseCode() == 301) {
						String Location = ucon.getHeaderField("Location");
						System.out.println("Location>>>>> " + Location);
						map.put("redirectPath", Location);
						map.put("FILEURL", fileURL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				fos.flush();
				fos.close();

				try {
					map.put("ResponseCode", "" + ucon.getResponseCode());
					map.put("FILEURL", fileURL);
				} catch (IOException e) {
					map.put("ResponseCode", "Offline");
					map.put("FILEURL", fileURL);
					e.printStackTrace();
				}

				// A response code of -1 marks the download as an error; any other code marks it as
				// downloaded.
				if (ucon.getResponseCode() == -1) {
					System.out
							.println("================= inside if condition =================");
					map.put("Status", "Error");
				} else
					map.put("Status", "Downloaded");

				map.put("BookID", BookID);
				map.put("Path", filePath);

			}
		} catch (Exception e) {

			// Reading the response code can itself fail when there is no connection, which is
			// reported as "Offline".
			try {
				map.put("ResponseCode", "" + ucon.getResponseCode());
			} catch (IOException e1) {
				map.put("ResponseCode", "Offline");
				e1.printStackTrace();
			}
			map.put("Status", "Error");
			map.put("BookID", BookID);
			map.put("Path", filePath);
			map.put("FILEURL", fileURL);
		}

		return map;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		super.onPostExecute(result);

		switch (downloadType) {
		case 0:
			drmController.thumbnailDownloadedAndMoveOn(result);
			break;

		case 1:
			try {
				prodAccess.onProductDownloadCompleted(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}

	}

	@Override
	protected void onProgressUpdate(HashMap<String, String>... values) {
		super.onProgressUpdate(values);

		try {
			// Progress goes only to prodAccess, which is set only by the ProductAccess
			// constructor.
			if (ucon.getResponseCode() != -1) {
				prodAccess.updateProgress(values[0]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancel the ongoing download by closing the InputStream
	 */
	public void cancelDownload() {
		// The stream is closed and the connection dropped first so a read blocked in
		// doInBackground ends, then the task is marked cancelled.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        if (ucon != null) {
            ucon.disconnect();
        }
		cancel(true);
	}

}
