package com.prirara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.evderex.R;
import com.prirara.launchpad.assessments.AssessmentWebInterface;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/** Assessment hotspots (stubs/data/assessments.json) shown on the pages of 1001 and opened in the reader. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReaderAssessmentTest {

	@Rule
	public AppSession session = new AppSession();

	/**
	 * Page 1 carries the icon of student1's assessment; tapping it opens the server's assessment
	 * page over the book, a second tap meanwhile only tells to close it first, and the page's
	 * close command hides it again.
	 */
	@Test
	public void assessmentHotspotOpensAndClosesTheAssessment() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		ReaderWebInterface page = ReaderBook.page(reader);
		String html = page.getPage1HTML("1");
		assertTrue(html, html.contains("<div id= \"8001\" style=\"z-index: 99999; position: absolute;left: 120; top: 640; \""
				+ "onClick=\"parent.assessmentID('8001');\">"));

		page.getAssessmentValue("8001");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		String url = shadowOf(reader.assessmentWebView).getLastLoadedUrl();
		assertEquals(session.server.getBaseUrl() + "/static/assessment/rendering/index.html?lsType=android&domain="
				+ LaunchPadConstants.SERVER_BASE_URL + "&domainprotocol=http&tenant=demo&lang="
				+ LaunchPadConstants.deviceLanguageCode + "&assignmentID=8001&username=student1&ws=true&integrated=true"
				+ "&showHeader=true", url);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		assertEquals(View.VISIBLE, reader.assessmentWebView.getVisibility());
		assertFalse(reader.getActionBar().isShowing());

		page.getAssessmentValue("8001");
		assertEquals(reader.getString(R.string.assessment_close_message), ShadowToast.getTextOfLatestToast());

		((AssessmentWebInterface) shadowOf(reader.assessmentWebView).getJavascriptInterface("ASSESSMENT_INTERFACE"))
				.executeCommand("close");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, reader.assessmentWebView.getVisibility());
		assertTrue(reader.getActionBar().isShowing());
	}

	/**
	 * A picture picked for the open assessment (the page's selectAndUploadFile) is uploaded and its
	 * address handed to the page: the gallery's first, then the camera's second.
	 */
	@Test
	public void eachPickedPictureIsUploaded() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		ReaderBook.page(reader).getAssessmentValue("8001");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		ShadowContentResolver.registerProviderInternal("pictures", new Pictures());
		// the device's networks as a device names them (the reader checks for "WIFI" or "MOBILE")
		for (NetworkInfo network : ((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}

		// a camera that hands back no picture leaves nothing to upload
		((AssessmentWebInterface) shadowOf(reader.assessmentWebView).getJavascriptInterface("ASSESSMENT_INTERFACE"))
				.selectAndUploadFile("image");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_camera).performClick();
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(reader.imageUriList.isEmpty());

		assertEquals("first", upload(reader, R.id.button_gallery, "first"));
		assertEquals("second", upload(reader, R.id.button_camera, "second"));
	}

	/** Picks the named picture with the chooser's button and returns what the server stored. */
	private static String upload(ReaderLaunchActivity reader, int button, String name) throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".png");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), name.getBytes(StandardCharsets.UTF_8));
		((AssessmentWebInterface) shadowOf(reader.assessmentWebView).getJavascriptInterface("ASSESSMENT_INTERFACE"))
				.selectAndUploadFile("image");
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Intent request = shadowOf(reader).getNextStartedActivityForResult().intent;
		shadowOf(reader).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/" + picture)));
		String answer = "javascript:_objCommunicationBridge.uploadFileResponse(";
		AppSession.waitFor(() -> shadowOf(reader.assessmentWebView).getLastLoadedUrl().startsWith(answer));
		String response = shadowOf(reader.assessmentWebView).getLastLoadedUrl();
		return AppSession.get(new JSONObject(response.substring(answer.length(), response.length() - 2)).getString("fileURL"));
	}

	/** The device's picture store: a picture's file, type and size, the file named by the path of its content URI. */
	public static class Pictures extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { uri.getPath(), "image/png", new File(uri.getPath()).length() });
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Offline, an assessment cannot be opened: the reader says an internet connection is needed. */
	@Test
	public void assessmentNeedsTheInternet() throws Exception {
		ReaderLaunchActivity reader = OpenBookInReader.open(session, "student1", "student123").get();
		shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ReaderBook.page(reader).getAssessmentValue("8001");
		assertEquals(reader.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), AppSession.waitForAlert(before));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, reader.assessmentWebView.getVisibility());
	}
}
