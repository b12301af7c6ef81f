/*
 * Shows a splash image chosen for the orientation for two seconds, then opens the bookshelf or the
 * sign-in screen. A delayed runnable checks for saved login details and starts HomeActivity or
 * LoginActivity with that flag as an extra. It then finishes the splash so back does not return to
 * it, and fades between the two screens.
 */
package com.prirara.launchpad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.ImageView;

import com.evderex.R;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;

public class LaunchPadSplash extends Activity {
	private ImageView splashViewer;
	/**
	 * Delay in milliseconds before the runnable leaves the splash.
	 */
	private final int SPLASH_DISPLAY_TIME = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_pad_splash);
		splashViewer = (ImageView) findViewById(R.id.splashView);
		setInitialScreenDesign();
		// new Handler() binds to the looper of the thread running onCreate, the main thread, so
		// the runnable runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// A session saved by an earlier sign-in resumes on the bookshelf.
				boolean isLoginDetailsPresent = SharedPreferenceAutoLoginUtils.isLoginDetailsPresent(LaunchPadSplash.this);
				Intent mainIntent = new Intent(LaunchPadSplash.this,
						isLoginDetailsPresent ? HomeActivity.class : LoginActivity.class);
				mainIntent.putExtra("isLoginDetailsPresent", isLoginDetailsPresent);
				LaunchPadSplash.this.startActivity(mainIntent);
				LaunchPadSplash.this.finish();
				// Called right after startActivity and finish so that the fade replaces the
				// default transition for this switch.
				overridePendingTransition(R.anim.mainfadein,
						R.anim.splashfadeout);
			}
		}, SPLASH_DISPLAY_TIME);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.launch_pad_splash, menu);
		return true;
	}

	public void setInitialScreenDesign() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splashViewer.setImageResource(R.drawable.splash_screen_bg);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// An orientation that is neither landscape nor portrait sets no image here.
			splashViewer.setImageResource(R.drawable.splash_screen);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splashViewer.setImageResource(R.drawable.splash_screen_bg);
		} else {
			// Any orientation other than landscape uses the portrait image here, whereas
			// setInitialScreenDesign sets none for an undefined orientation.
			splashViewer.setImageResource(R.drawable.splash_screen);
		}
	}
}
