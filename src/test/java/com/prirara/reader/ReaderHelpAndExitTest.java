/*
 * Covers the help dialog opened from the reader's side drawer, and leaving the reader without a
 * connection. The first test follows the help page into its web view and its JS_INTERFACE object.
 * It compares the theme the interface reports with readertheme.json under the interface's theme
 * path, then opens the tenant's extra drawer link in the same dialog. The second test turns the
 * network off before back is pressed. It checks that the page reached is kept as an automatic
 * bookmark in the offline database and that the server holds no annotations for it.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.evderex.R;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** The reader's help, and leaving the reader. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderHelpAndExitTest {

	@Rule
	public AppSession session = new AppSession();

	/**
	 * The drawer's help button shows the bundled help page, which gets the reader's theme from the
	 * app; the tenant's extra link below it (assets/additional_links.json) shows its page.
	 */
	@Test
	public void helpAndExtraLinkShowTheirPages() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		reader.helpBtn.performClick();
		ShadowLooper.idleMainLooper();

		DialogFragment help = (DialogFragment) reader.getFragmentManager().findFragmentByTag("helpDialog");
		assertTrue(help.getDialog().isShowing());
		WebView page = (WebView) help.getDialog().findViewById(R.id.helpWebView);
		assertEquals("file:///android_asset/ReaderHelp/blue/index.html", shadowOf(page).getLastLoadedUrl());
		// Opening the same asset shows that the URL the web view got points at a bundled file.
		reader.getAssets().open("ReaderHelp/blue/index.html").close();
		HelpFragmentJSInterface app = (HelpFragmentJSInterface) shadowOf(page).getJavascriptInterface("JS_INTERFACE");
		String theme = new String(Files.readAllBytes(new File(app.getThemePath(), "readertheme.json").toPath()), "UTF-8");
		// Both sides are parsed and serialised again, so whitespace and formatting in the file do
		// not affect the comparison.
		assertEquals(new JSONArray(theme).toString(), new JSONArray(app.getThemeString()).toString());

		help.getDialog().findViewById(R.id.closeBtn).performClick();
		ShadowLooper.idleMainLooper();
		// Closing removes the fragment, so the next lookup by the same tag finds the dialog that
		// the link opens.
		assertFalse(help.isAdded());

		ViewGroup links = reader.sideMenuButtonsView;
		// The extra link sits in the last row of the drawer's button list, as the first view of
		// that row.
		Button link = (Button) ((ViewGroup) links.getChildAt(links.getChildCount() - 1)).getChildAt(0);
		assertEquals("About", link.getText().toString());
		link.performClick();
		ShadowLooper.idleMainLooper();
		help = (DialogFragment) reader.getFragmentManager().findFragmentByTag("helpDialog");
		String url = shadowOf((WebView) help.getDialog().findViewById(R.id.helpWebView)).getLastLoadedUrl();
		assertEquals(session.server.getBaseUrl() + "/portal/about", url);
		// Fetching the URL from the test server shows the dialog was pointed at real content, not
		// only at an address.
		assertTrue(AppSession.get(url).contains("About this learning platform"));
	}

	/**
	 * Offline, back closes the reader at once; the page is still kept, locally, for the next sync
	 * (online, see ReaderBookmarkTest.closingKeepsThePageAndTheBookReopensThere).
	 */
	@Test
	public void offlineBackKeepsThePageLocally() throws Exception {
		ActivityController<ReaderLaunchActivity> controller = OpenBookInReader.open(session, "student1", "student123");
		ReaderLaunchActivity reader = controller.get();
		// Pager index 1 is the second page, which is why the bookmark below expects object_id "2".
		reader.pager.setCurrentItem(1);
		// Clearing the active network info makes the reader's connection check fail.
		shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		// The activity is taken through to destroy before the stored bookmark is read.
		controller.pause().stop().destroy();

		JSONObject bookmark = MreadOfflineDatabaseHandler.getInstance(reader).getAutoBookMarkForProductAndUser("1001", "student1");
		assertEquals("2", bookmark.getString("object_id"));
		// The pause gives any upload the reader might start time to reach the server before the
		// server is asked for annotations.
		Thread.sleep(500);
		assertEquals(0, StandInAnnotations.annotations(session, "student1", "1001").length());
	}
}
