/*
 * Feeds URLs straight to the WebViewClient installed on the current page's web view and checks
 * where each one goes. A web link, a video link and a PDF link must each start its own activity
 * for a result. The started intent is read back from the Robolectric shadow with its extra and
 * request code. A link to another page of the same book must return true, turn the pager and start
 * nothing. Offline, a web link is consumed with a toast and nothing is started.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evderex.R;
import com.prirara.launchpad.DocumentsWebViewActivity;
import com.prirara.launchpad.utilities.WebViewPopUp;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Links followed inside a page of the book (ReaderLaunchBrowserClient of the page's web view). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderLinksTest {

	@Rule
	public AppSession session = new AppSession();

	/**
	 * A web page opens in the reader's pop-up, a video in the player, a PDF in the online
	 * document viewer, and a link to another page of the book turns to that page.
	 */
	@Test
	public void pageLinksOpenTheirViewers() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		WebView page = reader.getCurrentFragment().readerWebView;
		WebViewClient links = shadowOf(page).getWebViewClient();
		// Every outside link points at the test server, so no real network is needed.
		String web = session.server.getBaseUrl();

		links.shouldOverrideUrlLoading(page, web + "/portal/about");
		ShadowActivity.IntentForResult popUp = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(WebViewPopUp.class.getName(), popUp.intent.getComponent().getClassName());
		assertEquals(web + "/portal/about", popUp.intent.getStringExtra("LoadURL"));
		// Each destination has its own request code, and the tests pin them as the reader uses
		// them.
		assertEquals(104, popUp.requestCode);

		links.shouldOverrideUrlLoading(page, web + "/media/sprout.mp4");
		ShadowActivity.IntentForResult video = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(ReaderVideoPlayerDialog.class.getName(), video.intent.getComponent().getClassName());
		assertEquals(web + "/media/sprout.mp4", video.intent.getStringExtra("video_path"));
		assertEquals(103, video.requestCode);

		links.shouldOverrideUrlLoading(page, web + "/docs/garden-guide.pdf");
		ShadowActivity.IntentForResult document = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(DocumentsWebViewActivity.class.getName(), document.intent.getComponent().getClassName());
		// A PDF is not opened directly: its address is wrapped in the online viewer's gview URL
		// and passed as the docpath extra.
		assertEquals("http://docs.google.com/gview?url=" + web + "/docs/garden-guide.pdf",
				document.intent.getStringExtra("docpath"));
		assertEquals(1000, document.requestCode);

		// A page of the same book is addressed from the book's base URL, so page2.xhtml is its
		// second page.
		String page2 = reader.getCurrentFragment().cInfo.getBaseURL() + "page2.xhtml";
		// True means the web view does not load the URL itself.
		assertTrue(links.shouldOverrideUrlLoading(page, page2));
		ShadowLooper.idleMainLooper();
		assertEquals(1, reader.pager.getCurrentItem());
		// Pager index 1 is the second page, and no viewer activity was started for it.
		assertNull(shadowOf(reader).getNextStartedActivityForResult());
	}

	/** Offline, a web link only tells the reader to check the connection. */
	@Test
	public void webLinkNeedsTheInternet() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		WebView page = reader.getCurrentFragment().readerWebView;
		shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// The link is still consumed while offline, so the web view does not try to load it
		// either.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, session.server.getBaseUrl() + "/portal/about"));
		assertEquals(reader.getString(R.string.check_internet_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reader).getNextStartedActivityForResult());
	}
}
