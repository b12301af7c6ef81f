/*
 * Drives the hand-in of assignment 7001 from student1's session. Each test opens the bookshelf
 * through StudentSupport, taps the first homework row and builds AssignmentsActivity from the
 * Intent the shelf started. It then feeds the page's WebViewClient the js-frame: URLs the page
 * would navigate to. The background jobs TinCanTimeTask and FileUploaderTimertask run through
 * direct run() calls on the test thread, and AppSession.waitFor awaits their asynchronous results.
 * Outcomes are read from the MreadOfflineDatabaseHandler queue and from the server's homework list
 * via serverAssignment. openFirstAssignment must run first in each test, since it sets the home
 * and list fields the other helpers read.
 */
package com.prirara.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.AssignmentsActivity;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.mreadoffline.FileUploaderTimertask;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.mreadoffline.TinCanTimeTask;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Handing in an assignment from its page, and the background uploads that deliver it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SubmitAssignmentTest {

	/**
	 * Starts the server before each test and stops it after; the unreachable-server test stops and
	 * restarts it through session.server.
	 */
	@Rule
	public AppSession session = new AppSession();

	/**
	 * Set by openFirstAssignment; dueText and the waits read them, so they stay null until it
	 * runs.
	 */
	private HomeActivity home;
	private ListView list;

	@Test
	public void submittedAnswerIsQueuedThenPostedAndShownSubmitted() throws Exception {
		ActivityController<AssignmentsActivity> page = openFirstAssignment();
		submit(page.get(), statement("The sprout was 5 cm tall.", null));
		MreadOfflineDatabaseHandler db = MreadOfflineDatabaseHandler.getInstance(home);
		// Right after the submit nothing has been sent: the assignment is marked Sending and
		// exactly one statement waits in the queue.
		assertEquals("Sending", db.getSyncStatusOfAssignment("7001"));
		assertEquals(1, db.getTinCanData().length());

		// Called directly instead of through a timer; the send finishes on another thread, hence
		// the waits that follow.
		new TinCanTimeTask(home).run();
		// A delivered statement leaves the queue, and the assignment's sync status is cleared to
		// null.
		AppSession.waitFor(() -> db.getTinCanData().length() == 0 && db.getSyncStatusOfAssignment("7001") == null);
		// Row 0 is 7001; its due-date text switches to the SUBMITTED label once the list is
		// refreshed after the send.
		AppSession.waitFor(() -> dueText(0).startsWith(home.getString(R.string.SUBMITTED)));
		JSONObject onServer = serverAssignment("7001");
		assertEquals("submitted", onServer.getString("assignmentStatus"));
		assertEquals("The sprout was 5 cm tall.", onServer.getString("responseText"));
	}

	@Test
	public void photoAttachmentIsUploadedBeforeTheAnswerIsPosted() throws Exception {
		// Adds the jpg mapping to the MimeTypeMap singleton so lookups of the photo's extension
		// give image/jpeg.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		ActivityController<AssignmentsActivity> page = openFirstAssignment();
		AssignmentsActivity activity = page.get();
		WebView web = (WebView) activity.findViewById(R.id.assignmentsWebView);

		// the page's "add attachment" offers camera or gallery; the camera writes the photo
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"js-frame:addAttachment:7001$$student1$$image:learnerText:My garden:modifiedDate:2024-03-05T10:00:00");
		// Choosing the camera starts a capture activity whose EXTRA_OUTPUT Uri names the file the
		// photo must be written to.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_camera).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		// No camera runs here, so the test creates the folder and writes the photo itself.
		photo.getParentFile().mkdirs();
		// Seven bytes, which is why the server later reports the attachment's length as "7".
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		// The result carries no data Intent, so the app has to take the photo from the
		// EXTRA_OUTPUT path it chose.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

		submit(activity, statement("See the photo.", photo.getPath()));
		MreadOfflineDatabaseHandler db = MreadOfflineDatabaseHandler.getInstance(home);
		assertEquals("Sending", db.getSyncStatusOfAssignment("7001"));
		// With an attachment the statement is not queued yet: it waits for the file upload, while
		// the assignment already shows Sending.
		assertEquals(0, db.getTinCanData().length());

		// Uploads pending attachments; once the photo is on the server the statement enters the
		// queue, taking it from zero rows to one.
		new FileUploaderTimertask(home.getApplicationContext()).run();
		AppSession.waitFor(() -> db.getTinCanData().length() == 1);
		JSONArray attachments = serverAssignment("7001").getJSONArray("attachmentDetailsDAOArrayList");
		// The server lists the attachment under the photo's file name, with its byte count as
		// length.
		assertEquals(photo.getName(), attachments.getJSONObject(0).getString("display"));
		assertEquals("7", attachments.getJSONObject(0).getString("length"));

		// Only now, after the attachment, is the answer posted.
		new TinCanTimeTask(home).run();
		AppSession.waitFor(() -> db.getTinCanData().length() == 0);
		assertEquals("See the photo.", serverAssignment("7001").getString("responseText"));
	}

	@Test
	public void galleryPickAfterACancelledCameraNeedsAFile() throws Exception {
		AssignmentsActivity activity = openFirstAssignment().get();
		WebView web = (WebView) activity.findViewById(R.id.assignmentsWebView);
		String addAttachment = "js-frame:addAttachment:7001$$student1$$image:learnerText:My garden:modifiedDate:2024-03-05T10:00:00";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, addAttachment);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_camera).performClick();
		// The camera is cancelled before anything is written, so that attempt leaves no attachment
		// behind.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, addAttachment);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_gallery).performClick();
		// Kept so waitForAlert skips this dialog and waits for a newer alert.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		// The gallery answers with a content Uri from which the app gets no file; the test expects
		// the app to refuse it with the ACTION_NOT_COMPLETED alert.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.docs/document/1")));
		assertEquals(activity.getString(R.string.ACTION_NOT_COMPLETED), AppSession.waitForAlert(previous));
		// Neither the cancelled camera nor the refused pick left an attachment waiting to upload.
		assertEquals(0, MreadOfflineDatabaseHandler.getInstance(home).getUnsyncedAttachments("7001"));
	}

	@Test
	public void statementStaysQueuedWhileTheServerIsUnreachable() throws Exception {
		ActivityController<AssignmentsActivity> page = openFirstAssignment();
		submit(page.get(), statement("Five centimetres.", null));
		MreadOfflineDatabaseHandler db = MreadOfflineDatabaseHandler.getInstance(home);
		String token = LaunchPadConstants.loginnDetails.getToken();

		// With the server down, the send attempt fails.
		session.server.stop();
		new TinCanTimeTask(home).run();
		// No state change marks the failure, so the test waits for the AsyncTasks queued on the
		// serial executor and for the main looper instead of for a condition.
		StudentSupport.drainAsyncTasks();
		// The failed attempt keeps the statement queued and the status at Sending, so a later run
		// can retry it.
		assertEquals(1, db.getTinCanData().length());
		assertEquals("Sending", db.getSyncStatusOfAssignment("7001"));

		session.server.start();
		// The same queued statement goes through once the server is back.
		new TinCanTimeTask(home).run();
		AppSession.waitFor(() -> db.getTinCanData().length() == 0 && db.getSyncStatusOfAssignment("7001") == null);
	}

	/**
	 * Signs student1 in, waits until both rows of the homework list are shown, taps the first and
	 * builds the assignment screen from create through resume, using the Intent the shelf started.
	 */
	private ActivityController<AssignmentsActivity> openFirstAssignment() throws Exception {
		home = StudentSupport.openStudentHome(session);
		list = (ListView) home.findViewById(R.id.listviewassignments);
		// The list fills only after the homework list arrives; a click before both rows exist
		// would find no child view.
		AppSession.waitFor(() -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(AssignmentsActivity.class, intent).setup();
	}

	/** The statement assignment.html sends for assignment 7001. */
	private static JSONObject statement(String answer, String attachmentPath) throws Exception {
		// A Tin Can (xAPI) statement with a random id per call, student1 as actor, the submitted
		// verb, the assignment's URL as object and the answer as the result's response.
		JSONObject statement = new JSONObject().put("id", java.util.UUID.randomUUID().toString())
				.put("actor", new JSONObject().put("objectType", "Agent").put("name", "student1"))
				.put("verb", new JSONObject().put("id", "http://adlnet.gov/expapi/verbs/submitted")
						.put("display", new JSONObject().put("en-US", "submitted")))
				.put("object", new JSONObject().put("objectType", "Activity").put("id", LaunchPadConstants.ASSIGNMENT_URL + "/7001"))
				.put("result", new JSONObject().put("response", answer));
		// Each attachment's file path goes in as fileUrl; as the photo test shows, such a
		// statement is held back until the upload.
		if (attachmentPath != null) {
			statement.put("attachments", new JSONArray().put(new JSONObject().put("fileUrl", attachmentPath)));
		}
		return statement;
	}

	/** The page's submit: a js-frame: navigation that the page's WebViewClient takes over. */
	private static void submit(AssignmentsActivity activity, JSONObject statement) throws Exception {
		WebView web = (WebView) activity.findViewById(R.id.assignmentsWebView);
		// The statement is URL-encoded so that its quotes, braces and spaces survive inside the
		// URL.
		String url = "js-frame:sendAssignmentDetails:2024-03-05$$$$" + URLEncoder.encode(statement.toString(), "UTF-8");
		// True means the client handled the URL itself rather than letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	/**
	 * Reads the due-date label of a visible row.
	 */
	private String dueText(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.dueDateView)).getText().toString();
	}

	/** The assignment as the stand-in's homework list now gives it. */
	private static JSONObject serverAssignment(String id) throws Exception {
		// GETs the homework list with the current session's token and walks object.assignments by
		// assignmentId.
		JSONArray assignments = new JSONObject(AppSession.get("http://" + LaunchPadConstants.SERVER_BASE_URL
				+ "/services/learner/assignments?userName=student1&tenant=demo&token=" + LaunchPadConstants.loginnDetails.getToken()))
				.getJSONObject("object").getJSONArray("assignments");
		for (int i = 0; i < assignments.length(); i++) {
			if (assignments.getJSONObject(i).getString("assignmentId").equals(id)) {
				return assignments.getJSONObject(i);
			}
		}
		// Null when no entry has that id.
		return null;
	}
}
