package com.prirara.viewers;

import java.nio.charset.StandardCharsets;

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

	String postedUrl;
	String postedForm;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedForm = new String(postData, StandardCharsets.UTF_8);
	}
}
