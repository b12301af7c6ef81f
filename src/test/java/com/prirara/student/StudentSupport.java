package com.prirara.student;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.LoginActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.testing.AppSession;

/**
 * Support for the student tests: the bookshelf opened with a step between sign-in and
 * HomeActivity, views of the action bar, plain HTTP to look at what the stand-in server holds,
 * and a WebView shadow that keeps what postUrl sent.
 */
final class StudentSupport {

	private StudentSupport() {
	}

	/**
	 * As AppSession.openHome, with beforeHome run after the sign-in, just before HomeActivity is
	 * built.
	 */
	static ActivityController<HomeActivity> openHome(AppSession session, String user, String password,
			Runnable beforeHome, String... assignedIds) throws Exception {
		LoginActivity login = session.signIn(user, password);
		LaunchPadConstants.loginnDetails.setAssignedBookIds(new ArrayList<String>(Arrays.asList(assignedIds)));
		SharedPreferenceAutoLoginUtils.setAssignedBookIds(new ArrayList<String>(Arrays.asList(assignedIds)), login);
		beforeHome.run();
		Intent intent = new Intent(login, HomeActivity.class);
		intent.putExtra("keyCode", 200);
		intent.putExtra("isLoginDetailsPresent", false);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup();
	}

	/**
	 * Signs student1 in, opens the bookshelf with product 1001 and waits until the shelf is built
	 * and this session's homework list has been fetched (and stored) from the stand-in.
	 */
	static HomeActivity openStudentHome(AppSession session) throws Exception {
		HomeActivity home = session.openHome("student1", "student123", "1001").get();
		AppSession.waitFor(() -> SharedPreferenceAutoLoginUtils.getAssignmentsData(home) != null
				&& LaunchPadConstants.dataDict != null && LaunchPadConstants.dataDict.get("1001") != null);
		return home;
	}

	/** Waits until the AsyncTasks queued so far (serial executor) have run and delivered their results. */
	static void drainAsyncTasks() throws Exception {
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		AppSession.waitFor(marker::isDone);
		ShadowLooper.idleMainLooper();
	}

	/** A view of the activity's window, the action bar's included. */
	static View windowView(Activity activity, int id) {
		return activity.getWindow().getDecorView().findViewById(id);
	}

	static String get(String url) throws Exception {
		return request(url, "GET", null, null);
	}

	/** The body of a GET that answers 200, else null. */
	static byte[] getBytes(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			connection.disconnect();
		}
	}

	static String postJson(String url, String body) throws Exception {
		return request(url, "POST", "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	static String postForm(String url, byte[] body) throws Exception {
		return request(url, "POST", "application/x-www-form-urlencoded", body);
	}

	private static String request(String url, String method, String type, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", type);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(bytes);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	/** WebView shadow that also keeps the URL and body of the last postUrl. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}
}
