/*
 * Tests the notification dialog opened from the action bar's bell. Both tests wait for the bell to
 * show 2, open the dialog through the static NotificationDialog.notificationDialog and wait for
 * its list to show three rows before tapping one. Online, the tap marks the notification read on
 * the server and lowers the bell, and the dialog's action button starts AssignmentsActivity.
 * Offline, the tap changes neither, and the action for a book not downloaded raises an alert.
 * isReadOnServer reads the server's own record, not the app's.
 */
package com.prirara.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.AssignmentsActivity;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.pullnotifications.NotificationDialog;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** The student's notifications, read from the action bar's bell. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class NotificationsTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void readingAHomeworkNotificationMarksItReadAndOpensTheHomework() throws Exception {
		HomeActivity home = StudentSupport.openStudentHome(session);
		// Also waits for the two assignments, which the action button's intent below points into
		// by index.
		AppSession.waitFor(() -> "2".equals(bellCount(home)) && LaunchPadConstants.assignmentsDAOArrayList.size() == 2);

		StudentSupport.windowView(home, R.id.notification_layout_btn).performClick();
		// The static field is null until the dialog exists, so both conditions must hold before
		// getDialog() is used.
		AppSession.waitFor(() -> NotificationDialog.notificationDialog != null && NotificationDialog.notificationDialog.isVisible());
		NotificationDialog dialog = NotificationDialog.notificationDialog;
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.listView);
		AppSession.waitFor(() -> list.getChildCount() == 3);

		// Tapping the first row reads notification 501: the bell drops to 1 and the server records
		// it as read.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppSession.waitFor(() -> "1".equals(bellCount(home)));
		assertTrue(isReadOnServer(501));
		assertEquals(home.getString(R.string.homework), ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
		Button action = (Button) dialog.getDialog().findViewById(R.id.entityactionbtn);
		assertEquals(home.getString(R.string.ID_NOTIFICATION_VIEW_ASSIGNMENT), action.getText().toString());

		action.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AssignmentsActivity.class.getName(), intent.getComponent().getClassName());
		// Index 0 of the loaded homework list.
		assertEquals("0", intent.getStringExtra("selectedAssignment"));
	}

	@Test
	public void offlineTapIsNotReportedAndABookNotDownloadedCannotBeOpened() throws Exception {
		HomeActivity home = StudentSupport.openStudentHome(session);
		AppSession.waitFor(() -> "2".equals(bellCount(home)));
		StudentSupport.windowView(home, R.id.notification_layout_btn).performClick();
		AppSession.waitFor(() -> NotificationDialog.notificationDialog != null && NotificationDialog.notificationDialog.isVisible());
		NotificationDialog dialog = NotificationDialog.notificationDialog;
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.listView);
		AppSession.waitFor(() -> list.getChildCount() == 3);

		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network goes only after the list is shown, so just the tap's report happens offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Finishing queued tasks first means the unchanged count and server state are not merely a
		// report still waiting to run.
		StudentSupport.drainAsyncTasks();
		assertEquals("2", bellCount(home));
		assertFalse(isReadOnServer(502));
		assertEquals(home.getString(R.string.content), ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());

		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getDialog().findViewById(R.id.entityactionbtn).performClick();
		// The second notification's book has not been downloaded, so its action raises this alert.
		assertEquals(home.getString(R.string.ID_PRODUCT_NOT_DOWNLOAD_MSG), AppSession.waitForAlert(previous));
	}

	/**
	 * Text of the bell's count when the view is visible, else null.
	 */
	private static String bellCount(HomeActivity home) {
		TextView view = (TextView) StudentSupport.windowView(home, R.id.notification_layout_text);
		return view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private static boolean isReadOnServer(int notificationId) throws Exception {
		// notifFetchWS is followed directly by the user name, so the constant ends where that
		// value goes.
		JSONArray notes = new JSONObject(AppSession.get("http://" + LaunchPadConstants.SERVER_BASE_URL + LaunchPadConstants.notifFetchWS
				+ "student1&token=" + LaunchPadConstants.loginnDetails.getToken())).getJSONObject("object").getJSONArray("notifications");
		for (int i = 0; i < notes.length(); i++) {
			if (notes.getJSONObject(i).getInt("notificationId") == notificationId) {
				return notes.getJSONObject(i).getBoolean("isread");
			}
		}
		// An id absent from the server's list fails the test instead of counting as unread.
		throw new AssertionError("no notification " + notificationId);
	}
}
