package com.prirara.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import android.os.Looper;
import android.webkit.WebView;

/**
 * WebView shadow that, as the device's WebView does, refuses a page load from any thread but the
 * main one (Robolectric's WebView accepts it from any).
 */
@Implements(WebView.class)
public class UiThreadWebView extends ShadowWebView {

	@Implementation
	protected void loadUrl(String url) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
		}
		super.loadUrl(url);
	}
}
