/*
 * Exposes reader settings to page JavaScript through the WebView bridge: the device language code,
 * plus the reader theme path and the theme's raw JSON string, both read from the activity at call
 * time.
 */
package com.prirara.reader;

import android.webkit.JavascriptInterface;

import com.prirara.launchpad.constants.LaunchPadConstants;

public class HelpFragmentJSInterface {
	private ReaderLaunchActivity readerAct;

	public HelpFragmentJSInterface(ReaderLaunchActivity activity) {
		this.readerAct = activity;
	}

	@JavascriptInterface
	public String getLang() {
		return LaunchPadConstants.deviceLanguageCode;
	}

	@JavascriptInterface
	public String getThemePath() {
		return readerAct.readerThemePath;
	}

	@JavascriptInterface
	public String getThemeString() {
		return readerAct.readerThemeParser.jsonStr;
	}
}
