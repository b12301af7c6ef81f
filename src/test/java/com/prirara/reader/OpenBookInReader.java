package com.prirara.reader;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.testing.AppSession;

/**
 * Opens product 1001 in the native reader the way the shelf does, for the reader tests of part B,
 * and stands in for the page scripts (no JavaScript runs under Robolectric) by calling the page's
 * JAVA_INTERFACE as src/main/assets/Support/*.js do. The collaboration switch is turned off first
 * so that no test reaches the fixed outside host of the collaboration refresh.
 */
public class OpenBookInReader {

	/** Signs in as the user, downloads 1001 from the shelf and opens it in the reader. */
	public static ActivityController<ReaderLaunchActivity> open(AppSession session, String user, String password)
			throws Exception {
		return open(session.openHome(user, password, "1001").get());
	}

	/**
	 * On the shelf (after AppSession.openHome with 1001): downloads 1001 and opens it in the reader,
	 * the tenant's settings read with the given ones ("name=value") and collaboration off.
	 */
	public static ActivityController<ReaderLaunchActivity> open(HomeActivity home, String... tenantSettings) throws Exception {
		String[] settings = Arrays.copyOf(tenantSettings, tenantSettings.length + 1);
		settings[tenantSettings.length] = "CollaborationVisibility=false";
		AppSession.setTenantSettings(home, settings);
		ActivityController<ReaderLaunchActivity> reader = Robolectric
				.buildActivity(ReaderLaunchActivity.class, AppSession.downloadAndOpen(home, "1001")).setup();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		AppSession.waitFor(() -> reader.get().getCurrentFragment() != null);
		// the screens started so far (the reader itself) are not the test's business
		while (shadowOf(reader.get()).getNextStartedActivityForResult() != null
				|| shadowOf(reader.get()).getNextStartedActivity() != null) {
		}
		return reader;
	}

	/**
	 * Does what the page scripts do once the shown page is in: pageLoaded, then (as the answer to
	 * displayPageView) pageLoadedSuccessfully; waits for the reader's page timers to finish.
	 */
	public static ReaderWebInterface loadPage(ReaderLaunchActivity reader) throws Exception {
		ReaderWebInterface page = ReaderBook.page(reader);
		page.pageLoaded();
		page.pageLoadedSuccessfully(String.valueOf(reader.getCurrentFragment().pageIndex));
		AppSession.waitFor(() -> reader.isOnTapNoteEnabled());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		return page;
	}

	/**
	 * Taps the action bar's more-options button, once the action bar shows it: its popup opens
	 * under that item (the action bar adds its item views on a later frame).
	 */
	public static void tapMoreOptions(ReaderLaunchActivity reader) throws Exception {
		AppSession.waitWithClock(() -> reader.findViewById(R.id.action_more_options) != null);
		reader.action_more_optionsImageButton.performClick();
	}

	/** Reads the tenant settings again with CollaborationVisibility set as given. */
	public static void setCollaboration(Context context, final boolean on) throws Exception {
		AppSession.setTenantSettings(context, "CollaborationVisibility=" + on);
	}
}
