/*
 * Exposes commands to JavaScript in the assessment web view so the page can close, minimize or
 * maximize its panel in ReaderLaunchActivity and request an image upload. Minimize and maximize
 * are posted to the UI thread; each runs a 50 ms zero-distance animation whose end callback
 * resizes the web view and, 100 ms later, shows or hides the action bar. Upload requests open the
 * camera or gallery only when the internet is reachable, and otherwise show an alert.
 */
package com.prirara.launchpad.assessments;

import android.app.ActionBar;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.evderex.R;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.ReaderLaunchActivity;

public class AssessmentWebInterface {

	ReaderLaunchActivity readerAct;

	public AssessmentWebInterface(ReaderLaunchActivity ctx) {

		readerAct = ctx;
	}

	/**
	 * Matching ignores case, so "Close" and "CLOSE" both work; any other string is ignored, and a
	 * null command throws on the first comparison.
	 */
	@JavascriptInterface
	public void executeCommand(String command) {

		if (command.equalsIgnoreCase("close")) {
			readerAct.closeAssessmentView();
		} else if (command.equalsIgnoreCase("minimize")) {
			// JavaScript interface calls arrive off the UI thread, so view changes are posted to
			// it with runOnUiThread.
			readerAct.runOnUiThread(new Runnable() {
				public void run() {
					onAssessmentMinimize();
				}
			});

		} else if (command.equalsIgnoreCase("maximize")) {
			readerAct.runOnUiThread(new Runnable() {
				public void run() {
					onAssessmentMaximize();
				}
			});
		}
	}

	@JavascriptInterface
	public void selectAndUploadFile(String fileType) {

		// Only the exact lowercase "image" type is handled; other file types do nothing.
		if (fileType.equals("image")) {
            if(LaunchPadUtilities.isInternetAvailable()){
			readerAct.openCameraGalleryForPicture();
            }
            else{
            	LaunchPadUtilities.showMessageAlert(-1,readerAct.getString(R.string.APP_NAME), readerAct.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), readerAct);
            }
		}
	}

	private void onAssessmentMinimize() {
		AnimationSet animationSet = new AnimationSet(true);
		// The animation moves the view by zero on both axes, so it only delays the resize below by
		// its 50 ms duration.
		TranslateAnimation animationDown = setAnimationEffects(animationSet);

		animationDown.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				// The Handler is created inside the animation callback on the UI thread, and the
				// action bar is shown 100 ms after the animation ends.
				new Handler() {
					public void handleMessage(Message msg) {
						readerAct.runOnUiThread(new Runnable() {
							public void run() {
								ActionBar actionBar = readerAct.getActionBar();
								actionBar.show();
							}
						});
					}

				}.sendEmptyMessageDelayed(0, 100L);

			
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerAct.assessmentWebView
					.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// Leaves a strip 33 pixels high, as layout params take raw pixels, while the width
			// stays full.
			params.height = 33;
			readerAct.assessmentWebView.setLayoutParams(params);
			}
		});

		readerAct.assessmentWebView.startAnimation(animationSet);
	
	}

	/**
	 * Creates the shared zero-distance translate, adds it to the given set and returns it so the
	 * caller can attach its own end listener.
	 */
	private TranslateAnimation setAnimationEffects(AnimationSet animationSet) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

		animation.setDuration(50);// duration in ms
		animation.setFillAfter(true);// if fillAfter is true, the
										// transformation that this animation
										// performed will persist when it is
										// finished.
		animationSet.addAnimation(animation);
		return animation;
	}

	private void onAssessmentMaximize() {

		// Made visible before animating so the view is on screen for the animation and the later
		// resize to full size.
		readerAct.assessmentWebView.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation animationDown = setAnimationEffects(animationSet);

		animationDown.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				
				new Handler() {
					public void handleMessage(Message msg) {
						readerAct.runOnUiThread(new Runnable() {
							public void run() {
								ActionBar actionBar = readerAct.getActionBar();
								actionBar.hide();
							}
						});
					}

				}.sendEmptyMessageDelayed(0, 100L);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerAct.assessmentWebView
					.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// Both dimensions fill the parent, undoing the 33-pixel height set when minimizing.
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

			readerAct.assessmentWebView.setLayoutParams(params);
			}
		});


		readerAct.assessmentWebView.startAnimation(animationSet);
	}

}
