package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.evderex.R;
import com.prirara.launchpad.assessments.AssessmentWebInterface;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** J43: assessment hotspots (stubs/data/assessments.json) shown on the pages of 1001 and opened in the reader. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderAssessmentTest {

	@Rule
	public AppSession session = new AppSession();

	/**
	 * Page 1 carries the icon of student1's assessment; tapping it opens the server's assessment
	 * page over the book, a second tap meanwhile only tells to close it first, and the page's
	 * close command hides it again.
	 */
	@Test
	public void assessmentHotspotOpensAndClosesTheAssessment() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		ReaderWebInterface page = ReaderBook.page(reader);
		String html = page.getPage1HTML("1");
		assertTrue(html, html.contains("<div id= \"8001\" style=\"z-index: 99999; position: absolute;left: 120; top: 640; \""
				+ "onClick=\"parent.assessmentID('8001');\">"));

		page.getAssessmentValue("8001");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		String url = shadowOf(reader.assessmentWebView).getLastLoadedUrl();
		assertEquals(session.server.getBaseUrl() + "/static/assessment/rendering/index.html?lsType=android&domain="
				+ LaunchPadConstants.SERVER_BASE_URL + "&domainprotocol=http&tenant=demo&lang="
				+ LaunchPadConstants.deviceLanguageCode + "&assignmentID=8001&username=student1&ws=true&integrated=true"
				+ "&showHeader=true", url);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		assertEquals(View.VISIBLE, reader.assessmentWebView.getVisibility());
		assertFalse(reader.getActionBar().isShowing());

		page.getAssessmentValue("8001");
		assertEquals(reader.getString(R.string.assessment_close_message), ShadowToast.getTextOfLatestToast());

		((AssessmentWebInterface) shadowOf(reader.assessmentWebView).getJavascriptInterface("ASSESSMENT_INTERFACE"))
				.executeCommand("close");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, reader.assessmentWebView.getVisibility());
		assertTrue(reader.getActionBar().isShowing());
	}

	/** Offline, an assessment cannot be opened: the reader says an internet connection is needed. */
	@Test
	public void assessmentNeedsTheInternet() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ReaderBook.page(reader).getAssessmentValue("8001");
		assertEquals(reader.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), AppSession.waitForAlert(before));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, reader.assessmentWebView.getVisibility());
	}
}
