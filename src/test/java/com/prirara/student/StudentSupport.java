package com.prirara.student;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.testing.AppSession;

/**
 * Support for the student tests: the bookshelf opened with its homework list fetched, views of
 * the action bar, and a plain GET of what the stand-in server holds.
 */
final class StudentSupport {

	private StudentSupport() {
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
}
