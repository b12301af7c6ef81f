package com.prirara.reader;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evderex.R;

/**
 * Shows the reader's help page (ReaderMenuHelper passes the bundled ReaderHelp/blue/index.html)
 * in a web view with a close button. The page reads the device language and the reader theme
 * through HelpFragmentJSInterface, which it reaches as window.JS_INTERFACE.
 */
@SuppressLint({ "SetJavaScriptEnabled", "ValidFragment" })
public class HelpFragment extends DialogFragment {

	/** The page to show. */
	private String link;
	private ReaderLaunchActivity readerAct;

	public HelpFragment(String link, ReaderLaunchActivity readerAct) {
		this.link = link;
		this.readerAct = readerAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A full-screen dialog without a title bar.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_fragment, container, false);
		WebView helpWebView = (WebView) view.findViewById(R.id.helpWebView);
		Button closeButton = (Button) view.findViewById(R.id.closeBtn);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		WebSettings webSettings = helpWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The theme's images (getThemePath) are files on the external storage.
		webSettings.setAllowFileAccess(true);
		helpWebView.addJavascriptInterface(new HelpFragmentJSInterface(readerAct), "JS_INTERFACE");
		helpWebView.setWebViewClient(new WebViewClient());
		helpWebView.loadUrl(link);
		return view;
	}
}
