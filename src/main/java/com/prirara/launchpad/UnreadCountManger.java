package com.prirara.launchpad;

import android.app.Activity;
import android.content.Context;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;

import org.json.JSONObject;

/**
 * Keeps the learner's counts of unread assessments and homework that the action bars of
 * HomeActivity, ProductLaunchActivity and AssignmentsActivity show as badges.
 * 
 * The counts come from the unread-count service
 * (GET http://SERVER/services/learner/unread-count?userName=&tenant=&token=, answer
 * {"object":{"code":200,"unreadAssessmentCount":n,"unreadHomeworkCount":n}}). The last good answer
 * is cached with SharedPreferenceAutoLoginUtils.setUnreadCountData and can be restored from there.
 */
public class UnreadCountManger {

	private static UnreadCountManger unreadCountManger;

	/** Application context, used for the cache. */
	private Context context;

	private int unreadAssessmentCount = 0;

	private int unreadHomeworkCount = 0;

	private UnreadCountManger() {
	}

	/**
	 * Returns the single instance, creating it when needed.
	 */
	public static UnreadCountManger getInstance() {
		if (unreadCountManger == null) {
			unreadCountManger = new UnreadCountManger();
		}
		return unreadCountManger;
	}

	/**
	 * Returns the single instance and keeps the activity's application context for the cache.
	 */
	public static UnreadCountManger getInstance(Activity activity) {
		UnreadCountManger instance = getInstance();
		instance.context = activity.getApplicationContext();
		return instance;
	}

	public int getUnreadAssessmentCount() {
		return unreadAssessmentCount;
	}

	public int getUnreadHomeworkCount() {
		return unreadHomeworkCount;
	}

	/**
	 * Takes the counts from an unread-count service answer (the cached one, for example). An answer
	 * that is null, not JSON or without code 200 leaves the counts as they are.
	 * 
	 * @param jsonResponse
	 * @return true when the counts were taken
	 */
	public boolean setUnreadCountData(String jsonResponse) {
		if (jsonResponse == null) {
			return false;
		}
		try {
			JSONObject object = new JSONObject(jsonResponse).getJSONObject("object");
			if (object.optInt("code") == 200) {
				unreadAssessmentCount = object.optInt("unreadAssessmentCount");
				unreadHomeworkCount = object.optInt("unreadHomeworkCount");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetches the counts of the logged-in user from the server in the background. A good answer
	 * replaces the counts and the cache, and redraws the badges of homeActivity (its options menu)
	 * when one is given. Must be called on the main thread.
	 * 
	 * @param homeActivity
	 *            activity whose badges are redrawn, or null
	 */
	public void setUpAssessmentHomeworkCount(final HomeActivity homeActivity) {
		String url = "http://" + LaunchPadConstants.SERVER_BASE_URL + "/services/learner/unread-count?userName="
				+ LaunchPadConstants.loginnDetails.getUserName() + "&tenant=" + LaunchPadConstants.TENANT_MAGIC
				+ "&token=" + LaunchPadConstants.loginnDetails.getToken();
		new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {

			@Override
			public void takeActionAfterPostExecute(String result) {
				if (result != null && !result.equals("CONNECTIVITY_ERROR") && !result.startsWith("NOT_OK")) {
					if (setUnreadCountData(result)) {
						if (context != null) {
							SharedPreferenceAutoLoginUtils.setUnreadCountData(context, result);
						}
						if (homeActivity != null) {
							homeActivity.invalidateOptionsMenu();
						}
					}
				}
			}
		}, false).execute(new String[] { url });
	}
}
