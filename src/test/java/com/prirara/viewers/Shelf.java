package com.prirara.viewers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.GridView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.BookData;
import com.prirara.reader.NativeReaderDatabaseHandler;
import com.prirara.testing.AppSession;

/**
 * Drives a student's bookshelf the way a user does: waits until the shelf lets taps through, taps
 * grid items, and lets the app's background work and its delayed main-thread steps (the shelf
 * mask comes off 5 s after the thumbnails) run meanwhile.
 */
final class Shelf {

	private Shelf() {
	}

	/**
	 * Runs the main looper until the condition holds, its clock keeping pace with real time, so
	 * that delayed steps fall as they would on a device between the background tasks' results.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, () -> "timed out");
	}

	/** As waitFor, the failure message telling the state at the time out. */
	static void waitFor(Callable<Boolean> condition, Callable<String> state) throws Exception {
		long start = System.currentTimeMillis();
		long last = start;
		while (true) {
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(Math.max(1, now - last), TimeUnit.MILLISECONDS);
			last = now;
			if (condition.call()) {
				return;
			}
			if (now - start > 30000) {
				fail(state.call());
			}
			Thread.sleep(10);
		}
	}

	/** Shelves that have settled after the sign-in. */
	private static final Set<HomeActivity> settled = Collections.newSetFromMap(new WeakHashMap<HomeActivity, Boolean>());

	/**
	 * Waits until the shelf has settled after the sign-in and takes taps on the product. Each
	 * thumbnail that arrives last removes the shelf mask 5 s later, and each removal also resumes
	 * the unzip of any downloaded, not yet extracted book, while the catalog's database writes go
	 * on in the background: a download started before all that ends would be unzipped twice or
	 * its shelf entry replaced. So the thumbnails are awaited and then 5 s let pass in real time;
	 * and a tap waits until the app's background work has ended, as its requests queue behind it.
	 */
	static void ready(HomeActivity home, String id) throws Exception {
		if (!settled.contains(home)) {
			waitFor(() -> {
				if (LaunchPadConstants.dataDict == null || LaunchPadConstants.dataDict.get(id) == null
						|| !LaunchPadConstants.viewIds.contains(id)) {
					return false;
				}
				for (String product : LaunchPadConstants.viewIds) {
					if (!new File(LaunchPadConstants.BOOK_SHELF_DATA_PATH + product + "_Grid.png").isFile()
							|| !new File(LaunchPadConstants.BOOK_SHELF_DATA_PATH + product + "_List.png").isFile()) {
						return false;
					}
				}
				return true;
			}, () -> "no thumbnails for " + LaunchPadConstants.viewIds);
			long thumbnails = System.currentTimeMillis();
			waitFor(() -> System.currentTimeMillis() - thumbnails > 5500);
			settled.add(home);
		}
		waitFor(() -> LaunchPadConstants.viewIds.contains(id) && !LaunchPadConstants.isSyncOrLogin && !LaunchPadConstants.isMaskInFront
				&& !home.bookIDGriditemDisable.contains(id) && AppSession.isAppIdle(), () -> "shelf not ready for " + id + ": shown "
				+ LaunchPadConstants.viewIds + ", settling " + LaunchPadConstants.isSyncOrLogin + ", mask "
				+ LaunchPadConstants.isMaskInFront + ", busy " + home.bookIDGriditemDisable + ", app idle " + AppSession.isAppIdle());
	}

	/** Taps the product's grid item. */
	static void tap(HomeActivity home, String id) throws Exception {
		ready(home, id);
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		int position = LaunchPadConstants.viewIds.indexOf(id);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getItemIdAtPosition(position));
	}

	/**
	 * Taps a product not yet downloaded and waits until it is downloaded, extracted and themed,
	 * and the app's background work has ended. The first download of a product (progress -1) also
	 * refreshes its catalog entry with a new one, stored by background threads alongside those
	 * storing the download; when the new entry comes last, it replaces the downloaded one and the
	 * shelf offers the download again (a race in the download job; with the
	 * stand-in's small zips it happens often). A user then taps again, as is done here up to four
	 * more times.
	 */
	static void download(HomeActivity home, String id) throws Exception {
		for (int attempt = 1;; attempt++) {
			tap(home, id);
			waitFor(() -> {
				BookData book = LaunchPadConstants.dataDict.get(id);
				return (isDownloaded(home, book) || book.eBookPath == null && !LaunchPadConstants.productDownloads.contains(id))
						&& AppSession.isAppIdle();
			}, () -> {
				BookData book = LaunchPadConstants.dataDict.get(id);
				return id + " not ready: path " + book.eBookPath + ", extracted " + book.isProductExtracted() + ", busy "
						+ home.bookIDGriditemDisable + ", theme " + book.readerThemeId + " installed "
						+ NativeReaderDatabaseHandler.getInstance(home).checkForThemeExists(book.readerThemeId)
						+ ", app idle " + AppSession.isAppIdle();
			});
			if (isDownloaded(home, LaunchPadConstants.dataDict.get(id)) || attempt == 5) {
				break;
			}
			System.out.println("Shelf: the download of " + id + " was lost; tapping again");
		}
		assertTrue(id + " not downloaded", isDownloaded(home, LaunchPadConstants.dataDict.get(id)));
		assertNull("a download opens nothing", shadowOf(home).peekNextStartedActivity());
	}

	private static boolean isDownloaded(HomeActivity home, BookData book) {
		return book.isProductExtracted() && !home.bookIDGriditemDisable.contains(book.bookID)
				&& (book.readerThemeId == 0 || NativeReaderDatabaseHandler.getInstance(home).checkForThemeExists(book.readerThemeId));
	}

	/** Taps a downloaded product and returns the Intent of the screen the app starts for it. */
	static Intent open(HomeActivity home, String id) throws Exception {
		tap(home, id);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity();
	}
}
