/*
 * Turns the book's pages through the pager, the contents drawer and the go-to-page pop-up. After
 * each turn it checks the pager index reached and the text of the page loaded. The goToPage helper
 * drives the pop-up as a user would, then idles so the page turn has happened before the
 * assertions. The last test checks that the page view choice, the second page and the thumbnails
 * stay hidden.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.evderex.R;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Page navigation and layout in the native reader. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderNavigationTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void swipeAndContentsDrawerTurnThePages() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();

		reader.pager.setCurrentItem(1);
		// Index 1 is the second page; its text shows the swipe actually loaded it.
		assertTrue(ReaderBook.pageLoaded(reader).contains("After one week a green sprout pushes up through the soil."));

		reader.tocBtn.performClick();
		ExpandableListView contents = reader.expandableListView;
		assertEquals(View.VISIBLE, contents.getVisibility());
		// Chapter rows in book order, each row's texts joined with "|".
		assertEquals("Seeds|", ReaderBook.texts(contents.getExpandableListAdapter().getGroupView(0, false, null, contents)));
		assertEquals("Sprouts|", ReaderBook.texts(contents.getExpandableListAdapter().getGroupView(1, false, null, contents)));
		contents.expandGroup(0);
		View planting = contents.getExpandableListAdapter().getChildView(0, 0, true, null, contents);
		assertEquals("Planting a seed|", ReaderBook.texts(planting));
		// Tapping the child entry jumps back to index 0, the page where that section begins.
		contents.performItemClick(planting, 1, 0);
		ReaderBook.idle(100);
		assertEquals(0, reader.pager.getCurrentItem());
		assertTrue(ReaderBook.pageLoaded(reader).contains("Mia plants a small seed"));
	}

	@Test
	public void goToPageTakesThePrintedPageNumber() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();

		goToPage(reader, "2");
		// Printed page 2 lands on pager index 1.
		assertEquals(1, reader.pager.getCurrentItem());

		// Recording the latest alert first lets waitForAlert wait for a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		goToPage(reader, "3");
		// Page 3 is past the end of the book: an error alert appears and the pager stays on the
		// page it was on.
		assertEquals(reader.getString(R.string.native_reader_invalid_page_num), AppSession.waitForAlert(before));
		assertEquals(1, reader.pager.getCurrentItem());
	}

	@Test
	public void singlePageBookOffersNoPageViewChoiceNorThumbnails() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();

		assertEquals(View.GONE, reader.tvBtn.getVisibility());
		reader.pageViewBtn.performClick();
		assertEquals(View.GONE, reader.pageViewRadioGroup.getVisibility());
		// No second page is loaded beside the first, and the left bookmark button is hidden with
		// it.
		assertEquals(null, reader.getCurrentFragment().cInfo2);
		assertEquals(View.GONE, reader.getCurrentFragment().pageBookmarkBtnLeft.getVisibility());
	}

	/** More options, "Go to page", the number, OK. */
	private static void goToPage(ReaderLaunchActivity reader, String number) {
		reader.action_more_optionsImageButton.performClick();
		// The more-options pop-up must be showing before its go-to entry can be tapped.
		assertTrue(reader.goToLayout.isShown());
		reader.goToLayout.performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.goto_edittext)).setText(number);
		popup.findViewById(R.id.gotoOk).performClick();
		ReaderBook.idle(400);
	}
}
