package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evderex.R;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Page bookmarks, the drawer's bookmark list and the auto-bookmark kept and synced on closing. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderBookmarkTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void bookmarkedPageIsListedInTheDrawerAndOpensFromIt() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();
		reader.pager.setCurrentItem(1);
		ReaderBook.pageLoaded(reader);

		View bookmark = reader.getCurrentFragment().pageBookmarkBtnRight;
		assertEquals(View.VISIBLE, bookmark.getVisibility());
		bookmark.performClick();
		JSONObject row = bookmarks(reader).get(2);
		assertEquals("1", row.getString("type_id"));
		assertEquals("page2", row.getString("pageTitle"));

		reader.pager.setCurrentItem(0);
		reader.bookmarksBtn.performClick();
		ListView list = reader.menuListView;
		assertEquals(1, list.getAdapter().getCount());
		String shown = ReaderBook.texts(list.getAdapter().getView(0, null, list));
		assertTrue(shown, shown.startsWith(reader.getString(R.string.page) + " 2|"));
		list.performItemClick(null, 0, 0);
		ReaderBook.idle(600);
		assertEquals(1, reader.pager.getCurrentItem());
	}

	@Test
	public void secondTapRemovesTheBookmark() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();
		View bookmark = reader.getCurrentFragment().pageBookmarkBtnRight;
		bookmark.performClick();
		assertTrue(bookmarks(reader).containsKey(1));

		bookmark.performClick();
		assertFalse(bookmarks(reader).containsKey(1));
		reader.bookmarksBtn.performClick();
		assertEquals(0, reader.menuListView.getAdapter().getCount());
		assertEquals(View.VISIBLE, reader.annotationsTextView.getVisibility());
		assertTrue(reader.annotationsTextView.getText().toString()
				.startsWith(reader.getString(R.string.native_reader_empty_bookmarks)));
	}

	@Test
	public void closingKeepsThePageAndTheBookReopensThere() throws Exception {
		Intent intent = ReaderBook.download(session);
		ActivityController<ReaderLaunchActivity> first = ReaderBook.start(intent);
		first.get().pager.setCurrentItem(1);
		ReaderBook.pageLoaded(first.get());
		ReaderBook.close(first);

		JSONObject auto = MreadOfflineDatabaseHandler.getInstance(first.get()).getAutoBookMarkForProductAndUser("1001", "student1");
		assertEquals("2", auto.getString("object_id"));
		AppSession.waitFor(() -> StandInAnnotations.annotations(session, "student1", "1001").length() == 1);
		JSONObject onServer = StandInAnnotations.annotations(session, "student1", "1001").getJSONObject(0);
		assertEquals(auto.getString("transactionId"), onServer.getString("transactionId"));
		assertEquals("8", onServer.getString("type_id"));
		assertEquals("2", onServer.getString("object_id"));
		assertEquals("page2", onServer.getString("pageTitle"));

		ReaderLaunchActivity second = ReaderBook.start(intent).get();
		assertEquals(1, second.pager.getCurrentItem());
	}

	@Test
	public void bookmarkSyncedFromAnotherDeviceShowsOnOpening() throws Exception {
		JSONObject other = new JSONObject().put("transactionId", "other-device-1").put("userName", "student1")
				.put("content_id", "1001").put("tenant", "demo").put("object_id", "2").put("type_id", "1")
				.put("type", "bookmarks").put("pageTitle", "page2").put("index", 1).put("path", "2")
				.put("action", "insert").put("creationDate", "2024-03-05 10:00:00").put("modifyDate", "2024-03-05 10:00:00");
		// as another device of the user would
		AppSession.post(session.server.getBaseUrl() + "/services/annotations/sync?content_id=1001&userName=student1&tenant=demo",
				"application/json", new JSONArray().put(other).toString());

		ReaderLaunchActivity reader = ReaderBook.open(session).get();
		AppSession.waitFor(() -> bookmarks(reader).containsKey(2));
		reader.bookmarksBtn.performClick();
		ListView list = reader.menuListView;
		assertEquals(1, list.getAdapter().getCount());
		String shown = ReaderBook.texts(list.getAdapter().getView(0, null, list));
		assertTrue(shown, shown.startsWith(reader.getString(R.string.page) + " 2|"));
	}

	private static HashMap<Integer, JSONObject> bookmarks(ReaderLaunchActivity reader) {
		return MreadOfflineDatabaseHandler.getInstance(reader).getBookMarksDataForProduct("1001", "student1", 0);
	}
}
