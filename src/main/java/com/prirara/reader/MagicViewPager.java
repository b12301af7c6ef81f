/*
 * View pager whose swiping can be switched off: while disabled it neither intercepts nor handles
 * touches, which leaves them to child views such as the page web view.
 */
package com.prirara.reader;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MagicViewPager extends ViewPager {

	ReaderLaunchActivity readerAct = null;

	/**
	 * Read by MagicBoxWebView, which swallows multi-finger touches while this is false.
	 */
	private Boolean enabled = true;

	public MagicViewPager(Context context) {
		super(context);
		readerAct = (ReaderLaunchActivity) context;

	}

	public MagicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		readerAct = (ReaderLaunchActivity) context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return (enabled) ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return (enabled) ? super.onInterceptTouchEvent(event) : false;
	}

	public Boolean isPagingEnabled() {
		return this.enabled;
	}

	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setAdapter(PagerAdapter arg0) {

		super.setAdapter(arg0);

	}
}
