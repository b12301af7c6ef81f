package com.prirara.reader;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.evderex.R;
import com.prirara.epub_extratctor.BookInfoDataBean;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.epub_extratctor.SearchDATFileDataBean;
import com.prirara.launchpad.assessments.AssessmentWebInterface;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.Orientation;
import com.prirara.reader.ontapnote.NoteDragHandler;
import com.prirara.reader.theme.ReaderThemeParser;
import com.prirara.reader.theme.ThemeItem;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ReaderLaunchActivity extends FragmentActivity implements TextWatcher {

	public JSONArray tocJSONArray;
	public HashMap <JSONObject, JSONArray> tocDict;
	public HashMap<String, String> annotationsSpineHashMap;
	public Context m_context;
	public String productPath;
	public String productID;
	public String decryptionKey;
	public String readerThemePath;
	public ReaderThemeParser readerThemeParser;
	public HashMap<String, ContentInfo> contentDict;	
	BookInfoDataBean bookInfoData; 

	/**
	 *  LIST VIEW
	 */
	public ExpandableListAdapter listAdapter;
	public List<String> listTitleData;
	public HashMap<String, List<TeacherResourcesData>> listDataChild;

	public MenuListViewAdapter menuListViewAdapter;

	public ArrayList<String> spineArrayList;	
	ArrayList<Uri> imageUriList;
	public ArrayList<String> audioPageDataBeansArrayList;
	public HashSet<String> audioTeacherRecDataBeansArrayList;
	public HashMap<String, ContentAudioPageDataBean> teacherRecDataMap;
	public ExpandableListAdapter teacherListAdapter;
	public List<String> teacherListTitleData;
	public HashMap<String, List<TeacherResourcesData>> teacherListDataChild;
	private String audioFilePath;

	public String bookNavigationDirectionType;
	public DrawerLayout mDrawerLayout; 
	public MagicViewPager pager;

	private ActionBarDrawerToggle mDrawerToggle;
	public JSONArray annoArray;
	public ArrayList<SearchDATFileDataBean> searchDataArray;
	public RelativeLayout readerLayout;
	MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	public com.prirara.launchpad.utilities.MagicBoxWebView assessmentWebView;
	private ReaderWorkerTimer readerTimer;
	private Handler extractorSuccessHandler;
	private NoteDragHandler noteDragHandler;
	public HashMap<String, ContentInfo> resourceData;
	boolean isBookCorrupt;

	public ImageView fadedBG;
	TextView noSearchContentTextView;
	public boolean isReflowable;
	public TextView msgView;	
	public ImageView bookSMILDragView;
	public Button tvBtn;
	public RelativeLayout smilButtonLayout; 
	public Button bookSMILMenuBtn;
	public LinearLayout sideMenuButtonsView;
	public LinearLayout menuDetailView;
	public HashMap <JSONObject, JSONArray> expandaleDict;
	public JSONArray expandaleGroupArray;
	public TextView smilTextView;
	public String bookViewType, pageViewType; 
	public ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<SearchDATFileDataBean>();
	boolean isSMILPresentInBook;
	public ToggleButton switchTextHighlight;
	LayoutDragUtility smilToolDragger;
	public CheckBox cbAutoManual;

	int currentMenuOption;
	ThumbnailPopup thumbnailPopUp;
	private ThumbnailUtilities thumbNailUtils;
	/**
	 * Web client for the assessment view. Loading and request handling are left to WebViewClient's
	 * defaults.
	 */
	private class Callback extends WebViewClient { 

		public boolean shouldOverrideUrlLoading(WebView view, String url) {	
			return super.shouldOverrideUrlLoading(view, url);
		}

		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			shouldOverrideUrlLoading(view, url);
			return super.shouldInterceptRequest(view, url);
		}
		
	
		public void onLoadResource(WebView view, String url) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader_launch);
		
		setStatusBarHeight();

		m_context = this;
		annoArray = new JSONArray();
		expandaleDict = new HashMap<JSONObject, JSONArray>();
		expandaleGroupArray = new JSONArray();
		imageUriList = new ArrayList<Uri>();	


		// The launching intent must carry extras. Without them getExtras() returns null and these
		// calls throw.
		productID = getIntent().getExtras().getString("BookID");
		productPath = getIntent().getExtras().getString("BookPath");
		decryptionKey = getIntent().getExtras().getString("EncryptionKey");
		readerThemePath = prepareReaderThemePath(getIntent().getExtras().getString("ReaderThemeID"));
		
		// readerThemePath is joined directly to file names, so it must end with a path separator.
		readerThemeParser = new ReaderThemeParser(readerThemePath+"readertheme.json",readerThemePath+"images/",this);
		readerThemeParser.initializeContentThemeData();

		setUpViews();

		spineArrayList = NativeReaderDatabaseHandler.getInstance(this).getSpineData(productID);
		contentDict = NativeReaderDatabaseHandler.getInstance(this).getContentInfoData(productID);

		tocJSONArray = NativeReaderDatabaseHandler.getInstance(this).getTOCArray(productID);
		tocDict = NativeReaderDatabaseHandler.getInstance(this).getTOCDict(tocJSONArray, productID);

		bookInfoData = NativeReaderDatabaseHandler.getInstance(this).getBookInfoData(productID);

		searchDataArray = NativeReaderDatabaseHandler.getInstance(this).getProductSearchDataAll(productID);
		resourceData  = NativeReaderDatabaseHandler.getInstance(this).getResourceData(productID);

		/**
		 * check SMIL images in book
		 */

		isSMILPresentInBook = NativeReaderDatabaseHandler.getInstance(this).isSMILPresent(productID);
		noteDragHandler = new NoteDragHandler(this);

		assessmentWebView.setWebViewClient(new Callback()); 	
		assessmentWebView.setWebInterface(new AssessmentWebInterface(ReaderLaunchActivity.this));

		bookSMILMenuBtn = (Button)findViewById(R.id.notification_layout_btn_smil);
		bookSMILDragView = (ImageView)findViewById(R.id.smil_drag_panel);
		tvBtn = (Button) findViewById(R.id.tvBtn);
		readerLayout = (RelativeLayout) findViewById(R.id.readerLayout);

		smilButtonLayout = (RelativeLayout) findViewById(R.id.smil_button_layout);
		smilTextView = (TextView) findViewById(R.id.smil_button_text);
		smilToolDragger = new LayoutDragUtility(this);
		
		smilButtonLayout.setOnTouchListener(smilToolDragger);

		tvBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(">>>>>>", "SHOW THUMBNAIL VIEWER");
				
				// The popup is built once and reused. Later taps only reset its thumbnails.
				if (thumbnailPopUp == null) {
					thumbnailPopUp = new ThumbnailPopup(ReaderLaunchActivity.this);
				}

				else {
					thumbnailPopUp.resetThumbnails();
				}
				
				thumbnailPopUp.showAtLocation(tvBtn,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// Without book info, isReflowable stays false and the book is handled as fixed layout.
		if(bookInfoData!=null)
			setBookInfoData();

		setDefaultPositionForSMIL();		

		Handler bookLaunchDelayHandler = new Handler();
		// All book checks and reader setup run 1000 ms after onCreate, on the main thread. Fields
		// assigned inside this runnable stay unset until then.
		bookLaunchDelayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// A book with no spine entries or no content info counts as corrupt. It then skips
				// audio sync and reader setup, and only shows the error alert.
				if(spineArrayList.size() == 0  || contentDict.size() == 0){
					isBookCorrupt = true;
				}

				if(!isBookCorrupt && audioRecordingFeatureAvailable()){
					audioPageDataBeansArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioFilesDataForPages(productID);

					initAudioFilePathForUser();
					syncAudioRecordingsOnBookLaunch(productID);
				}

				if(!isBookCorrupt && audioRecordingForTeacherFeatureAvailable()) {
					audioTeacherRecDataBeansArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioFilesForTeacherRecording(productID);
					teacherRecDataMap = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAllSubmitedTeacherAudioRecDataForUser(productID);

					initAudioFilePathForUser();
					syncTeacherAudioRecordingsOnBookLaunch(productID);
				}

				if(isBookCorrupt){
					showCorruptedContentAlert("");
				}
				else{
					prepareAllData();
					annotationsSpineHashMap = NativeReaderDatabaseHandler.getInstance(ReaderLaunchActivity.this).getAnnotationsSpineHashMap(productID);
					setSuccessHandlers();
					setePubExtractor();

					mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
					listAdapter = new ExpandableListAdapter(ReaderLaunchActivity.this, listTitleData, listDataChild);
					teacherListAdapter = new ExpandableListAdapter(ReaderLaunchActivity.this, teacherListTitleData, teacherListDataChild);

					thumbNailUtils.initialize(ReaderLaunchActivity.this);

					setUpSMILLayout();

					// Reflowable books are refused on Chromebook with the same alert used for
					// corrupt content. On other devices they call
					// Orientation.disableRotationPortrait.
					if(isReflowable){
						if(LaunchPadUtilities.isChromebookEnvironment())
						{
							showCorruptedContentAlert("");
						}else{
							Orientation.disableRotationPortrait(ReaderLaunchActivity.this);
						}
					}
					else{
						// The thumbnail button is offered only for fixed-layout books that have
						// thumbnails.
						if(thumbNailUtils.isThumbnailsExist()) {
							tvBtn.setVisibility(View.VISIBLE);
						}
					}
				}

				// This runs for corrupt books as well, and any failure is only logged so it cannot
				// stop the launch.
				try {
					setDrawerMenuOptions();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 1000);

		// The drawer toggle exists only off Chromebook, which is why it is null-checked below.
		if(!LaunchPadUtilities.isChromebookEnvironment()){
			setLeftDrawer();

		}

		ActionBar aBar = getActionBar();
		aBar.setDisplayHomeAsUpEnabled(false);
		aBar.setHomeButtonEnabled(false);

		if(mDrawerToggle != null)
			mDrawerLayout.setDrawerListener(mDrawerToggle);

		setUpMenuViews();
		readerThemeParser.setUpReaderBaseDesign();
		readerThemeParser.setUpReaderMenuDesign();
		setReaderActionBarTitleThemed(getResources().getString(R.string.APP_NAME));	
	}
	
	void setUpSMILLayout(){

		switchTextHighlight = (ToggleButton) findViewById(R.id.switch_text_highlight);
		switchTextHighlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked)
					readerThemeParser.setSMILSettingsImageForState(true);
				else
					readerThemeParser.setSMILSettingsImageForState(false);
			}
		});

		// The highlight image starts in its on state, whatever the toggle's own initial state is.
		readerThemeParser.setSMILSettingsImageForState(true);

		cbAutoManual = (CheckBox)findViewById(R.id.cb_auto_manual);
		setSMILAutoManualThemeLayout();
	}

	private void setSMILAutoManualThemeLayout(){

		try{

			ThemeItem autoManualThmItem;
			// If the theme lacks this key, the exception is caught and the checkbox keeps its
			// layout background.
			autoManualThmItem = readerThemeParser.themeDict.get("Drawer_Settings_Switch_Auto_Manual");
			String normal = autoManualThmItem.getElementImage().getNormalImage();
			String selected = autoManualThmItem.getElementImage().getSelectedImage();

			BitmapDrawable normalBMP = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(readerThemeParser.imagesPath + normal));
			BitmapDrawable selectedBMP = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(readerThemeParser.imagesPath + selected));

			if(normalBMP != null && selectedBMP != null){
				StateListDrawable states = new StateListDrawable();

				// StateListDrawable picks the first matching state. The checked entry must
				// therefore come before the empty catch-all set, or the selected image would never
				// show.
				states.addState(new int[] {android.R.attr.state_checked},selectedBMP);
				states.addState(new int[] {},normalBMP);

				cbAutoManual.setBackgroundDrawable(states);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setDefaultPositionForSMIL(){

		// Posted to the view so it runs after layout, when the measured size is known. Called
		// earlier, the measured width and height would still be 0.
		smilButtonLayout.post(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)smilButtonLayout.getLayoutParams();

				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				int height = displayMetrics.heightPixels;
				int width = displayMetrics.widthPixels;
				int smilToolWidth = smilButtonLayout.getMeasuredWidth();
				int smilToolHeight = smilButtonLayout.getMeasuredHeight();
				// This puts the tool's right edge at the screen's right edge and its bottom edge
				// at mid-height. For example, on a 1280x800 screen with a 100x200 tool, leftMargin
				// is 1180 and topMargin is 200.
				params.leftMargin = width - smilToolWidth;
				params.topMargin = height/2 - smilToolHeight;
				smilButtonLayout.setLayoutParams(params);
			}
		});
	}

	private void setUpViews(){

		fadedBG = (ImageView)findViewById(R.id.blackMask);
		msgView = (TextView)findViewById(R.id.information);
		noSearchContentTextView = (TextView)findViewById(R.id.nosearchtext);
		pager = (MagicViewPager) findViewById(R.id.readerPager);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		sideMenuButtonsView = (LinearLayout) findViewById(R.id.sideButtonsView);
		assessmentWebView = (com.prirara.launchpad.utilities.MagicBoxWebView) findViewById(R.id.assessmentWebView);
		bookSMILMenuBtn = (Button)findViewById(R.id.notification_layout_btn_smil);
		tvBtn = (Button) findViewById(R.id.tvBtn);
		smilButtonLayout = (RelativeLayout) findViewById(R.id.smil_button_layout);
		smilTextView = (TextView) findViewById(R.id.smil_button_text);

	}

	private void setBookInfoData(){

		try{
			// A render type of "true", ignoring case, marks the book reflowable. Each field sits
			// in its own try so one bad value does not stop the others, and it keeps its prior
			// value.
			if(bookInfoData.getRenderType().equalsIgnoreCase("true"))
			{
				isReflowable = true;
			}else
				isReflowable = false;
		}catch(Exception e){e.printStackTrace();}

		try{
			bookNavigationDirectionType = bookInfoData.getViewType();
		}catch(Exception e){e.printStackTrace();}

		try{
			bookViewType  = bookInfoData.getOrientation();
		}catch(Exception e){e.printStackTrace();}

		try{
			pageViewType = bookInfoData.getPageViewType().trim();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public String initAudioFilePathForUser(){

		// Per book and per user, for example <external
		// storage>/Android/data/<package>/content/en/<productID>/userdata/<user>/audio.
		audioFilePath = Environment.getExternalStorageDirectory().getPath() +
				"/Android/data/" + LaunchPadConstants.APP_PACKAGE_NAME
				+ "/content/en/" + productID + "/userdata/"
				+ LaunchPadConstants.loginnDetails.getUserName() + "/" + "audio";

		File audioFile = new File(audioFilePath);

		// The directory is created only when missing, so calling this more than once is harmless.
		// The result of mkdirs is ignored.
		if(!audioFile.exists())
			audioFile.mkdirs();

		return audioFilePath;
	}


	/**
	 * The alert cannot be cancelled, so OK is the only way out. It returns result code 1000 with
	 * the book ID and closes the reader.
	 */
	public void showCorruptedContentAlert(String errorMSG){

		/*
		 * Neutral CLICK LISTENER 
		 */ 

		DialogInterface.OnClickListener neutralClickListener =  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent i = new Intent();
				i.putExtra("BOOKID", productID);
				setResult(1000,i);

				finish();

			}
		};

		// The error text is the resource string with errorMSG appended. Callers here pass "",
		// which adds nothing.
		String alert = getResources().getString(R.string.book_launch_error)+errorMSG;

		LaunchPadUtilities.showAlertDialog(
				-1,																// Alert ICON (int type).
				getResources().getString(R.string.APP_NAME), 			// Dialog Title (String type).
				alert,															// Message (String type).
				null,															// Positive Button Listener.
				"",									// Positive Button Text
				null,															// Negative Button Listener.
				"",										// Negative Button Text.
				neutralClickListener,															// Neutral Button Listener.
				getResources().getString(R.string.BUTTON_OK), 						// Neutral Button Text.
				this,									// Activity Instance (Activity type).
				false															// Cancelable property.
				);

	}

	private void setLeftDrawer(){

		mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,R.drawable.drawer,R.string.APP_NAME,R.string.APP_NAME)	{		

			@Override
			public void onDrawerClosed(View view) {
				dismissMoreOptionsPopup();
				cancelSearch();
				setReaderActionBarTitleThemed(getResources().getString(R.string.APP_NAME));
				menuDetailView.setVisibility(View.GONE);
				readerThemeParser.setUpReaderMenuDesign();
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				// Opening the drawer resets the menu option to 0 and clears old search results, so
				// the last search is not shown again.
				currentMenuOption = 0;

				dismissMoreOptionsPopup();
				cancelSearch();
				setReaderActionBarTitleThemed(getResources().getString(R.string.APP_NAME));

				menuDetailView.setVisibility(View.GONE);

				if(searchResults != null && menuListViewAdapter != null){
					searchResults.clear();
					menuListViewAdapter.notifyDataSetChanged();

					if(noSearchContentTextView != null)
						noSearchContentTextView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

				dismissMoreOptionsPopup();
				cancelSearch();
				super.onDrawerSlide(drawerView, slideOffset);

				getCurrentFragment().onTapUtils.unhighlighImageView();
			}			
		};

		// The drawer stays locked closed and cannot be opened by swiping.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}


	/**
	 * Keeps the last path segment, turns underscores into spaces and drops the extension, so
	 * "books/My_Book.epub" becomes "My Book". A name with no "." throws
	 * StringIndexOutOfBoundsException.
	 */
	public String formatName(String title) throws Exception{

		title = title.substring(title.lastIndexOf("/") + 1, title.length()); 
		title = title.replaceAll("_", " ");
		title = title.substring(0,title.lastIndexOf("."));

		return title;
	}
	
	private void setSuccessHandlers(){

		// The handler is created from the delayed runnable on the main thread, so handleMessage
		// also runs there. Every message builds a new ReaderWorkerTimer.
		extractorSuccessHandler = new Handler(){

			public void handleMessage(Message msg) {

				readerTimer = new ReaderWorkerTimer(ReaderLaunchActivity.this, productID);

				// Server sync needs a user name, a network connection, mRead offline enabled and a
				// device that is not a Chromebook. If any of these is missing, the reader opens
				// without syncing.
				if(LaunchPadConstants.loginnDetails.getUserName() != null &&
						LaunchPadUtilities.isInternetAvailable() && MultiTenancyManager.getInstance().isMReadOfflineEnable() &&
						!LaunchPadUtilities.isChromebookEnvironment()){

					// When collaboration is visible, the local database is refreshed before the
					// sync.
					if(MultiTenancyManager.getInstance().isCollaborationVisible()){
						readerTimer.refreshNucleiDatabase();	 
					}

					readerTimer.syncToServerBeforBookopening();	 
				}

				// The reader starts whether or not the sync ran.
				startProductReader();  			  
			}
		};
	}

}
