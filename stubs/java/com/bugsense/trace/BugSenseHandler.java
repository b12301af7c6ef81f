// Stand-in for the BugSense crash-reporting SDK (com.bugsense.trace), which no registry serves.
// Nothing is sent anywhere; handled exceptions are only logged.
package com.bugsense.trace;

import java.util.HashMap;

import android.content.Context;
import android.util.Log;

/**
 * Local crash reporter: the session calls do nothing, sendException writes the exception to the
 * log under the tag "BugSenseHandler".
 */
public class BugSenseHandler {

	public static void initAndStartSession(Context context, String key) {
	}

	public static void addCrashExtraMap(HashMap<String, String> extras) {
	}

	public static void startSession(Context context) {
	}

	public static void flush(Context context) {
	}

	public static void closeSession(Context context) {
	}

	public static void sendException(Exception e) {
		Log.e("BugSenseHandler", "handled exception", e);
	}
}
