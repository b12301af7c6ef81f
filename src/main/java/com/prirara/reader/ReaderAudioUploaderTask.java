/*
 * Uploads recorded page audio to the server as multipart POSTs and writes each result into the
 * local audio database. uploadtoserver builds one request URL per bean and queues an
 * AudioUploadExecutor on a three-thread pool. Each task posts its file through doInBackground and
 * getHttpUriRequest, parses the reply with parseServerResponse and stores the bean. A Timer
 * started by uploadtoserver polls until the pool has terminated or the device is offline. It then
 * asks the activity to fetch download URLs or to run its delete calls, depending on whether the
 * upload came from closing the book.
 */
package com.prirara.reader;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderAudioUploaderTask {

	/**
	 * Activity that receives the follow-up calls once uploads end and serves as the context for
	 * the database handler.
	 */
	private ReaderLaunchActivity mActivity;
	/**
	 * Compared with the activity's PAGE_AUDIO_REC and TEACHER_AUDIO_REC values to choose the URL
	 * extras, the database table and the follow-up call; any other value still uploads but stores
	 * nothing and triggers no follow-up.
	 */
	private String caller;
	/**
	 * At most three uploads run at once; the pool is shut down after one batch, so each instance
	 * serves a single uploadtoserver call.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Set per batch and read from the timer and pool threads: true means the book is closing, so
	 * the follow-up finishes the activity or runs deletes instead of refetching.
	 */
	private boolean isBookCloseCall;

	public ReaderAudioUploaderTask(ReaderLaunchActivity readerLaunchActivity,
			String caller) {
		this.mActivity = readerLaunchActivity;
		this.caller = caller;
	}	

	/**
	 * The timer starts before any task is queued; with an empty list the pool is shut down at
	 * once, so the first check two seconds later already sees it terminated and triggers the
	 * follow-up.
	 */
	public void uploadtoserver(ArrayList<ContentAudioPageDataBean> audioPageBeanArrayList, boolean closeCallFromDestroy) {

		this.isBookCloseCall = closeCallFromDestroy;
		
		startCheckAllUploadCompleteTimer();

		for (int i = 0; i < audioPageBeanArrayList.size(); i++) {
			
			String finalUploadURL;
			

			
			// The page title is encoded; other field values are joined in without encoding, and only
			// their spaces are escaped later, in getHttpUriRequest. The page title is sent as both
			// page_title and logicalPageNum.
			finalUploadURL = LaunchPadConstants.UPLOAD_AUDIO_FILE_SERVICE_PATH + audioPageBeanArrayList.get(i).getProductID() + "&object_id=" +
					audioPageBeanArrayList.get(i).getObjectID() + "&page_title=" + Uri.encode(audioPageBeanArrayList.get(i).getPageTitle()) + 
					"&resource_type=" + audioPageBeanArrayList.get(i).getResourceType() + "&action=" +
							audioPageBeanArrayList.get(i).getActionType() + "&logicalPageNum=" + Uri.encode(audioPageBeanArrayList.get(i).getPageTitle()) + "&token=" + 
							LaunchPadConstants.loginnDetails.getToken();
			

			
			// Teacher recordings also carry a status and hotspot id; a PENDING bean is switched to
			// SUBMIT in place, so the caller's list sees the new status too.
			if (caller.equals(mActivity.TEACHER_AUDIO_REC)) {
				
				if (audioPageBeanArrayList.get(i).getStatus().equalsIgnoreCase("PENDING")) {
					audioPageBeanArrayList.get(i).setStatus("SUBMIT");
				}
				
				finalUploadURL = finalUploadURL + "&status=" + audioPageBeanArrayList.get(i).getStatus() +
						"&hotspotId=" + audioPageBeanArrayList.get(i).getHotspotId();
			} 
			// the session token is masked before the URL is logged
			System.out.println("FINAL AUDIO UPLOAD URL >>>>>>>>>>> " + caller + "  :::  " + finalUploadURL.replaceAll("&token=[^&]*", "&token=***"));
			// The bean travels with the task so the worker can update it from the reply and store
			// it.
			executorService.submit(new AudioUploadExecutor(finalUploadURL, audioPageBeanArrayList.get(i).getFileLocalPath(), audioPageBeanArrayList.get(i)));
			
			// Spaces submissions 200 ms apart; an interrupt only prints its trace and the loop
			// goes on.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Lets the pool terminate once the queued uploads end, which is what the timer waits for;
		// tasks already queued still run.
		executorService.shutdown();
	}

	/**
	 * Returns null for a null response, so the worker stores nothing. It returns the bean
	 * unchanged for CONNECTIVITY_ERROR or NOT_OK replies, for a non-200 code or for unparsable
	 * JSON. Only when object.code is 200 does it copy object.checksum into the bean and set
	 * isDirty to "true".
	 */
	public ContentAudioPageDataBean parseServerResponse(String result, ContentAudioPageDataBean contentAudioPageDataBean) {
		
		if(result==null){
			contentAudioPageDataBean = null;
		} else if(result.equals("CONNECTIVITY_ERROR") || result.startsWith("NOT_OK")){
			// error responses leave the bean unchanged
		} else {
			try {
				
				JSONObject mainjsonObj = new JSONObject(result);

				// The reply must wrap its result in an "object" member; if it is missing, get
				// throws JSONException, which the catch below absorbs.
				JSONObject jsonObj = (JSONObject) mainjsonObj.get("object");

				if(jsonObj.optInt("code") == 200){

					contentAudioPageDataBean.setFileChecksum(jsonObj.optString("checksum"));
					contentAudioPageDataBean.setIsDirty("true");

				} else {
					
					System.out.println("code" +"    "+jsonObj.optInt("code"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return contentAudioPageDataBean;

	}


	/*
	 * Polls every two seconds until all upload tasks are completed or the
	 * connection is lost, then triggers the follow-up action on the activity.
	 */
	public void startCheckAllUploadCompleteTimer() {

		// Each call creates its own Timer thread, and only the task itself cancels it.
		final Timer timer = new Timer();

		// The first check runs two seconds after scheduling, then every two seconds.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Going offline ends polling at once, even with uploads still running: a book
				// close finishes the activity, otherwise the download URLs are fetched.
				if(!LaunchPadUtilities.isInternetAvailable()) {
					
					if(mActivity != null) {
						timer.cancel();
						
						if(isBookCloseCall) {
							mActivity.finish();
						} else {
							
							if (caller.equals(mActivity.PAGE_AUDIO_REC)) {
								mActivity.fetchAllAudioDownloadURL();
							} else if (caller.equals(mActivity.TEACHER_AUDIO_REC)) {
								mActivity.fetchAllTeacherRecordingAudioDownloadURL();
							}
						}
					}
					
				} else {
					
					// Executors.newFixedThreadPool returns a ThreadPoolExecutor, so the cast gives
					// access to isTerminated and the completed-task count.
					if (executorService instanceof ThreadPoolExecutor){
						System.out.println("count ===== " + ((ThreadPoolExecutor) executorService).getCompletedTaskCount());
						// Terminated means all uploads were queued and every one has ended, successfully or not.
						if ( ((ThreadPoolExecutor) executorService).isTerminated() ){
							if(mActivity != null) {

								// On a book close, the activity's delete server calls follow the
								// uploads; otherwise fresh download URLs are fetched.
								if(isBookCloseCall) {
	
									if (caller.equals(mActivity.PAGE_AUDIO_REC)) {
										mActivity.updateDeleteServerCall();
									} else if (caller.equals(mActivity.TEACHER_AUDIO_REC)) {
										mActivity.updateDeleteTeacherRecServerCall();
									}
								} else {
	
									if (caller.equals(mActivity.PAGE_AUDIO_REC)) {
										mActivity.fetchAllAudioDownloadURL();
									} else if (caller.equals(mActivity.TEACHER_AUDIO_REC)) {
										mActivity.fetchAllTeacherRecordingAudioDownloadURL();
									}
								}
								
								timer.cancel();
							}
						}
					}
				}

			}
		}, 2000, 2000);

	}
	
	/**
	 * Posts one file, with params[0] as the URL and params[1] as the local path. Returns the body
	 * on HTTP 200 and "CONNECTIVITY_ERROR" on protocol or I/O failure. Any other status gives
	 * "NOT_OK" plus that status, e.g. "NOT_OK500" for a 500 reply.
	 */
	protected String doInBackground(String... params) {
		HttpClient httpclient = new DefaultHttpClient();

		// Connect timeout 30 s; socket read timeout 50 s.
		httpclient.getParams().setParameter("http.connection.timeout", 30000);
		httpclient.getParams().setParameter("http.socket.timeout", 50000);

		HttpResponse httpResponse = null;

		String serverResponseInString = null;

		try {
			
			HttpUriRequest httpUriReq = getHttpUriRequest(params);

			httpResponse = httpclient.execute(httpUriReq);

			System.out.println("-------FILE UPLOAD HTTP RESPONSE CODE-------"
					+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse != null) {

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					serverResponseInString = EntityUtils.toString(httpResponse
							.getEntity(), "UTF-8");
				}

				else {

					// Non-200 replies are routed through NotOkException so its catch can build the
					// NOT_OK string.
					throw new NotOkException("INVALID STATUS CODE "
							+ httpResponse.getStatusLine().getStatusCode());
				}

			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
			serverResponseInString = "CONNECTIVITY_ERROR";

		} catch (IOException e) {
			e.printStackTrace();
			serverResponseInString = "CONNECTIVITY_ERROR";
		} catch (NotOkException e) {
			e.printStackTrace();
			serverResponseInString = "NOT_OK" + httpResponse.getStatusLine().getStatusCode(); 
		}
		
		return serverResponseInString;

	}

	private HttpUriRequest getHttpUriRequest(String... params) {

		// Only spaces are escaped here, and the caller's array element is overwritten with the
		// escaped URL.
		params[0] = params[0].replace(" ", "%20");
		HttpUriRequest httpUrireq = new HttpPost(params[0]);
		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		// A null path sends a multipart body with no file part.
		if (params[1] != null) {

			File fileToUpload = new File(params[1]);

			if (fileToUpload != null) {
				// The path must contain a '.': for "/rec/page1.3gp" the suffix is ".3gp",
				// getFileExtensionFromUrl gives "3gp", and Android's MIME map then labels the
				// part; with no dot, substring(-1) throws.
				String suffix = params[1].substring(params[1].lastIndexOf('.'));
				String extToUpload = MimeTypeMap.getFileExtensionFromUrl(suffix);
				entityBuilder.addBinaryBody("file", fileToUpload, ContentType.create(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extToUpload)), fileToUpload.getName());
			}
		}

		HttpEntity entity = entityBuilder.build();
		((HttpPost) httpUrireq).setEntity(entity);

		return httpUrireq;
	}
	
	/**
	 * Runs one upload on a pool thread and stores the outcome; the timer waits for all of these to
	 * end.
	 */
	class AudioUploadExecutor implements Runnable {
		
		
		private String url;
		private String filePath;
		private ContentAudioPageDataBean audioPageDataBean;


		public AudioUploadExecutor(String url, String filePath, ContentAudioPageDataBean audioPageDataBean) {
			this.url = url;
			this.filePath = filePath;
			this.audioPageDataBean = audioPageDataBean;
		}


		@Override
		public void run() {
			
			
			String serverResponseString = doInBackground(url, filePath);
			System.out.println("ReaderAudioUploaderTask ServerResponseString  ==========  " + serverResponseString);
			
			// Offline after the request, no database write happens; on a book close the activity
			// is finished from this pool thread.
			if(!LaunchPadUtilities.isInternetAvailable()) {
				if(mActivity != null && isBookCloseCall) {
					mActivity.finish();
				}
			} else {
				ContentAudioPageDataBean contentAudioRespBean = parseServerResponse(serverResponseString, audioPageDataBean);
				
				// A null bean means there was no response. Error replies still reach here with the
				// bean unchanged and are written back as they are.
				if (contentAudioRespBean != null) {
					
					if (caller.equals(mActivity.PAGE_AUDIO_REC)) {
						AudioAnnotationsDBHandler.getInstance(mActivity).insertPageAudioData(contentAudioRespBean);
					} else if (caller.equals(mActivity.TEACHER_AUDIO_REC)) {
						AudioAnnotationsDBHandler.getInstance(mActivity).insertTeacherAudioData(contentAudioRespBean);
					} 
				}
			}
			
		}
	}
}
