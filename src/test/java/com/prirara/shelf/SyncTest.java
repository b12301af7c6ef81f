/*
 * Drives a student's bookshelf with three products through a sync. A subject filter is chosen and
 * a title tapped, then the sync button is clicked. Straight after the click the test checks the
 * downloads map, the filter bar and viewIds. It then waits for the alert, checks that the token
 * changed, that no product ids remain and that folder 1001 was never unpacked, and confirms the
 * alert to reach LoginActivity. Every check reads static state in LaunchPadConstants, which the
 * app and the test share.
 */
package com.prirara.shelf;

import static com.prirara.shelf.ShelfSupport.awaitShelf;
import static com.prirara.shelf.ShelfSupport.cell;
import static com.prirara.shelf.ShelfSupport.chooseFilter;
import static com.prirara.shelf.ShelfSupport.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.LoginActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * The action bar's sync button. It pauses downloads, clears the filters and signs in again;
 * the licensing service then refuses the products, which ends in the alert and the forced logout.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SyncTest {

	/**
	 * Opens the bookshelf through openHome, which returns an ActivityController, so get() gives
	 * the started HomeActivity.
	 */
	@Rule
	public AppSession session = new AppSession();
	@Rule
	public ShelfSupport data = new ShelfSupport();

	@Test
	public void syncSignsInAgainAndTheRefusedLicenceLogsOut() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001", "1002", "1003").get();
		awaitShelf(3);
		home.findViewById(R.id.btnFilter).performClick();
		// Runs what the filter click posted to the main looper, so chooseFilter can find the
		// filter choices.
		shadowOf(Looper.getMainLooper()).idle();
		chooseFilter(home, "Subject", "Science");
		tap(home, cell(home, "The Little Garden"));
		// Kept from the first sign-in, so the token read after the alert can show that sync signed
		// in again.
		String token = LaunchPadConstants.loginnDetails.getToken();

		// The next three checks run straight after the click, before any wait.
		home.findViewById(R.id.sync_layout_btn).performClick();
		assertTrue("downloads paused", LaunchPadConstants.productDownloads.isEmpty());
		assertEquals("filters cleared", 0, ((LinearLayout) home.findViewById(R.id.innerFilterLayout)).getChildCount());
		assertEquals("the whole shelf again", asList("1001", "1002", "1003"), LaunchPadConstants.viewIds);

		// The dialog current before the wait is handed in, so the message compared is that of the
		// alert raised after the sync.
		assertEquals(LaunchPadUtilities.getErrorMessage(780, home), AppSession.waitForAlert(ShadowAlertDialog.getLatestAlertDialog()));
		assertNotEquals("signed in again", token, LaunchPadConstants.loginnDetails.getToken());
		assertTrue("the refusal assigns no products", LaunchPadConstants.viewIds.isEmpty());
		assertFalse("the paused download was not unpacked", new File(LaunchPadConstants.ProductLocation + "1001").exists());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the button run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FROM_LOGOUT", false));
		assertTrue(home.isFinishing());
	}
}
