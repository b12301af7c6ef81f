/*
 * Displays one or two fixed-layout pages, or a reflowable chapter, in a web view, and adds page
 * bookmarks, draggable on-tap note icons and a movable drawing toolbar on top of it. The owning
 * activity must set readerAct, cInfo, cInfo2 and pageIndex before the view is created, because
 * onCreateView reads all of them. onCreateView reads the stored annotations for the left page
 * (pageIndex) and the right page (pageIndex + 1), sizes the web view for the current orientation,
 * decodes placeholder screenshots in the background and wires the bookmark buttons.
 * loadCurrentPage then chooses the HTML builder. Later callers (setPageControls,
 * onConfigurationChanged, setPageHeightWidth and the drag handlers) reuse the cached landscape and
 * portrait sizes, and bookmarks are kept in readerAct.bookmarksDict keyed by absolute page number.
 */
package com.prirara.reader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evderex.R;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.reader.contentnotes.ContentNoteDataBean;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.smil.SMILXMLParser;
import com.prirara.reader.theme.ThemeItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ReaderFragment extends Fragment implements View.OnDragListener, View.OnTouchListener , View.OnLongClickListener{
	
	/**
	 * Root layout inflated in onCreateView. Drops on it that miss the web view arrive in onDrag
	 * with v equal to this view.
	 */
	public RelativeLayout view;
	/**
	 * Reference page size used for the aspect-ratio fitting. When a right-hand page exists, its
	 * size replaces the left page's size.
	 */
	public double pageWidth;
	public double pageHeight;
	public ProgressBar pageLoader;
	public ReaderLaunchBrowserClient webClient;
	public ContentInfo cInfo;
	private boolean isBookmarkedLeft;
	private boolean isBookmarkedRight;
	private String screenShotName;
	/**
	 * Base index for the spread. The left page's bookmark key and iframe id use pageIndex + 1, and
	 * the right page's use pageIndex + 2.
	 */
	public int pageIndex;
	public MagicBoxWebView readerWebView;
	public ImageView screenshotImageView;
	public RelativeLayout drawingLayout;
	public Button dragBtn;
	public Button penBtn;
	public Button highlighterBtn;
	public Button highlightColorBtn;
	public Button erasorBtn;
	public Button violetColor;
	public Button greenColor;
	public Button yellowColor;
	public Button blueColor;
	public Button redColor;
	public Button eraseAll;
	public Button eraseDrag;
	public Button closeToolBtn;
	public LinearLayout eraosrLayout;
	public LinearLayout colorLayout;
	public LinearLayout selectToolsLayout;
	public DrawingToolUtils drawingUtils;
	public ReaderLaunchActivity readerAct;
	public ImageView screenshotImageView2;
	private String screenShotName2;
	public String iFrameid;
	public String iFrameid2;
	public ContentInfo cInfo2;
	public LinearLayout imageViewLinearLayout;
	public final int marginLevel = 100;
	public Button pageBookmarkBtnLeft;
	public Button pageBookmarkBtnRight;
	public Button pageAudioPlayBtnLeft;
	public Button pageAudioPlayBtnRight;
	public OnTapNoteUtils onTapUtils;
	public SMILXMLParser smilxmlParser =new SMILXMLParser();
	ThemeItem bookmarkThemeItem;
	ThemeItem tapNoteItem;
	ThemeItem tapNoteTransitionItem;
	JSONObject bookmarkAnno;
	boolean isColorPalletOpen = true;
	boolean isErasorPalletOpen = true;
	boolean isPen = true;
	boolean isHighlter = false;
	/**
	 * Offset added to pageIndex to get the right button's bookmark key: 2 when two pages are shown
	 * side by side, otherwise 1, so that in single-page mode both buttons refer to the same page.
	 */
	private int rightBookMarkerValue;
	/**
	 * Colour codes stored as button tags. GREEN is the default tag of highlightColorBtn.
	 */
	final String GREEN ="4";
	final String YELLOW ="2";
	final String BLUE ="3";
	final String RED ="1";
	final String VIOLET ="5";
	/**
	 * The arrays without a 2 hold the left page's data, loaded with pageIndex. The arrays with a 2
	 * hold the right page's data, loaded with pageIndex + 1.
	 */
	JSONArray highlightsArray;
	JSONArray highlights2Array;
	JSONArray notesArray;
	JSONArray notes2Array;
	JSONArray onTapNotesArray;
	JSONArray onTapNotes2Array;
	LazyLoadPages lazyLoadTask;
	boolean isViewMode = true;
	AlertDialog saveDrawingAlert;
	AlertDialog eraseDrawingAlert;
	public boolean isDrawingPresent;
	boolean mIsDrawingButtonClicked;
	/**
	 * Stored drawing data for each page. Both are forced to null for reflowable books or when the
	 * tenant has no drawing tool.
	 */
	JSONObject leftPageDrawObj;
	JSONObject rightPageDrawObj;
	/**
	 * Web view dimensions in pixels for each orientation. A value that truncates to 0 means the
	 * size has not been computed yet and triggers a lazy computation.
	 */
	double landscapeWidth;
	double portraitWidth;
	double landscapeHeight;
	double portraitHeight;
	ImageView currImageViewHighLighted;
	/**
	 * Copy of the most recently computed web view size, written by both size methods.
	 */
	private double imagePageWidth;
	private double imagePageHeight;
	private View currDraggingImageView;
	private boolean isImageViewLongClicked;
	/**
	 * Content height and horizontal scroll, saved in onConfigurationChanged before the web view is
	 * resized.
	 */
	int webPreviousHeight;
	int webPreviousX;
	/**
	 * Web view scale, captured in onActivityCreated and resetScaleFactor. isScaleSame compares
	 * against it.
	 */
	float currScaleFactor;
	public Button editTool;
	public View drawingToolSeparator1;
	public View drawingToolSeparator2;
	public View drawingToolSeparator3;
	public View drawingToolSeparator4;
	DrawingToolDragHandler drawingToolDragHandler = new DrawingToolDragHandler(readerAct);
	OrientationEventListener orientationListener;
	/**
	 * On-tap note content keyed by transaction id. Stays null until one of the setters at the end
	 * of the class is called.
	 */
	private Map<String, ContentNoteDataBean> mapContentNotesData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false, as a fragment must be, since the fragment manager
		// attaches the returned view itself.
		view = (RelativeLayout) inflater.inflate(
				R.layout.reader_fragment, container, false);
		

		// The root also listens for drags, so the drawing toolbar and new notes can be dropped
		// outside the web view.
		view.setOnDragListener(this);
		System.out.println("On createView ReaderFragment");
		// Missing theme entries give null items. Icon updates check for null and do nothing,
		// rather than failing later.
		try {
			tapNoteItem = readerAct.readerThemeParser.themeDict.get("Page_Note_Icon");
			bookmarkThemeItem = readerAct.readerThemeParser.themeDict.get("Page_Bookmark_Icon");
			tapNoteTransitionItem = readerAct.readerThemeParser.themeDict.get("Page_Note_Transition_Icon");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Annotations are queried per page for the current user. The left page uses pageIndex and
		// the right page uses pageIndex + 1.
		if (cInfo != null) {
			highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID,LaunchPadConstants.loginnDetails.getUserName(),pageIndex,false);
			notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID,LaunchPadConstants.loginnDetails.getUserName(),pageIndex,false);
			onTapNotesArray =readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.productID,LaunchPadConstants.loginnDetails.getUserName(),pageIndex,false);
			leftPageDrawObj =  readerAct.mreadOfflineDBHandler.getDrawingsDataForProduct(readerAct.productID,LaunchPadConstants.loginnDetails.getUserName(),pageIndex);
		}
		if (cInfo2 != null) {
			highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID,LaunchPadConstants.loginnDetails.getUserName(),(pageIndex + 1),false);
			notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID,LaunchPadConstants.loginnDetails.getUserName(),(pageIndex + 1),false);
			onTapNotes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.productID,LaunchPadConstants.loginnDetails.getUserName(),(pageIndex + 1),false);
			rightPageDrawObj =  readerAct.mreadOfflineDBHandler.getDrawingsDataForProduct(readerAct.productID,LaunchPadConstants.loginnDetails.getUserName(),(pageIndex + 1));
			
		}
		
		// Drawings are discarded after loading when the book is reflowable or drawing is turned
		// off, so later drawing code sees no saved strokes.
		if(readerAct.isReflowable || !(MultiTenancyManager.getInstance().isDrawingToolAvaliable()))
		{
			rightPageDrawObj =  null;
			leftPageDrawObj = null;
		}
		
		imageViewLinearLayout = (LinearLayout) view
				.findViewById(R.id.imageViewLinearLayout);

		if (cInfo != null) {
			screenShotName = HTMLPageCreator.getScreenShotName(
					cInfo.getHref(), readerAct);
			pageWidth = cInfo.getPageWidth();
			pageHeight = cInfo.getPageHeight();
		}
		// Runs after the cInfo block, so in a spread the right page's size is the one used for
		// fitting.
		if (cInfo2 != null) {
			screenShotName2 = HTMLPageCreator.getScreenShotName(
					cInfo2.getHref(), readerAct);
			pageWidth = cInfo2.getPageWidth();
			pageHeight = cInfo2.getPageHeight();
		}

		pageLoader = (ProgressBar) view.findViewById(R.id.readerLoader);
		
		
		readerWebView = (MagicBoxWebView) view.findViewById(R.id.readerWebView);
		
		
		// Fills in both cached size sets here, because the layout-param code below reads them
		// immediately.
		if ((readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
			setLandscapeSizeParams();
		else if ((readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) 
			setPortraitSizeParams();
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerWebView
					.getLayoutParams();
			// Landscape uses the doubled spread width from setLandscapeSizeParams in the two-page
			// modes.
			params.width = (int) landscapeWidth;
			params.height = (int) landscapeHeight;
			readerWebView.setLayoutParams(params);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			
		{
			// Portrait sets the width and height on the existing params and then calls
			// setLayoutParams, which asks for a new layout.
			readerWebView.getLayoutParams().width = (int) portraitWidth;
			readerWebView.getLayoutParams().height = (int) portraitHeight;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerWebView
					.getLayoutParams();
			params.width = (int) portraitWidth;
			params.height = (int) portraitHeight;
			readerWebView.setLayoutParams(params);
		}

		
		
		// Back-reference that lets the web view call into this fragment.
		readerWebView.readerFragment = this;
		screenshotImageView = (ImageView) view
				.findViewById(R.id.screenshotImageView);
		screenshotImageView2 = (ImageView) view
				.findViewById(R.id.screenshotImageView2);
		// FIT_XY stretches each screenshot to fill its view, so the placeholder covers the page
		// area whatever the image's aspect ratio.
		screenshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		screenshotImageView2.setScaleType(ImageView.ScaleType.FIT_XY);

		// The left bookmark button is the view with the "middle" id. Both buttons stay hidden
		// until setBookMarksVisibilityOptions or setBookMarkStatusForPage shows them.
		pageBookmarkBtnLeft = (Button) view
				.findViewById(R.id.pageBookmarkBtnMiddle);
		pageBookmarkBtnLeft.setVisibility(View.GONE);
		pageBookmarkBtnRight = (Button) view.findViewById(R.id.pageBookmarkBtn);
		pageBookmarkBtnRight.setVisibility(View.GONE);

		pageAudioPlayBtnLeft = (Button) view.findViewById(R.id.pageAudioBtn);
		 pageAudioPlayBtnLeft.setVisibility(View.GONE);
		pageAudioPlayBtnRight = (Button) view
				.findViewById(R.id.pageAudioBtnRight);
		 pageAudioPlayBtnRight.setVisibility(View.GONE);
		
		// Fixes the image weights before any screenshot arrives, so a single page fills the whole
		// row.
		resetImageSettings();
		// Screenshot placeholders are only used for fixed-layout books and never on Chromebook.
		if(!LaunchPadUtilities.isChromebookEnvironment())
		{
			if (cInfo != null && !readerAct.isReflowable)
				resetScreenShots(readerAct, screenShotName);

			if (cInfo2 != null && !readerAct.isReflowable)
				resetScreenShots2(readerAct, screenShotName2);
		}

		readerWebView.setWebInterface(this);

		webClient = new ReaderLaunchBrowserClient(this);

		readerWebView.setWebViewClient(webClient);

		readerWebView.setOnDragListener(this);

		// Toggles the right page's bookmark. The flag and icon change first and the stored record
		// follows, using the key pageIndex + rightBookMarkerValue. Any exception from the delete
		// is caught here, so the icon stays unbookmarked.
		pageBookmarkBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBookmarkedRight) {
					isBookmarkedRight = false;
					setBookMarkStateImageFor(pageBookmarkBtnRight, false);
					try {
						deleteBookMarak(rightBookMarkerValue);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					setBookMarkStateImageFor(pageBookmarkBtnRight, true);
					isBookmarkedRight = true;
					addNewBookMark(rightBookMarkerValue);
				}
			}
		});
		// Same toggle for the left page, whose key is always pageIndex + 1.
		pageBookmarkBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBookmarkedLeft) {
					isBookmarkedLeft = false;
					setBookMarkStateImageFor(pageBookmarkBtnLeft, false);
					try {
						deleteBookMarak(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					setBookMarkStateImageFor(pageBookmarkBtnLeft, true);
					isBookmarkedLeft = true;
					addNewBookMark(1);
				}
			}
		});
		// pageViewMode: 0 = auto (two pages in landscape), 1 = single page, 2 = two pages
		if (readerAct.pageViewMode == ReaderLaunchActivity.TWO_PAGE_MODE
				|| (readerAct.pageViewMode == ReaderLaunchActivity.AUTO_PAGE_MODE && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE))
			rightBookMarkerValue = 2;
		else
			rightBookMarkerValue = 1;
		// A reflowable chapter has no screenshot behind it, so the root gets a plain white
		// background.
		if(readerAct.isReflowable)
			view.setBackgroundColor(Color.WHITE); 
		dragBtn = (Button) view.findViewById(R.id.drag);
		
		drawingLayout = (RelativeLayout) view.findViewById(R.id.drawing_tool);
		eraosrLayout = (LinearLayout) view.findViewById(R.id.erasor_selector);
		colorLayout = (LinearLayout) view.findViewById(R.id.color_selector);
		selectToolsLayout = (LinearLayout) view.findViewById(R.id.select_tools);
		penBtn = (Button) view.findViewById(R.id.pen);
		highlighterBtn = (Button) view.findViewById(R.id.highlighter);
		highlightColorBtn = (Button) view.findViewById(R.id.highlight_color);
		erasorBtn = (Button) view.findViewById(R.id.erasor);
		closeToolBtn = (Button) view.findViewById(R.id.close_tool);
		editTool = (Button) view.findViewById(R.id.edit_tool);
		// The tag carries the current colour code. The drawing code can read the choice back from
		// the button.
		highlightColorBtn.setTag(GREEN);
		
		drawingToolSeparator1 = view.findViewById(R.id.drawingToolSeparator1);
		drawingToolSeparator2 = view.findViewById(R.id.drawingToolSeparator2);
		drawingToolSeparator3 = view.findViewById(R.id.drawingToolSeparator3);
		drawingToolSeparator4 = view.findViewById(R.id.drawingToolSeparator4);
		
		// iframe ids are one-based. For example, pageIndex 4 gives "iframe5" for the left page and
		// "iframe6" for the right page.
		iFrameid = "iframe"+(pageIndex+1);
		iFrameid2 = "iframe"+(pageIndex+2);
		// The drawing helper and the note helper are built only after all the tool buttons and
		// layouts have been looked up, since both receive this fragment.
		drawingUtils = new DrawingToolUtils(this,readerAct);
		
		drawingUtils.setUpDrawingToolItems();
		
		onTapUtils = new OnTapNoteUtils(this, readerAct);
		
		// Theme styling is applied last, once every view it may restyle exists.
		readerAct.readerThemeParser.setUpReaderPageDesign(this);
		
		return view;

	}

	/**
	 * Picks the theme's selected or normal image name and loads it from the theme image folder
	 * onto the button, off the UI thread. Nothing happens without a bookmark theme item, and any
	 * exception is logged.
	 */
	private void setBookMarkStateImageFor(final Button btn, final boolean selected) {

		try {
			if (selected) {
				if (bookmarkThemeItem != null) {

					String imageName = bookmarkThemeItem.getElementImage().getSelectedImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName);
				}

			} else {

				if (bookmarkThemeItem != null) {

					String imageName = bookmarkThemeItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	 /**
	  * Decodes the left screenshot on a background thread, returning null when the file is absent.
	  * onPostExecute runs on the UI thread: it sets the bitmap (null clears the view) and hides
	  * the loader only when an image was actually decoded.
	  */
	 private void resetScreenShots(final ReaderLaunchActivity readerAct,
             final String paths) {
         new AsyncTask<Void, Void, Bitmap>() {
             @Override
             protected Bitmap doInBackground(Void... params) {
                 
            	 if(!new File(paths).exists())
            		 return null;
                 return BitmapFactory.decodeFile(paths);
             }

             @Override
             protected void onPostExecute(Bitmap bmpList) {

                 screenshotImageView.setImageBitmap(bmpList);
                 if(bmpList != null)
             		pageLoader.setVisibility(View.INVISIBLE);
                
             }
         }.execute();
     }
	 /**
	  * Same as resetScreenShots but for the right screenshot view. Either page's screenshot
	  * arriving hides the shared loader.
	  */
	 private void resetScreenShots2(final ReaderLaunchActivity readerAct,
             final String paths) {
         new AsyncTask<Void, Void, Bitmap>() {
             @Override
             protected Bitmap doInBackground(Void... params) {
                 
            	 if(!new File(paths).exists())
            		 return null;
                 return BitmapFactory.decodeFile(paths);
             }

             @Override
             protected void onPostExecute(Bitmap bmpList) {

				 screenshotImageView2.setImageBitmap(bmpList);
				 if(bmpList != null)
					 pageLoader.setVisibility(View.INVISIBLE);
                
             }
         }.execute();
     }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Baseline scale, compared later by isScaleSame.
		currScaleFactor = readerWebView.getScale();
		 System.out.println("<<--!>>> currScaleFactor onActivityCreated"+currScaleFactor);
	}

	/**
	 * Calls zoomOut repeatedly until it returns false, meaning the page can zoom out no further.
	 * Note icons are repositioned only if at least one zoom step happened. The result is always
	 * true.
	 */
	public boolean setInitialZoomForPage() {
		boolean isZoomedOut  = false;
		while (readerWebView.zoomOut()) {
			isZoomedOut = true;
			System.out.print("Zooming Out");
		}
		if(isZoomedOut)
		{
			onTapUtils.resetAllOnTapNotesOnZoom();
		}
		return true;

	}

	/**
	 * Same full zoom-out with no note repositioning.
	 */
	public void setNormalZoom() {
		while (readerWebView.zoomOut()) {

		}

	}

	/**
	 * Refreshes the page size, computes the web view size for the current orientation only if it
	 * is still zero, and writes it to the existing layout params. Cached nonzero sizes are reused
	 * unchanged.
	 */
	public void setPageControls() {
		if (cInfo != null) {
			pageWidth = cInfo.getPageWidth();
			pageHeight = cInfo.getPageHeight();
		}
		if (cInfo2 != null) {
			pageWidth = cInfo2.getPageWidth();
			pageHeight = cInfo2.getPageHeight();
		}

		if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			
			if((int) landscapeWidth == 0 || (int) landscapeHeight == 0)
				setLandscapeSizeParams();
			
			readerWebView.getLayoutParams().width = (int) landscapeWidth;
			readerWebView.getLayoutParams().height = (int) landscapeHeight;
		}
		else{
			
			if((int) portraitWidth == 0 || (int) portraitHeight == 0)
				setPortraitSizeParams();
			
			readerWebView.getLayoutParams().width = (int) portraitWidth;
			readerWebView.getLayoutParams().height = (int) portraitHeight;
		}
			
		
	}

	/**
	 * Hides both buttons for reflowable books and on Chromebook. Otherwise the right button is
	 * shown, and in a spread each button is shown only if its page has content. In single-page
	 * mode the left button keeps whatever visibility it already had.
	 */
	public void setBookMarksVisibilityOptions() {
		if (readerAct.isReflowable || LaunchPadUtilities.isChromebookEnvironment()) {
			pageBookmarkBtnRight.setVisibility(View.GONE);
			pageBookmarkBtnLeft.setVisibility(View.GONE);
		} else {
			pageBookmarkBtnRight.setVisibility(View.VISIBLE);
			if (readerAct.pageViewMode == ReaderLaunchActivity.TWO_PAGE_MODE
					|| (readerAct.pageViewMode == ReaderLaunchActivity.AUTO_PAGE_MODE && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
				if (cInfo2 == null)
					pageBookmarkBtnRight.setVisibility(View.GONE);
				else
					pageBookmarkBtnRight.setVisibility(View.VISIBLE);

				if (cInfo == null)
					pageBookmarkBtnLeft.setVisibility(View.GONE);
				else
					pageBookmarkBtnLeft.setVisibility(View.VISIBLE);

			}

		}
	}

	/**
	 * Syncs the button flags and icons with readerAct.bookmarksDict. For example, with pageIndex 4
	 * in a spread, the right button checks key 6 and the left checks key 5. In single-page mode
	 * both check key 5. bookmarkAnno ends up holding the result of the second lookup.
	 */
	public void setBookMarkStatusForPage() {
		System.out.println("pageIndex   " + pageIndex);
		// Nothing is done for reflowable books, whose bookmark buttons stay hidden.
		if (!readerAct.isReflowable) {
			if (readerAct.bookmarksDict.keySet().contains(pageIndex
					+ rightBookMarkerValue)) {
				isBookmarkedRight = true;
				bookmarkAnno = readerAct.bookmarksDict.get(pageIndex
						+ rightBookMarkerValue);
			} else {
				bookmarkAnno = null;
				isBookmarkedRight = false;
			}

			// Check for middle bookmark
			if (readerAct.bookmarksDict.keySet().contains(pageIndex + 1)) {
				isBookmarkedLeft = true;
				bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + 1);
			} else {
				bookmarkAnno = null;
				isBookmarkedLeft = false;
			}

			pageBookmarkBtnRight.setVisibility(View.VISIBLE);

			if (readerAct.pageViewMode == ReaderLaunchActivity.TWO_PAGE_MODE
					|| (readerAct.pageViewMode == ReaderLaunchActivity.AUTO_PAGE_MODE && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
				pageBookmarkBtnRight.setVisibility(cInfo2 == null ? View.GONE : View.VISIBLE);
				pageBookmarkBtnLeft.setVisibility(cInfo == null ? View.GONE : View.VISIBLE);
			}

			if (isBookmarkedRight)
				setBookMarkStateImageFor(pageBookmarkBtnRight, true);
			else
				setBookMarkStateImageFor(pageBookmarkBtnRight, false);

			if (isBookmarkedLeft)
				setBookMarkStateImageFor(pageBookmarkBtnLeft, true);
			else
				setBookMarkStateImageFor(pageBookmarkBtnLeft, false);

		}

	}

	/**
	 * Sizes the web view first so the generated HTML loads into the right dimensions. Paging is
	 * turned back on, and then exactly one loader runs: reflowable, two-page (explicit, or auto in
	 * landscape) or single page.
	 */
	public void loadCurrentPage() {
		setPageControls();

		readerAct.pager.setPagingEnabled(true);

		if (readerAct.isReflowable)
			loadReflowable();
		else if (readerAct.pageViewMode == ReaderLaunchActivity.TWO_PAGE_MODE)
			loadTwoPages();
		else if (readerAct.pageViewMode == ReaderLaunchActivity.AUTO_PAGE_MODE
				&& readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
			loadTwoPages();
		else
			loadFixedLayoutSinglePage();

	}

	/**
	 * Requires cInfo to be non-null, since its base URL resolves the page's relative resources.
	 */
	public void loadFixedLayoutSinglePage() {
		readerWebView.loadDataWithBaseURL(cInfo.getBaseURL(), HTMLPageCreator
				.getSinglePageHTML(readerAct, this), "text/html", "utf-8", null);
	}

	/**
	 * Uses the left page's base URL when there is one, otherwise the right page's. At least one of
	 * cInfo and cInfo2 must be set.
	 */
	public void loadTwoPages() {
		String s = null;
		if (cInfo != null)
			s = cInfo.getBaseURL();
		else
			s = cInfo2.getBaseURL();
		readerWebView
				.loadDataWithBaseURL(s, HTMLPageCreator.getTwoPageHTML(
						readerAct, this), "text/html", "utf-8", null);
	}

	/**
	 * Switches an already loaded reflowable chapter by calling page-side script functions rather
	 * than reloading. Mode 0 depends on orientation. Any other mode value does nothing.
	 */
	public void updateReflowableView() {
		switch (readerAct.pageViewMode) {
		case 0:
			if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
				readerWebView.loadUrl("javascript:setTwoPageView();");
			else 
				readerWebView.loadUrl("javascript:setSinglePageView();");
			break;

		case 1:
			readerWebView.loadUrl("javascript:setSinglePageView();");
			break;

		case 2:
			readerWebView.loadUrl("javascript:setTwoPageView();");
			break;
		}

	}

	/**
	 * The chapter's own content type is passed as the MIME type.
	 */
	public void loadReflowable() {
		readerWebView.loadDataWithBaseURL(cInfo.getBaseURL(),HTMLPageCreator.getReflowableChapterHTML(readerAct), cInfo.getType(),"utf-8", null);
	}

	/**
	 * For reflowable books the loader is left as it is.
	 */
	public void hideLoader() {
		if (!readerAct.isReflowable)
			pageLoader.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * pageID is 1 for the left or only page and 2 for the right page. For example, pageIndex 4 and
	 * pageID 2 give targetIndex 6: spine entry 5 is read, "index" is 5, and "object_id", "path"
	 * and the dictionary key are all 6. The record goes to the offline store first and then into
	 * bookmarksDict under the key that setBookMarkStatusForPage reads. The local cInfo hides the
	 * field.
	 */
	private void addNewBookMark(int pageID) {
		try {
			bookmarkAnno = new JSONObject();

			// One generated id serves as both "id" and "transactionId".
			String transactionID = LaunchPadUtilities
					.getTransactionId(LaunchPadConstants.loginnDetails.getGuid());

			int targetIndex = pageIndex + pageID;
			String pageTitle = readerAct.spineArrayList.get(targetIndex - 1);
			ContentInfo cInfo = readerAct.contentDict.get(pageTitle);

			bookmarkAnno.putOpt("href", cInfo.getHref());
			bookmarkAnno.putOpt("id", transactionID);
			bookmarkAnno.put("type", "bookmarks");// Static
			bookmarkAnno.put("src", "assets/img/sample.png");// Static

			bookmarkAnno.put("pageTitle", pageTitle);

			bookmarkAnno.put("index", targetIndex - 1);
			bookmarkAnno.put("cfi", "{\"content\":\"/4/2@0:0\",\"isSyntheticSpread\":false}");// 	Static
			bookmarkAnno.putOpt("transactionId", transactionID);
			bookmarkAnno.putOpt("content_id", readerAct.productID);
			bookmarkAnno.putOpt("tenant", LaunchPadConstants.TENANT_MAGIC);
			bookmarkAnno.putOpt("object_id", (pageIndex + pageID) + "");
			bookmarkAnno.putOpt("userName", LaunchPadConstants.loginnDetails.getUserName());
			
			// Creation and modification dates get the same timestamp, formatted with the app's
			// date pattern in the device locale.
			SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
			Date currentDate = new Date();

			bookmarkAnno.putOpt("type_id", "1");
			bookmarkAnno.putOpt("action", "insert");
			bookmarkAnno.putOpt("creationDate", curFormater.format(currentDate));
			bookmarkAnno.putOpt("modifyDate", curFormater.format(currentDate));
			bookmarkAnno.putOpt("path", (pageIndex + pageID) + "");

			readerAct.mreadOfflineDBHandler.insertBookMarkForProductAndUser(bookmarkAnno);
			readerAct.bookmarksDict.put((pageIndex + pageID), bookmarkAnno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the cached record under pageIndex + pageID, marks it as a delete with fresh
	 * timestamps, passes it to the offline store and drops it from the cache. Only JSON errors are
	 * caught here; a missing record throws through to the caller's catch.
	 */
	private void deleteBookMarak(int pageID){
		
		try {
			SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2, Locale.getDefault());
			Date currentDate = new Date();
			
			bookmarkAnno = readerAct.bookmarksDict.get((pageIndex + pageID));
			bookmarkAnno.putOpt("action", "delete");
			bookmarkAnno.putOpt("creationDate", curFormater.format(currentDate));
			bookmarkAnno.putOpt("modifyDate", curFormater.format(currentDate));
			readerAct.mreadOfflineDBHandler.deleteBookmarkForProductAndUser(bookmarkAnno);
			readerAct.bookmarksDict.remove((pageIndex + pageID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*********************************************************************************/
	/*******************************Orientation Handle********************************/
	/*********************************************************************************/

	private void setPortraitSizeParams() {
		// Fits the page into the display in portrait. The usable height is the display height
		// minus 50 px and the status bar.
		Display display = readerAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// For example, a 1080x1920 display with a 60 px status bar leaves a usable height of 1810.
		int height = size.y - 50 - readerAct.statusBarHeight;
		switch (readerAct.pageViewMode) {
		// Auto and single-page modes fill the width and keep the aspect ratio. For example, a
		// 768x1024 page at width 1080 gives height 1440, which is within 1810 and so is kept. If
		// the height were over the limit, the width would be scaled down instead.
		case 0:
		case 1:
			portraitWidth = width;
			portraitHeight = (pageHeight / pageWidth) * portraitWidth;
			if (portraitHeight > height) {
				portraitHeight = height;
				portraitWidth = (pageWidth / pageHeight) * portraitHeight;
			}
			break;
		// Two-page mode fits the page the same way and then halves the height. In the example
		// above, that gives 720.
		case 2:
			portraitWidth = width;
			portraitHeight = (pageHeight / pageWidth) * portraitWidth;
			if (portraitHeight > height) {
				portraitHeight = height;
				portraitWidth = (pageWidth / pageHeight) * portraitHeight;
			}
			portraitHeight = portraitHeight/2;
			break;
		}
		
		// A 0/0 page size gives NaN, and (int) NaN is 0, so an unknown size falls back to the full
		// usable area.
		if((int) portraitHeight == 0)
			portraitHeight = height;
		
		if((int) portraitWidth == 0)
			portraitWidth = width;
		
		imagePageWidth = portraitWidth;
		imagePageHeight = portraitHeight;
	}

	/**
	 * Landscape version of the fitting, with the same 50 px and status bar deduction.
	 */
	private void setLandscapeSizeParams() {

		Display display = readerAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y - 50 - readerAct.statusBarHeight;
		switch (readerAct.pageViewMode) {
		// Auto and two-page modes fit one page into half the width and then double the width for
		// the spread. For example, 1920x1080 with a 60 px bar gives usable height 970 and
		// half-width 960. A 768x1024 page would be 1280 high, so its height is capped at 970,
		// giving width 727.5 and a spread width of 1455.
		case 0:
		case 2:
			landscapeWidth = width / 2;
			landscapeHeight = (pageHeight / pageWidth) * landscapeWidth;
			if (landscapeHeight > height) {
				landscapeHeight = height;
				landscapeWidth = (pageWidth / pageHeight) * landscapeHeight;
			}
			landscapeWidth = 2 * landscapeWidth;
			break;
		// Single page in landscape fills the width, or the height if the page would be too tall.
		// On Chromebook the whole usable area is used and the aspect ratio is ignored.
		case 1:
			landscapeWidth = width;
			landscapeHeight = (pageHeight / pageWidth) * landscapeWidth;
			if (landscapeHeight > height) {
				landscapeHeight = height;
				landscapeWidth = (pageWidth / pageHeight) * landscapeHeight;
			}
			
			if(LaunchPadUtilities.isChromebookEnvironment())
			{
				landscapeWidth = width;
				landscapeHeight = height;
			}
			break;
		}
		
		// Same fallback to the full usable area when the fitting produced zero.
		if((int) landscapeHeight == 0)
			landscapeHeight = height;
		
		if((int) landscapeWidth == 0)
			landscapeWidth = width;
		
		imagePageWidth = landscapeWidth;
		imagePageHeight = landscapeHeight;
	}

	/**
	 * Handles rotation without recreating the fragment. The bookmark buttons are hidden during the
	 * change and shown again at the end.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		pageBookmarkBtnRight.setVisibility(View.GONE);
		pageBookmarkBtnLeft.setVisibility(View.GONE);
		
		resetImageSettings();
		
		readerAct.hideDialogs();
		
		// Content height and scroll are saved before the resize changes them.
		webPreviousHeight =  readerWebView.getContentHeight();
		webPreviousX = readerWebView.getScrollX();
		
		
		// Updated before the two-page checks below, which read readerAct.deviceOrientation rather
		// than newConfig.
		readerAct.deviceOrientation = newConfig.orientation;
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			// Sizes are computed only the first time an orientation is seen. Later rotations reuse
			// the cached values.
			if((int) landscapeWidth == 0 || (int) landscapeHeight == 0)
				setLandscapeSizeParams();
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			params.width = (int) landscapeWidth;
			params.height = (int) landscapeHeight;
			readerWebView.setLayoutParams(params);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			if((int) portraitWidth == 0 || (int) portraitHeight == 0)
				setPortraitSizeParams();
			
			readerWebView.getLayoutParams().width = (int) portraitWidth;
			readerWebView.getLayoutParams().height = (int) portraitHeight;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			params.width = (int) portraitWidth;
			params.height = (int) portraitHeight;
			readerWebView.setLayoutParams(params);
		}

		// Recomputes the right bookmark offset for the new layout before setBookMarkStatusForPage
		// reads it.
		if (!readerAct.isReflowable) {
			if (readerAct.pageViewMode == ReaderLaunchActivity.TWO_PAGE_MODE
					|| (readerAct.pageViewMode == ReaderLaunchActivity.AUTO_PAGE_MODE && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
				pageBookmarkBtnLeft.setVisibility(View.VISIBLE);
				rightBookMarkerValue = 2;
			}  
			else {
				pageBookmarkBtnLeft.setVisibility(View.GONE);
				rightBookMarkerValue = 1;
			}
		}
		
		// Drawing dialogs are dismissed so they do not stay over the rotated page.
		if (saveDrawingAlert != null)
			saveDrawingAlert.dismiss();
		
		if (eraseDrawingAlert != null)
			eraseDrawingAlert.dismiss();

		 System.out.println("-----------onconfig change---------");
	     // Note icons are removed and rebuilt so that they are positioned against the new page
	     // size.
	     onTapUtils.deleteAllOnTapNotes();
		 onTapUtils.populateOntapNotes();
		 
		 // Visibility and state are refreshed last, once the orientation and offset are current.
		 setBookMarksVisibilityOptions();
		 setBookMarkStatusForPage();
		
	}
	/**
	 * Only for a lone page outside two-page view: the first image takes all the weight and the
	 * second is hidden. In every other case the layout is left as it is.
	 */
	private void resetImageSettings(){
		if (cInfo2 == null && !HTMLPageCreator.isTwoPageView(readerAct)) {
			screenshotImageView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			screenshotImageView2.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
			screenshotImageView2.setVisibility(View.GONE);
		}
	}
	/**
	 * One listener serves three kinds of target: the web view, the fragment root, and note icons.
	 * The local state set by startDrag tells the drags apart: a JSONObject is an existing note
	 * icon (see onLongClick), "notemenuitem" is a new note, and "drawingtool" is the toolbar.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Handle drag events

		boolean result = false;
		Object localState =event.getLocalState();
		// The toolbar is hidden while it is dragged over the root.
		if(event.getAction()== DragEvent.ACTION_DRAG_ENTERED && localState.equals("drawingtool") && v.equals(view)){
			drawingLayout.setVisibility(View.INVISIBLE);
		}
		
		// When the toolbar drag leaves the root, the toolbar reappears at the exit point, clamped
		// to the bounds.
		if(event.getAction()== DragEvent.ACTION_DRAG_EXITED && localState.equals("drawingtool") && v.equals(view)){
			
			float x = event.getX();
			float y = event.getY();
			
			
			drawingLayout.setVisibility(View.VISIBLE);
			
			float threshold = LaunchPadUtilities.convertDpToPixel(45, readerAct.getApplicationContext());
			float xThreshold = LaunchPadUtilities.convertDpToPixel(400, readerAct.getApplicationContext());
			int heightVal = view.getHeight();
			
			int widthVal = view.getWidth();
			
			// Keep the drawing tool inside the fragment bounds
			if(!(heightVal - y > threshold))
				y =heightVal - threshold;
			
			
			if(y <=0)
				y=0;
			
			if(!(widthVal - x > xThreshold))
				x = widthVal - xThreshold;
			
			if(x <=0)
				x=0;
			
			System.out.println("X: after " +x);
			System.out.println("Y: after " +y);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)LaunchPadUtilities.convertDpToPixel(400, readerAct),ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins( (int)x, (int)y, 0, 0);	
			drawingLayout.setLayoutParams(params);
		}

		// Drops onto the page itself.
		if (v.equals(readerWebView)) {

			int action = event.getAction();
			
			switch (action) {
			case DragEvent.ACTION_DROP:
				
				if (localState instanceof JSONObject) {
					float x = event.getX();
					float y = event.getY();

					// In reflowable mode the content is scrolled horizontally, so the scroll
					// offset is added to get the content coordinate.
					if (readerAct.isReflowable) x = x + readerWebView.getScrollX();

					
					JSONObject json = (JSONObject) localState;
					// The dragged icon is found by its tag, which is the same JSON object passed
					// as local state.
					ImageView item = (ImageView) v.findViewWithTag(json);
					
					double pageSize[] = setPageHeightWidth();
					float originalWidth = (float) pageSize[0];
					float originalHeight = (float) pageSize[1];
					
					int draggedPageIndex = 0;
					// Half the web view width is the split between the left and right pages.
					int webViewWidthWosrollbar = (int) (pageSize[0] / 2);
					
					// In a spread, the page under the drop is worked out. An icon dropped on the
					// other page from the one its "object_id" names is restored in place and not
					// moved. For example, with pageIndex 4, a note for page 5 dropped at x past
					// the half gives page 6 and snaps back.
					if (HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable ) {
						
						if (x < webViewWidthWosrollbar) {
							draggedPageIndex = pageIndex + 1;
						} else {
							draggedPageIndex = pageIndex + 2;
						}

						JSONObject noteObject = (JSONObject) localState;
						int noteObjectPgIndex = noteObject.optInt("object_id");

						if (noteObjectPgIndex != draggedPageIndex) {
							onTapUtils.setTapNoteImageFor(item, false);
							item.setVisibility(View.VISIBLE);
							return true;
						}
						
					
					}
					
					// The drop point is clamped to at most 75 dp above the page bottom and 50 dp
					// from the right edge, so the icon stays reachable.
					float headerbarHeight = LaunchPadUtilities.convertDpToPixel(75, readerAct.getApplicationContext());
					float footerbarHeight = LaunchPadUtilities.convertDpToPixel(50, readerAct.getApplicationContext());
					
					if(y>=pageSize[1]-headerbarHeight)
						y =  (float) (pageSize[1]-headerbarHeight);
					
					if(x>=pageSize[0]-footerbarHeight)
						x =  (float) (pageSize[0]-footerbarHeight);
				
					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) item
							.getLayoutParams();
					params.x = (int) x;
					params.y = (int) y;
					item.setLayoutParams(params);
					item.setVisibility(View.VISIBLE);
					
					onTapUtils.setTapNoteImageFor(item, false);
					
					// Page-relative coordinates are stored: the width is halved, and a right-page
					// x is shifted back by the half width. For example, with a 1455 px spread
					// (half 727), x 900 becomes 173.
					if (HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable) {
						
						originalWidth = originalWidth/2;
						if(draggedPageIndex == (pageIndex+2))
							x = x - (float)webViewWidthWosrollbar;
					}
					
					onTapUtils
							.updateOnTapNoteLocation(json, x, y,originalWidth,originalHeight);
				} else if (localState.equals("notemenuitem")) {
					int pageIndex = 1;
					float x = event.getX();
					float y = event.getY();
					ImageView img = new ImageView(readerAct.getApplicationContext());
					
					if (readerAct.isReflowable) x = x + readerWebView.getScrollX();
					
					double pageSize[] = setPageHeightWidth();
					
					float headerbarHeight = LaunchPadUtilities.convertDpToPixel(75, readerAct.getApplicationContext());
					float footerbarHeight = LaunchPadUtilities.convertDpToPixel(50, readerAct.getApplicationContext());
					
					
					if(y>=pageSize[1]-headerbarHeight)
						y =  (float) (pageSize[1]-headerbarHeight);
					
					if(x>=pageSize[0]-footerbarHeight)
						x =  (float) (pageSize[0]-footerbarHeight);
				
					// When the field pageIndex is -1, the icon is placed shifted left by half the
					// page width.
					if (this.pageIndex == -1) {
						onTapUtils.addOnTapNoteImageView(img, (x-(int) (pageSize[0] / 2)), y, pageIndex,
								false);
					} else {
						onTapUtils.addOnTapNoteImageView(img, x, y, pageIndex,
								false);
					}
					// In a spread, a drop on the right half moves to slot 2 with a page-relative
					// x. The icon just added is removed if the target page has no content.
					if (HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable) {
						int webViewWidthWosrollbar = (int) (pageSize[0] / 2);
						if (x >= webViewWidthWosrollbar) {
							pageIndex = 2;
							x = x - webViewWidthWosrollbar;
							if (cInfo2 == null) {
								readerWebView.removeView(img);
								return true;
							}
						} else {
							if (cInfo == null) {
								readerWebView.removeView(img);
								return true;
							}
						}
					}
					// Opens the note editor with page-relative coordinates and the slot number.
					NoteFragment noteFragment = new NoteFragment();
					Bundle args = new Bundle();
			    	args.putBoolean("ontapnote",true);
			    	args.putFloat("coord_x",x);
			    	args.putFloat("coord_y",y);
			    	args.putInt("page_index",pageIndex);
					noteFragment.setArguments(args);
				    noteFragment.show(readerAct.getFragmentManager(), "noteDialog");
				}else if(localState.equals("drawingtool")){
					 return false;
				}
				break;
			 }
			result = true;
		
		} else if(v.equals(view)){
			
			System.out.println("<<-->> On Drop");
			
			int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DROP:
				// A new note dropped off the page goes to a fixed spot 50 dp from the right edge
				// and 120 dp from the top. In a spread it goes to the right page, and nothing is
				// added when that page is empty.
				if (localState.equals("notemenuitem")) {
					double pageSize[] = setPageHeightWidth();
					
					float x = (float) (pageSize[0] - LaunchPadUtilities.convertDpToPixel(50, readerAct));
					
					float y =   LaunchPadUtilities.convertDpToPixel(120, readerAct);
					
					if (readerAct.isReflowable) x = x + readerWebView.getScrollX();
					
					int pageIndex = 1;
					if (HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable) {
						pageIndex = 2;
						if(cInfo2 == null)
							return true;
					}
					ImageView img = new ImageView(readerAct.getApplicationContext());
					onTapUtils.setTapNoteImageFor(img,true);
					// This branch passes the absolute page number, this.pageIndex plus the slot,
					// to addOnTapNoteImageView, while the editor still receives the slot.
					onTapUtils.addOnTapNoteImageView(img, x,y, this.pageIndex+pageIndex,true);
					
					// x is made relative to the right page before it is sent to the editor.
					if (HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable)
						x = (float) (x - pageSize[0]/2);
					
					NoteFragment noteFragment = new NoteFragment();
					Bundle args = new Bundle();
			    	args.putBoolean("ontapnote",true);
			    	args.putFloat("coord_x",x);
			    	args.putFloat("coord_y",y);
			    	args.putInt("page_index",pageIndex);
					noteFragment.setArguments(args);
				    noteFragment.show(readerAct.getFragmentManager(), "noteDialog");
				    
				}
				else if(localState.equals("drawingtool")){
					
					
					float x = event.getX();
					float y = event.getY();
					
					
					drawingLayout.setVisibility(View.VISIBLE);
					
					float threshold = LaunchPadUtilities.convertDpToPixel(45, readerAct.getApplicationContext());
					float xThreshold = LaunchPadUtilities.convertDpToPixel(400, readerAct.getApplicationContext());
					int heightVal = view.getHeight();
					
					int widthVal = view.getWidth();
					
					if(!(heightVal - y > threshold))
						y =heightVal - threshold;
					
					
					if(y <=0)
						y=0;
					
					if(!(widthVal - x > xThreshold))
						x = widthVal - xThreshold;
					
					if(x <=0)
						x=0;
					
					System.out.println("X: after " +x);
					System.out.println("Y: after " +y);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)LaunchPadUtilities.convertDpToPixel(400, readerAct),ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins( (int)x, (int)y, 0, 0);	
					drawingLayout.setLayoutParams(params);

				}
			}
			result = true;
		} else if (v instanceof ImageView) {

			int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_ENDED:
				if (!event.getResult())
					v.setVisibility(View.VISIBLE);
				return true;
			}
		}
		// Only the web view and root branches report true, which keeps them receiving drag events.
		return result;
	}

	/**
	 * Tapping a note icon highlights it on press and opens it on release. false is always
	 * returned, so long-click detection still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v instanceof ImageView){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				System.out.println("-------------DOWN");
				currImageViewHighLighted = (ImageView)v;
				onTapUtils.setTapNoteImageFor(currImageViewHighLighted,true);
				
			  break;
			case MotionEvent.ACTION_UP: 
				
				System.out.println("---------------UP");
				
				
				// A release right after a long click only clears the flag and does not open the
				// editor.
				if (isImageViewLongClicked) {
		    		isImageViewLongClicked = (isImageViewLongClicked ? false : true);
		    		return false;
				}
			  
			  Object tag = v.getTag();
			  if(tag != null && tag instanceof JSONObject){
				  
				  	// The tapped note is handed to the activity as the object to update, and then
				  	// the editor opens in note mode.
				  	readerAct.toUpdateNoteObj = (JSONObject) tag;
					NoteFragment noteFragment = new NoteFragment();
					Bundle args = new Bundle();
					args.putBoolean("ontapnote",true);
			    	noteFragment.setArguments(args);
					noteFragment.show(readerAct.getFragmentManager(), "noteDialog");
					onTapUtils.setTapNoteImageFor((ImageView)v,false);
					currImageViewHighLighted = null;
			  }
			  break;
			  
			}
			
		}
		return false;
	}

	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Removes the note icons when the view is torn down, so a recreated view starts without
		// stale icons.
		onTapUtils.deleteAllOnTapNotes(); //destroy existing page notes result in making fragment empty with no notes at the start 
	}

	/**
	 * Starts a drag of the note icon with empty clip data. The icon's JSON tag becomes the local
	 * state that onDrag inspects. The original icon is hidden until the drop or the drag end shows
	 * it again. Returns false.
	 */
	@Override
	public boolean onLongClick(View v) {
		
		if (v instanceof ImageView) {
			ClipData data = ClipData.newPlainText("", "");
			v.startDrag(data, new View.DragShadowBuilder(v), v.getTag(), 0);
			v.setVisibility(View.INVISIBLE);
			currDraggingImageView = v;		
		}
		return false;
	   }

	/**
	 * Returns {width, height} of the web view for the orientation the activity last recorded. Both
	 * are 0 if that orientation has not been sized yet.
	 */
	public double[] setPageHeightWidth(){
		
		double originalHeight = 0;
		double originalWidth = 0;
		if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			originalWidth = landscapeWidth;
			originalHeight = landscapeHeight;
		} else {
			originalWidth = portraitWidth;
			originalHeight = portraitHeight;
		}
		 
		double size[] = new double[2];
		
		size[0] = originalWidth;
		size[1] = originalHeight;
		
		return size;
	}
	
	
	/**
	 * Waits 500 ms so that a zoom in progress can settle, and then records the current scale as
	 * the new baseline.
	 */
	public void resetScaleFactor(){
		
		 System.out.println("<<--!>>> currScaleFactor resetScaleFactor"+currScaleFactor);
		 readerWebView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				currScaleFactor = readerWebView.getScale(); 
			}
		}, 500);
		 
	}
	
	/**
	 * Exact float comparison with the saved baseline.
	 */
	public boolean isScaleSame(){
		 
		boolean isScaleSame = false;
		if(readerWebView.getScale() == currScaleFactor)
			isScaleSame = true;
		
		return isScaleSame;
	}
	
	/**
	 * True when any page shown has a SMIL file. In single-page view cInfo must be non-null,
	 * because it is dereferenced without a check.
	 */
	public boolean isPageHavingSmil()
	{
		boolean isHavingSmil= false;
		boolean isTwoPageView = HTMLPageCreator.isTwoPageView(readerAct);
		if((!isTwoPageView && cInfo.getSmilFileName()!=null ) 
				|| (isTwoPageView && cInfo!=null && cInfo.getSmilFileName()!=null)
					|| (isTwoPageView && cInfo2!=null && cInfo2.getSmilFileName()!=null))
		{
			isHavingSmil = true;
		}
		return isHavingSmil;
	}

	/**
	 * Returns null both when no map has been set and when the id is unknown.
	 */
	public ContentNoteDataBean getContentNotesDataBean(String transactionId) {
		if(mapContentNotesData == null)
			return null;
		
		return mapContentNotesData.get(transactionId);
	}


	public boolean isTransactionPresent(String transactionId) {
		if(mapContentNotesData == null)
			return false;
		
		return mapContentNotesData.containsKey(transactionId);
	}

	/**
	 * Stores the given map reference as it is, replacing any earlier data.
	 */
	public void setMapContentNotesData(Map<String, ContentNoteDataBean> mapContentNotesData) {
		this.mapContentNotesData = mapContentNotesData;
	}

	/**
	 * An empty input is ignored. Otherwise the map is created on first use and the entries are
	 * merged, with duplicate transaction ids overwritten by the new beans.
	 */
	public void addContentNoteDataBeans(Map<String, ContentNoteDataBean> mapContentNotesData) {
		
		if(mapContentNotesData.size() == 0)
			return;
		
		if(this.mapContentNotesData == null)
			this.mapContentNotesData = new HashMap<String, ContentNoteDataBean>();
		
		this.mapContentNotesData.putAll(mapContentNotesData);
		
	}
	
	
}
