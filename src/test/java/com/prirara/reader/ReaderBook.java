package com.prirara.reader;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirara.launchpad.HomeActivity;
import com.prirara.testing.AppSession;

/**
 * Opens book 1001 (two fixed-layout pages, shown one at a time) from student1's shelf in the
 * native reader, as the shelf does, and stands in for the page scripts, which do not run under
 * Robolectric, by calling the page's JavaScript interface the way src/main/assets/Support/*.js
 * call it.
 */
public class ReaderBook {

	/**
	 * Signs in as student1, downloads 1001 and returns the intent the shelf starts the reader with;
	 * the collaboration switch is turned off first, as OpenBookInReader does.
	 */
	public static Intent download(AppSession session) throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		OpenBookInReader.setCollaboration(home, false);
		return AppSession.downloadAndOpen(home, "1001");
	}

	/**
	 * Starts the reader with the shelf's intent and waits for its delayed start, its first page and
	 * the end of the audio sync it runs on opening (its mask hides the action bar items).
	 */
	public static ActivityController<ReaderLaunchActivity> start(Intent intent) throws Exception {
		ActivityController<ReaderLaunchActivity> reader = Robolectric.buildActivity(ReaderLaunchActivity.class, intent).setup();
		idle(1500);
		AppSession.waitWithClock(() -> reader.get().getCurrentFragment() != null && !reader.get().isMenuItemDisable);
		return reader;
	}

	/** Downloads 1001, opens it and lets the shown page finish loading. */
	public static ActivityController<ReaderLaunchActivity> open(AppSession session) throws Exception {
		ActivityController<ReaderLaunchActivity> reader = start(download(session));
		pageLoaded(reader.get());
		return reader;
	}

	/**
	 * Back key: the reader syncs its recordings, finishes, and is destroyed as the system does with
	 * a finished activity.
	 */
	public static void close(ActivityController<ReaderLaunchActivity> reader) throws Exception {
		reader.get().onBackPressed();
		AppSession.waitWithClock(() -> reader.get().isFinishing());
		reader.pause().stop().destroy();
	}

	/**
	 * A text selection on the shown page: the web view starts its selection action mode, which the
	 * reader fills with its highlight (100) and note (200) items.
	 */
	public static ActionMode select(ReaderLaunchActivity reader) {
		return reader.getCurrentFragment().readerWebView.startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}

	/** The dialog fragment the reader shows under the tag, once its view is up. */
	public static View dialog(ReaderLaunchActivity reader, String tag) {
		idle(0);
		return ((android.app.DialogFragment) reader.getFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** The JAVA_INTERFACE object the shown page's web view hands to its scripts. */
	public static ReaderWebInterface page(ReaderLaunchActivity reader) {
		return (ReaderWebInterface) shadowOf(reader.getCurrentFragment().readerWebView).getJavascriptInterface("JAVA_INTERFACE");
	}

	/**
	 * What FixedLayoutSupport.js does once the shown page is in: asks for its page HTML, reports the
	 * load; then waits for the reader's page set-up (its bookmark button shows).
	 */
	public static String pageLoaded(ReaderLaunchActivity reader) throws Exception {
		ReaderFragment shown = reader.getCurrentFragment();
		AppSession.waitFor(() -> shown.cInfo.getHtmlContent() != null);
		ReaderWebInterface page = page(reader);
		String html = page.getPage1HTML(String.valueOf(reader.getCurrentFragment().pageIndex + 1));
		page.pageLoaded();
		page.pageLoadedSuccessfully("iframe" + (reader.getCurrentFragment().pageIndex + 1));
		AppSession.waitFor(() -> shown.pageBookmarkBtnRight.getVisibility() == View.VISIBLE);
		return html;
	}

	/** The last javascript: or page URL the shown page's web view was given. */
	public static String lastScript(ReaderLaunchActivity reader) {
		return shadowOf(reader.getCurrentFragment().readerWebView).getLastLoadedUrl();
	}

	/** The texts of the text views in a view tree (a list row, a dialog), joined by "|". */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** Runs the main looper for the given time (the reader's delayed starts and handlers). */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}
}
