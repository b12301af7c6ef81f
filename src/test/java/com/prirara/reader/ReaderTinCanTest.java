/*
 * Tests the reader's learning records, which are kept through a tincan page loaded into a hidden
 * web view of NativeReaderTinCanHandler. On launch, that page's URL carries the user and the
 * product. Each page media play is forwarded to it as a script call, and a statement the page
 * hands back through insertTinCanStatement is stored in the database. The second test opens the
 * book with records switched off for the tenant, and checks that no web view exists and that
 * playing media and turning pages still work.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import android.net.Uri;
import android.webkit.WebView;

import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * The reader's learning records. The bundled tincan page (hidden web view of
 * NativeReaderTinCanHandler) is told what the reader does and hands back statements, which are
 * kept in ProductTinCanInformation for the uploader.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderTinCanTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void pageMediaIsRecordedAsStatement() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		ReaderWebInterface page = OpenBookInReader.loadPage(reader);
		NativeReaderTinCanHandler records = reader.getNativeReaderTinCanHandler();
		// The web view is private, so it is read by reflection.
		WebView recordsPage = recordsPage(records);
		String launched = shadowOf(recordsPage).getLastLoadedUrl();
		// The launch URL names the learner, the user, the launch action and the product, with its
		// title URL-encoded.
		assertTrue(launched, launched.startsWith("file:///android_asset/tincan/index.html?userType=learner&"));
		assertTrue(launched, launched.contains("&userName=student1&") && launched.contains("&actionType=launch&")
				&& launched.endsWith("&productType=epub&productId=1001&productTitle=The%20Little%20Garden"));
		// Opening the asset throws if the bundled tincan page is missing, and it is closed at
		// once.
		reader.getAssets().open("tincan/index.html").close();

		// The video is given as a full URL, but the script sent to the tincan page carries only
		// its path relative to the book's base URL.
		page.videoPlayed(reader.getCurrentFragment().cInfo.getBaseURL() + "media/sprout.mp4");
		assertEquals("javascript:AnalyticsManager.setProductResourceAttemptData('','video','media/sprout.mp4')",
				shadowOf(recordsPage).getLastLoadedUrl());

		JSONObject statement = new JSONObject().put("id", "0b7c6f5e-3d2a-4c1b-9e8f-7a6b5c4d3e2f")
				.put("actor", new JSONObject().put("name", "student1"))
				.put("verb", new JSONObject().put("id", "http://adlnet.gov/expapi/verbs/attempted"))
				.put("object", new JSONObject().put("id", session.server.getBaseUrl() + "/products/1001/media/sprout.mp4")
						.put("definition", new JSONObject().put("name", new JSONObject().put("en-US", "Mia's sprout"))));
		// The page hands statements over URI-encoded. The stored row must decode to the same JSON
		// text.
		records.insertTinCanStatement(Uri.encode(statement.toString()));

		JSONArray kept = MreadOfflineDatabaseHandler.getInstance(reader).getTinCanData();
		assertEquals(1, kept.length());
		assertEquals(statement.toString(), kept.getJSONObject(0).toString());
	}

	/** With the tenant's learning records off, page media plays and pages turn without a record. */
	@Test
	public void withoutLearningRecordsMediaPlaysAndPagesTurn() throws Exception {
		// With isTinCanEnable=false, the handler never creates its web view, so recordsPage
		// returns null.
		ReaderLaunchActivity reader = OpenBookInReader.open(session.openHome("student1", "student123", "1001").get(),
				"isTinCanEnable=false").get();
		ReaderWebInterface page = OpenBookInReader.loadPage(reader);
		assertNull(recordsPage(reader.getNativeReaderTinCanHandler()));

		page.videoPlayed(reader.getCurrentFragment().cInfo.getBaseURL() + "media/sprout.mp4");
		Thread.sleep(5000); // a page shown for 5 s or more has its reading time recorded
		// Turning to index 1 and waiting for its load shows that recording the reading time is
		// skipped without stopping the page turn.
		reader.pager.setCurrentItem(1);
		ReaderBook.pageLoaded(reader);
		assertEquals(1, reader.getCurrentFragment().pageIndex);
	}

	/** The hidden web view that holds the tincan page. */
	private static WebView recordsPage(NativeReaderTinCanHandler records) throws Exception {
		// Throws NoSuchFieldException if the field is renamed.
		Field field = NativeReaderTinCanHandler.class.getDeclaredField("webView");
		field.setAccessible(true);
		return (WebView) field.get(records);
	}
}
