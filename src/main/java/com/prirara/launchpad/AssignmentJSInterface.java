package com.prirara.launchpad;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;

import org.json.JSONArray;

/**
 * The Class AssignmentJSInterface provides methods to get the assignments data.
 */
public class AssignmentJSInterface {
	
	/** The key for assignment details request. */
	public static final String KEY_ASSIGNMENT_DETAILS = "AssignmentDetails";
	
	/** The key for attachment details request. */
	public static final String KEY_ATTACHMENT_DETAILS = "AttachmentDetails";
	
	/** The key for teacher response details request. */
	public static final String KEY_TEACHER_RESPONSE_DETAILS = "TeacherResponseDetails";
	
	/** The activity. */
	private Activity activity;
	
	/**  The Assignment JSOn Array. */
	private JSONArray assignmentjsonArr;

	/**
	 * Instantiates a new Assignment JS interface.
	 *
	 * @param activity the activity
	 */
	public AssignmentJSInterface(Activity activity) {
		this.activity = activity;
	}

	/**
	 * get the assignment data.
	 * @param userID the userID.
	 * @param AssignmentID assignment ID to get detiails for assignment 
	 * @param tableName the tablename
	 * @return table data as a JSON array string.
	 */
	@JavascriptInterface
	public String getAssignmentData(final String userID, final String AssignmentID, final String tableName) {
		final Object lock = new Object();
		synchronized (lock) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (lock) {
						MreadOfflineDatabaseHandler mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(activity);
						assignmentjsonArr = mreadOfflineDBHandler.getAssignmentData(userID,AssignmentID, tableName);
						lock.notify();
					}
				}
			});
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (assignmentjsonArr == null) {
			assignmentjsonArr = new JSONArray();
		}
		
		return assignmentjsonArr.toString();
		
	}
}
