/*
 * Connects the reader WebView's JavaScript to the native reader. Page scripts call these
 * @JavascriptInterface methods to read reader state (annotations, drawings, layout sizes, flags)
 * and to report events (page loads, media playback, selections, drawings, content-note taps).
 * JavaScript calls arrive on a WebView background thread, so any method that touches views,
 * dialogs or script calls reposts that work with runOnUiThread. All state lives on the shared
 * ReaderLaunchActivity and ReaderFragment. The left page uses highlightsArray, notesArray,
 * leftPageDrawObj and cInfo, the right page uses the "2" variants, and pageIndex is the zero-based
 * left page. Native code answers the page by loading javascript: URLs into readerWebView.
 */
package com.prirara.reader;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.evderex.R;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.reader.contentnotes.ContentNoteContants;
import com.prirara.launchpad.reader.contentnotes.ContentNoteDataBean;
import com.prirara.launchpad.reader.contentnotes.ContentNoteDisplayWindow;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.WebViewPopUp;
import com.prirara.reader.smil.SMILController;
import com.prirara.reader.smil.SMILXMLParser;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * One instance serves one ReaderFragment and keeps no annotation data of its own. Every call reads
 * or writes fields on that fragment and its activity, so their current values decide each result.
 */
public class ReaderWebInterface {
	
	/**
	 * Host activity captured at construction. Most callbacks read and set flags, handlers and
	 * pending edit objects on it.
	 */
	ReaderLaunchActivity readerAct;
	private Runnable runnable;
	/**
	 * Fragment whose WebView hosts the page script. It supplies the page index, the per-page
	 * annotation arrays, the draw objects and the content info.
	 */
	private ReaderFragment readerFragment;
	
	public ReaderWebInterface(ReaderFragment frag) {
		
		// getActivity() is read only once, so the fragment must already be attached when this
		// object is built. The cast throws ClassCastException if the host is any other activity
		// type.
		readerAct = (ReaderLaunchActivity) frag.getActivity();
		readerFragment = frag;
		
	}
	
	@JavascriptInterface
	public void videoPlayed(String url) {
		
		// Records an attempt on the video resource through the tin-can handler. videoPaused
		// records time spent for the same url.
		readerAct.getNativeReaderTinCanHandler().setProductResourceAttempt(
				"video", url);
	}
	
	@JavascriptInterface
	public void audioPlayed(String url) {
		
		// Audio counterpart of videoPaused's partner: logs an attempt of type audio for the given
		// url.
		readerAct.getNativeReaderTinCanHandler().setProductResourceAttempt(
				"audio", url);
	}
	
	
	@JavascriptInterface
	public void getAssessmentValue(String id) {
		System.out.println("getAssessmentValue id : " + id);
		// The flag is set true just before showAssessmentView. While it stays true, repeated calls
		// only show the centred toast and never open a second assessment.
		if (readerAct.isAssessmentShowing) {
			Toast toast = Toast.makeText(readerAct,readerAct.getResources().getString(R.string.assessment_close_message), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// When offline, the flag stays false and only an alert is shown, so a later call can
			// still open the assessment.
			if (LaunchPadUtilities.isInternetAvailable()) {
				readerAct.isAssessmentShowing = true;
				readerAct.showAssessmentView(id);
			}
			else {
				LaunchPadUtilities.showMessageAlert(-1,
						readerAct.getString(R.string.APP_NAME),
						readerAct.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
						readerAct);
			}
		}
		
	}
	
	@JavascriptInterface
	public void audioPaused(String url) {
		
		// Logs time spent on the audio resource. audioPlayed logs the attempt for the same url.
		readerAct.getNativeReaderTinCanHandler().setProductResourceTimeSpend(
				"audio", url);
	}
	
	@JavascriptInterface
	public void videoPaused(String url) {
		readerAct.getNativeReaderTinCanHandler().setProductResourceTimeSpend(
				"video", url);
	}
	@JavascriptInterface
	public String getNucleiUserInfo(String pageIndex) {
		
		// The result has the shape {"Info":{...}}, and every inner value is a string. Values come
		// from the activity, login and tenant state, including the login token, plus the page
		// reference passed in by the script.
		JSONObject jsonObj = new JSONObject();
		
		try {
			
			JSONObject infoObj = new JSONObject();
			
			infoObj.put("productId", readerAct.productID + "");
			infoObj.put("breadcrumb", "BREADCRUMB_PLACEHOLDER");
			infoObj.put("realm", "magic");
			infoObj.put("username", LaunchPadConstants.loginnDetails.getUserName());
			infoObj.put("domain", MultiTenancyManager.getInstance().getServerPath());
			infoObj.put("tenant", MultiTenancyManager.getInstance().getTenant());
			infoObj.put("token", LaunchPadConstants.loginnDetails.getToken());
			infoObj.put("pageRef", pageIndex + "");
			
			jsonObj.put("Info", infoObj);
		}catch(Exception e){}
		return jsonObj.toString();
	}

	@JavascriptInterface
	public String getHighlights() {
		// Left-page highlights serialized for the script. getHighlights2 returns the right page's
		// highlights.
		return readerFragment.highlightsArray.toString();
	}

	@JavascriptInterface
	public String getNotes() {
		// Left-page notes as JSON text. getNotes2 serves the right page.
		return readerFragment.notesArray.toString();
	}

	@JavascriptInterface
	public String getDrawing() {
		// Serialized left-page drawing object. getDrawing2 returns the right page's drawing
		// object.
		return readerFragment.leftPageDrawObj.toString();
	}
	
	@JavascriptInterface
	public String getDrawing2() {
		return readerFragment.rightPageDrawObj.toString();
	}

	@JavascriptInterface
	public String getAnnotations() {
		// Merges highlights and then notes into one new array, highlights first. For example, 2
		// highlights and 1 note give a 3-element array whose last item is the note.
		JSONArray annos = new JSONArray();
		int highlightLen = readerFragment.highlightsArray.length();
		for (int i = 0; i < highlightLen; i++)
			annos.put(readerFragment.highlightsArray.opt(i));
		int notesLen = readerFragment.notesArray.length();
		for (int j = 0; j < notesLen; j++)
			annos.put(readerFragment.notesArray.opt(j));
		return annos.toString();
	}

	@JavascriptInterface
	public String getAnnotations2() {
		
		// The same merge for the right page, drawing on highlights2Array and notes2Array.
		JSONArray annos = new JSONArray();
		int highlightLen = readerFragment.highlights2Array.length();
		for (int i = 0; i < highlightLen; i++)
			annos.put(readerFragment.highlights2Array.opt(i));
		int notesLen = readerFragment.notes2Array.length();
		for (int j = 0; j < notesLen; j++)
			annos.put(readerFragment.notes2Array.opt(j));
		return annos.toString();
	}

	@JavascriptInterface
	public String getHighlights2() {
		return readerFragment.highlights2Array.toString();
	}

	@JavascriptInterface
	public String getNotes2() {
		return readerFragment.notes2Array.toString();
	}

	@JavascriptInterface
	public String getPage1HTML(String index) {

		// The index string comes from JavaScript. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException back into the bridge call.
		return HTMLPageCreator.getPage1HTML(readerAct, Integer.parseInt(index));
	}

	@JavascriptInterface
	public String getPage2HTML(String index) {
		// Right-page HTML. The same parsing rule as getPage1HTML applies to the index.
		return HTMLPageCreator.getPage2HTML(readerAct, Integer.parseInt(index));
	}

	@JavascriptInterface
	public String isProductReflowable() {
		// Booleans are returned as the strings true or false for the page script. The same
		// convention holds for the other is* methods here.
		return readerAct.isReflowable ? "true" : "false";
	}

	@JavascriptInterface
	public String isCollaborationVisible() {

		return MultiTenancyManager.getInstance().isCollaborationVisible() ? "true"
				: "false";
	}
	
	@JavascriptInterface
	public String isChromeBookEnvironment() {

		return LaunchPadUtilities.isChromebookEnvironment() ? "true"
				: "false";
	}

	@JavascriptInterface
	public String isTwoPageView() {
		// True when HTMLPageCreator decides this activity shows two pages side by side.
		return HTMLPageCreator.isTwoPageView(readerAct) ? "true" : "false";
	}

	@JavascriptInterface
	public int getResizeTextMultiplier() {
		// Passes the activity's chapter font size to the script as the text resize multiplier.
		return readerAct.chapterFontSize;
	}

	@JavascriptInterface
	public int getPageRenderWidth() {
		// Current measured width of the WebView in pixels.
		return readerFragment.readerWebView.getWidth();
	}

	@JavascriptInterface
	public int getPageRenderHeight() {
		// In two-page view the reported height is doubled, so a WebView 900 px tall reports 1800.
		return HTMLPageCreator.isTwoPageView(readerAct) ? readerFragment.readerWebView
				.getHeight() * 2 : readerFragment.readerWebView
						.getHeight();
	}

	@JavascriptInterface
	public int getWebWidth() {
		// Chooses the stored landscape or portrait width from the activity's orientation, not from
		// the WebView's current size. The int cast drops any fraction.
		return (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) ? (int) readerFragment.landscapeWidth
				: (int) readerFragment.portraitWidth;
	}

	@JavascriptInterface
	public int getWebHeight() {
		// Returns the stored height for the current orientation minus 100 px. For example, a
		// portraitHeight of 1280.0 gives 1180.
		return (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) ? (int) readerFragment.landscapeHeight
				- 100
				: (int) readerFragment.portraitHeight - 100;
	}

	@JavascriptInterface
	public int getDataScaleMultiplier() {
		// Reads the left page's ContentInfo, so cInfo must be set before the script asks for the
		// multiplier.
		return readerFragment.cInfo.getDataMultiplier();
	}

	@JavascriptInterface
	public String getSMILColor(){
		
		String colorCode="";
		// The resource color arrives as a packed int that includes its alpha byte.
		int smilColor=this.readerAct.getResources().getColor(R.color.reader_smil_color);
		Log.e(">>>>>>>>SMIL>>>>>", Integer.toHexString(smilColor));
		// Integer.toHexString drops leading zeros, and the loop below pads the result to six
		// digits. For example, 0x0000FF gives ff, which becomes 0000ff. A color with a nonzero
		// alpha byte already has eight digits (for example ffff0000) and is returned unpadded with
		// alpha first.
		colorCode=Integer.toHexString(smilColor);
		int currentColorCodeLength=colorCode.length();
		for (int i=currentColorCodeLength;i<6; i++) {
			
			colorCode="0"+colorCode;
		}
		return colorCode;
	}
	
	@JavascriptInterface
	public String getSMILOpacity(){
		
		String opacity="";
		// The opacity is passed as text, exactly as stored in string resources.
		opacity=this.readerAct.getResources().getString(R.string.SMIL_OPACITY);
		return opacity;
	}
	
	@JavascriptInterface
	public int getDeviceOrientation() {

		return readerAct.deviceOrientation;
	}

	@JavascriptInterface
	public int getPageIndex() {
		
		// Zero-based index of the left page this fragment shows.
		return readerFragment.pageIndex;
	}

	@JavascriptInterface
	public int getPageViewMode() {
		
		return readerAct.pageViewMode;
	}

	@JavascriptInterface
	public JSONObject getMoveToAnno() {

		// Null when no jump to an annotation is pending. goToAnnotation sets it to null.
		return readerAct.moveToAnnoObj;
	}
	
	@JavascriptInterface
	public void showImage(String path) {
		// Opens the given path in the WebViewPopUp activity through the LoadURL extra.
		Intent intent = new Intent(readerAct, WebViewPopUp.class);
		intent.putExtra("LoadURL", path);
		readerAct.startActivity(intent);
	}

	@JavascriptInterface
	public void setTotalNoOfPagesForChapter(String count, String width) {

		try {
			// Stores the chapter's page count reported by the script. A count that does not parse
			// stores 0 instead of failing.
			readerAct.chapterPageCount = Integer.parseInt(count);
		} catch (Exception e) {
			readerAct.chapterPageCount = 0;
		}
		
	}
	

	@JavascriptInterface
	public void pageLoaded() {

		// displayPageView is a script call on the WebView, so it is issued from the UI thread.
		readerAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				if (HTMLPageCreator.isTwoPageView(readerAct)) {
					
					try {
						// Tells the page to render in two-page mode starting at the left page
						// index, for example javascript:displayPageView(true,4);.
						readerFragment.readerWebView.loadUrl("javascript:displayPageView(true,"+ readerFragment.pageIndex + ");");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					
					try {
						// Single-page render, starting at the same page index.
						readerFragment.readerWebView.loadUrl("javascript:displayPageView(false," + readerFragment.pageIndex + ");");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@JavascriptInterface
	public void pageLoadedSuccessfully(String pageID) {

		
		// Only the activity is null-checked. The fragment and its views are used directly below.
		if (readerAct != null) {

			readerAct.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The page number is set inside its own try. A failure there is printed,
						// and the loader is still hidden and the WebView still shown.
						readerAct.setPageNumber(readerFragment.pageIndex);
						System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value of actual page "+readerAct.actualPageNumber);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					// object_id in moveToAnnoObj is one-based, hence the minus one. An annotation
					// with object_id 5 triggers the offset request only when pageIndex is 4.
					if (readerAct.isReflowable && readerAct.moveToAnnoObj != null) {
						int object_id = readerAct.moveToAnnoObj
								.optInt("object_id") - 1;
						if (object_id == readerFragment.pageIndex) {
							readerFragment.readerWebView
									.loadUrl("javascript:getOffsetForAnnotation("
											+ readerAct.moveToAnnoObj + ");");
						}
					}
					// Hides the loading indicator and, if a non-blank search term is active, shows
					// its hits on this page before the WebView is revealed.
					readerFragment.pageLoader.setVisibility(View.INVISIBLE);
					if (readerAct.searchString != null && !readerAct.searchString.trim().equalsIgnoreCase("")) {
						ReaderSearchUtility.getInstance(readerAct).showSearchOnPage(readerAct, readerAct.searchString.trim());
					}
					readerFragment.readerWebView.setVisibility(WebView.VISIBLE);

					System.out.println("----<>----pageLoadedSuccessfully"
							+ readerFragment.pageIndex);

					// Settle-time work runs 900 ms later. The Timer fires on its own thread, so
					// the task reposts itself to the UI thread.
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {

						@Override
						public void run() {

							readerAct.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// Refreshes the bookmark state and bookmark options for the
									// page just loaded.
									readerFragment.setBookMarkStatusForPage();
									readerFragment.setBookMarksVisibilityOptions();
									readerAct.setSMILEnabled(true);
									SMILController smilAudioPlayer=readerAct.getSmilAudioPlayer();
									boolean isSMILInAutoMode;
									// Auto mode is true only when a SMIL player exists and reports
									// auto mode.
									if(smilAudioPlayer!=null && smilAudioPlayer.isInAutoMode())
										isSMILInAutoMode=true;
									else
										isSMILInAutoMode=false;
									boolean isPageHaveSMIL=readerFragment.isPageHavingSmil();	
									System.out.println(readerFragment.pageIndex+" Reader web interface----<>----in readerweb interface isSMILInAutoMode isPageHaveSMIL isPageSweptManually "+isSMILInAutoMode+isPageHaveSMIL+readerAct.isPageSweptManually());
									
									boolean isPageLoadFirstTime;
									
									// In auto mode, a page counts as newly reached when the
									// player's playing page differs from this page.
									// smilAudioPlayer is non-null whenever isSMILInAutoMode is
									// true, so this call cannot hit null.
									isPageLoadFirstTime= isSMILInAutoMode && smilAudioPlayer.getPageIndexForPlayingSmil()!=readerFragment.pageIndex; 
									boolean isPageSweptmanually=readerAct.isPageSweptManually();
									System.out.println("<-->smil pageloadsuccessfully"+isSMILInAutoMode);
									// A manual swipe always resets SMIL. Reaching the last page of
									// the book in auto mode, on a new page without SMIL, also
									// resets it, because there is no page to advance to.
									if(isPageSweptmanually || (readerAct.isLastPageOfBook() && !isPageHaveSMIL && isSMILInAutoMode && isPageLoadFirstTime))
									{
										
										readerAct.resetSMIL();
										
									}
									else{
										
										if(!isPageHaveSMIL && isSMILInAutoMode && isPageLoadFirstTime)
										{
											// Auto mode skips pages without SMIL by advancing past
											// what is on screen. From pageIndex 6 it moves to 8 in
											// two-page view, or to 7 in single view.
											int pageToMove=HTMLPageCreator.isTwoPageView(readerAct)?readerFragment.pageIndex+2:readerFragment.pageIndex+1;
												  
											
											readerAct.moveToPage(pageToMove);
										}
										else if(isSMILInAutoMode && isPageLoadFirstTime){
											System.out.println(">>>>>>isSMILInAutoMode>");
											
											byte currStateOfSmil=smilAudioPlayer.getCURRENT_STATE();
											 // Starts audio for a newly reached page with SMIL.
											 // The flag passed depends on the player's current
											 // state and on whether SMIL already finished for this
											 // page.
											 smilAudioPlayer.startCreatingMediaPlayer( (isPageSweptmanually && currStateOfSmil==1) || smilAudioPlayer.isSMILCompletedForPage());
											
										}
									}
									
									// Repeats the annotation offset request now that layout has
									// settled. When no jump is pending and auto mode is off, SMIL
									// is reset instead.
									if (readerAct.isReflowable && readerAct.moveToAnnoObj != null) { 
										
										int object_id = readerAct.moveToAnnoObj.optInt("object_id") - 1;
										if (object_id == readerFragment.pageIndex)
											readerFragment.readerWebView.loadUrl("javascript:getOffsetForAnnotation("+ readerAct.moveToAnnoObj+ ");");
									}	
									else if(!isSMILInAutoMode)
									{
										readerAct.resetSMIL();	
									}	
									
									// Screenshot placeholders are hidden only for pages that have
									// content info.
									if (readerFragment.cInfo != null) {
										readerFragment.screenshotImageView.setVisibility(View.GONE);
									}
									
									if (readerFragment.cInfo2 != null) {
										readerFragment.screenshotImageView2.setVisibility(View.GONE);
									}

									// Re-enables tap notes, repopulates them for this page and
									// clears the manual-swipe flag, so the next load is judged on
									// its own.
									readerAct.setOnTapNoteEnabled(true);
									readerFragment.onTapUtils.populateOntapNotes();
									readerAct.setPageSweptManually(false);
									
									// Drawing support is injected only for fixed-layout pages.
									if (!readerAct.isReflowable) {
										
										String fabricPath = "file:///android_asset/Support/ReaderFabric.js";

										try {
											if (readerFragment != null
													&& readerFragment.readerWebView != null) {
												// Two-page view has one iframe per page, so the
												// fabric script is added to both iFrameid and
												// iFrameid2. Single view adds it only to iFrameid.
												if (HTMLPageCreator
														.isTwoPageView(readerAct)) {
													readerFragment.readerWebView
															.loadUrl("javascript:addFabricJS('"
																	+ fabricPath
																	+ "','"
																	+ readerFragment.iFrameid
																	+ "');");
													readerFragment.readerWebView
															.loadUrl("javascript:addFabricJS('"
																	+ fabricPath
																	+ "','"
																	+ readerFragment.iFrameid2
																	+ "');");
												} else {
													readerFragment.readerWebView
															.loadUrl("javascript:addFabricJS('"
																	+ fabricPath
																	+ "','"
																	+ readerFragment.iFrameid
																	+ "');");
												}
											}

										} catch (Exception e) {
											e.printStackTrace();
										}

										// Drawing and audio controls are updated a further 1000 ms
										// later, at least 1.9 s after the page reported loaded.
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												
												if(readerAct.action_drawing_ImageButton != null)
													readerAct.action_drawing_ImageButton.setEnabled(true);
												
												try {
													// The audio play button is checked only when the
													// tenant has audio recording and the login type is
													// 2. Any error is printed and skipped.
													if (MultiTenancyManager.getInstance().isAudioRecordingFeatureAvailable()
															&& LaunchPadConstants.loginnDetails
																	.getLoginType() == 2)
														readerAct.checkAudioPlayButtonVisibility();
												} catch (Exception e) {
													e.printStackTrace();
												}

												if (HTMLPageCreator.isTwoPageView(readerAct)) {
													// If either page has a drawing, the action bar is
													// locked to the drawing button and the default tool
													// is selected. If both draw objects are null, the
													// bar is re-enabled and drawing is marked absent.
													if (readerFragment.leftPageDrawObj == null
															&& readerFragment.rightPageDrawObj == null) {
														readerFragment.isDrawingPresent = false;
														readerAct.isDrawingToolVisible = false;
														readerAct.enableActionBarItems();
													} else {
														readerAct.disableActionBarItemsExcept(readerAct.action_drawing_ImageButton);
														try {
															readerFragment.drawingUtils.setDefaultDrawingTool();
														} catch (Exception e) {
															e.printStackTrace();
														}
														readerFragment.isDrawingPresent = true;
														readerAct.isDrawingToolVisible = true;
													}
												} else {

													// Single view decides from leftPageDrawObj alone,
													// using the same two outcomes.
													if (readerFragment.leftPageDrawObj == null) {
														readerAct.enableActionBarItems();
														readerFragment.isDrawingPresent = false;
														readerAct.isDrawingToolVisible = false;
													} else {
														readerAct.disableActionBarItemsExcept(readerAct.action_drawing_ImageButton);
														try {
															readerFragment.drawingUtils.setDefaultDrawingTool();
														} catch (Exception e) {
															e.printStackTrace();
														}
														readerFragment.isDrawingPresent = true;
														readerAct.isDrawingToolVisible = true;
													}
												}
												
												// Runs in both layouts, after the drawing flags
												// above are set.
												readerAct.checkForEnableDisableSMILButton();

											}
										}, 1000);

									}
									// Runs last in the delayed block, after the SMIL, annotation
									// and drawing state have been updated.
									readerFragment.resetScaleFactor();
									
								}
							});

						}
					};
					timer.schedule(task, 900);
					
					
					// These steps run right away. The delayed block is posted to the same UI
					// thread, so it cannot start until this runnable returns.
					parseSMILXML();
					// Configures the SMIL parser's stop-audio variable for the new page.
					readerFragment.smilxmlParser.setStopAudioVariable();
					readerAct.enableDisableSMILMenuItem(readerFragment);
					// Marks the WebView as loaded only after the SMIL and menu steps above.
					readerFragment.readerWebView.setPageLoaded(true);
				}
				
			
			});
		}
	}
	
	/**
	 * Parses the SMIL file of each page that has content info. One parser is kept on the fragment
	 * and created on first use. The boolean passed is true for the left page and false for the
	 * right.
	 */
	private void parseSMILXML() {
			
		System.out.println("<<--smil-->> readerwebinterfaceparseSMILXML  "+readerFragment.pageIndex);
		if(readerFragment.smilxmlParser==null){
			System.out.println("<<--smil-->>2  "+readerFragment.pageIndex);
			readerFragment.smilxmlParser=new SMILXMLParser();
		}
		if(readerFragment.cInfo != null)
		{
			File smilFile=  new File(readerFragment.cInfo.getBaseURL().substring((readerFragment.cInfo.getBaseURL().indexOf(Environment.getExternalStorageDirectory().getPath())),(readerFragment.cInfo.getBaseURL().length()))+readerFragment.cInfo.getSmilFileName());
			readerFragment.smilxmlParser.parseSMILXMl(smilFile,true);
		}
		
		if(readerFragment.cInfo2 != null)
		{
			File smilFile2 = new File(readerFragment.cInfo2.getBaseURL().substring((readerFragment.cInfo2.getBaseURL().indexOf(Environment.getExternalStorageDirectory().getPath())),(readerFragment.cInfo2.getBaseURL().length()))+readerFragment.cInfo2.getSmilFileName());
			readerFragment.smilxmlParser.parseSMILXMl(smilFile2,false);
		}
		
		
	}
	

	@JavascriptInterface
	public void goToAnnotation(int pageIndex) {
		
		// Clears the pending annotation jump, so later page-load callbacks stop requesting
		// annotation offsets.
		readerAct.moveToAnnoObj = null;
		// Page numbers are one-based, so zero or a negative value becomes page 1.
		if (pageIndex <= 0)
			pageIndex = 1;
		final int targetPage = pageIndex;
		readerAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Pages sit side by side horizontally, so page n starts at x = (n - 1) × page
				// width. Page 3 at a portrait width of 800 scrolls to 1600.
				if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
					readerFragment.readerWebView.scrollTo((int) ((targetPage - 1) * readerFragment.landscapeWidth), 0);
				else
					readerFragment.readerWebView.scrollTo((int) ((targetPage - 1) * readerFragment.portraitWidth), 0);
			}
		});
	}

	@JavascriptInterface
	public void showHTML(String html) {
		System.out.println("-----><><>< HTML of Webview" + html);
	}

	@JavascriptInterface
	public void goToPage(int pageIndex) {
		
		// Uses the same one-based clamp and horizontal scroll as goToAnnotation, but leaves
		// moveToAnnoObj untouched.
		if (pageIndex <= 0)
			pageIndex = 1;
		
		final int targetPage = pageIndex;
		readerAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
					readerFragment.readerWebView.scrollTo((int) ((targetPage - 1) * readerFragment.landscapeWidth), 0);
				else
					readerFragment.readerWebView.scrollTo((int) ((targetPage - 1) * readerFragment.portraitWidth), 0);
			}
		});
	}

	@JavascriptInterface
	public void highlightCrossUpdate(final String selection,
			final String htmlContent, final String toDeleteHighlightArray) {
		// Called when a new highlight overlaps existing annotations. It asks the user before
		// replacing them, on the UI thread because a dialog is shown.
		readerAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		AlertDialog.Builder popUp = new AlertDialog.Builder(readerAct);

		popUp.setTitle(R.string.APP_NAME);
		popUp.setMessage(readerAct.getResources().getString(R.string.native_reader_replace_existing_annotation));

		popUp.setPositiveButton( readerAct.getResources().getString(R.string.replace_btn), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Replace saves through saveHighlight, which acts only while
					// toUpdateHighlightObj is still set.
					saveHighlight(selection, htmlContent,
							toDeleteHighlightArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		popUp.setNegativeButton(readerAct.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Cancel drops the pending highlight, so a later saveHighlight call does nothing.
				readerAct.toUpdateHighlightObj = null;

			}
		});

		popUp.show();
			}
		});
	}

	@JavascriptInterface
	public void getDrawingData(String json, String pageIndex,
			String screenWidth, String screenHeight) {

		// A page index equal to the fragment's left page means a left-page drawing. Any other
		// value is treated as the right page.
		int index = Integer.parseInt(pageIndex);

		if (index == readerFragment.pageIndex) {

			// Each page has three outcomes. With no stored object, new data inserts a new object.
			// A stored object with data is updated. A stored object with null data is marked
			// deleted. No object and null data stores nothing.
			if (readerFragment.leftPageDrawObj == null) {

				if (json != null) {
					// The screen size is recorded as the fixed strings 768,android and 1024.
					readerFragment.leftPageDrawObj = getNewDrawObjFor(
							readerFragment.leftPageDrawObj, pageIndex, json, "768,android", "1024");
					try {
						readerAct.mreadOfflineDBHandler
								.insertDrawingsForProductAndUser(readerFragment.leftPageDrawObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {

				if(json != null) {
					SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
					Date currentDate = new Date();
					try {
						// Changes the existing object in place, marks it update and refreshes
						// modifyDate before the database write.
						readerFragment.leftPageDrawObj.putOpt("action", "update");
						readerFragment.leftPageDrawObj.putOpt("modifyDate", curFormater.format(currentDate));
						readerFragment.leftPageDrawObj.putOpt("data", json);
						readerFragment.leftPageDrawObj.putOpt("screenWidth", "768,android");
						readerFragment.leftPageDrawObj.putOpt("screenHeight", "1024");
						readerAct.mreadOfflineDBHandler.updateDrawingForProductAndUser(readerFragment.leftPageDrawObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					SimpleDateFormat curFormater = new SimpleDateFormat(
							LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
					Date currentDate = new Date();
					try {
						// Marks the existing object as a delete and passes it to the database
						// handler. The object stays on the fragment.
						readerFragment.leftPageDrawObj.putOpt("action", "delete");
						readerFragment.leftPageDrawObj.putOpt("modifyDate",
								curFormater.format(currentDate));
						readerFragment.leftPageDrawObj.putOpt("data",json);
						readerAct.mreadOfflineDBHandler.deleteDrawingForProductAndUser(readerFragment.leftPageDrawObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		} else {
			if (readerFragment.rightPageDrawObj == null) {

				if (json != null) {
					// The right-page insert uses the same fixed size strings as the left page.
					readerFragment.rightPageDrawObj = getNewDrawObjFor(
							readerFragment.rightPageDrawObj, pageIndex, json,"768,android", "1024");
					try {

						readerAct.mreadOfflineDBHandler
								.insertDrawingsForProductAndUser(readerFragment.rightPageDrawObj);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {

				if (json != null) {
					SimpleDateFormat curFormater = new SimpleDateFormat(
							LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
					Date currentDate = new Date();

					try {
						// Same in-place update as the left page, applied to rightPageDrawObj.
						readerFragment.rightPageDrawObj.putOpt("action", "update");
						readerFragment.rightPageDrawObj.putOpt("modifyDate",
								curFormater.format(currentDate));
						readerFragment.rightPageDrawObj.putOpt("data", json);
						readerFragment.rightPageDrawObj.putOpt("screenWidth", "768,android");
						readerFragment.rightPageDrawObj.putOpt("screenHeight", "1024");
						readerAct.mreadOfflineDBHandler
								.updateDrawingForProductAndUser(readerFragment.rightPageDrawObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					SimpleDateFormat curFormater = new SimpleDateFormat(
							LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
					Date currentDate = new Date();

					try {
						// Right-page delete, which mirrors the left-page branch.
						readerFragment.rightPageDrawObj.putOpt("action", "delete");
						readerFragment.rightPageDrawObj.putOpt("modifyDate",
								curFormater.format(currentDate));
						readerFragment.rightPageDrawObj.putOpt("data", json);
						readerAct.mreadOfflineDBHandler.deleteDrawingForProductAndUser(readerFragment.rightPageDrawObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// After saving, the drawing tool is closed if the drawing button started this save.
		// Otherwise it is reset to its default tool.
		readerAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				if (readerFragment.mIsDrawingButtonClicked) {

					readerFragment.drawingUtils.closeDrawingTool();

				} else {

					try {
						readerFragment.drawingUtils.setDefaultDrawingTool();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@JavascriptInterface
	public void callBackDrawingStatus(boolean isPageHasNewDrawing){
		
		// Stored on the activity before the UI runnable reads it.
		readerAct.drawingEdit = isPageHasNewDrawing;

		readerAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// From the drawing button, unsaved edits show the save dialog with true, otherwise
				// the existing tool closes. From any other exit, edits show the dialog with false,
				// otherwise paging is re-enabled before the tool closes.
				if (readerAct.isActionDrawingButton) {
					
					if (readerAct.drawingEdit) {
						readerFragment.drawingUtils.showCloseAndSaveDialog(true);
					} else {
						readerFragment.drawingUtils.closeExistingDrawingTool(true);
					}

				} else {
					
					if (readerAct.drawingEdit) {
						
						readerFragment.drawingUtils.showCloseAndSaveDialog(false);
						
						
					} else {
						readerAct.pager.setPagingEnabled(true);
						readerFragment.drawingUtils.closeDrawingTool();
						
					}
				}
			}
		});
	}

	public JSONObject getNewDrawObjFor(JSONObject drawJSON, String pageIndex,String json, String width, String height) {

		// pageIndex here is zero-based. It indexes spineArrayList directly and object_id is index
		// + 1, so "2" gives index 2 and object_id 3.
		String pageTitle = readerAct.spineArrayList.get(Integer.parseInt(pageIndex));
		int index = Integer.parseInt(pageIndex);
		ContentInfo cInfo = null;

		try {
			// Always builds and returns a new object whose action is insert. The id and
			// transactionId share one generated value.
			drawJSON = new JSONObject();
			String transactionID = LaunchPadUtilities.getTransactionId(LaunchPadConstants.loginnDetails.getGuid());
			SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
			Date currentDate = new Date();
			drawJSON.putOpt("id", transactionID);
			drawJSON.putOpt("type", "drawings");
			drawJSON.putOpt("date", curFormater.format(currentDate));
			drawJSON.putOpt("index", index);
			drawJSON.putOpt("pageTitle", pageTitle);
			drawJSON.putOpt("screenWidth", width);
			drawJSON.putOpt("screenHeight", height);
			// Needs a contentDict entry for the page title. A missing entry makes cInfo.getHref()
			// throw NullPointerException, which the JSONException catch does not handle.
			cInfo = readerAct.contentDict.get(pageTitle);
			drawJSON.putOpt("href", cInfo.getHref());
			drawJSON.putOpt("transactionId", transactionID);
			drawJSON.putOpt("content_id", readerAct.productID);
			drawJSON.putOpt("tenant", LaunchPadConstants.TENANT_MAGIC);
			drawJSON.putOpt("object_id", index + 1);
			drawJSON.putOpt("data", json);
			drawJSON.putOpt("action", "insert");
			drawJSON.putOpt("userName",LaunchPadConstants.loginnDetails.getUserName());
			// Drawings are stored with type_id 15, while highlights here use 2 and notes use 3.
			drawJSON.putOpt("type_id", "15");
			drawJSON.putOpt("creationDate", curFormater.format(currentDate));
			drawJSON.putOpt("modifyDate", curFormater.format(currentDate));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return drawJSON;
	}

	@JavascriptInterface
	public void noteCrossUpdate(final String selection,
			final String noteContent, final String toDeleteHighlightArray) {
		// Confirmation for an overlapping note, mirroring highlightCrossUpdate. Replace calls
		// saveNote and cancel clears toUpdateNoteObj.
		readerAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		AlertDialog.Builder popUp = new AlertDialog.Builder(readerAct);

		popUp.setTitle(R.string.APP_NAME);
		popUp.setMessage(readerAct.getResources().getString(R.string.native_reader_replace_existing_annotation));

		popUp.setPositiveButton(readerAct.getResources().getString(R.string.replace_btn), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveNote(selection, noteContent, toDeleteHighlightArray);
			}
		});

		popUp.setNegativeButton(readerAct.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				readerAct.toUpdateNoteObj = null;
			}
		});

		popUp.show();
			}
		});
	}

	@JavascriptInterface
	public void saveHighlight(String selection, String htmlContent,final String toDeleteHighlightArray) {
		
		// Does nothing unless a highlight is pending. The method clears it after the database
		// insert, so each pending object is saved once.
		if (readerAct.toUpdateHighlightObj != null) {
			String pageIndex = (readerFragment.pageIndex + 1) + "";
			// selection is startOffset,endOffset,startCFI,endCFI with an optional fifth one-based
			// page number. With four parts the page is pageIndex + 1. Fewer than four parts makes
			// locations[2] throw ArrayIndexOutOfBoundsException.
			String[] locations = selection.split(",");
			if (locations.length == 5)
				pageIndex = locations[4];

			// The page number is one-based. With pageIndex 3 and no fifth part, the string is 4,
			// the title is spine entry 3, index stores 3 and object_id stores 4.
			String pageTitle = readerAct.spineArrayList.get(Integer.parseInt(pageIndex) - 1);
			try {

				SimpleDateFormat curFormater = new SimpleDateFormat( LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
				Date currentDate = new Date();

				readerAct.toUpdateHighlightObj.putOpt("type", "highlights");
				readerAct.toUpdateHighlightObj.putOpt("date", curFormater.format(currentDate));
				readerAct.toUpdateHighlightObj.putOpt("index", Integer.parseInt(pageIndex) - 1);
				readerAct.toUpdateHighlightObj.putOpt("pageTitle", pageTitle);
				// data holds the highlighted text stripped of markup by Jsoup, while body_text
				// below keeps the HTML. Both pass through getDBOptimizedString.
				readerAct.toUpdateHighlightObj.putOpt("data",LaunchPadUtilities.getDBOptimizedString(Jsoup.parse(htmlContent).text()));

				ContentInfo cInfo = readerAct.contentDict.get(pageTitle);
				readerAct.toUpdateHighlightObj.putOpt("href", cInfo.getHref());
				
				// Builds the CFI range from the third and fourth selection parts.
				String cfi = getCommonCFIFor(locations[2],locations[3]);
				readerAct.toUpdateHighlightObj.putOpt("cfi", cfi);
				
				readerAct.toUpdateHighlightObj.putOpt("content_id",readerAct.productID);
				readerAct.toUpdateHighlightObj.putOpt("tenant",LaunchPadConstants.TENANT_MAGIC);

				// The container XML puts the one-based page in the PageContainer_ ids and the
				// character offsets from selection.
				String highlightPath = "<Container>"
						+ "<startContainer>PageContainer_" + pageIndex + "</startContainer>"
						+ "<endContainer>PageContainer_" + pageIndex + "</endContainer>"
						+ "<startOffset>" + locations[0] + "</startOffset>"
						+ "<endOffset>" + locations[1] + "</endOffset>"
						+ "</Container>";

				readerAct.toUpdateHighlightObj.putOpt("object_id", pageIndex);
				readerAct.toUpdateHighlightObj.putOpt("path", highlightPath);

				readerAct.toUpdateHighlightObj.putOpt("action", "insert");
				readerAct.toUpdateHighlightObj.putOpt("userName",LaunchPadConstants.loginnDetails.getUserName());
				readerAct.toUpdateHighlightObj.putOpt("type_id","2");
				readerAct.toUpdateHighlightObj.putOpt("creationDate",curFormater.format(currentDate));
				readerAct.toUpdateHighlightObj.putOpt("modifyDate",curFormater.format(currentDate));
				readerAct.toUpdateHighlightObj.putOpt("body_text",LaunchPadUtilities.getDBOptimizedString(htmlContent));
				readerAct.toUpdateHighlightObj.put("visibility_id", 1);
				readerAct.toUpdateHighlightObj.put("coord_y", 50);
				

				JSONArray deleteArray = new JSONArray();
				// toDeleteHighlightArray is a comma-separated list of transaction ids from the
				// script. An empty string means nothing overlaps, so the script is not asked to
				// replace anything and deleteArray stays empty.
				if (!toDeleteHighlightArray.equals("")) {

					
					// Reflowable content is looked up on the first page's arrays. Fixed layout
					// uses the first page when the saved page equals pageIndex + 1, and the second
					// page otherwise.
					if(readerAct.isReflowable) {
						
						deleteArray = getIntersectingAnnotationsOnFirstPage(toDeleteHighlightArray);
						
					}
					else {
						
						int index = Integer.parseInt(pageIndex);
						if(index == readerFragment.pageIndex + 1){
							
							deleteArray = getIntersectingAnnotationsOnFirstPage(toDeleteHighlightArray);
						}else{
							
							deleteArray = getIntersectingAnnotationsOnSecondPage(toDeleteHighlightArray);
						}

					}
					
					JSONArray annoArray = new JSONArray();
					annoArray.put(readerAct.toUpdateHighlightObj);
					
					// Tells the page to remove the listed annotations and draw the new one. The
					// ids go in quotes as one string, followed by the page and a one-element
					// array.
					readerFragment.readerWebView.loadUrl("javascript:replaceAnnotationsWithNew('"
							+ toDeleteHighlightArray
							+ "',"+pageIndex+","
							+ annoArray
							+ ");");
				}
				
				
				// The database insert receives the matched objects to delete together with the new
				// highlight.
				readerAct.mreadOfflineDBHandler.insertHighlightForProductAndUser(readerAct.toUpdateHighlightObj, deleteArray);
				readerAct.toUpdateHighlightObj = null;

				// Reloads the page arrays from the database so the getters return the saved state.
				// The right page is read with pageIndex + 1.
				if (readerFragment.cInfo != null) {
					
					readerFragment.highlightsArray = readerAct.mreadOfflineDBHandler
							.getHighlightsDataForProductAndPageIndex(readerAct.productID,
									LaunchPadConstants.loginnDetails.getUserName(),
									readerFragment.pageIndex, false);
					
					readerFragment.notesArray = readerAct.mreadOfflineDBHandler
							.getNotesDataForProductAndPageIndex(readerAct.productID,
									LaunchPadConstants.loginnDetails.getUserName(),
									readerFragment.pageIndex, false);
				}

				if (readerFragment.cInfo2 != null) {
					readerFragment.highlights2Array = readerAct.mreadOfflineDBHandler
					.getHighlightsDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(),
							readerFragment.pageIndex + 1, false);
					
					readerFragment.notes2Array = readerAct.mreadOfflineDBHandler
							.getNotesDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(),
									readerFragment.pageIndex + 1, false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves each id to at most one highlight and one note from the left-page arrays, taking the
	 * first match of each. For ids a,b where a is a highlight and b is a note, the result is
	 * [highlight a, note b]. Unknown ids add nothing, and any exception returns whatever was
	 * collected so far.
	 */
	public JSONArray getIntersectingAnnotationsOnFirstPage(
			String toDeleteHighlightArray) {

		JSONArray deleteArray = new JSONArray();
		try {

			String[] deletions = toDeleteHighlightArray.split(",");

			for (int i = 0; i < deletions.length; i++) {

				String transactionId = deletions[i];
				for (int j = 0; j < readerFragment.highlightsArray.length(); j++) {
					JSONObject obj = readerFragment.highlightsArray.getJSONObject(j);
					// obj.get throws when transactionId is missing. That ends the whole search
					// through the outer catch.
					if (transactionId.equals(obj.get("transactionId"))) {
						deleteArray.put(obj);
						break;
					}
				}

				for (int k = 0; k < readerFragment.notesArray.length(); k++) {
					JSONObject obj = readerFragment.notesArray.getJSONObject(k);
					if (transactionId.equals(obj.get("transactionId"))) {
						deleteArray.put(obj);
						break;
					}
				}
			}

			return deleteArray;
		} catch (Exception e) {
		}

		return deleteArray;
	}

	
	/**
	 * Right-page version using highlights2Array and notes2Array, with the same first-match and
	 * exception rules.
	 */
	public JSONArray getIntersectingAnnotationsOnSecondPage(String toDeleteHighlightArray) {

		JSONArray deleteArray = new JSONArray();

		try {

			String[] deletions = toDeleteHighlightArray.split(",");

			for (int i = 0; i < deletions.length; i++) {

				String transactionId = deletions[i];
				for (int j = 0; j < readerFragment.highlights2Array.length(); j++) {
					JSONObject obj = readerFragment.highlights2Array.getJSONObject(j);
					if (transactionId.equals(obj.get("transactionId"))) {
						deleteArray.put(obj);
						break;
					}
				}

				for (int k = 0; k < readerFragment.notes2Array.length(); k++) {
					JSONObject obj = readerFragment.notes2Array.getJSONObject(k);
					if (transactionId.equals(obj.get("transactionId"))) {
						deleteArray.put(obj);
						break;
					}
				}
				
			}

			return deleteArray;

		} catch (Exception e) {
		}
		
		return deleteArray;

	}
	
	// Builds a CFI range: the shared parent path, then the two differing tails.
	public String getCommonCFIFor(String cfi1, String cfi2) {
		
		
		// Splitting on a leading slash yields an empty first element, so /4/2/6 splits into "", 4,
		// 2, 6.
		String[] cfi1Array = cfi1.split("/");
		String[] cfi2Array = cfi2.split("/");
		
		// index ends at the last position where both arrays agree, counting the empty first
		// element.
		int index = -1;
		String commonPath = "";
		
		int minLength = Math.min(cfi1Array.length, cfi2Array.length);
		
		for(int i = 0; i < minLength; i++) {
			// Segments compare case-insensitively, and the loop stops at the first difference.
			if(cfi1Array[i].equalsIgnoreCase(cfi2Array[i])) {
				if(!cfi1Array[i].equalsIgnoreCase(""))
					commonPath += "/" + cfi1Array[i];
				index++;
			}else {
				break;
			}
		}
		
		// Example: /4/2/6 and /4/2/8 share /4/2 with index 2, leaving the tails /6 and /8, so the
		// result is /4/2,/6,/8. With no shared non-empty segment, such as /4 and /6, the empty
		// string is returned. Equal inputs such as /4/2 give /4/2,,.
		if(!commonPath.equalsIgnoreCase("")) {
			String cfi1Part = "";
			for(int i = index + 1; i < cfi1Array.length; i++) {
				if(!cfi1Array[i].equalsIgnoreCase(""))
					cfi1Part += "/" + cfi1Array[i];
			}
			
			String cfi2Part = "";
			for(int i = index + 1; i < cfi2Array.length; i++) {
				if(!cfi2Array[i].equalsIgnoreCase(""))
					cfi2Part += "/" + cfi2Array[i];
			}
			
			String cfi = commonPath + "," + cfi1Part + "," + cfi2Part;
			
			commonPath = cfi; 
		}
		
		return commonPath;
	}
	
	@JavascriptInterface
	public void saveNote(String selection, String noteContent,
			final String toDeleteHighlightArray) {

		// Like saveHighlight, this acts only while a note is pending and clears it after the
		// insert.
		if (readerAct.toUpdateNoteObj != null) {
			String pageIndex = (readerFragment.pageIndex + 1) + "";
			// Uses the same selection format, page numbering and too-short-selection behavior as
			// saveHighlight.
			String[] locations = selection.split(",");
			if (locations.length == 5)
				pageIndex = locations[4];
			String pageTitle = readerAct.spineArrayList.get(Integer.parseInt(pageIndex) - 1);
			try {

				SimpleDateFormat curFormater = new SimpleDateFormat(
						LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
				Date currentDate = new Date();

				readerAct.toUpdateNoteObj.putOpt("type", "notes");
				readerAct.toUpdateNoteObj.putOpt("date", curFormater.format(currentDate));
				readerAct.toUpdateNoteObj.putOpt("index", Integer.parseInt(pageIndex) - 1);
				readerAct.toUpdateNoteObj.putOpt("pageTitle", pageTitle);

				ContentInfo cInfo = readerAct.contentDict.get(pageTitle);
				readerAct.toUpdateNoteObj.putOpt("href", cInfo.getHref());

				String cfi = getCommonCFIFor(locations[2],locations[3]);
				readerAct.toUpdateNoteObj.putOpt("cfi", cfi);
				
				readerAct.toUpdateNoteObj.putOpt("content_id",readerAct.productID);
				readerAct.toUpdateNoteObj.putOpt("tenant",LaunchPadConstants.TENANT_MAGIC);

				String highlightPath = "<Container>"
						+ "<startContainer>PageContainer_" + pageIndex + "</startContainer>"
						+ "<endContainer>PageContainer_" + pageIndex + "</endContainer>"
						+ "<startOffset>" + locations[0] + "</startOffset>"
						+ "<endOffset>" + locations[1] + "</endOffset>"
						+ "</Container>";

				readerAct.toUpdateNoteObj.putOpt("object_id", pageIndex);
				// Unlike highlights, notes keep the container XML in data rather than in path.
				readerAct.toUpdateNoteObj.putOpt("data", highlightPath);

				readerAct.toUpdateNoteObj.putOpt("action", "insert");
				readerAct.toUpdateNoteObj.putOpt("userName",
						LaunchPadConstants.loginnDetails.getUserName());
				readerAct.toUpdateNoteObj.putOpt("type_id", "3");
				readerAct.toUpdateNoteObj.putOpt("creationDate",
						curFormater.format(currentDate));
				readerAct.toUpdateNoteObj.putOpt("modifyDate",
						curFormater.format(currentDate));
				readerAct.toUpdateNoteObj.putOpt("body_text",
						LaunchPadUtilities.getDBOptimizedString(URLDecoder.decode(noteContent)));
				readerAct.toUpdateNoteObj.putOpt("title",
						"");
				
				readerAct.toUpdateNoteObj.put("visibility_id", 1);
				// Notes are stored with these fixed coordinates and visibility 1.
				readerAct.toUpdateNoteObj.put("coord_x", 950);
				readerAct.toUpdateNoteObj.put("coord_y", 173);

				JSONArray deleteArray = new JSONArray();

				// Uses the same overlap lookup and replaceAnnotationsWithNew call as
				// saveHighlight, with the note as the new annotation.
				if (!toDeleteHighlightArray.equals("")) {

					if (readerAct.isReflowable) {

						deleteArray = getIntersectingAnnotationsOnFirstPage(toDeleteHighlightArray);
					} else {

						int index = Integer.parseInt(pageIndex);
						if (index == readerFragment.pageIndex + 1) {

							deleteArray = getIntersectingAnnotationsOnFirstPage(toDeleteHighlightArray);
						} else {

							deleteArray = getIntersectingAnnotationsOnSecondPage(toDeleteHighlightArray);
						}
					}

					JSONArray annoArray = new JSONArray();
					annoArray.put(readerAct.toUpdateNoteObj);

					readerFragment.readerWebView
							.loadUrl("javascript:replaceAnnotationsWithNew('"
									+ toDeleteHighlightArray + "'," + pageIndex
									+ "," + annoArray + ");");
				}

				// The type argument 3 matches the note's type_id.
				readerAct.mreadOfflineDBHandler.insertNoteForProductAndUser(
						readerAct.toUpdateNoteObj, deleteArray,"3");
				readerAct.toUpdateNoteObj = null;

				// Refreshes both pages' arrays from the database after the insert, the same way
				// saveHighlight does.
				if (readerFragment.cInfo != null) {
					readerFragment.highlightsArray = readerAct.mreadOfflineDBHandler
							.getHighlightsDataForProductAndPageIndex(readerAct.productID,
									LaunchPadConstants.loginnDetails.getUserName(),
									readerFragment.pageIndex, false);
					readerFragment.notesArray = readerAct.mreadOfflineDBHandler
							.getNotesDataForProductAndPageIndex(readerAct.productID,
									LaunchPadConstants.loginnDetails.getUserName(),
									readerFragment.pageIndex, false);
				}

				if (readerFragment.cInfo2 != null) {
					
					readerFragment.highlights2Array = readerAct.mreadOfflineDBHandler
							.getHighlightsDataForProductAndPageIndex(readerAct.productID,
									LaunchPadConstants.loginnDetails.getUserName(),
									readerFragment.pageIndex + 1, false);
					
					readerFragment.notes2Array = readerAct.mreadOfflineDBHandler
							.getNotesDataForProductAndPageIndex(readerAct.productID,
									LaunchPadConstants.loginnDetails.getUserName(),
									readerFragment.pageIndex + 1, false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@JavascriptInterface
	public void showNote(String transactionID) {
		
		// Looks up a note only when none is pending, so a tap during an edit is ignored.
		if (readerAct.toUpdateNoteObj == null) {
			
			if (!transactionID.equals("")) {
			
				if (readerFragment.cInfo != null) {
					
					// Searches left-page notes first, then right-page notes. A right-page match
					// replaces a left-page one.
					for (int i = 0; i < readerFragment.notesArray.length(); i++) {
						try {
							JSONObject obj = readerFragment.notesArray.getJSONObject(i);
							if (obj.getString("transactionId").equals(transactionID)) {
								readerAct.toUpdateNoteObj = obj;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				if (readerFragment.cInfo2 != null) {

					for (int i = 0; i < readerFragment.notes2Array.length(); i++) {
						try {
							JSONObject obj = readerFragment.notes2Array.getJSONObject(i);
							if (obj.getString("transactionId").equals(transactionID)) {
								readerAct.toUpdateNoteObj = obj;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Opens the editor only when a match was found. An empty or unknown id does nothing.
			if (readerAct.toUpdateNoteObj != null) {
				readerAct.startNoteEditor();
			}
		}
	}

	@JavascriptInterface
	public void showHighlight(String transactionID) {

		// Same lookup as showNote, applied to highlights, so a tap during a pending highlight edit
		// is ignored.
		if (readerAct.toUpdateHighlightObj == null) {

			if (!transactionID.equals("")) {

				if (readerFragment.cInfo != null) {
					for (int i = 0; i < readerFragment.highlightsArray.length(); i++) {
						try {
							JSONObject obj = readerFragment.highlightsArray.getJSONObject(i);
							if (obj.getString("transactionId").equals(transactionID)) {
								readerAct.toUpdateHighlightObj = obj;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (readerFragment.cInfo2 != null) {

					// A right-page match overwrites a left-page match, as in showNote.
					for (int i = 0; i < readerFragment.highlights2Array.length(); i++) {
						try {
							JSONObject obj = readerFragment.highlights2Array.getJSONObject(i);
							if (obj.getString("transactionId").equals(transactionID)) {
								readerAct.toUpdateHighlightObj = obj;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (readerAct.toUpdateHighlightObj != null) {
				// Hands the found highlight to the activity for editing.
				readerAct.updateHighlight();
			}
		}
	}

	private String recorrectPath(String path) {

		if (!(path.startsWith("http"))) {
			String path1 = Environment.getExternalStorageDirectory().getPath();
			String s = "/Android/data/" + LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/";
			String productID = readerFragment.getArguments().getString("id");
			// If the folder marker is absent, indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException.
			int index = path.indexOf(readerAct.isOPSFolder ? "/OPS" : "/OEBPS");
			path = "file://" + path1 + s + productID
					+ path.substring(index, path.length());
		}
		return path;
	}

	@JavascriptInterface
	public void contentNoteEventHandler(String transactionId) {
		
		// Null ids are ignored. A lookup failure is swallowed and leaves the bean null, so nothing
		// opens.
		if (transactionId != null) {
			ContentNoteDataBean contentNoteDataBean = null;
			
			try {
				contentNoteDataBean = readerAct.getCurrentFragment().getContentNotesDataBean(transactionId);
			} catch(Exception e) {
			}
			
			if(contentNoteDataBean != null) {
				// Notes with a caption, or of any type other than document, open in the frameless
				// ContentNoteDisplayWindow dialog keyed by transaction id. Only documents without
				// a caption are opened by extension below.
				if (contentNoteDataBean.isHavingCaption()
						|| contentNoteDataBean.getContentNoteType() != ContentNoteContants.CONTENT_NOTE_TYPE_DOCUMENT) {
					ContentNoteDisplayWindow contentNoteDisplayWindow = new ContentNoteDisplayWindow();
					Bundle bundle = new Bundle();
					bundle.putString("transactionid", transactionId);
					contentNoteDisplayWindow.setArguments(bundle);
					contentNoteDisplayWindow.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
					contentNoteDisplayWindow.show(readerAct.getFragmentManager(), "contentNoteDialog");
				} else {

					String docPath = contentNoteDataBean.getContentNotePath();
					String[] paths = docPath.split("/");
					String docName = paths[paths.length - 1];

					MimeTypeMap mime = MimeTypeMap.getSingleton();

					// The MIME type comes from the path's extension and is null for extensions the
					// map does not know.
					String mimeType = mime
							.getMimeTypeFromExtension(MimeTypeMap
									.getFileExtensionFromUrl(contentNoteDataBean
											.getContentNotePath()));

					if (docName.endsWith(".doc") || docName.endsWith("docx")) {

						LaunchPadUtilities
								.openDocWithIntentFilters(readerAct, Uri
										.parse(Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/Android/data/"
												+ LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/"
												+ readerAct.productID
												+ "/"
												+ (readerAct.isOPSFolder ? "OPS/"
														: "OEBPS/")
												+ contentNoteDataBean
														.getContentNotePath()),
										mimeType);
						
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt(
								"document", 
								contentNoteDataBean.getContentNotePath());

					} else if (docName.endsWith(".pdf")) {

						String correctedPath = Environment
								.getExternalStorageDirectory().getPath()
								+ "/Android/data/"
								+ LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/"
								+ readerAct.productID
								+ "/"
								+ (readerAct.isOPSFolder ? "OPS/" : "OEBPS/")
								+ contentNoteDataBean.getContentNotePath();

						correctedPath = recorrectPath(correctedPath);

						LaunchPadUtilities.openDocWithIntentFilters(readerAct, Uri.parse(correctedPath), mimeType);
						
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt(
								"document", 
								contentNoteDataBean.getContentNotePath());
						

					} else if (docName.endsWith(".ppt") || docName.endsWith(".pptx")) {
						LaunchPadUtilities
								.openDocWithIntentFilters(readerAct,Uri.parse(Environment.getExternalStorageDirectory()
												.getPath()+ "/Android/data/"
												+ LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/"
												+ readerAct.productID
												+ "/"
												+ (readerAct.isOPSFolder ? "OPS/": "OEBPS/")
												+ contentNoteDataBean.getContentNotePath()),
										mimeType);
						

						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt(
								"document", 
								contentNoteDataBean.getContentNotePath());
												

					} else if (docName.endsWith(".xls")
							|| docName.endsWith("xlsx")) {
						LaunchPadUtilities
								.openDocWithIntentFilters(readerAct, Uri
										.parse(Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/Android/data/"
												+ LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/"
												+ readerAct.productID
												+ "/"
												+ (readerAct.isOPSFolder ? "OPS/"
														: "OEBPS/")
												+ contentNoteDataBean
														.getContentNotePath()),
										mimeType);
						
						readerAct.nativeReaderTinCanHandler.setProductResourceAttempt(
								"document", 
								contentNoteDataBean.getContentNotePath());
						

					} else {

						// Any other extension shows an unsupported-document alert and records no
						// attempt.
						LaunchPadUtilities
								.showMessageAlert(
										-1,
										readerAct
												.getString(R.string.APP_NAME),
										readerAct.getResources().getString(
												R.string.unsupported_document),
										readerAct);
					}
				} 
			}
		}
	}
	
	@JavascriptInterface
	public void CallBackIsPageHasDrawing(final boolean isPageHasDrawing) {
		// Shows the erase dialog on the UI thread, telling it whether the page has a drawing.
		readerAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				readerFragment.drawingUtils.showErasedrawingDialog(isPageHasDrawing);
			}
		});
		
		
	}
	
	

	public Runnable getRunnableForAfterJSLoad() {
		return runnable;
	}
	

}
