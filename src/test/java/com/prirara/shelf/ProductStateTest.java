/*
 * Robolectric tests of product 1001 once it is on the device. Each test starts from
 * openAndDownload, which serves the catalog, signs in and waits until 1001 is unpacked. Most tests
 * then change ShelfSupport's catalog copy with product() and call reopen. reopen stops the first
 * activity, waits for the app's background threads and serves again, because serve writes
 * catalog.json only when it is called. The tests read dialogs, the cell's pop-up and started
 * activities through AppSession.waitForAlert and Robolectric shadows, and gate each step on
 * LaunchPadConstants fields.
 */
package com.prirara.shelf;

import static com.prirara.shelf.ShelfSupport.awaitShelf;
import static com.prirara.shelf.ShelfSupport.cell;
import static com.prirara.shelf.ShelfSupport.startDownload;
import static com.prirara.shelf.ShelfSupport.tap;
import static com.prirara.shelf.ShelfSupport.text;
import static com.prirara.shelf.ShelfSupport.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListPopupWindow;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.reader.NativeReaderDatabaseHandler;
import com.prirara.reader.ReaderLaunchActivity;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * A downloaded product on the student's shelf: archived from its cell's pop-up, updated when
 * the catalog has a new version, and refused once the server's date is past its expiry.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ProductStateTest {

	@Rule
	public AppSession session = new AppSession();
	@Rule
	public ShelfSupport data = new ShelfSupport();

	/**
	 * The title of product 1001 in the catalog.
	 */
	private static final String BOOK = "The Little Garden";

	private static boolean extracted(HomeActivity home) {
		return LaunchPadConstants.dataDict.get("1001").isProductExtracted() && home.bookIDGriditemDisable.isEmpty();
	}

	/** Signs in with 1001 and 1002 assigned and downloads 1001. */
	private ActivityController<HomeActivity> openAndDownload() throws Exception {
		// Serving first gives 1001 its real size before the download starts.
		data.serve(session);
		ActivityController<HomeActivity> controller = session.openHome("student1", "student123", "1001", "1002");
		awaitShelf(2);
		startDownload(controller.get(), BOOK);
		// The download and unpacking run in the background, so the helper polls until extracted
		// holds.
		AppSession.waitWithClock(() -> extracted(controller.get()));
		return controller;
	}

	/** Leaves the shelf and signs in again against the changed catalog. */
	private ActivityController<HomeActivity> reopen(ActivityController<HomeActivity> previous) throws Exception {
		previous.pause().stop();
		// Lets the first session's background writes finish, or they would land on the reopened
		// shelf.
		ShelfSupport.settle();
		// Rewrites catalog.json from the changed entries and restarts the server. A change made
		// after this call is not served.
		data.serve(session);
		ActivityController<HomeActivity> controller = session.openHome("student1", "student123", "1001", "1002");
		awaitShelf(2);
		return controller;
	}

	@Test
	public void archiveFromTheCellPopupRemovesTheLocalCopy() throws Exception {
		HomeActivity home = openAndDownload().get();

		// The pop-up icon opens a ListPopupWindow, and its first item is expected to be Archive.
		cell(home, BOOK).findViewById(R.id.grid_item_popupDialog_ImageView).performClick();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		assertEquals(home.getString(R.string.ARCHIVE), popup.getListView().getAdapter().getItem(0));
		popup.performItemClick(0);
		// Archiving runs behind the mask, so the test waits until the mask is gone and eBookPath
		// has been cleared.
		AppSession.waitWithClock(() -> !LaunchPadConstants.isMaskInFront && LaunchPadConstants.dataDict.get("1001").eBookPath == null);

		assertFalse(new File(LaunchPadConstants.ProductLocation + "1001").exists());
		// The reader database loses the product's spine rows along with its folder.
		assertTrue(NativeReaderDatabaseHandler.getInstance(home).getSpineData("1001").isEmpty());
		assertEquals("Download", text(cell(home, BOOK), R.id.download_textView));
	}

	@Test
	public void newCatalogVersionOffersAnOptionalOrAForcedUpdate() throws Exception {
		ActivityController<HomeActivity> first = openAndDownload();

		// Only the catalog changes. The device keeps the unpacked 1.x content until the student
		// updates it.
		data.product("1001").put("contentVersion", "2.0");
		ActivityController<HomeActivity> second = reopen(first);
		HomeActivity home = second.get();
		assertTrue("optional update badge", visible(cell(home, BOOK), R.id.unforce_update_content_imageview));
		tap(home, BOOK);
		assertEquals(home.getString(R.string.message_non_force_update), AppSession.waitForAlert(null));
		// Per the assertion below, the neutral button is the 'Not now' choice that opens the
		// version already on the device.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs the click's posted work so the reader activity's start can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals("'Not now' opens the version on the device", ReaderLaunchActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1001", reader.getStringExtra("BookID"));

		// put returns the same JSONObject, so both keys go onto 1001's entry: version 3.0 with
		// forceUpdate true.
		data.product("1001").put("contentVersion", "3.0").put("forceUpdate", true);
		HomeActivity forced = reopen(second).get();
		assertTrue("forced update badge", visible(cell(forced, BOOK), R.id.force_update_content_imageview));
		tap(forced, BOOK);
		assertEquals(forced.getString(R.string.message_force_update), AppSession.waitForAlert(null));
		// A forced update gives the student no way back to the old version.
		assertNull("no way to open the old version", shadowOf(forced).getNextStartedActivity());
		// Accepting the forced update puts 1001 among the downloads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppSession.waitWithClock(() -> LaunchPadConstants.productDownloads.contains("1001"));
		// Waits for the catalog answer the first download asks for before waiting on extraction.
		ShelfSupport.downloadStarted();
		AppSession.waitWithClock(() -> extracted(forced));
		// The stored version now follows the catalog's 3.0, and the forced badge is gone.
		assertEquals("3.0", LaunchPadConstants.dataDict.get("1001").contentVersion);
		assertFalse(visible(cell(forced, BOOK), R.id.force_update_content_imageview));
	}

	@Test
	public void storedProductMissingFromTheCatalogLeavesTheShelfWorking() throws Exception {
		ActivityController<HomeActivity> first = openAndDownload();

		// Gives 1002 another tenant. The assertions expect the shelf still to list it and 1001
		// still to be unpacked once the mask is gone.
		data.product("1002").put("tenant", "another");
		HomeActivity home = reopen(first).get();
		AppSession.waitWithClock(() -> !LaunchPadConstants.isMaskInFront);
		assertTrue(extracted(home));
		assertTrue(ShelfSupport.titles(home).contains("Garden Sounds"));
	}

	@Test
	public void productExpiredByTheServerDateIsRefusedAndItsContentRemoved() throws Exception {
		ActivityController<HomeActivity> first = openAndDownload();

		// Sets the expiry a day before the test runs, in the catalog's date pattern.
		data.product("1001").put("subExpiryDate", ShelfSupport.yesterday());
		HomeActivity home = reopen(first).get();
		tap(home, BOOK);
		assertEquals(home.getString(R.string.LICENSE_EXPIRED), AppSession.waitForAlert(null));
		// After the licence alert, the product's folder is removed in the background.
		AppSession.waitWithClock(() -> !LaunchPadConstants.isMaskInFront && !new File(LaunchPadConstants.ProductLocation + "1001").exists());
		assertNull(LaunchPadConstants.dataDict.get("1001").eBookPath);
		// No reader is started for an expired product.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Download", text(cell(home, BOOK), R.id.download_textView));
	}
}
