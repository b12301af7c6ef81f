/*
 * Tests the search box in the reader's action bar. A submitted query is first sent to the current
 * page's web view as a highlight script, and the results then fill menuListView2 with a count in
 * the header. Picking a result turns the pager to that match's page. A query with no match shows
 * an empty list with its message, and a query that is too short only shows a toast.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;

import com.evderex.R;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Searching the book from the reader's action bar. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderSearchTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void searchListsEveryMatchAndOpensItsPage() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();

		// The search view must be expanded before setQuery, and passing true submits the query.
		reader.searchViewMenuItem.expandActionView();
		reader.searchView.setQuery("Sprout", true);
		// The first page's web view is asked to highlight every occurrence.
		assertEquals("javascript:highlightAllOccurencesOfString('Sprout',1);",
				shadowOf(reader.adapter.getFragment(0).readerWebView).getLastLoadedUrl());
		// Results come in after a delay, so the test waits until the panel shows and holds at
		// least one result.
		AppSession.waitWithClock(() -> reader.searchLinearLayout.getVisibility() == View.VISIBLE && reader.searchResults.size() > 0);

		ListView results = reader.menuListView2;
		assertEquals(3, results.getAdapter().getCount());
		assertEquals(reader.getString(R.string.search_book_string) + " (3)", reader.searchCountTextView.getText().toString());
		String first = ReaderBook.texts(results.getAdapter().getView(0, null, results));
		assertTrue(first, first.contains("sprouts after one week a green sprout"));
		// Result 1 lies on the second page. idle(600) gives the page turn time to finish before
		// the pager is read.
		results.performItemClick(null, 1, 1);
		ReaderBook.idle(600);
		assertEquals(1, reader.pager.getCurrentItem());
	}

	@Test
	public void searchWithoutMatchesOrTooShortSaysSo() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();
		reader.searchViewMenuItem.expandActionView();

		reader.searchView.setQuery("zebra", true);
		AppSession.waitWithClock(() -> reader.searchLinearLayout.getVisibility() == View.VISIBLE);
		assertEquals(0, reader.menuListView2.getAdapter().getCount());
		assertEquals(reader.getString(R.string.no_search_content), reader.noSearchContentTextView.getText().toString());

		// "so" has two characters, below the minimum length, so no search runs and a toast reports
		// the error.
		reader.searchView.setQuery("so", true);
		assertEquals(reader.getString(R.string.SEARCH_MIN_CHAR_ERROR), ShadowToast.getTextOfLatestToast());
	}
}
