/*
 * Saves and reads the reader's highlight colour and highlight style. Each value is kept in its own
 * private preferences file, under a key with the same name as that file.
 */
package com.prirara.reader;

import android.app.Activity;
import android.content.SharedPreferences;

import com.evderex.R;

public class SharedPreferencesUtil {
	private static final String HIGHLIGHT_COLOR = "highlight_color";
	private static final String HIGHLIGHT_STYLE = "highlight_style";
	
	/**
	 * Returns 0 when no colour has been saved.
	 */
	public static int getHighlightColor(Activity act) {
		SharedPreferences sp = act.getSharedPreferences(HIGHLIGHT_COLOR, Activity.MODE_PRIVATE);
		return sp.getInt(HIGHLIGHT_COLOR, 0);
	}
	
	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public static boolean setHighlightColor(Activity act, int highlightColor) {
		SharedPreferences sp = act.getSharedPreferences(HIGHLIGHT_COLOR, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(HIGHLIGHT_COLOR, highlightColor);
		return editor.commit();
	}
	
	/**
	 * Defaults to the underline radio-button id, so the saved value is a view id rather than a
	 * style code.
	 */
	public static int getHighlightStyle(Activity act) {
		SharedPreferences sp = act.getSharedPreferences(HIGHLIGHT_STYLE, Activity.MODE_PRIVATE);
		return sp.getInt(HIGHLIGHT_STYLE, R.id.rbunderlinehighlight);
	}
	
	public static boolean setHighlightStyle(Activity act, int highlightStyle) {
		SharedPreferences sp = act.getSharedPreferences(HIGHLIGHT_STYLE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(HIGHLIGHT_STYLE, highlightStyle);
		return editor.commit();
	}
}
