package com.prirara.launchpad;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Registered by the web-content screens (ProductLaunchActivity, AssignmentsActivity) for the
 * screen-off, screen-on and user-present broadcasts. When the screen goes off, the web views of
 * the activity are paused, so that audio or video playing in the page does not go on behind the
 * lock screen; they are resumed when the user is back (unlocked, or screen on without a lock).
 */
public class ScreenReceiver extends BroadcastReceiver {

	private Activity activity;

	public ScreenReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			setWebViewsPaused(activity.getWindow().getDecorView(), true);
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			setWebViewsPaused(activity.getWindow().getDecorView(), false);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// With a lock screen showing, the views are resumed on USER_PRESENT instead.
			KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if (!keyguardManager.isKeyguardLocked()) {
				setWebViewsPaused(activity.getWindow().getDecorView(), false);
			}
		}
	}

	/**
	 * Pauses (or resumes) every WebView in the view tree under view.
	 */
	private void setWebViewsPaused(View view, boolean pause) {
		if (view instanceof WebView) {
			if (pause) {
				((WebView) view).onPause();
			} else {
				((WebView) view).onResume();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setWebViewsPaused(group.getChildAt(i), pause);
			}
		}
	}
}
