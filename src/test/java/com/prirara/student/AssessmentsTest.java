package com.prirara.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.ProductLaunchActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;
import com.prirara.testing.PostRecordingWebView;

/** The student's assessments, opened from the action bar, and the unread badges. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = PostRecordingWebView.class)
public class AssessmentsTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void assessmentButtonOpensPortalAssessmentsAndClosingRefreshesBadges() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		StudentSupport.drainAsyncTasks(); // the counts fetched as the shelf opens
		AppSession.waitFor(() -> "1".equals(badge(home, R.id.tv_assessment_count)) && "1".equals(badge(home, R.id.tv_homework_count)));

		StudentSupport.windowView(home, R.id.assessment_layout_btn).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductLaunchActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ProductLaunchActivity> assessments = Robolectric.buildActivity(ProductLaunchActivity.class, intent).setup();

		// the page signs in to the portal with the saved credentials and lands on the assessments
		PostRecordingWebView web = Shadow.extract(assessments.get().findViewById(R.id.blogview));
		assertEquals(LaunchPadConstants.URL_ADMIN, web.postedUrl);
		String form = new String(web.postedData, "UTF-8");
		assertTrue(form, form.contains("landingPageParam=|isNative=true|tenant=demo#assessment"));
		String page = AppSession.post(web.postedUrl, "application/x-www-form-urlencoded", form);
		assertTrue(page, page.contains("Signed in to the portal as Mia Lopez"));

		// meanwhile the homework is handed in on the server; leaving the assessments refreshes the badges
		JSONObject statement = new JSONObject().put("actor", new JSONObject().put("name", "student1"))
				.put("verb", new JSONObject().put("display", new JSONObject().put("en-US", "submitted")))
				.put("object", new JSONObject().put("id", LaunchPadConstants.ASSIGNMENT_URL + "/7001"));
		AppSession.post(LaunchPadConstants.TIN_CAN_WEB_SERVICE_PATH, "application/json", statement.toString());
		assessments.pause().stop().destroy();
		AppSession.waitFor(() -> badge(home, R.id.tv_homework_count) == null);
		assertEquals("1", badge(home, R.id.tv_assessment_count));
	}

	/** The text of a visible badge of the action bar, else null. */
	private static String badge(HomeActivity home, int id) {
		TextView view = (TextView) StudentSupport.windowView(home, id);
		return view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}
}
