/*
 * Tests three ways of making a note in the reader: on a text selection, by editing or deleting a
 * note that is opened through its icon, and as an on-tap note from the note menu icon. Each test
 * opens book 1001 through ReaderBook and drives the note dialog found under the tag "noteDialog".
 * The note helper also acts as the page script: it reads the createAnnotation call the reader
 * sends and answers with saveNote. Results are read back from MreadOfflineDatabaseHandler for user
 * student1 and page index 0.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evderex.R;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Notes on a text selection, editing them by tapping their icon, and on-tap notes. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderNoteTest {

	/**
	 * ReaderBook.open and the other helpers take this session to start the reader.
	 */
	@Rule
	public AppSession session = new AppSession();

	@Test
	public void noteOnSelectedTextIsStoredAndListed() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();

		// The id comes from the createAnnotation script. Row 0 is the note just made, and its
		// type_id matches the 3 in that script.
		String id = note(reader, "Tomatoes need sun");
		JSONObject row = notes(reader).getJSONObject(0);
		assertEquals(id, row.getString("transactionId"));
		assertEquals("3", row.getString("type_id"));
		assertEquals("Tomatoes need sun", row.getString("body_text"));

		// ReaderBook.texts joins the row's texts with "|", so the row starts with the note text,
		// then the page label and number 1.
		reader.annotationsBtn.performClick();
		ListView list = reader.menuListView;
		assertEquals(1, list.getAdapter().getCount());
		String shown = ReaderBook.texts(list.getAdapter().getView(0, null, list));
		assertTrue(shown, shown.startsWith("Tomatoes need sun|" + reader.getString(R.string.page) + " 1|"));
	}

	@Test
	public void tappedNoteIsEditedWithinTheLengthLimitOrDeleted() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();
		String id = note(reader, "Tomatoes need sun");

		// showNote(id) is the page's callback for a tap on a note icon, and it opens the editor
		// already filled with the stored text.
		ReaderBook.page(reader).showNote(id);
		View editor = ReaderBook.dialog(reader, "noteDialog");
		EditText text = (EditText) editor.findViewById(R.id.noteTextView);
		assertEquals("Tomatoes need sun", text.getText().toString());
		// new char[1000] holds only '\0' characters, so replace gives 1000 'a's, which is more
		// than the dialog accepts.
		text.setText(new String(new char[1000]).replace('\0', 'a'));
		// The dialog shown before saving is kept so that waitForAlert waits for a newer one, the
		// length message.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		editor.findViewById(R.id.saveBtn).performClick();
		assertEquals(reader.getString(R.string.note_text_lenght_msg), AppSession.waitForAlert(before));
		// The rejected save leaves the stored text unchanged.
		assertEquals("Tomatoes need sun", notes(reader).getJSONObject(0).getString("body_text"));

		text.setText("Tomatoes need sun and water");
		editor.findViewById(R.id.saveBtn).performClick();
		// Idling lets the save reach the database before the row is read.
		ReaderBook.idle(0);
		assertEquals("Tomatoes need sun and water", notes(reader).getJSONObject(0).getString("body_text"));

		// Opening the note a second time and pressing delete removes its row, which leaves no
		// notes on page 0.
		ReaderBook.page(reader).showNote(id);
		ReaderBook.dialog(reader, "noteDialog").findViewById(R.id.deleteBtn).performClick();
		ReaderBook.idle(0);
		assertEquals(0, notes(reader).length());
	}

	@Test
	public void tapOnTheNoteIconAddsAnOnTapNote() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();

		// A single ACTION_UP at time 0 and position 0,0 is enough for the note menu icon to open
		// the note dialog.
		reader.imageViewNoteMenu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		View editor = ReaderBook.dialog(reader, "noteDialog");
		((EditText) editor.findViewById(R.id.noteTextView)).setText("Look at the pot");
		editor.findViewById(R.id.saveBtn).performClick();
		ReaderBook.idle(0);

		// On-tap notes come from their own query. Their type_id is 12, not the 3 used for notes on
		// a selection.
		JSONArray rows = MreadOfflineDatabaseHandler.getInstance(reader).getNotesDataForOnTapNotes("1001", "student1", 0, false);
		assertEquals(1, rows.length());
		assertEquals("12", rows.getJSONObject(0).getString("type_id"));
		assertEquals("Look at the pot", rows.getJSONObject(0).getString("body_text"));
		// The saved note must also show as an ImageView in the page's web view, tagged with the
		// note's JSON.
		assertTrue("note icon on the page", hasNoteIcon(reader.getCurrentFragment().readerWebView, rows.getJSONObject(0).getString("transactionId")));
		reader.annotationsBtn.performClick();
		assertEquals(1, reader.menuListView.getAdapter().getCount());
	}

	/**
	 * Selects text, picks Note, writes and saves; then answers as AnnotationSupport.js does
	 * (saveNote with the selection's location and the note text it was given). Returns the id.
	 */
	private static String note(ReaderLaunchActivity reader, String words) throws Exception {
		// Menu item 200 of the selection's action menu is the Note action.
		ReaderBook.select(reader).getMenu().performIdentifierAction(200, 0);
		View editor = ReaderBook.dialog(reader, "noteDialog");
		((EditText) editor.findViewById(R.id.noteTextView)).setText(words);
		editor.findViewById(R.id.saveBtn).performClick();
		String script = ReaderBook.lastScript(reader);
		// The script must hold the marker ",1,3,0,false,'". The note text follows the marker, and
		// the parsing below depends on it.
		assertTrue(script, script.startsWith("javascript:createAnnotation({") && script.contains(",1,3,0,false,'"));
		// The JSON object runs from the first '{' to the last '}' of the script.
		String id = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getString("transactionId");
		// 14 is the length of ",1,3,0,false,'". The text is taken as it appears in the script, up
		// to the closing "');".
		String noteText = script.substring(script.indexOf(",1,3,0,false,'") + 14, script.lastIndexOf("');"));
		// A fixed selection location on page 1 and an empty third argument are passed, as the page
		// would send them back.
		ReaderBook.page(reader).saveNote("19,29,/4/2/4/1:19,/4/2/4/1:29,1", noteText, "");
		return id;
	}

	/** Whether the page carries an on-tap note icon (an image tagged with its note) for the id. */
	private static boolean hasNoteIcon(ViewGroup page, String id) {
		// Only direct children are checked. optString gives "" for a missing transactionId, so a
		// tag without one does not match and does not throw.
		for (int i = 0; i < page.getChildCount(); i++) {
			Object tag = page.getChildAt(i).getTag();
			if (page.getChildAt(i) instanceof ImageView && tag instanceof JSONObject
					&& id.equals(((JSONObject) tag).optString("transactionId"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * These are the notes of product 1001 for student1 on page index 0, the page every test writes
	 * to.
	 */
	private static JSONArray notes(ReaderLaunchActivity reader) {
		return MreadOfflineDatabaseHandler.getInstance(reader).getNotesDataForProductAndPageIndex("1001", "student1", 0, false);
	}
}
