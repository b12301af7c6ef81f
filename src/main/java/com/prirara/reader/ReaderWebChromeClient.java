/*
 * Chrome client for the reader's page WebViews. Requests to open a new window get a fresh WebView
 * whose page starts are handed to the current fragment's webClient.shouldOverrideUrlLoading. Links
 * that open new windows therefore go through the reader's own URL handling. JavaScript console
 * output is printed to standard output.
 */
package com.prirara.reader;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * webchrome client class
 *
 */
public class ReaderWebChromeClient extends WebChromeClient {

	ReaderLaunchActivity readerAct;
	View mCustomView;
	
	public ReaderWebChromeClient(
			ReaderLaunchActivity readerLaunchActivity) {
		this.readerAct = readerLaunchActivity;
	}

	/**
	 * Sending resultMsg with the new WebView in its transport and returning true tells WebView a
	 * window was created; the new view is not added to any layout here.
	 */
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView targetWebView = new WebView(readerAct);

		targetWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The fragment is looked up at every page start, so whichever fragment is current at
			// that moment handles the URL.
			ReaderFragment readerFrag = readerAct.getCurrentFragment();	
			 	readerFrag.webClient.shouldOverrideUrlLoading(view, url);
				super.onPageStarted(view, url, favicon); 
			}
		});
		
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

		transport.setWebView(targetWebView);
		resultMsg.sendToTarget();

		return true;
	}

	/**
	 * Returning true marks the message as handled, which suppresses WebView's default console
	 * logging.
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		System.out.println("consoleMessage" + consoleMessage.message());
		return true;
	}

	/**
	 * The form with an orientation argument forwards to the two-argument form.
	 */
	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		
		if (view instanceof FrameLayout) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				
			} 
			else {
			}
		}
		
	}
	
	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		if (mCustomView != null) {
			mCustomView.setVisibility(View.GONE);
		}
		
	}
}
