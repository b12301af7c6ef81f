/*
 * Opens a book and loads its first page. It checks that the action bar's search item, drawing
 * button and more-options button carry their ids from the reader menu, and that titles and hints
 * come from the string resources. It then checks that the exit entry of the more-options pop-up
 * finishes the reader.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * The reader's action bar inflates its menu from res/menu/reader_menu.xml (with the action
 * layouts it names) and shows strings from the resources; its more-options pop-up closes the book.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderMenuTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void readerMenuAndStringsAreShown() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		OpenBookInReader.loadPage(reader);

		assertEquals(R.id.reader_search, reader.searchViewMenuItem.getItemId());
		assertEquals("Search in book", reader.getString(R.string.reader_serach_hint));
		assertEquals(reader.getString(R.string.reader_serach_hint), reader.searchViewMenuItem.getTitle().toString());
		// The same hint string is expected both on the menu item title and inside the search view.
		assertEquals(reader.getString(R.string.reader_serach_hint), reader.searchView.getQueryHint().toString());
		assertEquals(R.id.drawingImageButton, reader.action_drawing_ImageButton.getId());
		assertEquals(R.id.goto_layout_btn, reader.action_more_optionsImageButton.getId());

		assertEquals("Launchpad", reader.getString(R.string.APP_NAME));
		// The action bar title belongs to the platform, so its id is looked up by name in the
		// android package.
		TextView title = (TextView) reader.getWindow().getDecorView()
				.findViewById(reader.getResources().getIdentifier("action_bar_title", "id", "android"));
		assertEquals(reader.getString(R.string.APP_NAME), title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(reader.getString(R.string.smil_play_btn), reader.smilTextView.getText().toString());

		OpenBookInReader.tapMoreOptions(reader);
		assertEquals(reader.getString(R.string.goto_page), reader.gotoTextView.getText().toString());
		reader.exitLayout.performClick();
		// Exit does not finish the reader at once, so the test waits until isFinishing turns true.
		AppSession.waitWithClock(() -> reader.isFinishing());
	}
}
