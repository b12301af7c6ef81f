/*
 * Exercises the highlight flow from a text selection to the offline database and back. The helper
 * highlight selects text, picks the Highlight entry of the selection menu and saves yellow in the
 * highlight dialog. It reads the transaction id from the createAnnotation script sent to the page,
 * then plays the page script's side by calling saveHighlight. The tests recolour, delete or
 * overlap that highlight through the page interface. Each time they read the rows for page index 0
 * back from the database to check colour, text, action and transaction id.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import com.evderex.R;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Highlights made from a text selection, changed or deleted by tapping them, listed in the drawer. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderHighlightTest {

	@Rule
	public AppSession session = new AppSession();

	@Test
	public void selectedTextIsHighlightedStoredAndListed() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();

		// The location string is what the page script would report for the selection; every test
		// highlights the same range.
		String id = highlight(reader, "19,29,/4/2/4/1:19,/4/2/4/1:29,1", "small seed");
		JSONObject row = highlights(reader).getJSONObject(0);
		assertEquals(id, row.getString("transactionId"));
		assertEquals("small seed", row.getString("body_text"));
		// The yellow dot picked in the helper is stored as colour 3, and page index 0 as object_id
		// 1.
		assertEquals(3, row.getInt("color"));
		assertEquals("1", row.getString("object_id"));

		reader.highlightBtn.performClick();
		ListView list = reader.menuListView;
		assertEquals(1, list.getAdapter().getCount());
		String shown = ReaderBook.texts(list.getAdapter().getView(0, null, list));
		// The texts of a drawer row are joined with "|": first the highlighted text, then the page
		// label with its number.
		assertTrue(shown, shown.startsWith("small seed|" + reader.getString(R.string.page) + " 1|"));
	}

	@Test
	public void tappedHighlightChangesColourOrIsDeleted() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();
		String id = highlight(reader, "19,29,/4/2/4/1:19,/4/2/4/1:29,1", "small seed");

		ReaderBook.page(reader).showHighlight(id);
		View dialog = ReaderBook.dialog(reader, "highlightDialog");
		// Tapping an existing highlight opens the dialog with delete enabled, unlike a new one.
		assertTrue(dialog.findViewById(R.id.deleteBtn).isEnabled());
		dialog.findViewById(R.id.rbpinkdot).performClick();
		dialog.findViewById(R.id.saveBtn).performClick();
		ReaderBook.idle(0);
		// The pink dot is stored as colour 4, and the existing row is flagged for an update, not
		// added again.
		assertEquals(4, highlights(reader).getJSONObject(0).getInt("color"));
		assertEquals("update", highlights(reader).getJSONObject(0).getString("action"));

		ReaderBook.page(reader).showHighlight(id);
		ReaderBook.dialog(reader, "highlightDialog").findViewById(R.id.deleteBtn).performClick();
		ReaderBook.idle(0);
		// Deleting drops the row and tells the page to remove the annotation from its markup.
		assertEquals(0, highlights(reader).length());
		assertTrue(ReaderBook.lastScript(reader), ReaderBook.lastScript(reader).startsWith("javascript:removeAnnotation("));
	}

	@Test
	public void overlappingHighlightReplacesTheOlderOne() throws Exception {
		ReaderLaunchActivity reader = ReaderBook.open(session).get();
		String older = highlight(reader, "19,29,/4/2/4/1:19,/4/2/4/1:29,1", "small seed");

		ActionMode selection = ReaderBook.select(reader);
		// A second highlight is begun on a selection; the page then reports through
		// highlightCrossUpdate a wider range that overlaps the older one.
		selection.getMenu().performIdentifierAction(100, 0);
		ReaderBook.dialog(reader, "highlightDialog").findViewById(R.id.saveBtn).performClick();
		// The alert shown before is remembered so that waitForAlert can tell the new one apart.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ReaderBook.page(reader).highlightCrossUpdate("13,29,/4/2/4/1:13,/4/2/4/1:29,1", "a small seed", older);
		assertEquals(reader.getString(R.string.native_reader_replace_existing_annotation), AppSession.waitForAlert(before));
		// Agreeing to replace leaves one row, with the new text and a new transaction id, and
		// tells the page to swap the older annotation for the new one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReaderBook.idle(0);

		JSONArray rows = highlights(reader);
		assertEquals(1, rows.length());
		assertEquals("a small seed", rows.getJSONObject(0).getString("body_text"));
		assertFalse(rows.getJSONObject(0).getString("transactionId").equals(older));
		assertTrue(ReaderBook.lastScript(reader), ReaderBook.lastScript(reader).startsWith("javascript:replaceAnnotationsWithNew('" + older + "',1,"));
	}

	/**
	 * Selects text, picks Highlight and yellow, saves; then answers as AnnotationSupport.js does
	 * (saveHighlight with the selection's location and text). Returns the new highlight's id.
	 */
	private static String highlight(ReaderLaunchActivity reader, String location, String text) throws Exception {
		ActionMode selection = ReaderBook.select(reader);
		// Menu item 100 is the Highlight entry of the selection menu.
		selection.getMenu().performIdentifierAction(100, 0);
		View dialog = ReaderBook.dialog(reader, "highlightDialog");
		dialog.findViewById(R.id.rbyellowdot).performClick();
		dialog.findViewById(R.id.saveBtn).performClick();
		String script = ReaderBook.lastScript(reader);
		// The script must carry the new annotation as a JSON object; its fixed trailing arguments
		// are pinned as they are.
		assertTrue(script, script.startsWith("javascript:createAnnotation({") && script.endsWith(",1,2,3,false,'');"));
		// The id is cut out from the first "{" to the last "}" and parsed as JSON.
		String id = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getString("transactionId");
		ReaderBook.page(reader).saveHighlight(location, text, "");
		return id;
	}

	private static JSONArray highlights(ReaderLaunchActivity reader) {
		// Rows of product 1001 for student1 on page index 0.
		return MreadOfflineDatabaseHandler.getInstance(reader).getHighlightsDataForProductAndPageIndex("1001", "student1", 0, false);
	}
}
