/*
 * Robolectric tests of the home shelf. Each test signs a student in through AppSession with a list
 * of assigned product ids and waits with awaitShelf for the grid to settle. It then reads the grid
 * through ShelfSupport's cell, text and titles helpers, and the app's product rows through
 * storedProducts. One test sends the catalog service's answer against stubs/data/catalog.json read
 * from the project folder. Another changes ShelfSupport's copy of the catalog with addProduct and
 * product before serve starts a server on it, then signs in twice so the second session sees what
 * the first one stored.
 */
package com.prirara.shelf;

import static com.prirara.shelf.ShelfSupport.awaitShelf;
import static com.prirara.shelf.ShelfSupport.cell;
import static com.prirara.shelf.ShelfSupport.shelfFile;
import static com.prirara.shelf.ShelfSupport.text;
import static com.prirara.shelf.ShelfSupport.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.mreadoffline.ProductCatalogService;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * The student's bookshelf built from the catalog, its thumbnails and stored products, and the
 * rules on which products it keeps.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class BookshelfTest {

	/**
	 * Gives sign-in, openHome and the server the app talks to (session.server).
	 */
	@Rule
	public AppSession session = new AppSession();
	/**
	 * Copies stubs/data into a temporary folder before each test and waits for the app's
	 * background threads after it.
	 */
	@Rule
	public ShelfSupport data = new ShelfSupport();

	/**
	 * Reads every product row through dbHelper.getAllProducts and keys it by bookID. The TreeMap
	 * sorts the ids, so keySet can be compared with an ordered list: rows stored as 1003, 1001
	 * come back as [1001, 1003]. A duplicate bookID keeps its last row.
	 */
	private static Map<String, BookData> storedProducts() {
		Map<String, BookData> stored = new TreeMap<String, BookData>();
		for (BookData book : LaunchPadConstants.dbHelper.getAllProducts()) {
			stored.put(book.bookID, book);
		}
		return stored;
	}

	@Test
	public void shelfShowsAssignedProductsWithSavedThumbnails() throws Exception {
		// The ids after the password are the products assigned to the student, and get() returns
		// the started activity.
		HomeActivity home = session.openHome("student1", "student123", "1001", "1002", "1003").get();
		// Waits for three cells with the mask gone, then runs six seconds of main-looper time so
		// the delayed mask hides have run before the grid is read.
		awaitShelf(3);

		assertEquals(asList("The Little Garden", "Garden Sounds", "Plant Facts Online"), titles(home));
		assertEquals("Download", text(cell(home, "The Little Garden"), R.id.download_textView));
		// text returns null when the view is not VISIBLE, so null means the cell hides its
		// Download label.
		assertNull("an external resource needs no download", text(cell(home, "Plant Facts Online"), R.id.download_textView));
		for (String id : asList("1001", "1002", "1003")) {
			// Each product gets two thumbnails under BOOK_SHELF_DATA_PATH, one named _Grid.png and
			// one named _List.png.
			assertTrue(shelfFile(id + "_Grid.png").length() > 0);
			assertTrue(shelfFile(id + "_List.png").length() > 0);
		}
		Map<String, BookData> stored = storedProducts();
		assertEquals(asList("1001", "1002", "1003"), new java.util.ArrayList<String>(stored.keySet()));
		assertEquals("Garden Sounds", stored.get("1002").bookName);
		assertEquals("2099-12-31 23:59:59", stored.get("1002").SUBExpiryDate);
		// startsWith rather than equals, because more query parameters may follow; DownloadTest
		// appends a token to this path.
		assertTrue(stored.get("1001").zipDownloadPath.startsWith(session.server.getBaseUrl() + "/services/products/download?productid=1001"));
	}

	@Test
	public void catalogRequestReturnsTheDataFolderProducts() throws Exception {
		session.signIn("student1", "student123");
		String[] answer = new String[1];
		// Read from the project's own stubs/data, not from ShelfSupport's temporary copy. serve is
		// never called here, so the session's own server answers.
		JSONArray folder = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/catalog.json")), StandardCharsets.UTF_8));
		// The callback stores the JSON text in a one-element array so the lambda can write to it.
		// The request also names 1004 and 1005, which the student is not assigned.
		new ProductCatalogService(false, json -> answer[0] = json, 2).execute("1001,1002,1003,1004,1005");
		AppSession.waitWithClock(() -> answer[0] != null);

		// Only productId and title of each entry are compared. The maps ignore order, and a
		// duplicated productId keeps its last title.
		JSONArray served = new JSONObject(answer[0]).getJSONArray("productdetail");
		Map<String, String> servedTitles = new HashMap<String, String>();
		for (int i = 0; i < served.length(); i++) {
			servedTitles.put(served.getJSONObject(i).getString("productId"), served.getJSONObject(i).getString("title"));
		}
		Map<String, String> folderTitles = new HashMap<String, String>();
		for (int i = 0; i < folder.length(); i++) {
			folderTitles.put(folder.getJSONObject(i).getString("productId"), folder.getJSONObject(i).getString("title"));
		}
		assertEquals(folderTitles, servedTitles);
	}

	@Test
	public void shelfKeepsOnlyAssignedDownloadableProductsAndDropsUnassignedExpiredOnes() throws Exception {
		// 1009 copies 1001's catalog entry under a new title. It has no product folder in
		// stubs/data, and the assertion below expects it to be left off the shelf.
		data.addProduct("1001", "1009").put("title", "Missing Book");
		// 1002's subscription ends a day before the test runs, yet it is still expected on the
		// first shelf because it is assigned.
		data.product("1002").put("subExpiryDate", ShelfSupport.yesterday());
		data.serve(session);

		// The controller is kept so the first activity can be paused and stopped before the second
		// sign-in.
		ActivityController<HomeActivity> first = session.openHome("student1", "student123", "1001", "1002", "1003", "1009");
		awaitShelf(3);
		assertEquals("a product without an http download path is dropped",
				asList("The Little Garden", "Garden Sounds", "Plant Facts Online"), titles(first.get()));
		first.pause().stop();
		// Lets the first session's database writes and downloads finish before the next sign-in,
		// so nothing late lands on the second shelf.
		ShelfSupport.settle();

		// The second session assigns only 1001, so 1002 and 1003 become unassigned.
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		awaitShelf(1);
		assertEquals(asList("The Little Garden"), titles(home));
		// The expired, unassigned 1002 is removed in the background, so the test polls for it
		// before checking the stored ids.
		AppSession.waitWithClock(() -> !storedProducts().containsKey("1002"));
		assertEquals("an unassigned product still valid stays stored", asList("1001", "1003"),
				new java.util.ArrayList<String>(storedProducts().keySet()));
		// The removed product loses both thumbnails, while 1003, unassigned but not expired, keeps
		// its own.
		assertFalse(shelfFile("1002_Grid.png").exists());
		assertFalse(shelfFile("1002_List.png").exists());
		assertTrue(shelfFile("1003_Grid.png").exists());
	}
}
