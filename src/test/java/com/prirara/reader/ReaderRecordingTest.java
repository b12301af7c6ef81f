/*
 * Tests audio recordings made in the reader, both of a whole page and at a content note's
 * recording hotspot, and checks what the server's audio services hold after the book is left. The
 * record helper clicks the recorder's checkbox to start and stop, and between the two clicks
 * writes VOICE into the recorder's target file, since nothing else fills that file. Uploads happen
 * on leaving the book, so each test presses back and waits for the reader to finish before it
 * queries StandInAnnotations.audio. The upload helper posts a recording as another device would,
 * and download and md5 let the tests compare the server's copy with VOICE.
 */
package com.prirara.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * A student's recording of a page, and a recording made at a content note's recording hotspot
 * and submitted to the teacher, synced with the stand-in's audio services.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderRecordingTest {

	/** What the microphone gives: the recorder of the host writes no file, so the test does. */
	private static final byte[] VOICE = "3gp voice of student1 reading page 1".getBytes(StandardCharsets.UTF_8);

	/**
	 * The server address and the login used below come from this session.
	 */
	@Rule
	public AppSession session = new AppSession();

	/**
	 * MediaInfo(2000, 0) gives every audio source a 2000 ms duration and no preparation delay. The
	 * recorded and fetched files therefore open as playable audio in the player.
	 */
	@Before
	public void playableAudio() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** "Record audio" records page 1; the page then offers its recording, and leaving the book uploads it. */
	@Test
	public void pageRecordingIsUploadedOnExit() throws Exception {
		ActivityController<ReaderLaunchActivity> controller = OpenBookInReader.open(session, "student1", "student123");
		ReaderLaunchActivity reader = controller.get();
		OpenBookInReader.loadPage(reader);

		// The record option sits in the more-options panel and only shows once that panel is
		// opened.
		OpenBookInReader.tapMoreOptions(reader);
		assertEquals(View.VISIBLE, reader.recordAudioTextView.getVisibility());
		assertEquals("Record audio", reader.recordAudioTextView.getText().toString());
		reader.recordAudioTextView.performClick();
		record(reader);

		// Once the page has a recording, its play button shows and the player pop-up opens.
		ReaderFragment page = reader.getCurrentFragment();
		assertEquals(View.VISIBLE, page.pageAudioPlayBtnLeft.getVisibility());
		assertTrue(reader.audioPlayerPopupWindow.isShowing());

		// The upload runs while the reader closes, so the server is only read after isFinishing
		// turns true.
		reader.onBackPressed();
		AppSession.waitWithClock(() -> reader.isFinishing());
		// The first entry of the page-audio list must be page 1's recording. Its checksum is the
		// MD5 hex of VOICE, and its file downloads as the same bytes.
		JSONObject onServer = StandInAnnotations.audio(session, "page-audio", "1001", LaunchPadConstants.loginnDetails.getToken())
				.getJSONArray("pageLevelResponseSOList").getJSONObject(0);
		assertEquals("1", onServer.getString("object_id"));
		assertEquals("page1", onServer.getString("page_title"));
		assertEquals(md5(VOICE), onServer.getString("checksum"));
		assertArrayEquals(VOICE, download(onServer.getString("audioPath")));
	}

	/** A recording already on the server (made on another device) is fetched when the book opens. */
	@Test
	public void serverRecordingIsFetchedOnOpen() throws Exception {
		// Home is opened first so that the login token exists for the upload. The upload must
		// finish before the reader opens, so that the fetch on open finds it.
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		upload("1001", "1", "page1", LaunchPadConstants.loginnDetails.getToken());

		ReaderLaunchActivity reader = OpenBookInReader.open(home).get();
		// The fetched file is named after the page title, with a .wav extension. Waiting for the
		// full VOICE length avoids reading a file that is still being written.
		File local = new File(reader.initAudioFilePathForUser(), "page1.wav");
		AppSession.waitWithClock(() -> local.isFile() && local.length() == VOICE.length);
		assertArrayEquals(VOICE, Files.readAllBytes(local.toPath()));
		OpenBookInReader.loadPage(reader);
		assertEquals(View.VISIBLE, reader.getCurrentFragment().pageAudioPlayBtnLeft.getVisibility());
	}

	/**
	 * The recording hotspot of page 1 asks for a recording of at most its minute; the recording is
	 * submitted from the player and, on leaving the book, uploaded as submitted for that hotspot.
	 */
	@Test
	public void hotspotRecordingIsSubmittedToTheTeacher() throws Exception {
		ActivityController<ReaderLaunchActivity> controller = OpenBookInReader.open(session, "student1", "student123");
		ReaderLaunchActivity reader = controller.get();
		ReaderWebInterface page = OpenBookInReader.loadPage(reader);
		page.getPage1HTML("1");

		// The hotspot "rec1" opens the content-note dialog as a fragment, and idling the main
		// looper commits that fragment so it can be found by tag.
		page.contentNoteEventHandler("rec1");
		ShadowLooper.idleMainLooper();
		Dialog note = ((DialogFragment) reader.getFragmentManager().findFragmentByTag("contentNoteDialog")).getDialog();
		// The limit reads as the label, " 1 ", then the minutes word. This is the hotspot's one
		// minute.
		assertEquals(reader.getString(R.string.rec_time_limit) + " 1 " + reader.getString(R.string.minutes),
				((TextView) note.findViewById(R.id.timeTextbottom)).getText().toString());
		assertEquals("Read the page aloud and send it to your teacher.", ((TextView) note.findViewById(R.id.recTitle)).getText().toString());
		// Start opens the recorder, which shows a submit button because the recording belongs to a
		// hotspot.
		note.findViewById(R.id.start).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, reader.readerAudioRecorder.submitRecButton.getVisibility());
		record(reader);

		// Submitting from the player shows the submitted toast and disables the button, so the
		// same recording cannot be sent twice.
		reader.readerPageAudioPlayer.submitRecButton.performClick();
		assertEquals(reader.getString(R.string.rec_submited), ShadowToast.getTextOfLatestToast());
		assertTrue(!reader.readerPageAudioPlayer.submitRecButton.isEnabled());

		reader.onBackPressed();
		AppSession.waitWithClock(() -> reader.isFinishing());
		JSONObject onServer = StandInAnnotations.audio(session, "teacher-audio", "1001", LaunchPadConstants.loginnDetails.getToken())
				.getJSONArray("pageLevelResponseSOList").getJSONObject(0);
		// The teacher-audio entry carries the hotspot id, and its status is SUBMIT because it was
		// submitted before leaving.
		assertEquals("hs1", onServer.getString("hotspotId"));
		assertEquals("SUBMIT", onServer.getString("status"));
		assertEquals("1", onServer.getString("object_id"));
		assertEquals(md5(VOICE), onServer.getString("checksum"));
	}

	/**
	 * A hotspot recording left unsubmitted is uploaded as such; submitted later from the hotspot's
	 * player, its new status is sent to the server when the book is left again.
	 */
	@Test
	public void laterSubmissionUpdatesTheUploadedRecording() throws Exception {
		// Both reader sessions start from this home, so they share the login and the token read
		// here.
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		String token = LaunchPadConstants.loginnDetails.getToken();
		ReaderLaunchActivity reader = OpenBookInReader.open(home).get();
		ReaderWebInterface page = OpenBookInReader.loadPage(reader);
		page.getPage1HTML("1");
		page.contentNoteEventHandler("rec1");
		ShadowLooper.idleMainLooper();
		((DialogFragment) reader.getFragmentManager().findFragmentByTag("contentNoteDialog")).getDialog()
				.findViewById(R.id.start).performClick();
		record(reader);
		reader.onBackPressed();
		AppSession.waitWithClock(() -> reader.isFinishing());
		// Left unsubmitted, the recording is uploaded with status NOTSUBMIT.
		assertEquals("NOTSUBMIT", StandInAnnotations.audio(session, "teacher-audio", "1001", token)
				.getJSONArray("pageLevelResponseSOList").getJSONObject(0).getString("status"));

		// Now that a recording exists, tapping the hotspot again opens the player instead of the
		// recorder.
		ReaderLaunchActivity again = OpenBookInReader.open(home).get();
		ReaderWebInterface samePage = OpenBookInReader.loadPage(again);
		samePage.getPage1HTML("1");
		samePage.contentNoteEventHandler("rec1");
		ShadowLooper.idleMainLooper();
		assertTrue(again.audioPlayerPopupWindow.isShowing());
		again.readerPageAudioPlayer.submitRecButton.performClick();
		again.onBackPressed();
		AppSession.waitWithClock(() -> again.isFinishing());
		// waitFor polls the server, because the status update may arrive after the reader has
		// finished.
		AppSession.waitFor(() -> "SUBMIT".equals(StandInAnnotations.audio(session, "teacher-audio", "1001", token)
				.getJSONArray("pageLevelResponseSOList").getJSONObject(0).getString("status")));
	}

	/** Starts and finishes a recording in the recorder shown, with the microphone's data written meanwhile. */
	private static void record(ReaderLaunchActivity reader) throws Exception {
		// Idling shows the recorder pop-up that the click before this helper asked for.
		ShadowLooper.idleMainLooper();
		ReaderPageAudioRecorder recorder = reader.readerAudioRecorder;
		assertTrue(reader.audioRecPopupWindow.isShowing());
		// The first click starts recording. The file is written while recording shows, and the
		// second click stops it.
		recorder.startStopAudioRecordingCheckBox.performClick();
		assertEquals(View.VISIBLE, recorder.recordingTextView.getVisibility());
		Files.write(new File(recorder.audioFileSystemPath).toPath(), VOICE);
		recorder.startStopAudioRecordingCheckBox.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** What another device of the user sent. */
	private void upload(String productId, String objectId, String pageTitle, String token) throws Exception {
		// logicalPageNum reuses the page title, and action=INSERT with resource_type=1 marks the
		// request as a new page recording.
		HttpURLConnection post = (HttpURLConnection) new URL(session.server.getBaseUrl() + "/services/audio/upload?productId="
				+ productId + "&object_id=" + objectId + "&page_title=" + pageTitle + "&resource_type=1&action=INSERT"
				+ "&logicalPageNum=" + pageTitle + "&token=" + token).openConnection();
		post.setDoOutput(true);
		// "voice" is the boundary. The body is one part named "file", opened with "--voice" and
		// closed with "--voice--".
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=voice");
		try (OutputStream out = post.getOutputStream()) {
			out.write(("--voice\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + pageTitle + ".wav\"\r\n"
					+ "Content-Type: audio/x-wav\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(VOICE);
			out.write("\r\n--voice--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The reply must be JSON whose object.code is 200, or the fetch test would run without a
		// recording on the server.
		assertEquals(200, new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("object").getInt("code"));
	}

	private static byte[] download(String url) throws Exception {
		// Both streams close even if the read fails, and transferTo copies the whole response.
		try (InputStream in = new URL(url).openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	private static String md5(byte[] data) throws Exception {
		// BigInteger(1, ...) keeps the digest positive, and %032x pads it to 32 hex digits. For
		// example, a digest starting with byte 0x0a prints as "0a…" and does not lose its leading
		// zero.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}
}
