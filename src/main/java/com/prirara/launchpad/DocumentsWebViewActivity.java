package com.prirara.launchpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evderex.R;

/**
 * Shows a document in a web view: the "docpath" extra is the address of an online document
 * viewer with the document's URL (AssignmentsActivity, ReaderLaunchBrowserClient).
 */
@SuppressLint("SetJavaScriptEnabled")
public class DocumentsWebViewActivity extends Activity {

	private WebView documentWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documents_webview);

		documentWebView = (WebView) findViewById(R.id.document_webview);
		// The viewer page needs JavaScript; its own links stay in this web view.
		documentWebView.getSettings().setJavaScriptEnabled(true);
		documentWebView.setWebViewClient(new WebViewClient());
		documentWebView.loadUrl(getIntent().getStringExtra("docpath"));
	}

	@Override
	protected void onDestroy() {
		documentWebView.destroy();
		super.onDestroy();
	}
}
