/*
 * Tests the poll of the student's left pane. The first test waits for the question, answers yes,
 * waits for the refreshed percentages and then reads the server's record of the poll. The second
 * removes the network and opens a second HomeActivity with the same intent, which shows the poll
 * kept from the last fetch; submitting there only raises the live-internet alert. serverPoll
 * queries the server with the token from the sign-in.
 */
package com.prirara.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** The poll of the student's left pane. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PollTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void answerIsPostedAndTheResultsRefreshed() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		AppSession.waitFor(() -> "Did you water a plant this week?".equals(text(home, R.id.pollQuestionTextView)));
		assertEquals("50%", text(home, R.id.yesTextViewPercent));
		// Submit stays disabled until a choice is made.
		assertFalse(home.findViewById(R.id.pollSubmitButton).isEnabled());

		home.findViewById(R.id.pollYesRadio).performClick();
		assertTrue(home.findViewById(R.id.pollSubmitButton).isEnabled());
		home.findViewById(R.id.pollSubmitButton).performClick();
		// Waits on the changed percentage, since the results are fetched again after the answer is
		// posted.
		AppSession.waitFor(() -> "67%".equals(text(home, R.id.yesTextViewPercent)));
		assertEquals("33%", text(home, R.id.noTextViewPercent));
		assertEquals("yes", serverPoll().optString("answer"));
	}

	@Test
	public void offlineTheLastPollIsShownButNoAnswerIsSent() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		AppSession.waitFor(() -> "Did you water a plant this week?".equals(text(home, R.id.pollQuestionTextView)));
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network goes before the second activity is built, so that activity cannot fetch the
		// poll.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		// the bookshelf opened again without a network shows the poll it got last
		HomeActivity offline = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup().get();
		assertEquals("Did you water a plant this week?", text(offline, R.id.pollQuestionTextView));
		assertEquals("50%", text(offline, R.id.yesTextViewPercent));
		offline.findViewById(R.id.pollNoRadio).performClick();
		// Kept so waitForAlert returns the alert raised by the submit.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		offline.findViewById(R.id.pollSubmitButton).performClick();
		assertEquals(offline.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), AppSession.waitForAlert(previous));
		// The server holds no answer, so nothing was sent.
		assertFalse(serverPoll().has("answer"));
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * Reads object.poll from the server's poll service for student1 with the current token.
	 */
	private static JSONObject serverPoll() throws Exception {
		return new JSONObject(AppSession.get("http://" + LaunchPadConstants.SERVER_BASE_URL + "/services/learner/poll?userName=student1&tenant=demo&token="
				+ LaunchPadConstants.loginnDetails.getToken())).getJSONObject("object").getJSONObject("poll");
	}
}
