package com.prirara.launchpad.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that hands the keys it sees before the soft keyboard does to a listener: the back key
 * that closes the keyboard reaches the focused view only, never its activity.
 */
public class KeyPreImeEditText extends EditText {

	private View.OnKeyListener onKeyPreImeListener;

	public KeyPreImeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyPreImeListener(View.OnKeyListener listener) {
		onKeyPreImeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (onKeyPreImeListener != null && onKeyPreImeListener.onKey(this, keyCode, event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
