package com.prirara.launchpad.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.prirara.launchpad.constants.LaunchPadConstants;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Keeps the session state of the content page shown in ChildBrowser, so that the page can take
 * up where the user left it.
 * 
 * The page sends its state as text with the js-frame command "saveSession:<state>", the state
 * URI-encoded (encodeURIComponent), and asks for it back with "readSession". The state is kept
 * decoded in the SharedPreferences "SESSION_DATA", one entry per user and product
 * (LaunchPadConstants.ContentId), and is handed back by calling the page's
 * MG.SessionOperator.prototype.setSessionData(state), with "" when nothing is saved yet. Before
 * the viewer leaves the foreground, MG.SessionOperator.prototype.saveSession() asks the page to
 * send its current state.
 */
public class SaveSessionData {

	private static final String PREFERENCES_NAME = "SESSION_DATA";

	public SaveSessionData() {
	}

	/**
	 * Asks the page to send its current state now (it answers with "saveSession:<state>").
	 * 
	 * @param webView
	 */
	public void forcefullySaveSessionData(MagicBoxWebView webView) {
		webView.loadUrl("javascript:MG.SessionOperator.prototype.saveSession()");
	}

	/**
	 * Hands the saved state of the current product to the page.
	 * 
	 * @param webView
	 */
	public void readSessionData(WebView webView) {
		SharedPreferences prefs = webView.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String sessionData = prefs.getString(getSessionKey(), "");
		// A javascript: URL is percent-decoded before it runs, so '%' in the state is escaped.
		webView.loadUrl("javascript:MG.SessionOperator.prototype.setSessionData("
				+ JSONObject.quote(sessionData).replace("%", "%25") + ")");
	}

	/**
	 * Saves the state sent by the page for the current product.
	 * 
	 * @param text
	 *            the state as sent, URI-encoded
	 * @param webView
	 */
	public void setTextForView(String text, WebView webView) {
		try {
			String sessionData = URLDecoder.decode(text, "UTF-8");
			SharedPreferences prefs = webView.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(getSessionKey(), sessionData);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Key of the current user's state for the product open in the viewer.
	 */
	private String getSessionKey() {
		return "session_" + LaunchPadConstants.loginnDetails.getUserName() + "_" + LaunchPadConstants.ContentId;
	}
}
