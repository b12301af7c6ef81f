/*
 * WebView subclass for assessment pages. The constructor turns on JavaScript, DOM and database
 * storage and fit-to-width layout, turns off caching, and prints page console output.
 * setWebInterface then exposes a Java object to the page's scripts.
 */
package com.prirara.launchpad.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prirara.launchpad.assessments.AssessmentWebInterface;

/*	
 * This webview is used for displaying the assessment data.
 */
public class MagicBoxWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public MagicBoxWebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		WebSettings webSettings = this.getSettings();
		// Scripts in pages loaded from file URLs may read other file URLs, but may not read
		// content from any origin.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccessFromFileURLs(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden by
		// setDisplayZoomControls(false) below.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDisplayZoomControls(false);
		// LOAD_NO_CACHE fetches every resource fresh instead of from the cache, so edited
		// assessment content is always reloaded.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				System.out.println("consoleMessage"+consoleMessage.message());
				// Returning true marks the message as handled, so WebView does not log it again
				// itself.
				return true;
			}
		});

	}

	public void setWebInterface(AssessmentWebInterface readerWebInterface) {
		// The object becomes a global named ASSESSMENT_INTERFACE in page JavaScript, and it only
		// appears in pages loaded after this call.
		this.addJavascriptInterface(readerWebInterface, "ASSESSMENT_INTERFACE");
	}

}
