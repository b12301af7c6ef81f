/*
 * Tests the teacher's bookshelf on a large landscape screen. Each test opens HomeActivity as
 * teacher1 with a list of product ids and waits with awaitShelf until the shelf shows that many
 * entries. One test rebuilds the activity from the first one's intent after the server is stopped.
 * Another passes a tenant setting through openHome, another drives the sort pop-up, and the last
 * downloads two products, enters selection mode through the settings dialog and archives them. The
 * settingsList helper reopens that dialog for each menu it needs.
 */
package com.prirara.shelf;

import static com.prirara.shelf.ShelfSupport.awaitShelf;
import static com.prirara.shelf.ShelfSupport.cell;
import static com.prirara.shelf.ShelfSupport.startDownload;
import static com.prirara.shelf.ShelfSupport.tap;
import static com.prirara.shelf.ShelfSupport.text;
import static com.prirara.shelf.ShelfSupport.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.reader.NativeReaderDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * The teacher's bookshelf (TeacherCenterFragment): products listed from the local database, the
 * sort pop-up and archiving several products chosen in selection mode.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TeacherShelfTest {

	@Rule
	public AppSession session = new AppSession();
	@Rule
	public ShelfSupport data = new ShelfSupport();

	@Test
	public void teacherShelfListsTheStoredProductsWithoutTheServer() throws Exception {
		// The controller, not just the activity, is kept so its intent can be reused and the
		// activity taken down.
		ActivityController<HomeActivity> first = session.openHome("teacher1", "teacher123", "1001", "1002", "1003");
		awaitShelf(3);
		Intent intent = first.getIntent();
		// The first activity is destroyed and its work settled before the server stops, so the
		// rebuilt activity can only show what the first session left on the device.
		first.pause().stop().destroy();
		ShelfSupport.settle();
		session.server.stop();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// Checked before any wait, so the three titles are already listed when setup returns.
		assertEquals(asList("The Little Garden", "Garden Sounds", "Plant Facts Online"), titles(home));
		awaitShelf(3);
		// Still the same three titles in the same order once awaitShelf returns.
		assertEquals(asList("The Little Garden", "Garden Sounds", "Plant Facts Online"), titles(home));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.noContentTextView).getVisibility());
	}

	@Test
	public void tenantWithoutSearchOpensTheTeacherShelf() throws Exception {
		// The lambda sets SearchVisibilty=false for the tenant as part of openHome; the teacher
		// shelf must still list the one product.
		HomeActivity home = session.openHome("teacher1", "teacher123",
				() -> AppSession.setTenantSettings(RuntimeEnvironment.getApplication(), "SearchVisibilty=false"), "1001").get();
		awaitShelf(1);
		assertEquals(asList("The Little Garden"), titles(home));
	}

	@Test
	public void sortPopupReordersTheShelf() throws Exception {
		HomeActivity home = session.openHome("teacher1", "teacher123", "1001", "1002", "1003").get();
		awaitShelf(3);
		assertEquals("product order first", asList("The Little Garden", "Garden Sounds", "Plant Facts Online"), titles(home));

		home.findViewById(R.id.btnSortTeacher).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Sorting by title is alphabetical: Garden Sounds, Plant Facts Online, The Little Garden.
		popup.findViewById(R.id.title_linear_layout).performClick();
		assertEquals(asList("Garden Sounds", "Plant Facts Online", "The Little Garden"), titles(home));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.check_title).getVisibility());

		// The lexile sort runs from 480L up to 600L, and the title's check mark is hidden once
		// another sort is chosen.
		popup.findViewById(R.id.lexile_linear_layout).performClick();
		assertEquals("480L, 520L, 600L", asList("Garden Sounds", "The Little Garden", "Plant Facts Online"), titles(home));
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.check_title).getVisibility());
	}

	/**
	 * Clicks the settings button on every call and idles the main looper so the DialogFragment
	 * tagged settingDialog is shown. It then returns the ListView with the given id from that
	 * dialog.
	 */
	private static ListView settingsList(HomeActivity home, int id) {
		home.findViewById(R.id.btnSettingsTeacher).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("settingDialog");
		return (ListView) dialog.getDialog().findViewById(id);
	}

	@Test
	public void productsSelectedInSelectionModeAreArchived() throws Exception {
		// Called before the shelf opens; the two downloads below depend on it.
		data.serve(session);
		HomeActivity home = session.openHome("teacher1", "teacher123", "1001", "1002", "1003").get();
		awaitShelf(3);
		startDownload(home, "The Little Garden");
		startDownload(home, "Garden Sounds");
		// Waits until both products are extracted and no id is left in bookIDGriditemDisable.
		AppSession.waitWithClock(() -> LaunchPadConstants.dataDict.get("1001").isProductExtracted()
				&& LaunchPadConstants.dataDict.get("1002").isProductExtracted() && home.bookIDGriditemDisable.isEmpty());
		// An extracted file on disk, so the archive's removal of the folders can be seen below.
		assertTrue(new File(LaunchPadConstants.ProductLocation + "1002/1002.mp3").isFile());

		ListView first = settingsList(home, R.id.settingListView);
		// Item 0 of the first settings list switches selection mode on.
		first.performItemClick(null, 0, 0);
		assertTrue(LaunchPadConstants.isSelectionMode);
		tap(home, "The Little Garden");
		tap(home, "Garden Sounds");
		// One entry for each tapped title.
		assertEquals(2, LaunchPadConstants.selectionLinkedHashSet.size());

		ListView second = settingsList(home, R.id.secondsetting_list);
		// Position 1 is checked to be ARCHIVE before it is clicked.
		assertEquals(home.getString(R.string.ARCHIVE), second.getAdapter().getItem(1));
		second.performItemClick(null, 1, 1);
		// Archiving is finished once the mask is gone and selection mode is off.
		AppSession.waitWithClock(() -> !LaunchPadConstants.isMaskInFront && !LaunchPadConstants.isSelectionMode);

		assertFalse(new File(LaunchPadConstants.ProductLocation + "1001").exists());
		assertFalse(new File(LaunchPadConstants.ProductLocation + "1002").exists());
		assertEquals("Download", text(cell(home, "The Little Garden"), R.id.download_textView));
		assertEquals("Download", text(cell(home, "Garden Sounds"), R.id.download_textView));
		// The reader's database keeps no spine rows for the archived product.
		assertTrue(NativeReaderDatabaseHandler.getInstance(home).getSpineData("1001").isEmpty());
	}
}
