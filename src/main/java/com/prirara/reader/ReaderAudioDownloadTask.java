/*
 * Downloads a batch of audio recordings in the background for the reader screen.
 * startDownloadFiles starts a polling timer, queues one AudioDownloadExecutor per bean on a
 * three-thread pool, and then shuts the pool down. Each executor builds a .wav path under the
 * user's audio folder and fetches the URL into it. On a 200 "Downloaded" result it updates the
 * bean, records it in the activity's lists and saves it through AudioAnnotationsDBHandler. The
 * timer checks every two seconds and hides the activity's mask once the pool has terminated or the
 * internet is unavailable. The caller string selects page-audio or teacher-audio handling
 * throughout.
 */
package com.prirara.reader;

import android.util.Log;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ReaderAudioDownloadTask {
	/**
	 * Shared by every executor and polled by the timer. Because it is final and shut down after
	 * one batch, a second call to startDownloadFiles on the same instance has its submit rejected
	 * with RejectedExecutionException.
	 */
	private final ExecutorService executorService = Executors
			.newFixedThreadPool(3);
	private ReaderLaunchActivity readerLaunchActivity;
	private String caller;

	public ReaderAudioDownloadTask(ReaderLaunchActivity readerLaunchActivity,
			String caller) {
		this.readerLaunchActivity = readerLaunchActivity;
		this.caller = caller;
	}

	public void startDownloadFiles(
			ArrayList<ContentAudioPageDataBean> allAudioURLToDownload) {
		// The timer can start before anything is queued. isTerminated stays false until shutdown
		// runs, so early finishers cannot make the timer hide the mask while submission is still
		// going on. With an empty list the pool shuts down at once, and the first tick two seconds
		// later hides the mask.
		startCheckAllDownloadCompleteTimer();
		for (int i = 0; i < allAudioURLToDownload.size(); i++) {

			String audioFileDownloadURL = allAudioURLToDownload.get(i)
					.getFileDownloadPath();
			System.out.println("finalDownloadURL ========= "
					+ audioFileDownloadURL);
			// The bean's page title becomes the basename of the target .wav file.
			executorService.submit(new AudioDownloadExecutor(
					audioFileDownloadURL, allAudioURLToDownload.get(i)
							.getPageTitle(), allAudioURLToDownload.get(i)));
			try {
				// Spaces out submissions. Five beans keep this loop busy for about one second
				// before shutdown. An interrupt is printed, and the loop carries on.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Queued tasks still run to the end, but no new ones are accepted. This call is what lets
		// the timer's isTerminated check become true.
		executorService.shutdown();
	}

	/**
	 * Runs one download for one bean on a pool thread. fos, is and ucon hold that task's stream
	 * and connection while downloadFileOnSystem runs.
	 */
	class AudioDownloadExecutor implements Runnable {

		private FileOutputStream fos;
		private InputStream is;
		private HttpURLConnection ucon;
		private String url;
		private String fileName;
		private ContentAudioPageDataBean audioPageDataBean;

		public AudioDownloadExecutor(String url, String fileName,
				ContentAudioPageDataBean audioPageDataBean) {
			this.url = url;
			this.fileName = fileName;
			this.audioPageDataBean = audioPageDataBean;
		}

		@Override
		public void run() {
			HashMap<String, String> downloadFileOnSystem = null;
			// Both caller branches download the same way. They only differ afterwards, in which
			// list and which table receive the bean.
			if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC)) {
				String targetPath = audioFilePathIn(readerLaunchActivity
						.initAudioFilePathForUser());
				// Null means the title would place the file outside the user folder, or
				// canonicalization failed. The task then ends without changing the bean.
				if (targetPath == null) {
					return;
				}
				// The book id is empty and the type is "audioFile", so the progress entries that
				// only "Book" downloads write are never produced here.
				downloadFileOnSystem = this.downloadFileOnSystem(this.url,
						targetPath, "", "audioFile");
			} else if (caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC)) {
				String targetPath = audioFilePathIn(readerLaunchActivity
						.initAudioFilePathForUser());
				if (targetPath == null) {
					return;
				}
				downloadFileOnSystem = this.downloadFileOnSystem(this.url,
						targetPath, "", "audioFile");
			}

			// Both Status "Downloaded" and ResponseCode "200" are required. "Already exists",
			// "Error" and non-200 codes leave the bean, the lists and the database untouched.
			if (downloadFileOnSystem.get("Status").equalsIgnoreCase(
					"Downloaded")
					&& downloadFileOnSystem.get("ResponseCode")
							.equalsIgnoreCase("200")) {
				audioPageDataBean.setIsDirty("true");
				audioPageDataBean.setFileLocalPath(downloadFileOnSystem
						.get("Path"));
				if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC)
						&& readerLaunchActivity.audioPageDataBeansArrayList != null) {


					// This runs on a pool thread, not on the activity's UI thread.
					readerLaunchActivity.audioPageDataBeansArrayList.add(audioPageDataBean
							.getObjectID());
				} else if (caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC)
						&& readerLaunchActivity.audioTeacherRecDataBeansArrayList != null) {

					readerLaunchActivity. audioTeacherRecDataBeansArrayList.add(
							audioPageDataBean.getHotspotId());
					// The map value is a fresh bean built by setBeanInfoData from the downloaded
					// one, keyed by its hotspot id.
					readerLaunchActivity. teacherRecDataMap.put(
							audioPageDataBean.getHotspotId(), setBeanInfoData(audioPageDataBean
									.getFileLocalPath(), audioPageDataBean
									.getObjectID(),
									audioPageDataBean.getPageTitle(),
									audioPageDataBean.getProductID(),
									audioPageDataBean.getHotspotId(),
									audioPageDataBean.getTransactionID() ,
									audioPageDataBean.getStatus()
									));
				}
				// The database insert still happens when the matching activity list was null.
				if( caller.equals(readerLaunchActivity.PAGE_AUDIO_REC) )
					AudioAnnotationsDBHandler.getInstance(
							readerLaunchActivity).insertPageAudioData(
							audioPageDataBean);
				else if( caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC) )
					AudioAnnotationsDBHandler.getInstance(
							readerLaunchActivity).insertTeacherAudioData (
							audioPageDataBean);
			}
		}

		/**
		 * Returns baseDir/title.wav only when its canonical form lies inside the canonical
		 * baseDir. For base /data/a, title "x" gives /data/a/x.wav and is returned unchanged.
		 * Title "../b" resolves to /data/b.wav and yields null. The added separator stops /data/ab
		 * from matching /data/a.
		 */
		private String audioFilePathIn(String baseDir) {
			String path = baseDir + "/" + this.fileName + ".wav";
			try {
				String base = new File(baseDir).getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base
						+ File.separator;
				String target = new File(path).getCanonicalPath();
				return target.startsWith(prefix) ? path : null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Arguments in order are URL, target path, book id and download type. Always returns a map
		 * whose Status is "Error", "Already exists" or "Downloaded". ResponseCode is set on every
		 * path except "Already exists".
		 */
		protected HashMap<String, String> downloadFileOnSystem(
				String... sUrl) {

			HashMap<String, String> result = null;
			String fileUrl = sUrl[0];
			String returnPath = sUrl[1];
			String bookID = sUrl[2];
			String downloadType = sUrl[3];
			System.out
					.println("DownloadThread.doInBackground()---   " + fileUrl);

			if (!fileUrl.startsWith("http")) {
				fileUrl = "http://" + fileUrl;
				Log.e("HTTP Missing", fileUrl);
			}

			result = new HashMap<String, String>();
			try {
				long downloaded = 0;
				long totalRead = 0;
				long progress = 0;
				File file = new File(returnPath);
				ucon = (HttpURLConnection) new URL(fileUrl).openConnection();
				ucon.setConnectTimeout(50 * 1000);
				ucon.setRequestMethod("GET");
				// An earlier copy is removed before connecting, so this download writes the file
				// afresh.
				if (file.exists()) {
					file.delete();
				}
				ucon.connect();

				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				long fileLength = 0;

				// HttpURLConnection throws here for error statuses. A 416 is reported as "416",
				// any other as "-1", and the raw code goes into SERVER_ERROR_CODE.
				try {
					is = ucon.getInputStream();
				} catch (Exception e) {
					Log.e("Exception called=========",
							"input stream exception ========== ucon.getInputStream()");
					System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE"
							+ ucon.getResponseCode());
					result.put("Status", "Error");
					result.put("BookID", bookID);
					result.put("Path", returnPath);
					result.put("FILEURL", fileUrl);
					if (ucon.getResponseCode() == 416) {
						result.put("ResponseCode", "416");
					} else {
						result.put("ResponseCode", "-1");
					}
					result.put("SERVER_ERROR_CODE", ucon
							.getResponseCode()
							+ "");
					e.printStackTrace();
					return result;
				}
				// Content-Length is -1 when the server does not send it.
				fileLength = ucon.getContentLength();
				System.out
						.println("============ file size ============  "
								+ fileLength);

				result.put("CONTENTFILESIZE", fileLength + "");

				if (file.exists() && file.length() == fileLength) {
					result.put("Status", "Already exists");
					result.put("BookID", bookID);
					result.put("Path", returnPath);
					result.put("FILEURL", fileUrl);
				} else {

					if (downloaded == 0) {
						fos = new FileOutputStream(file);
					} else {
						fos = new FileOutputStream(file, true);
					}

					if (is != null) {
						// S3 URLs are recorded in a shared static map keyed by book id.
						if (fileUrl.startsWith("https://s3")) {
							System.out
									.println("================= DOWNLOADING OF CONTENT START ===============");
							LaunchPadConstants.amazonDownloadPathHashMap.put(
									bookID, fileUrl);
							System.out.println("URL PUT IN MAP SUCCESSFULLY");
						}
						while ((bufferLength = is.read(buffer)) > 0) {
							fos.write(buffer, 0, bufferLength);
							totalRead += bufferLength;
							// Gives a whole-number percentage. For example, 512 bytes read of a
							// 2048-byte body gives 51200 / 2048 = 25.
							int newProgress = (int) ((totalRead * 100) / (fileLength + downloaded));
							// Progress is only recorded for "Book" downloads, and only when the
							// percentage changes. Each update overwrites the same keys.
							if (downloadType.equals("Book")
									&& newProgress != progress) {
								result.put("Status", "Downloading");
								result.put("BookID", bookID);
								result.put("Progress", newProgress + "");
								result.put("FILEURL", fileUrl);
								progress = newProgress;
							}
						}
					}

					try {
						// Records the Location header for a 301 or 302 that reached this point.
						if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
								|| ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
							String Location = ucon.getHeaderField("Location");
							System.out.println("Location>>>>> " + Location);
							result.put("redirectPath", Location);
							result.put("FILEURL", fileUrl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					fos.flush();
					fos.close();
					// An IOException while reading the status is treated as no connection and
					// reported as "Offline".
					try {
						result.put("ResponseCode",
								ucon.getResponseCode() + "");
						result.put("FILEURL", fileUrl);
					} catch (IOException e) {
						// no internet
						result.put("ResponseCode", "Offline");
						result.put("FILEURL", fileUrl);
						e.printStackTrace();
					}

					// getResponseCode returns -1 when the reply is not valid HTTP. Every other
					// code, including non-200 ones, yields "Downloaded", which is why run also
					// checks ResponseCode.
					if (ucon.getResponseCode() == -1)
						result.put("Status", "Error");
					else
						result.put("Status", "Downloaded");
					result.put("BookID", bookID);
					result.put("Path", returnPath);
				}
			} catch (Exception e) {

				// Any other failure becomes "Error", with the status code if it can be read,
				// otherwise "Offline".
				try {
					result.put("ResponseCode", ucon.getResponseCode() + "");
				} catch (IOException e1) {
					// no internet
					result.put("ResponseCode", "Offline");
					e1.printStackTrace();
				}
				result.put("Status", "Error");
				result.put("BookID", bookID);
				result.put("Path", returnPath);
				result.put("FILEURL", fileUrl);
			}
			return result;
		}

	}

	/**
	 * Runs on a java.util.Timer thread, first after two seconds and then every two seconds. The
	 * mask is hidden through runOnUiThread because this thread is not the UI thread. The timer
	 * cancels itself in both hiding branches.
	 */
	public void startCheckAllDownloadCompleteTimer() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Losing connectivity hides the mask even while downloads are still running.
				if (!LaunchPadUtilities.isInternetAvailable()) {
					if (readerLaunchActivity != null) {
						timer.cancel();
						readerLaunchActivity.runOnUiThread( new Runnable() {
							
							@Override
							public void run() {
								readerLaunchActivity.hideMask();
							}
						} );
					}
				} else {
					// Executors.newFixedThreadPool returns a ThreadPoolExecutor, so this check
					// passes and the cast holds.
					if (executorService instanceof ThreadPoolExecutor) {
						System.out
								.println("count ===== "
										+ ((ThreadPoolExecutor) executorService)
												.getCompletedTaskCount());
						if (((ThreadPoolExecutor) executorService)
								.isTerminated()) {
							if (readerLaunchActivity != null) {
								timer.cancel();
								System.out
										.println("========= download done ========== hide mask =============");
								readerLaunchActivity.runOnUiThread( new Runnable() {
									
									@Override
									public void run() {
										readerLaunchActivity.hideMask();
									}
								} );
							}
						}
					}
				}
			}
		}, 2000, 2000);
	}

	/**
	 * Builds the bean stored in teacherRecDataMap. It is marked INSERT, not dirty and not
	 * submitted, and its user id is the logged-in user name. Resource type is "1" for page audio
	 * and "2" for any other caller. The empty transaction id set first is replaced by transID
	 * further down.
	 */
	private ContentAudioPageDataBean setBeanInfoData(String fileLocalPath,
			String objectID, String audioName, String productID,
			String hotspotID, String transID, String status) {
		ContentAudioPageDataBean audioPageDataBean = new ContentAudioPageDataBean();

		audioPageDataBean.setActionType("INSERT");
		audioPageDataBean.setFileChecksum("");
		audioPageDataBean.setFileDownloadPath("");
		audioPageDataBean.setFileLocalPath(fileLocalPath);
		audioPageDataBean.setIsDirty("false");
		audioPageDataBean.setObjectID(objectID);
		audioPageDataBean.setPageTitle(audioName);
		audioPageDataBean.setProductID(productID);
		if (caller
				.equals(readerLaunchActivity.PAGE_AUDIO_REC))
			audioPageDataBean.setResourceType("1");
		else
			audioPageDataBean.setResourceType("2");
		
		audioPageDataBean.setTransactionID("");
		audioPageDataBean.setUserID(LaunchPadConstants.loginnDetails
				.getUserName());
		audioPageDataBean.setHotspotId(hotspotID);
		audioPageDataBean.setTransactionID(transID);
		audioPageDataBean.setStatus(status);
		audioPageDataBean.setIsSubmitted("false");

		return audioPageDataBean;
	}
}
