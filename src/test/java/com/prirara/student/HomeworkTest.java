/*
 * Tests the homework list in the student's left pane and the assignment page it leads to. Once the
 * list shows two rows, the action bar button and a row tap each start AssignmentsActivity with the
 * row index as a string extra. The page built from that intent loads a local asset with the
 * assignment id, user and tenant, and its JavaScript interface answers data queries from
 * background threads. The other tests open the page with notifications turned off for the tenant,
 * and open the shelf with no network and no cached list, where the pane and the button show the
 * fetch error instead.
 */
package com.prirara.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.AssignmentJSInterface;
import com.prirara.launchpad.AssignmentsActivity;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** The homework list of the student's left pane and the assignment page it opens. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HomeworkTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void leftPaneListsHomeworkAndOpensTheAssignmentPage() throws Exception {
		HomeActivity home = StudentSupport.openStudentHome(session);
		ListView list = (ListView) home.findViewById(R.id.listviewassignments);
		// Polls until two row views are laid out, so getChildAt can read both.
		AppSession.waitFor(() -> list.getChildCount() == 2);
		assertEquals("Seeds and sprouts", text(list.getChildAt(0), R.id.assignmentTitle));
		assertEquals("Draw your garden", text(list.getChildAt(1), R.id.assignmentTitle));
		// The second assignment has been handed in, so its due-date text starts with the SUBMITTED
		// string.
		assertTrue(text(list.getChildAt(1), R.id.dueDateView).startsWith(home.getString(R.string.SUBMITTED)));

		// the action bar's homework button opens the first assignment, a tap on a row that row
		StudentSupport.windowView(home, R.id.homework_layout_btn).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next call sees only the
		// one from the row click.
		assertEquals("0", shadowOf(home).getNextStartedActivity().getStringExtra("selectedAssignment"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AssignmentsActivity.class.getName(), intent.getComponent().getClassName());
		// Extras are strings: row position 1 becomes "1", and the page below opens assignment
		// 7002.
		assertEquals("1", intent.getStringExtra("selectedAssignment"));
		assertEquals("1001", intent.getStringExtra("bookID"));
		assertEquals("The Little Garden", intent.getStringExtra("bookTitle"));

		ActivityController<AssignmentsActivity> page = Robolectric.buildActivity(AssignmentsActivity.class, intent).setup();
		WebView web = (WebView) page.get().findViewById(R.id.assignmentsWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/Assignment/assignment.html?assignmentID=7002&userName=student1&tenant=demo"));

		// the page's script reads the assignment's rows from a background thread
		AssignmentJSInterface js = (AssignmentJSInterface) shadowOf(web).getJavascriptInterface("JS_INTERFACE");
		// Each query runs in its own thread, as the page's script calls in from a background
		// thread; the test thread only polls for both to finish, so get() returns without
		// blocking.
		FutureTask<String> details = new FutureTask<String>(() -> js.getAssignmentData("student1", "7002", "AssignmentDetails"));
		FutureTask<String> responses = new FutureTask<String>(() -> js.getAssignmentData("student1", "7002", "TeacherResponseDetails"));
		new Thread(details).start();
		new Thread(responses).start();
		AppSession.waitFor(() -> details.isDone() && responses.isDone());
		JSONArray rows = new JSONArray(details.get());
		assertEquals("Draw your garden", rows.getJSONObject(0).getString("Title"));
		assertEquals("My garden has tomatoes and sunflowers.", rows.getJSONObject(0).getString("LearnerResponseText"));
		assertEquals("Lovely drawing, well done!", new JSONArray(responses.get()).getJSONObject(0).getString("response"));
	}

	@Test
	public void assignmentPageOpensForATenantWithoutNotifications() throws Exception {
		HomeActivity home = StudentSupport.openStudentHome(session);
		ListView list = (ListView) home.findViewById(R.id.listviewassignments);
		AppSession.waitFor(() -> list.getChildCount() == 2);
		// Set after the list has loaded and before the row click, so only the opening of the page
		// sees it.
		AppSession.setTenantSettings(home, "NotificationsVisibilty=false");
		list.performItemClick(list.getChildAt(1), 1, 1);
		AssignmentsActivity page = Robolectric.buildActivity(AssignmentsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Runs work posted to the main looper before the loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf((WebView) page.findViewById(R.id.assignmentsWebView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/Assignment/assignment.html?assignmentID=7002&"));
	}

	@Test
	public void withoutANetworkThePaneAndTheHomeworkButtonSayTheListCouldNotBeFetched() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", () -> {
			LaunchPadConstants.assignmentsDAOArrayList = null; // as in a newly started app (earlier tests leave it)
			ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network makes the app see no connection.
			shadowOf(connectivity).setActiveNetworkInfo(null);
		}, "1001").get();
		String message = home.getString(R.string.ERROR_IN_FETCHING_HOMEWORK);
		TextView error = (TextView) home.findViewById(R.id.student_left_frag_assignment_error_text);
		AppSession.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(message, error.getText().toString());

		// The current alert is kept so waitForAlert can return the one raised by the button.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		StudentSupport.windowView(home, R.id.homework_layout_btn).performClick();
		assertEquals(message, AppSession.waitForAlert(previous));
		// No activity was started for the homework.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Text of the TextView with the given id inside a list row.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
