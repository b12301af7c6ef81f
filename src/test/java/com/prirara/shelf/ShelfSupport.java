package com.prirara.shelf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.stubserver.StubServer;
import com.prirara.testing.AppSession;

/**
 * Bookshelf test support: waits that let the app's delayed handlers and background threads run
 * (the shelf's mask is hidden 5 s after the catalog work; after each test no thread of the app
 * may still run), a look at the grid's cells, and a stand-in server on a copy of stubs/data
 * (products of a real size, a catalog a test may change) that takes over the port of the
 * session's server.
 */
class ShelfSupport extends ExternalResource {

	private Path root;
	private JSONArray catalog;
	private StubServer server;

	@Override
	protected void before() throws Throwable {
		Path project = new File(System.getProperty("user.dir")).toPath();
		root = Files.createTempDirectory("shelf-data");
		copy(project.resolve("stubs/data"), root.resolve("stubs/data"));
		Files.createDirectories(root.resolve("src/main/assets"));
		Files.copy(project.resolve("src/main/assets/PathConfig.xml"), root.resolve("src/main/assets/PathConfig.xml"));
		catalog = new JSONArray(new String(Files.readAllBytes(root.resolve("stubs/data/catalog.json")), StandardCharsets.UTF_8));
	}

	@Override
	protected void after() {
		try {
			settle();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (server != null) {
			server.stop();
		}
		try (Stream<Path> paths = Files.walk(root)) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// a temporary folder left behind
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}

	/** The catalog entry of the product in the copy of stubs/data, to be changed before serve(). */
	JSONObject product(String id) throws Exception {
		for (int i = 0; i < catalog.length(); i++) {
			if (catalog.getJSONObject(i).getString("productId").equals(id)) {
				return catalog.getJSONObject(i);
			}
		}
		throw new AssertionError("no product " + id);
	}

	/** Adds a copy of a product's catalog entry under another id (it has no source folder). */
	JSONObject addProduct(String fromId, String newId) throws Exception {
		JSONObject copy = new JSONObject(product(fromId).toString()).put("productId", newId);
		catalog.put(copy);
		return copy;
	}

	/** Stops the server on the port and starts one answering from the copy of stubs/data. */
	void serve(AppSession session) throws Exception {
		session.server.stop();
		if (server != null) {
			server.stop();
		}
		Files.write(root.resolve("stubs/data/catalog.json"), catalog.toString(1).getBytes(StandardCharsets.UTF_8));
		// products of a real size: a download takes longer than a catalog answer
		byte[] media = new byte[8 * 1024 * 1024];
		new java.util.Random(1).nextBytes(media);
		Files.write(root.resolve("stubs/data/products/1001/OPS/media.bin"), media);
		Files.write(root.resolve("stubs/data/products/1002/extra.bin"), media);
		server = new StubServer(root.toFile());
		server.start();
	}

	/**
	 * Waits until no background thread runs the app's code any more. The app keeps its state in
	 * static fields and leaves database writes and downloads running on threads of their own; what
	 * one of them writes late would land in the next session's (or the next test's) shelf.
	 */
	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !AppSession.isAppIdle()) {
			Thread.sleep(50);
		}
	}

	/** A day before today in the catalog's date pattern. */
	static String yesterday() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
				.format(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000));
	}

	/**
	 * Waits until the shelf lists the number of products and its mask is gone, then lets the
	 * further mask hides the build posted (each 5 s after a step of it) run: each one also starts
	 * unpacking any product then downloaded but not unpacked, so a tap before they ran would have
	 * its product unpacked twice.
	 */
	static void awaitShelf(int count) throws Exception {
		AppSession.waitWithClock(() -> LaunchPadConstants.viewIds != null && LaunchPadConstants.viewIds.size() == count
				&& LaunchPadConstants.dataDict.size() >= count && !LaunchPadConstants.isMaskInFront);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
	}

	static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.gridView);
	}

	/** The shelf's cells as laid out now. */
	static List<View> cells(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = grid(activity);
		grid.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1600, 1600);
		List<View> cells = new ArrayList<View>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			cells.add(grid.getChildAt(i));
		}
		return cells;
	}

	/** The titles the shelf shows, in order. */
	static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (View cell : cells(activity)) {
			titles.add(text(cell, R.id.grid_item_title_textView));
		}
		return titles;
	}

	/** The cell of the product with this title. */
	static View cell(Activity activity, String title) {
		for (View cell : cells(activity)) {
			if (title.equals(text(cell, R.id.grid_item_title_textView))) {
				return cell;
			}
		}
		throw new AssertionError("no cell " + title);
	}

	/** Taps the product's cell. */
	static void tap(Activity activity, String title) {
		tap(activity, cell(activity, title));
	}

	/**
	 * Taps a product that is not on the device and returns whether its cell then showed the
	 * download's progress bar. See {@link #downloadStarted()}.
	 */
	static boolean startDownload(Activity activity, String title) throws Exception {
		View cell = cell(activity, title);
		drainSerialTasks();
		tap(activity, cell);
		boolean progressShown = visible(cell, R.id.progessBar);
		downloadStarted();
		return progressShown;
	}

	/**
	 * To be called right after a download of a product not on the device began. That first
	 * download also asks the catalog for the product's details and, on a thread of its own, puts
	 * what it answers in the place of the product's state; the app expects this before the
	 * download ends (a real zip takes far longer than a catalog answer), so this returns once that
	 * answer is in place.
	 */
	static void downloadStarted() throws InterruptedException {
		drainSerialTasks();
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	/** Waits until the background requests queued so far (AsyncTask.execute) have run. */
	static void drainSerialTasks() throws InterruptedException {
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue("background requests hang", done.await(20, TimeUnit.SECONDS));
	}

	/** Taps a cell as it is, without letting the main looper run first. */
	static void tap(Activity activity, View cell) {
		GridView grid = grid(activity);
		int position = grid.getFirstVisiblePosition() + grid.indexOfChild(cell);
		grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
	}

	static String text(View view, int id) {
		View child = view.findViewById(id);
		return child.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) child).getText()) : null;
	}

	static boolean visible(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the filter of the group in the open filter drop-down. */
	static void chooseFilter(HomeActivity home, String group, String filter) {
		DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("filterDialog");
		ExpandableListView list = (ExpandableListView) dialog.getDialog().findViewById(R.id.expandableListView);
		int groupPosition = -1;
		for (int g = 0; g < LaunchPadConstants.filterJsonArray.size(); g++) {
			if (group.equals(LaunchPadConstants.filterJsonArray.get(g).get("title"))) {
				groupPosition = g;
			}
		}
		list.expandGroup(groupPosition);
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int flat = list.getFirstVisiblePosition() + i;
			long packed = list.getExpandableListPosition(flat);
			TextView name = (TextView) row.findViewById(R.id.readerListItem);
			if (ExpandableListView.getPackedPositionGroup(packed) == groupPosition && name != null
					&& filter.equals(String.valueOf(name.getText()))) {
				list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
				return;
			}
		}
		throw new AssertionError("no filter " + group + " / " + filter);
	}

	/** Reads what the stand-in serves at the URL. */
	static byte[] fetch(String url) throws IOException {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		try (java.io.InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		} finally {
			connection.disconnect();
		}
	}

	static File shelfFile(String name) {
		return new File(LaunchPadConstants.BOOK_SHELF_DATA_PATH + name);
	}
}
