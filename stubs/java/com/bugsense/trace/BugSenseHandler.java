// Stand-in for the BugSense crash-reporting SDK (com.bugsense.trace), which no registry serves.
// It only logs through android.util.Log; nothing is sent anywhere.
package com.bugsense.trace;

import java.util.HashMap;

import android.content.Context;
import android.util.Log;

/**
 * Local crash reporter: keeps the session state and the extra data the app
 * attaches, and writes every call to the log under the tag "BugSenseHandler".
 */
public class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	private static String apiKey;
	private static boolean sessionActive;
	private static final HashMap<String, String> crashExtras = new HashMap<String, String>();

	/**
	 * Remembers the API key and starts a session for the given context.
	 */
	public static synchronized void initAndStartSession(Context context, String key) {
		apiKey = key;
		sessionActive = true;
		Log.i(TAG, "init (key " + key + ") and start session: " + context.getClass().getName());
	}

	/**
	 * Adds the given entries to the extra data logged with each exception.
	 */
	public static synchronized void addCrashExtraMap(HashMap<String, String> extras) {
		crashExtras.putAll(extras);
		Log.i(TAG, "crash extras: " + crashExtras);
	}

	/**
	 * Starts (or resumes) a session for the given context.
	 */
	public static synchronized void startSession(Context context) {
		sessionActive = true;
		Log.i(TAG, "start session: " + context.getClass().getName());
	}

	/**
	 * Writes out what the session holds; a stand-in has no queue, so this logs the state.
	 */
	public static synchronized void flush(Context context) {
		Log.i(TAG, "flush: " + context.getClass().getName() + " session " + (sessionActive ? "active" : "closed")
				+ ", key " + apiKey + ", extras " + crashExtras);
	}

	/**
	 * Closes the session of the given context.
	 */
	public static synchronized void closeSession(Context context) {
		sessionActive = false;
		Log.i(TAG, "close session: " + context.getClass().getName());
	}

	/**
	 * Logs a handled exception with its stack trace and the crash extras.
	 */
	public static synchronized void sendException(Exception e) {
		Log.e(TAG, "handled exception (extras " + crashExtras + ")", e);
	}
}
