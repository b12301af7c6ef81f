/*
 * Runs on a timer and uploads pending attachments from the offline database. Each attachment gets
 * one POST file-upload request on a pool of four threads. A run does nothing while any upload from
 * an earlier run is still active. When a reply's JSON code is 200, the returned file URL is saved
 * against that attachment. Once every attachment of that assignment and login is uploaded, the
 * assignment's tin-can data is moved.
 */
package com.prirara.launchpad.mreadoffline;

import android.content.Context;

import com.prirara.launchpad.constants.C_RESPONSE_CODES;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.Attachment;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploaderTimertask extends TimerTask implements C_RESPONSE_CODES {
	
	/** The context. */
	private Context cntxt;
	
	/**
	 * The pool lives as long as the task, so active uploads from earlier runs are counted here.
	 */
	private ThreadPoolExecutor executorService =  (ThreadPoolExecutor) Executors.newFixedThreadPool(4);

	/**
	 * Instantiates a new file uploader timertask.
	 *
	 * @param cntxt the cntxt
	 */
	public FileUploaderTimertask(Context cntxt) {
		this.cntxt=cntxt;
	}
	@Override
	public void run() {
		// getActiveCount is an estimate, so this check only roughly prevents uploads from
		// overlapping.
		int uploadTaskCount=executorService.getActiveCount();
		if(uploadTaskCount<=0){
			final MreadOfflineDatabaseHandler mreadOfflineDBHandler=MreadOfflineDatabaseHandler.getInstance(cntxt);
			List<Attachment> atts=mreadOfflineDBHandler.getAttachmentToSync();
			if(atts!=null){
				for (final Attachment attachment : atts) {
					new MreadOfflineHTTPRequestHandler(true, new AfterPostExecute() {
						@Override
						public void takeActionAfterPostExecute(String result) {
							System.out.println("***********uploading result"+result);
							// Connectivity errors and NOT_OK replies are skipped, so the
							// attachment stays pending and is tried again on a later run.
							if (result != null && !(result.equals("CONNECTIVITY_ERROR") || result.startsWith("NOT_OK"))) {
								try {
									JSONObject jsonObj=new JSONObject(result);
									int responseCode=jsonObj.optInt("code");
									if(responseCode==200){
										String downloadpath = jsonObj.optString("fileURL");
										mreadOfflineDBHandler.setAttachmentDownloadUrl(downloadpath,attachment.getAssignmentID(),attachment.getLoginID(),attachment.getFilePath());
										if(mreadOfflineDBHandler.isAllAttachmentsUploaded(attachment.getAssignmentID(), attachment.getLoginID())){
											mreadOfflineDBHandler.moveAssignmentTinCanData(attachment.getAssignmentID(),attachment.getLoginID());								
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, true).executeOnExecutor(executorService,LaunchPadConstants.FILE_UPLOAD_URL+ "?userName="+ attachment.getLoginID()+"&tenant="+ LaunchPadConstants.TENANT_MAGIC +"&assignmentId="+ attachment.getAssignmentID(),attachment.getFilePath()	);
				}
			}
			
		}
	}

}
