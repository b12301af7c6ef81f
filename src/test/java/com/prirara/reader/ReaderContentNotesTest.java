package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.utilities.WebViewPopUp;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * Content notes written into the pages of 1001 (page 1: a text note, a link note, a
 * teacher-only note and a recording hotspot; page 2: two text notes; their icon positions in
 * data/contentnote/contentnote.css).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderContentNotesTest {

	@Rule
	public AppSession session = new AppSession();

	/**
	 * The page the reader hands to its frame has an icon for each note a student may see, placed
	 * as the book's CSS says; tapping it shows the note, and a link note opens its address.
	 */
	@Test
	public void studentOpensContentNotesOfThePage() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		String html = ReaderBook.page(reader).getPage1HTML("1");

		assertTrue(html, html.contains("<div id= \"notetext1\" style=\"z-index: 11111; position: absolute;top:180px; left:700px; \" "
				+ "onClick=\"contentNoteHandler(this.id);\">"));
		assertTrue(html, html.contains("<div id= \"notelink1\" style=\"z-index: 11111; position: absolute;top:260px; left:700px; \""));
		assertTrue(html, html.contains("function contentNoteHandler(id){JAVA_INTERFACE.contentNoteEventHandler(id);}"));
		assertFalse(html, html.contains("collaborationNote"));
		assertFalse(html, html.contains("noteteacher1\" style") || html.contains("id=\"cn3\""));

		ReaderWebInterface page = ReaderBook.page(reader);
		page.contentNoteEventHandler("notetext1");
		Dialog note = shownNote(reader);
		assertEquals(reader.getString(R.string.content_note_label_text), text(note, R.id.tvLabel));
		assertEquals("Seeds need water, soil and sun to grow.", text(note, R.id.tvcaption));
		note.findViewById(R.id.close_content_note).performClick();
		ShadowLooper.idleMainLooper();

		page.contentNoteEventHandler("notelink1");
		note = shownNote(reader);
		assertEquals(reader.getString(R.string.content_note_label_weblink), text(note, R.id.tvLabel));
		note.findViewById(R.id.tvothers).performClick();
		ShadowActivity.IntentForResult link = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(WebViewPopUp.class.getName(), link.intent.getComponent().getClassName());
		assertEquals("https://www.example.org/seeds", link.intent.getStringExtra("LoadURL"));
		assertEquals(7, link.requestCode);

		// on page 2, two notes whose ids differ only in their last character, the second placed left first
		String second = page.getPage1HTML("2");
		assertTrue(second, second.contains("<div id= \"tip1\" style=\"z-index: 11111; position: absolute;top:180px; left:700px; \""));
		assertTrue(second, second.contains("<div id= \"tip2\" style=\"z-index: 11111; position: absolute;left:700px; top:260px; \""));
	}

	/** A teacher also gets the note the book keeps from students. */
	@Test
	public void teacherSeesTeacherOnlyNote() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "teacher1", "teacher123").get();
		String html = ReaderBook.page(reader).getPage1HTML("1");
		assertTrue(html, html.contains("<div id= \"noteteacher1\" style=\"z-index: 11111; position: absolute;top:340px; left:700px; \""));

		ReaderBook.page(reader).contentNoteEventHandler("noteteacher1");
		assertEquals("Expected answers: water, soil, sun.", text(shownNote(reader), R.id.tvcaption));
	}

	/**
	 * With the tenant's collaboration switch on, the page loads the collaboration styles and
	 * scripts, and the page script gets the reader's user and product; with it off, neither.
	 * (The collaboration refresh on opening posts to a fixed outside host and is not run here.)
	 */
	@Test
	public void collaborationScriptsFollowTheTenantSwitch() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		ReaderWebInterface page = ReaderBook.page(reader);
		assertFalse(page.getPage1HTML("1").contains("nuclei"));
		assertEquals("false", page.isCollaborationVisible());

		OpenBookInReader.setCollaboration(reader, true);
		String html = page.getPage1HTML("1");
		for (String part : new String[] { "styles/nuclei-lib.css", "styles/nuclei.css", "scripts/nuclei-lib.js",
				"scripts/nuclei.js" }) {
			assertTrue(part, html.contains("https://collab-staging.example/" + part));
		}
		assertTrue(html.indexOf("nuclei.js") < html.indexOf("</head>"));
		assertEquals("true", page.isCollaborationVisible());
		JSONObject info = new JSONObject(page.getNucleiUserInfo("1")).getJSONObject("Info");
		assertEquals("1001", info.getString("productId"));
		assertEquals("student1", info.getString("username"));
		assertEquals("demo", info.getString("tenant"));
		assertEquals("1", info.getString("pageRef"));
		assertEquals(session.server.getBaseUrl(), "http://" + info.getString("domain"));
	}

	private static Dialog shownNote(ReaderLaunchActivity reader) {
		ShadowLooper.idleMainLooper();
		Dialog dialog = ((DialogFragment) reader.getFragmentManager().findFragmentByTag("contentNoteDialog")).getDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
