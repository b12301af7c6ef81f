/*
 * Drives the reader's drawing button through its two taps. The first tap shows the drawing tool
 * and starts pen drawing in the page script. The second tap asks the page whether something new
 * was drawn. The tests play the page script's side by calling the web interface callbacks
 * callBackDrawingStatus and getDrawingData directly. They then check the last script the reader
 * sent to the page and the type 15 rows kept in the offline database. After each callback the
 * tests idle the main looper, so work the reader posted to the UI thread has run before the
 * checks.
 */
package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evderex.R;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** The drawing tool of the reader's action bar and the drawings it keeps per page (type 15). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderDrawingTest {

	/**
	 * A one-object drawing in the JSON shape the page hands back; the second test swaps its stroke
	 * colour to get a changed drawing for the same page.
	 */
	private static final String DRAWING = "{\"version\":\"1\",\"objects\":[{\"type\":\"path\",\"stroke\":\"#3c9a2f\"}]}";

	@Rule
	public AppSession session = new AppSession();

	/** Draw, tap the drawing button again, say yes to saving: the page's drawing is stored as type 15. */
	@Test
	public void drawingIsSavedForThePage() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		ReaderWebInterface page = OpenBookInReader.loadPage(reader);
		ReaderFragment fragment = reader.getCurrentFragment();

		reader.action_drawing_ImageButton.performClick();
		assertEquals(View.VISIBLE, fragment.view.findViewById(R.id.drawing_tool).getVisibility());
		// The first tap shows the tool and starts free-hand drawing on the first page's frame.
		assertEquals("javascript:freeHandPenDrawing('page1','iframe1','4');", ReaderBook.lastScript(reader));

		reader.action_drawing_ImageButton.performClick();
		// The second tap asks the page for its drawing status; the page answers through
		// callBackDrawingStatus, and true makes the reader offer to save.
		assertEquals("javascript:getNewDrawingStatus('page1','iframe1','null');", ReaderBook.lastScript(reader));
		page.callBackDrawingStatus(true);
		ShadowLooper.idleMainLooper();
		answer(R.string.save_drawing, DialogInterface.BUTTON_POSITIVE);
		// Answering yes makes the reader ask the page for its drawing; the getDrawingData call
		// below is that answer.
		assertEquals("javascript:saveDrawing('page1','iframe1','0');", ReaderBook.lastScript(reader));
		page.getDrawingData(DRAWING, "0", "768", "1024");
		ShadowLooper.idleMainLooper();

		assertEquals(View.GONE, fragment.view.findViewById(R.id.drawing_tool).getVisibility());
		// Page index 0 is kept as object_id 1, so the lookup by index 0 finds the row stored for
		// page 1.
		JSONObject stored = MreadOfflineDatabaseHandler.getInstance(reader).getDrawingsDataForProduct("1001", "student1", 0);
		assertEquals("15", stored.getString("type_id"));
		assertEquals(DRAWING, stored.getString("data"));
		assertEquals(1, stored.getInt("object_id"));
	}

	/**
	 * Saying no keeps nothing; a saved drawing that is drawn over is updated, and one erased
	 * completely (the page hands null) is deleted.
	 */
	@Test
	public void declinedDrawingIsDroppedAndErasedDrawingDeleted() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		ReaderWebInterface page = OpenBookInReader.loadPage(reader);
		MreadOfflineDatabaseHandler drawings = MreadOfflineDatabaseHandler.getInstance(reader);

		reader.action_drawing_ImageButton.performClick();
		reader.action_drawing_ImageButton.performClick();
		page.callBackDrawingStatus(true);
		ShadowLooper.idleMainLooper();
		// Answering no tells the page to remove its canvas and stores nothing for the page.
		answer(R.string.save_drawing, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("javascript:removeCanvas('page1','iframe1');", ReaderBook.lastScript(reader));
		assertNull(drawings.getDrawingsDataForProduct("1001", "student1", 0));

		page.getDrawingData(DRAWING, "0", "768", "1024");
		String changed = DRAWING.replace("#3c9a2f", "#d8342c");
		// A second save for the same page adds no row: it overwrites the stored data and marks the
		// row for an update.
		page.getDrawingData(changed, "0", "768", "1024");
		JSONObject stored = drawings.getDrawingsDataForProduct("1001", "student1", 0);
		assertEquals(changed, stored.getString("data"));
		assertEquals("update", stored.getString("action"));

		// Null is what the page hands once everything is erased, and it removes the page's row.
		page.getDrawingData(null, "0", "768", "1024");
		ShadowLooper.idleMainLooper();
		assertNull(drawings.getDrawingsDataForProduct("1001", "student1", 0));
	}

	/**
	 * Checks that the latest alert shows the expected message, presses the given button and lets
	 * the work that follows run.
	 */
	private static void answer(int message, int button) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(alert.getContext().getString(message), String.valueOf(org.robolectric.Shadows.shadowOf(alert).getMessage()));
		alert.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
