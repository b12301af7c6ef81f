package com.prirara.reader;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the reader's drawing tool bar. A touch on the bar starts a drag of the bar with the local
 * state "drawingtool"; ReaderFragment.onDrag hides the bar while the drag is over the page and
 * places it where the drag ends.
 */
public class DrawingToolDragHandler implements View.OnTouchListener {

	/**
	 * ReaderFragment creates this handler in a field initializer, before its readerAct is set, so
	 * readerAct may be null; it is not kept, as the drag works on the touched view alone.
	 */
	public DrawingToolDragHandler(ReaderLaunchActivity readerAct) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The clip data is empty; the string "drawingtool" is passed as the drag's local state.
			ClipData clipData = ClipData.newPlainText("", "");
			view.startDrag(clipData, new View.DragShadowBuilder(view), "drawingtool", 0);
		}
		// Every event is consumed, so the page below does not take the touch.
		return true;
	}
}
