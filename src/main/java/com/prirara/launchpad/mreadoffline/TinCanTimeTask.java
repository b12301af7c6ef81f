/*
 * Runs on a timer and, while a user is logged in, sends each tin-can statement stored offline to
 * the tin-can web service, one request per statement. A reply whose "object" has code 200 or 1305
 * counts as accepted, and the statement is then deleted locally. If an accepted statement belongs
 * to an assignment, the UI thread clears its sync status and marks the matching cached assignment
 * as submitted. It then refreshes the home assignments list and recounts assessment and homework
 * badges. Other codes are only logged, so those statements stay stored and are resent on later
 * runs.
 */
package com.prirara.launchpad.mreadoffline;

import android.app.Activity;

import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.UnreadCountManger;
import com.prirara.launchpad.constants.C_RESPONSE_CODES;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.AssignmentsDAO;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TinCanTimeTask extends TimerTask implements C_RESPONSE_CODES {

	private Activity activity;
	private MreadOfflineDatabaseHandler mreadOfflineDBhandler;

	/**
	 * Instantiates a new tin can time task.
	 *
	 * @param activity the activity
	 */
	public TinCanTimeTask(Activity activity) {
		this.activity = activity;
		// The database handler is taken with the application context rather than the activity
		// itself.
		mreadOfflineDBhandler = MreadOfflineDatabaseHandler
				.getInstance(activity.getApplicationContext());

	}

	@Override
	public void run() {
		System.out.println("--------------||||||||||| TIN CAN TIMER TASK RUN");
		JSONArray jsonArr = mreadOfflineDBhandler.getTinCanData();
		// Statements are read first but sent only when login details are set.
		if (LaunchPadConstants.loginnDetails != null) {
			int len = jsonArr.length();
			if (len > 0) {
				// Each statement gets its own request, so replies can arrive in any order and are
				// matched by the statement id in the reply.
				for (int i = 0; i < len; i++) {
					try {
						// true selects POST and false means no file upload; the parameters are the
						// service path and the i-th statement as a JSON string.
						new MreadOfflineHTTPRequestHandler(true, new AfterPostExecute() {
							@Override
							public void takeActionAfterPostExecute(String result) {
								if (result != null && !(result.equals("CONNECTIVITY_ERROR") || result.startsWith("NOT_OK"))) {
									try {
										JSONObject jsonObj = new JSONObject(result).getJSONObject("object");
										int code = jsonObj.optInt("code");
										// 1305 is treated as accepted in the same way as 200.
										if (code == 1305 ||code==200) {
											final String tincanID = jsonObj.optString("id");
											if (mreadOfflineDBhandler.isAssignmentTinCan(tincanID)) {
												System.out.println( ">>>---------setSyncStatusNull");
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															// The returned array holds the assignment id at
															// index 0 and its submitted date at index 1.
															String[] assignmnetInfo = mreadOfflineDBhandler.setSyncStatusNull(tincanID);
															setSubmittedStatusOfAssignDao(assignmnetInfo[0],assignmnetInfo[1]);
															((HomeActivity) activity).refreshAssignmentsList();
															UnreadCountManger.getInstance().setUpAssessmentHomeworkCount(null);
														} catch (Exception e) {
														}
													}
												});
											} 
											// Runs for every accepted statement, whether or not it
											// belongs to an assignment.
											mreadOfflineDBhandler.deleteTinCanData(tincanID);
										} else {
											if(code == 500) {
												System.err.println( "--------------INVALID TIN CAN STATEMENT SYNC RESPONSE"+code);
											} else {
												System.err.println( "--------------INVALID TIN CAN STATEMENT SYNC RESPONSE"+code);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, false).execute(new String[] {LaunchPadConstants.TIN_CAN_WEB_SERVICE_PATH,jsonArr.getString(i) });
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}

	}
	
	/**
	 * Sets the submitted status of assign dao.
	 *
	 * @param assignmentId the assignment id
	 * @param submittedDate the submitted date
	 */
	private void setSubmittedStatusOfAssignDao(String assignmentId,String submittedDate){
		// Nothing happens for a null id or a null shared list; only the first assignment with that
		// id is updated.
		if(assignmentId!=null && LaunchPadConstants.assignmentsDAOArrayList!=null){
			for (AssignmentsDAO assignmentDao : LaunchPadConstants.assignmentsDAOArrayList) {
				if (assignmentDao.getAssignmentId().equals(assignmentId)) {
					assignmentDao.setAssignmentStatus("submitted");
					assignmentDao.setSubmittedDate(submittedDate);
					break;
				}
			}
		}
	}
}
