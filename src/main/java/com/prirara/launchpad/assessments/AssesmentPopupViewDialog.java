/*
 * Builds a non-cancelable dialog that shows a web page in a MagicBoxWebView and logs the page's
 * navigation and resource loads. createDialog inflates the layout, keeps the web view in a public
 * field, attaches the logging client and starts loading the given path before returning the
 * dialog.
 */
package com.prirara.launchpad.assessments;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evderex.R;
import com.prirara.launchpad.utilities.MagicBoxWebView;

public class AssesmentPopupViewDialog {

	public MagicBoxWebView assessmentWebView;

	public Dialog createDialog(Activity readerActivity, final String path) {
		final Dialog dialog = new Dialog(readerActivity);
		dialog.setContentView(R.layout.assessment_popup_webview);
		dialog.setTitle(R.string.assessment_title);

		// Each call replaces this field with the view of the newest dialog, so it refers only to
		// the most recently created one.
		assessmentWebView = (MagicBoxWebView) dialog.findViewById(R.id.assessmentWebView);

		assessmentWebView.setWebViewClient(new Callback());
		assessmentWebView.loadUrl(path);

		// Non-cancelable means the back key and outside taps do not dismiss it, so the page itself
		// or the caller must close it.
		dialog.setCancelable(false);

		return dialog;

	}
	
	
	private class Callback extends WebViewClient {


		 @Override
		 public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		
			 System.out.println("shouldOverrideUrlLoading  url  "+ url);
			return super.shouldOverrideUrlLoading(webView, url);
		}
		 
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Called here only so each intercepted request URL is logged too; returning the
				// default result lets the WebView fetch the resource normally.
				shouldOverrideUrlLoading(view, url);
				return super.shouldInterceptRequest(view, url);
			}
		 
			@Override
			public void onLoadResource(WebView view, String url) {
				System.out.println("onLoadResource  " + url);
			}
	}
	
	
}
