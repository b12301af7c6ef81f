/*
 * Shows one piece of content full screen, either as an enlarged image or as an embedded web page,
 * depending on the launching intent's extras. onCreate reads a boolean flag and a URL, then picks
 * one of three layouts: an image from a path extra, an image from a URL ending in .jpg or .png, or
 * a configured web view. Layout buttons call movePrevious, moveNext and onClose, and the first two
 * act on the web view that only the third case creates. A nested web client intercepts navigation
 * to open some links in the system browser or to close the screen.
 */
package com.prirara.launchpad.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evderex.R;

public class WebViewPopUp extends Activity {
	/**
	 * Set only when the web page layout is chosen; it stays null in both image cases, which is why
	 * onDestroy checks it before destroying.
	 */
	private MagicBoxWebView webView;
	private boolean isContentNoteImage;
	public String loadURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intentContentNote = getIntent();
		// Defaults to false when the extra is absent, so the URL branches below are taken.
		isContentNoteImage = intentContentNote
				.getBooleanExtra(
						getString(com.evderex.R.string.is_contentnote_image),
						false);

		// getExtras() returns null when the intent carries no extras, and the catch then leaves
		// loadURL null.
		try {
			loadURL = getIntent().getExtras().getString("LoadURL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isContentNoteImage) {

			setContentView(com.evderex.R.layout.content_note_enlarge_image);
			ImageView imageViewContentNote = (ImageView) findViewById(com.evderex.R.id.iv_content_note_enlarge);
			imageViewContentNote
					.setImageURI(Uri.parse(intentContentNote
							.getStringExtra(getString(com.evderex.R.string.content_note_image_path))));

		} else {

			// Only these two lowercase suffixes count as images; for example, a URL ending in .JPG
			// or .gif goes to the web view instead.
			if ((loadURL.endsWith(".jpg") || (loadURL.endsWith(".png")))) {

				setContentView(com.evderex.R.layout.content_note_enlarge_image);
				ImageView imageViewContentNote = (ImageView) findViewById(com.evderex.R.id.iv_content_note_enlarge);
				imageViewContentNote.setImageURI(Uri.parse(loadURL));
			} else {

				setContentView(com.evderex.R.layout.webview_popup);
				webView = (MagicBoxWebView) findViewById(com.evderex.R.id.webView);
				webView.setWebViewClient(new PopUpWebViewClient());
				WebSettings ws = webView.getSettings();
				ws.setAllowUniversalAccessFromFileURLs(false);
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				ws.setBuiltInZoomControls(true);
				ws.setUseWideViewPort(true);
				ws.setLoadWithOverviewMode(true);
				ws.setDatabaseEnabled(true);
				ws.setDomStorageEnabled(true);

				ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

				ws.setDisplayZoomControls(false);

				// LOAD_NO_CACHE makes every load fetch from the network rather than from the
				// cache.
				ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.loadUrl(loadURL);

				webView.setInitialScale(100);
				// Hands the loaded URL back to the caller under the key path; only this branch
				// sets RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("path", loadURL);
				setResult(RESULT_OK, intent);

			}
		}

		// Runs after every branch, so when a content note path extra is present its
		// RESULT_CANCELED result replaces the RESULT_OK set above.
		String contentNotepath = getIntent().getStringExtra(
				getString(com.evderex.R.string.key_content_note_path));
		if (contentNotepath != null) {
			Intent intent = new Intent();
			intent.putExtra(
					getString(com.evderex.R.string.key_content_note_path),
					contentNotepath);
			setResult(RESULT_CANCELED, intent);
		}
	}

	protected void onPause() {
		super.onPause();
	}

	public void onClose(View view) {
		finish();
	}

	public void movePrevious(View view) {
		if (webView.canGoBack())
			webView.goBack();
	}

	public void moveNext(View view) {
		if (webView.canGoForward())
			webView.goForward();
	}

	@Override
	protected void onDestroy() {
		if (!isContentNoteImage) {
			if (webView != null)
				webView.destroy();
		}

		super.onDestroy();
	}

	private class PopUpWebViewClient extends WebViewClient {
		boolean b;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// b starts true, so the view does not load the URL unless a branch below takes the
			// superclass answer instead.
			b = true;
			if (url.startsWith("http") && url.contains("openBrowser")) {
				if (url.contains("openBrowser=true")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(browserIntent);
				} else {
					b = super.shouldOverrideUrlLoading(view, url);
				}
			} else if (url.contains("launch.htm")) {
				onClose(null);
			} else if (!url.contains("js-frame")) {
				// Reached only for URLs without js-frame; URLs containing it keep b true and are
				// not loaded in the view.
				b = super.shouldOverrideUrlLoading(view, url);
			}
			return b;
		}

	}
}
