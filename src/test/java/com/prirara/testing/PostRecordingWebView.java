package com.prirara.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import android.webkit.WebView;

/**
 * WebView shadow that keeps what the app POSTs (Robolectric's WebView loads nothing), so a test
 * can send it on to the stand-in server as the WebView would.
 */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {

	public String postedUrl;
	public byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}
}
