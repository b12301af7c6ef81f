/*
 * Web view that renders a reader page and turns touch gestures into reader actions. Each touch
 * first goes to a scale detector and a tap detector; a double tap blocks further handling for the
 * double-tap timeout. After that, reflowable books pass events to a fling detector that pages
 * horizontally by whole view widths, while fixed-layout books use the web view's own zoom and
 * scroll. In reflowable mode a pinch changes the activity's chapter font size. Annotation methods
 * build javascript: URLs that call functions in the loaded page.
 */
package com.prirara.reader;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MagicBoxWebView extends WebView implements 
	GestureDetector.OnDoubleTapListener	{

	ReaderLaunchActivity readerAct;
	ReaderFragment readerFragment;
	private GestureDetector gestureDetector, gestureDetectorDoubleTap;
	private ScaleGestureDetector scaleGestureDetector;
	private ObjectAnimator anim = null;
	private int initialDistance = 0;
	/**
	 * Pointer count of each touch event since the last fling, stored as strings; the fling and
	 * pinch handlers check it for "2" to "5".
	 */
	private ArrayList<String> noOfTouches = new ArrayList<String>();
	/**
	 * Set by a double tap, with the time kept in mPreventActionTime; onTouchEvent swallows events
	 * until the double-tap timeout has passed.
	 */
	private AtomicBoolean mPreventAction = new AtomicBoolean(false);
	private AtomicLong mPreventActionTime = new AtomicLong(0L);
	/**
	 * Read by LazyLoadPages, which skips loading a current page that is already marked loaded; set
	 * from outside through setPageLoaded.
	 */
	private boolean isPageLoaded;
	String readerSupport;
	@SuppressLint("SetJavaScriptEnabled")
	public MagicBoxWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The view must be created with the reader activity as its context, since the constructor
		// and most handlers read its state.
		readerAct = (ReaderLaunchActivity) context;
		
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		
		
		// Reflowable text is paged by the custom fling detector with zoom off; fixed layouts get a
		// wide viewport and pinch zoom, and gestureDetector stays null there, which is why only
		// the reflowable branch of onTouchEvent uses it.
		if (readerAct.isReflowable) {
			settings.setBuiltInZoomControls(false);
			settings.setUseWideViewPort(false);
			settings.setLoadWithOverviewMode(false);

			gestureDetector = new GestureDetector(readerAct,
					new CustomeGestureDetector());
		} else {
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}
		

		// setMediaPlaybackRequiresUserGesture exists from API 17, so older devices skip it.
		if (Build.VERSION.SDK_INT > 16) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}


		scaleGestureDetector = new ScaleGestureDetector(readerAct,
				new simpleOnScaleGestureListener());

		gestureDetectorDoubleTap = new GestureDetector(readerAct,new GestureDetector.OnGestureListener() {
			
			@Override
			public void onShowPress(MotionEvent arg0) {
				
				
			}
			
			// A single tap clears the search results and cancels any running search; onTouchEvent
			// ignores this detector's return value.
			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {   
				
				if (readerAct.searchResults != null){
					readerAct.searchResults.clear();
				}
				
				readerAct.cancelSearch();
				
				return false;
			}
			
			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
					float arg3) {
				
				
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent arg0) {
			}
			
			@Override
			public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
					float arg3) {
				
				
				
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent arg0) {
				
				
				
				return false;
			}
		});
		
		// Sends double taps to this class's onDoubleTap and onDoubleTapEvent, which start the
		// block on further touch handling.
		gestureDetectorDoubleTap.setOnDoubleTapListener(this);
		
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDisplayZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportMultipleWindows(true);
		requestFocusFromTouch();
		setWebChromeClient(new ReaderWebChromeClient(readerAct));
		
		
		
	}
	
	/**
	 * Exposes a ReaderWebInterface for the given fragment to page scripts under the name
	 * JAVA_INTERFACE; it applies to pages loaded after the call.
	 */
	public void setWebInterface(ReaderFragment readerFragment){
		addJavascriptInterface(new ReaderWebInterface(readerFragment), "JAVA_INTERFACE");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int noOfFingers = event.getPointerCount();
		
		// With paging disabled, multi-finger events are swallowed here without reaching any
		// detector or the web view; single-finger events, and any event while paging is enabled,
		// go through.
		if(readerAct.pager.isPagingEnabled() || noOfFingers <= 1)
		{
			noOfTouches.add(noOfFingers + "");

		// Any touch while a non-blank search string is set removes the search marks and refreshes
		// the menu list.
		if (readerAct.searchString != null
				&& !readerAct.searchString.trim().equalsIgnoreCase("")) {
			if (readerAct.searchString != null
					&& !readerAct.searchString.trim().equalsIgnoreCase("")) {
				ReaderSearchUtility.getInstance(readerAct).removeAllSearch(
						readerAct);
			}
			if(readerAct.searchResults!=null && readerAct.menuListViewAdapter!=null)
				readerAct.menuListViewAdapter.notifyDataSetChanged();
			ReaderSearchUtility.getInstance(readerAct).removeAllSearch(readerAct);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// nudge the vertical scroll by one pixel and back
			int temp_ScrollY = getScrollY();
			scrollTo(getScrollX(), getScrollY() + 1);
			scrollTo(getScrollX(), temp_ScrollY);
		}

		// Both detectors see every event before the double-tap check, so pinch state and tap
		// timing keep updating even while events are blocked.
		scaleGestureDetector.onTouchEvent(event);
		gestureDetectorDoubleTap.onTouchEvent(event);
		
		if (mPreventAction.get()) {
			
			 // If the timeout is 300 ms, an event 200 ms after a double tap is consumed, and one
			 // at 350 ms clears the flag and is handled normally.
			 if (System.currentTimeMillis() -
					 mPreventActionTime.get() <= ViewConfiguration.getDoubleTapTimeout()) {
				 return true; 
			 } else { 
				 mPreventAction.set(false); 
				 }
		}

		// The fling detector gets first claim on reflowable pages; a consumed fling keeps the web
		// view from scrolling on the same event.
		if (readerAct.isReflowable) {
			
			if (gestureDetector.onTouchEvent(event))
				return true;

			if (super.onTouchEvent(event))
				return true;

			return false;
		} else {
			// Fixed layouts close the more-options popup on every touch before normal web view
			// handling.
			readerAct.dismissMoreOptionsPopup();
			return super.onTouchEvent(event);
		}
		
		}
		else
		{
			
            return true;
		}

	}

	/**
	 * After a single-finger fling, snaps the horizontal scroll to a page boundary, one page being
	 * one view width, and calls setTextElementForPage in the page once the 200 ms animation ends.
	 */
	private class CustomeGestureDetector extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Minimum horizontal travel in pixels for a fling to change the page; a shorter fling
			// only realigns to a boundary.
			float sensitvity = 250;
			
			Log.e(">>>CustomeGestureDetector>",
					"pointerCount :: " + String.valueOf(noOfTouches));
			
			// Any event with 2 to 5 pointers since the last fling cancels the paging, but the list
			// is still cleared below.
			if (!noOfTouches.contains("2") && !noOfTouches.contains("3")
					&& !noOfTouches.contains("4")
					&& !noOfTouches.contains("5")) {
				
				final MagicBoxWebView webView = MagicBoxWebView.this;
				
				// An active text selection is ended before the page moves.
				if(readerAct.selectionModeBar!=null)
					readerAct.selectionModeBar.finish();
				
				if (e1.getX() > e2.getX()) {

					int distance = (int) (e1.getX() - e2.getX());
					if (distance > sensitvity) {
						// A page animation already running blocks a new one, so quick repeated
						// flings don't stack.
						if (anim == null || !anim.isRunning()) {

							int finalPos;
							// Integer division floors to the current page, plus one for the next:
							// with width 1000 and scrollX 2300 this gives 3 and a target of 3000.
							finalPos = webView.getScrollX()
									/ webView.getWidth() + 1;

							anim = ObjectAnimator.ofInt(webView, "scrollX",
									webView.getScrollX(),
									webView.getWidth() * finalPos);
							anim.setDuration(200);
							anim.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator arg0) {
								}

								@Override
								public void onAnimationRepeat(Animator arg0) {
								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									
									loadUrl("javascript:setTextElementForPage();");
									
								}

								@Override
								public void onAnimationCancel(Animator arg0) {
								}
							});
							anim.start();
						}

					} else {

						if (anim == null || !anim.isRunning()) {
							int finalPos;
							// A short leftward fling snaps back to the start of the current page:
							// scrollX 2300 at width 1000 goes to 2000.
							finalPos = webView.getScrollX()
									/ webView.getWidth();

							anim = ObjectAnimator.ofInt(webView, "scrollX",
									webView.getScrollX(),
									webView.getWidth() * finalPos);
							anim.setDuration(200);
							anim.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator arg0) {
								}

								@Override
								public void onAnimationRepeat(Animator arg0) {
								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									
									loadUrl("javascript:setTextElementForPage();");
									
								}

								@Override
								public void onAnimationCancel(Animator arg0) {
								}
							});
							anim.start();
						}
					}

				} else if (e2.getX() > e1.getX()) {

					int distance = (int) (e2.getX() - e1.getX());
					if (distance > sensitvity) {
						if (anim == null || !anim.isRunning()) {

							// A long rightward fling goes to the current page's start, or one page
							// back when already aligned: scrollX 2300 goes to 2000, scrollX 2000
							// goes to 1000, and scrollX 0 stays 0.
							int finalPos = webView.getScrollX()
									/ webView.getWidth();
							if (finalPos < 0)
								finalPos = 0;
							if ((webView.getWidth() * finalPos) == webView.getScrollX()) {
								if (finalPos != 0) {
									// already aligned to a page: go back one page
									finalPos -= 1;
								}
							}
							anim = ObjectAnimator.ofInt(webView, "scrollX",
									webView.getScrollX(),
									(webView.getWidth() * finalPos));
							anim.setDuration(200);
							anim.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator arg0) {
								}

								@Override
								public void onAnimationRepeat(Animator arg0) {
								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									
									loadUrl("javascript:setTextElementForPage();");
								
								}

								@Override
								public void onAnimationCancel(Animator arg0) {
								}
							});
							anim.start();
						}

					} else {

						if (anim == null || !anim.isRunning()) {
							int finalPos = webView.getScrollX()
									/ webView.getWidth();

							if (finalPos < 0)
								finalPos = 0;
							// With scrollX 2300 and width 1000 the target becomes 3000; an already
							// aligned scrollX stays where it is.
							if ((webView.getWidth() * finalPos) != webView.getScrollX()) {
								// short swipe: snap forward to the next page boundary
								finalPos += 1;
							}

							anim = ObjectAnimator.ofInt(webView, "scrollX",
									webView.getScrollX(),
									(webView.getWidth() * finalPos));
							anim.setDuration(200);
							anim.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator arg0) {
								}

								@Override
								public void onAnimationRepeat(Animator arg0) {
								}

								@Override
								public void onAnimationEnd(Animator arg0) {
									
									loadUrl("javascript:setTextElementForPage();");
									
								}

								@Override
								public void onAnimationCancel(Animator arg0) {
								}
							});
							anim.start();
						}
					}

				}
			}
			// This is the only reset of noOfTouches, so pointer counts build up across gestures
			// until a fling arrives.
			noOfTouches.clear();
			return true;
		}
	}

	private class simpleOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detectes) {
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The span at pinch start is compared with the end span to tell zoom-in from zoom-out.
			initialDistance = (int) detector.getCurrentSpan();

			readerFragment.onTapUtils.hideAllOnTapNotes();

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detectes) {
			
			final int MAX_FONT_SIZE = 8;
			if (readerAct.isReflowable) {
				
				// Pinches with 3 to 5 fingers recorded leave the font size unchanged.
				if (noOfTouches.contains("3") || noOfTouches.contains("4")
						|| noOfTouches.contains("5")) {
				} else {

					// From any size other than 100 a pinch steps the size by one; at exactly 100
					// the size is recomputed from the end span, so a span of 450 px gives 4.
					if (readerAct.chapterFontSize != 100) {
						int finalDitance = (int) detectes.getCurrentSpan();

						if (finalDitance > initialDistance) {
							
							readerAct.chapterFontSize++;// font size increment --> when zoom-in
						} else {
							
							readerAct.chapterFontSize--;// font size decrement --> when zoom-out
						}
					} else {
						
						readerAct.chapterFontSize = ((int) detectes.getCurrentSpan() / 100);
					}
					
					// The result is capped at 8, and a zero is raised to 1, before resetTextSize
					// applies it: a size of 100 with a 1200 px span gives 12, which is capped to
					// 8.
					if (readerAct.chapterFontSize <= MAX_FONT_SIZE) {/* 
						 * within the maximum size
						 */
					} else {
						readerAct.chapterFontSize = MAX_FONT_SIZE;
					}
					
					if (readerAct.chapterFontSize == 0) {
						readerAct.chapterFontSize = 1;
					}
					
					initialDistance = 0;
					readerAct.resetTextSize();
				}
			} else {

				// Fixed layouts leave zooming to the web view and only reposition the on-tap
				// notes.
				readerFragment.onTapUtils.resetAllOnTapNotesOnZoom();
			}

		}

	}

	
	public void startTextHighlight(JSONObject jsonObj, final int iHighlightColor, final Boolean bUnderline)
	{
		
		ReaderFragment readerFragment = readerAct.getCurrentFragment();
		
		// The page number passed to the script is one-based; highlights pass type code 2, the
		// colour, the underline flag and an empty note text.
		this.loadUrl("javascript:createAnnotation("+jsonObj+","+(readerFragment.pageIndex+1)+",2,"+iHighlightColor+","+bUnderline+",'');");
	
	}
	
	public void updateTextHighlight(JSONObject jsonObj)
	{
		final JSONObject jsonObj1 = jsonObj;
		
		
		 // WebView calls must run on the UI thread, so the call is posted there and this method
		 // can be invoked from any thread.
		 readerAct.runOnUiThread(new Runnable()
			{
				@Override
				public void run(){			
			
					MagicBoxWebView.this.loadUrl("javascript:updateHighlightCSS("+String.valueOf(jsonObj1)+");");
				}
			});
	
	}
	
	/**
	 * Notes pass type code 3 with colour 0, no underline and the note text.
	 */
	public void startTextNote(String strNoteText, JSONObject jsonObj)
	{
		
		ReaderFragment readerFragment = readerAct.getCurrentFragment();
		
		// The text comes URL-encoded; the web view decodes a javascript: URL once before it runs
		// it, so each '%' is escaped to reach the page still encoded, with no quote in it.
		this.loadUrl("javascript:createAnnotation("+jsonObj+","+(readerFragment.pageIndex+1)+",3,0,false,'"+strNoteText.replace("%", "%25")+"');");
		
	
	}
	
	public void removeHighlightFor(JSONObject annoObject)
	{
		final JSONObject jsonObj1 = annoObject;
		
		 readerAct.runOnUiThread(new Runnable()
			{
				@Override
				public void run() {			
			
					MagicBoxWebView.this.loadUrl("javascript:removeAnnotation("+String.valueOf(jsonObj1)+");");
				}
			});
		
	}
	
	public void removeMultipleAnnotationsForPage(String arrayListToString,String androidPageIndex)
	{
		
 		// The list string goes between single quotes and the page index goes in as a bare script
 		// value, so the list must hold no single quote and the index must be a valid script
 		// number.
 		loadUrl("javascript:removeMultipleAnnotations('"+arrayListToString+"',"+androidPageIndex+");");
		
	}
	
	public void removeMultipleAnnotations(String arrayListToString)
	{
		
 		loadUrl("javascript:removeMultipleAnnotations('"+arrayListToString+"');");
		
	}
	

	/**
	 * Both double-tap callbacks start the window in which onTouchEvent swallows events;
	 * onDoubleTapEvent also fires for the down, move and up events inside the double tap, so the
	 * window restarts with each of them.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {

		mPreventAction.set(true);
		mPreventActionTime.set(System.currentTimeMillis());

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		
		mPreventAction.set(true);
		mPreventActionTime.set(System.currentTimeMillis());
		
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		// Returning false leaves confirmed single taps unhandled here.
		return false;
	}

	public boolean isPageLoaded() {
		return isPageLoaded;
	}

	public void setPageLoaded(boolean isPageLoaded) {
		this.isPageLoaded = isPageLoaded;
	}
}
