package com.prirara.launchpad;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evderex.R;

/**
 * Shows the privacy policy page it is given (LogOutDialog passes the bundled
 * PrivacyHtml/html/privacy-policy.html) in a web view, with a close button: LogOutDialog makes it
 * non-cancelable.
 */
@SuppressLint("ValidFragment")
public class PrivacyPolicyFragment extends DialogFragment {

	/** Used when the fragment is made again, as after a rotation; the page stays in its arguments. */
	public PrivacyPolicyFragment() {
	}

	public PrivacyPolicyFragment(String link) {
		Bundle arguments = new Bundle();
		arguments.putString("link", link);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A full-screen dialog without a title bar.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.privacy_policy_fragment, container, false);
		WebView privacyPolicyWebView = (WebView) view.findViewById(R.id.privacyPolicyWebView);
		Button closeButton = (Button) view.findViewById(R.id.policyCloseButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		// Links of the page open in the same web view.
		privacyPolicyWebView.setWebViewClient(new WebViewClient());
		privacyPolicyWebView.loadUrl(getArguments().getString("link"));
		return view;
	}
}
