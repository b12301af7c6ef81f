/*
 * Robolectric tests of the shelf's search field and filter dialog, reading the result through
 * ShelfSupport.titles, which lays out the grid afresh on each call. Search goes through the
 * action-bar item kept in LaunchPadConstants.menuItem and through home.searchView. The filter
 * groups are read from LaunchPadConstants.filterJsonArray once the filter button's dialog has
 * loaded them, and chooseFilter taps a row in that dialog. Chips in innerFilterLayout list the
 * chosen filters in the order they were picked, and tapping a chip removes its filter.
 */
package com.prirara.shelf;

import static com.prirara.shelf.ShelfSupport.awaitShelf;
import static com.prirara.shelf.ShelfSupport.chooseFilter;
import static com.prirara.shelf.ShelfSupport.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * The shelf narrowed by the action bar's search and by the filter drop-down, whose
 * groups come from the stand-in's filters service.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SearchFilterTest {

	@Rule
	public AppSession session = new AppSession();
	@Rule
	public ShelfSupport data = new ShelfSupport();

	@Test
	public void searchNarrowsTheShelfToMatchingProducts() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001", "1002", "1003").get();
		awaitShelf(3);

		// The search view is expanded before a query is set. setQuery with submit false filters as
		// the text changes.
		LaunchPadConstants.menuItem.expandActionView();
		home.searchView.setQuery("plants", false);
		// "plants" matches keywords, so the titles that match keep their shelf order.
		assertEquals("keywords match", asList("The Little Garden", "Plant Facts Online"), titles(home));
		home.searchView.setQuery("Garden", false);
		assertEquals("titles and descriptions match", asList("The Little Garden", "Garden Sounds"), titles(home));
		LaunchPadConstants.menuItem.collapseActionView();
		// Collapsing the search view brings back the full shelf.
		assertEquals(asList("The Little Garden", "Garden Sounds", "Plant Facts Online"), titles(home));
	}

	/**
	 * Each chip is a LinearLayout whose first child is the TextView with the filter's name, read
	 * in the order the chips were added.
	 */
	private static List<String> chips(HomeActivity home) {
		LinearLayout chips = (LinearLayout) home.findViewById(R.id.innerFilterLayout);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < chips.getChildCount(); i++) {
			names.add(String.valueOf(((TextView) ((LinearLayout) chips.getChildAt(i)).getChildAt(0)).getText()));
		}
		return names;
	}

	@Test
	public void filtersFromTheServerNarrowTheShelfAndChipsRemoveThem() throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001", "1002", "1003").get();
		awaitShelf(3);

		home.findViewById(R.id.btnFilter).performClick();
		// Runs the main looper so the dialog opens and filterJsonArray is filled before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> groups = new ArrayList<Object>();
		for (HashMap<String, Object> group : LaunchPadConstants.filterJsonArray) {
			groups.add(group.get("title"));
		}
		assertEquals(asList("Grade", "Subject", "Reading Level", "Download Status"), groups);

		chooseFilter(home, "Subject", "Science");
		// Science keeps 1001 and 1003 in their shelf order.
		assertEquals(asList("The Little Garden", "Plant Facts Online"), titles(home));
		chooseFilter(home, "Download Status", "Pending Download");
		// Filters from different groups intersect: Science and Pending Download together leave
		// only 1001.
		assertEquals("groups intersect", asList("The Little Garden"), titles(home));
		assertEquals(asList("Science", "Pending Download"), chips(home));

		((LinearLayout) home.findViewById(R.id.innerFilterLayout)).getChildAt(0).performClick();
		assertEquals(asList("Pending Download"), chips(home));
		assertEquals(asList("The Little Garden", "Garden Sounds"), titles(home));
	}
}
