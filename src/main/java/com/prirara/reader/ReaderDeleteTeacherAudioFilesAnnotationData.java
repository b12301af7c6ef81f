/*
 * Asks the server to delete one teacher recording and, on confirmation, removes its row from the
 * local teacher audio table. It follows the same flow as the page-audio delete. It differs in
 * sending resource_type=2 plus hotspotId and in keying the local delete on the hotspot id.
 */
package com.prirara.reader;

import android.net.Uri;
import android.util.Log;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import org.json.JSONObject;

public class ReaderDeleteTeacherAudioFilesAnnotationData {

	private ReaderLaunchActivity readerLaunchActivity;
	private String productID;
	private String object_id;
	private String page_title;
	/**
	 * Sent as hotspotId and used as the local delete key, while object_id only goes into the URL.
	 */
	private String hotspot_id;

	public ReaderDeleteTeacherAudioFilesAnnotationData(String productID,final String object_id, String page_title,
			String hotspot_id, ReaderLaunchActivity readerLaunchActivity) {

		this.productID = productID;
		this.object_id = object_id;
		this.page_title = page_title;
		this.hotspot_id = hotspot_id;
		this.readerLaunchActivity = readerLaunchActivity;
	}

	public void callDeleteFileService() {
		
		// Offline, nothing is sent and audioFileTeacherDeleteUpdateValue does not advance.
		if(LaunchPadUtilities.isInternetAvailable()) {
			new MreadOfflineHTTPRequestHandler(true, new AfterPostExecute() {

				@Override
				public void takeActionAfterPostExecute(String result) {

					// Advanced for every reply, including errors, so it counts finished requests
					// rather than successful deletions.
					readerLaunchActivity.audioFileTeacherDeleteUpdateValue++;
					System.out.println("============ ||||  ============= " + result);

					if (result != null && !(result.equals("CONNECTIVITY_ERROR") || result.startsWith("NOT_OK"))) {

						try {

							JSONObject mainjsonObj = new JSONObject(result);

							JSONObject jsonObj = (JSONObject) mainjsonObj.get("object");

							System.out.println("AUDIO ReaderDeleteAudioFilesAnnotationData RESPONSE  "+jsonObj);

							// Both 200 and 2602 clear the local row for this product, hotspot and
							// logged-in user.
							if (jsonObj.optInt("code") == 200 || jsonObj.optInt("code") == 2602) {
								AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).deleteTeacherFileDataFromTable(productID, hotspot_id, LaunchPadConstants.loginnDetails.getUserName());
							} else {
								Log.e("Call Delete File Service", "Error is delete audio file service");
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			}, false).execute(LaunchPadConstants.DELETE_AUDIO_FILE_SERVICE_PATH + productID + "&object_id=" + object_id +  "&page_title=" + Uri.encode(page_title) +  
					"&resource_type=2&action=DELETE&token=" + LaunchPadConstants.loginnDetails.getToken() + "&hotspotId=" + hotspot_id, "");
		}
	}

}
