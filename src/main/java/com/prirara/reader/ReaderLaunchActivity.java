/*
 * Runs an e-book reader screen. It loads a book's spine, content, table of contents, search data
 * and resources from the reader database, unpacks the book package on a worker thread, and then
 * pages through it with a ViewPager of ReaderFragment pages. Around the pager it drives a side
 * drawer menu, SMIL read-aloud playback, a drawing mode, per-page audio recording and playback,
 * and an embedded assessment web view that can upload images. Startup has three stages: onCreate
 * reads data and builds views; a runnable posted one second later checks the book and starts
 * extraction; the extractor's message then calls startProductReader, which attaches the page
 * adapter and unlocks the drawer. The pager listener, moveToPage and the SMIL code all read and
 * write shared fields such as isPageSweptManually, previousPageNum, isSMILEnabled and
 * isOnTapNoteEnabled. Audio recordings are synced with a server at launch, and before the activity
 * finishes on exit they are uploaded and pending deletions are sent.
 */
package com.prirara.reader;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.evderex.R;
import com.prirara.epub_extratctor.BookInfoDataBean;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.epub_extratctor.EpubExtratctor;
import com.prirara.epub_extratctor.SearchDATFileDataBean;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.reader.ontapnote.NoteDragHandler;
import com.prirara.reader.smil.SMILController;
import com.prirara.reader.theme.ReaderThemeParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import com.prirara.launchpad.assessments.AssessmentWebInterface;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.Orientation;
import com.prirara.reader.theme.ThemeItem;
import java.io.File;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.view.inputmethod.InputMethodManager;
import java.util.Collection;
import java.util.Iterator;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.widget.Toast;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONException;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import com.bugsense.trace.BugSenseHandler;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.reader.contentnotes.ContentNoteContants;
import com.prirara.launchpad.reader.contentnotes.ContentNoteDataBean;
import com.prirara.reader.smil.SMILElementTimeControl;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import org.json.JSONTokener;
import android.app.SearchManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most reader state is kept in public or package fields, and helpers such as ReaderMenuHelper,
 * ReaderSortingUtils and the audio classes receive the activity itself as an argument. The three
 * TextWatcher callbacks are implemented with empty bodies, so registering this activity as a
 * watcher has no effect.
 */
@SuppressWarnings("deprecation")
public class ReaderLaunchActivity extends FragmentActivity implements TextWatcher{

	// SMIL
	private boolean isSMILEnabled = false;
	/**
	 * Read once from the database in onCreate. When it is false, or when the book is reflowable,
	 * hideMask and onCreateOptionsMenu keep the floating SMIL button, its layout and its label
	 * hidden.
	 */
	boolean isSMILPresentInBook;

	// Page View Orientation
	public static final String PAGE_VIEW_PORTRAIT = "portrait";
	/**
	 * These values match the literals that setPageViewForProduct tests against pageViewType.
	 * "none" selects single-page mode, "portrait", "landscape" and "both" select two-page mode,
	 * and "auto" keeps auto mode. Both of the first two cases also hide the page-view radio group.
	 */
	public static final String PAGE_VIEW_LANDSCAPE = "landscape";
	public static final String PAGE_VIEW_BOTH = "both";
	public static final String PAGE_VIEW_NONE = "none";

	// Book Orientation
	public static final String ORIENTATION_PORTRAIT = "portrait";
	/**
	 * These are the expected values of bookViewType. setPageViewForProduct enables rotation for
	 * "auto" and locks the screen to landscape or portrait for the other two.
	 */
	public static final String ORIENTATION_LANDSCAPE = "landscape";
	public static final String ORIENTATION_AUTO = "auto";

	/**
	 * Holds a Configuration orientation constant. It is set in startProductReader and in
	 * onConfigurationChanged, and getCorrectedPageindex reads it: in auto mode, page numbers are
	 * halved only while it equals ORIENTATION_LANDSCAPE.
	 */
	int deviceOrientation;

	// SMIL Controller
	public SMILController smilController;

	// Layouts
	public RelativeLayout	readerLayout;
	public LinearLayout		smilPlayerLinearLayout, seekerView;
	public TextView			smilTextView;
	/**
	 * The pager has no adapter until startProductReader creates one. setPageMode replaces that
	 * adapter to rebuild every page, and setPagingEnabled(false) stops swiping while a new drawing
	 * is started.
	 */
	public MagicViewPager			pager;
	private Button	btn_camera;
	private Button	btn_gallery;

	// Search
	public boolean searchFlag;
	/**
	 * searchView is looked up in setUpSearch and again in onPrepareOptionsMenu. searchString holds
	 * the last submitted query, and cancelSearch clears it to an empty string.
	 */
	public SearchView searchView;
	public String searchString;
	MenuItem searchViewMenuItem;

	//NativeReaderTinCan implementation
	public NativeReaderTinCanHandler nativeReaderTinCanHandler;

	public Context m_context;
	public ImageView fadedBG;
	public SeekBar pageSeeker;
	/**
	 * Built in onCreate from readertheme.json and the images folder under readerThemePath. Many
	 * methods look up ThemeItems by key in its themeDict and catch the exception when a key or
	 * colour is missing, which leaves the default look in place.
	 */
	public ReaderThemeParser readerThemeParser;
	public String productPath,readerThemePath;
	public ImageView bookSMILDragView;
	public Button bookSMILMenuBtn,sortBtn,tvBtn,resourceButton;
	public ToggleButton switchTextHighlight;
	public ImageView down_arrowImageView, goToImageView, exitImageView, recordAudioImageView,imageViewNoteMenu;
	public ImageButton 	action_drawing_ImageButton,action_more_optionsImageButton;
	public ExpandableListAdapter listAdapter,teacherListAdapter;
	public JSONArray expandaleGroupArray;
	public JSONArray tocJSONArray;
	/**
	 * Holds the annotation rows shown by menuListViewAdapter. The teacher segment buttons replace
	 * it with a newly sorted JSONArray and then notify the adapter so the list redraws.
	 */
	public JSONArray annoArray;
	public LinearLayout sideMenuButtonsView,menuDetailView, exitLayout, goToLayout,teacherResourcesLayout;
	public ListView menuListView,menuListView2;
	public Button 	subMenu1, subMenu2,teacherMenu1,teacherMenu2;

	public Button		tocBtn, highlightBtn, bookmarksBtn, helpBtn,homeBtn;
	public MenuListViewAdapter menuListViewAdapter;
	/**
	 * contentDict is keyed by the same content IDs that spineArrayList holds in reading order, so
	 * contentDict.get(spineArrayList.get(i)) gives the content of page i. resourceData is the
	 * input for prepareAllData.
	 */
	public HashMap<String,ContentInfo> contentDict, resourceData;
	public HashMap<String, ContentAudioPageDataBean> teacherRecDataMap;
	/**
	 * Maps a zero-based page index, written as a decimal string, to the page label that
	 * setPageNumber reports. Indices that are missing from the map fall back to the number itself.
	 */
	public HashMap<String,String> annotationsSpineHashMap;
	public HashMap<Integer,JSONObject> bookmarksDict;
	/**
	 * This is the user's auto-bookmark JSON for this book, or null when none is stored.
	 * saveRecentPageViewIndex updates it in place when it exists and inserts a new record
	 * otherwise.
	 */
	public JSONObject rootPageAnno;
	/**
	 * These are completion counters for the server delete calls. The timers in
	 * updateDeleteServerCall and updateDeleteTeacherRecServerCall finish the activity once a
	 * counter equals the number of delete requests sent.
	 */
	public int audioFileTeacherDeleteUpdateValue,audioFileDeleteUpdateValue;
	/**
	 * Holds hotspot IDs of teacher recordings; deleteUnmatchedTeacherAudioFileData removes entries
	 * by hotspot ID. It is only loaded when audioRecordingForTeacherFeatureAvailable() is true,
	 * and is null otherwise.
	 */
	public HashSet<String> audioTeacherRecDataBeansArrayList;
	/**
	 * Holds one-based page object IDs, as strings, of pages that have a recorded audio file;
	 * checkForAudioFileLinked looks pages up here. It is only loaded when
	 * audioRecordingFeatureAvailable() is true at launch, and is null otherwise.
	 */
	public ArrayList<String> audioPageDataBeansArrayList;
	public TextView msgView,recordAudioTextView;
	public ReaderPageAudioRecorder readerAudioRecorder;
	public PopupWindow audioRecPopupWindow,audioPlayerPopupWindow;
	public LinearLayout audioRecLayoutPopupView;
	/**
	 * True from the start of a drag until the pager settles on a loaded page. moveToPage clears
	 * it, which lets performActionAsPerDrawing tell programmatic page moves apart from swipes.
	 */
	private boolean isPageSweptManually;
	public ReaderPageAudioPlayer readerPageAudioPlayer;
	public Button pageViewBtn, annotationsBtn;
	public TextView annotationsTextView;
	public RadioGroup pageViewRadioGroup;
	public RadioButton autoPageViewRadioButton, singlePageViewRadioButton, doublePageViewRadioButton;
	public TOCExpandableListAdapter expandableListViewAdapter;
	public TextView gotoTextView,exitTextView;
	public com.prirara.launchpad.utilities.MagicBoxWebView assessmentWebView;
	public boolean isAssessmentShowing;
	ExpandableListView expandableListView;
	/**
	 * expandaleDict starts empty in onCreate. tocDict maps each TOC group object to its child
	 * entries and is built from tocJSONArray by the database handler.
	 */
	public HashMap<JSONObject, JSONArray> expandaleDict, tocDict;
	public String bookNavigationDirectionType;
	public TextView searchUserText, searchTitleText, searchForText;
	TextView noSearchContentTextView;
	public ArrayList<SearchDATFileDataBean> searchDataArray;
	public ArrayList<String> spineArrayList;
	public String productID;
	public EpubExtratctor extractor;
	BookInfoDataBean bookInfoData;
	public int statusBarHeight;
	/**
	 * These are the three values of pageViewMode. SINGLE_PAGE_MODE has no case in
	 * getCorrectedPageindex, so in that mode page numbers pass through unchanged.
	 */
	static final int AUTO_PAGE_MODE  = 0;
	static final int SINGLE_PAGE_MODE   = 1;
	static final int TWO_PAGE_MODE    = 2;
	/**
	 * The reader starts in auto page mode.
	 */
	int pageViewMode = AUTO_PAGE_MODE;
	public CheckBox cbAutoManual;
	/**
	 * setBookInfoData overwrites both defaults when book info exists. A static final String set
	 * from a literal is a compile-time constant, so PAGE_VIEW_AUTO may be used here even though it
	 * is declared below.
	 */
	public String  bookViewType     = PAGE_VIEW_AUTO;
	public String  pageViewType        = PAGE_VIEW_NONE;
	public static final String PAGE_VIEW_AUTO     = "auto";
	public List<String> listTitleData,teacherListTitleData;
	/**
	 * Maps a category title such as "Image" to its resources. prepareAllData leaves only non-empty
	 * categories as keys, so the drawer's resource button is shown only when at least one key
	 * exists.
	 */
	public HashMap<String, List<TeacherResourcesData>> listDataChild,teacherListDataChild;
	TextView seekerText;
	/**
	 * Set while the mask is showing. onCreateOptionsMenu hides every menu item while it is true,
	 * and enableActionBarItems does nothing until hideMask clears it.
	 */
	public boolean isMenuItemDisable;
	int chapterPageCount   =0;
	int chapterPageIndex   =0;
	/**
	 * This is the value passed to the page script resizeText. Releasing the seek bar stores its
	 * progress here, with 0 raised to 1, and resetTextSize applies it to every cached page.
	 */
	int chapterFontSize =100;

	public String searchText;
	/**
	 * The drawer resets this to TOC (0) every time it opens. The constants below name the menu
	 * sections by index.
	 */
	int currentMenuOption;
	final int TOC   = 0;
	final int BOOKMARKS  = 1;
	final int HIGHLIGHTS = 2;
	final int NOTES    = 3;
	final int SEARCH    = 4;
	/**
	 * Cleared whenever a new query is submitted, the drawer opens, or a search is cancelled. The
	 * menu list adapter must be notified after each change.
	 */
	public ArrayList<SearchDATFileDataBean> searchResults  = new ArrayList<SearchDATFileDataBean>();
	public String hotSpotID;
	public String highlightString, notesString;

	public String resourceFolder;
	public String destPath;
	JSONObject moveToAnnoObj = null;
	ProgressBar readerListLoader;
	private String audioFilePath;
	ActionMode selectionModeBar;
	/**
	 * Comes from the EncryptionKey intent extra and is passed unchanged to EpubExtratctor together
	 * with the package and destination paths.
	 */
	public String decryptionKey;

	private Handler extractorSuccessHandler;
	/**
	 * Set in the delayed launch runnable when the spine or the content map is empty. While it is
	 * set, prepareAllData, extraction and the audio syncs on exit are all skipped.
	 */
	boolean isBookCorrupt;

	MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	public TextView popupSecondLineView;
	private MenuItem menuItem;
	private Menu aMenu;
	private View sortPopupView;
	public PopupWindow sortPopupWindow;
	/**
	 * True when BookPath names an already unpacked folder (it ends with "/"). Only in that case
	 * does the extractor thread itself post to extractorSuccessHandler.
	 */
	Boolean isProductUnzipped = false;
	private NoteDragHandler noteDragHandler;
	public boolean isDrawingToolVisible = false;
	public TextView searchCountTextView;

	// Marks the search results on the current page and shows the result list
	public Handler highlightSearchResultOnPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the activity, which is the main thread, so it may
			// touch views. Matches are marked on the page only when searchString is not blank. The
			// empty-result text is cleared only when results exist, but the result list and its
			// panel are made visible in every case.
			ReaderLaunchActivity.this.setSearchResultsOnCurrentPage();
			if (ReaderLaunchActivity.this.searchResults.size() != 0) {
				ReaderLaunchActivity.this.noSearchContentTextView.setText("");
				ReaderLaunchActivity.this.noSearchContentTextView.setVisibility(View.GONE);
			}
			ReaderLaunchActivity.this.menuListView2.setVisibility(View.VISIBLE);
			ReaderLaunchActivity.this.searchLinearLayout.setVisibility(View.VISIBLE);
			ReaderLaunchActivity.this.menuListViewAdapter.notifyDataSetChanged();
		}
	};

	// Shows the "no search content" message when a search found nothing (what == 0)
	public Handler searchResultArrayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ReaderLaunchActivity.this.noSearchContentTextView.setText(ReaderLaunchActivity.this.getString(R.string.no_search_content));
				ReaderLaunchActivity.this.noSearchContentTextView.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Declared here, but unlike smilToolDragger it is not assigned anywhere in this class.
	 */
	LayoutDragUtility drawingToolDragger;
	public RelativeLayout smilButtonLayout;

	private boolean switchHighLightIsChecked = true;

	private String mAssessmentID;
	/**
	 * A value of -1 means no drag has been recorded. A drag stores the page index it started from,
	 * and the idle handler compares against it and then resets it to -1.
	 */
	private int previousPageNum = -1;
	boolean isURLOpened = false;
	/**
	 * Passed as the domain parameter when showAssessmentView builds the assessment page URL.
	 */
	public String assessmentURL = LaunchPadConstants.SERVER_BASE_URL+"&domainprotocol=http&tenant="+LaunchPadConstants.TENANT_MAGIC+"&lang="+LaunchPadConstants.deviceLanguageCode;

	private ThumbnailUtilities thumbNailUtils = new ThumbnailUtilities();
	ThumbnailPopup thumbnailPopUp;

	public boolean drawingEdit = false;

	public boolean isActionDrawingButton = true;
	Dialog goToPopupDialog = null;
	public List<TeacherResourcesData> listImage = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> listText = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> listVideo = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> listAudio = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> listWebLink = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> listDocument = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> listAnimation = new ArrayList<TeacherResourcesData>();

	public List<TeacherResourcesData> teacherListImage = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> teacherListText = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> teacherListVideo = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> teacherListAudio = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> teacherListWebLink = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> teacherListDocument = new ArrayList<TeacherResourcesData>();
	public List<TeacherResourcesData> teacherListAnimation = new ArrayList<TeacherResourcesData>();

	/**
	 * This is the per-book content root on external storage: Android/data, then the app package,
	 * then content/en. initAudioFilePathForUser builds user audio folders under the same root.
	 */
	public String resourceFilePathPrefix =  Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+LaunchPadConstants.APP_PACKAGE_NAME+"/content/en/";

	/**
	 * These caller tags travel with recorder, player, uploader and downloader calls.
	 * parseAudioDownloadServiceResponce maps PAGE_AUDIO_REC to resource type "1" and
	 * TEACHER_AUDIO_REC to "2".
	 */
	public String PAGE_AUDIO_REC ="page_rec";
	public String TEACHER_AUDIO_REC ="teacher_rec";

	/**
	 * The page label that time-spent tracking records. It stays empty until the pager first
	 * settles on a loaded page, and is emptied again whenever setPageMode rebuilds the adapter.
	 */
	public String actualPageNumber = "";

	public boolean isReflowable;
	public boolean isOPSFolder;
	public boolean isOnTapNoteEnabled;
	public DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	LayoutDragUtility smilToolDragger;
	ReaderFragmentAdapter adapter;
	public boolean isBookLaunch;
	/**
	 * Set in startProductReader when the intent carries an Object_ID greater than zero. In that
	 * case that page is opened instead of the auto-bookmark.
	 */
	boolean isCollaborationLaunch=false;
	/**
	 * These request codes for the gallery and camera pickers are tested together in
	 * onActivityResult. A result with either code and a data URI is queued for upload.
	 */
	private final int SELECT_PICTURE = 11;
	private Uri picUri;
	private final int CAMERA_CAPTURE = 22;
	/**
	 * Every picked image URI is appended here, and validateAndUpload reads only the most recent
	 * entry. The list is not cleared after an upload.
	 */
	ArrayList<Uri> imageUriList;
	/**
	 * A fixed pool with a single thread, so attachment uploads run one at a time, in the order
	 * they were submitted.
	 */
	private ThreadPoolExecutor executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	/**
	 * 2097152 bytes is 2 × 1024 × 1024, or 2 MiB. validateAndUpload sends an image only when its
	 * size is strictly below this.
	 */
	final long FILE_SIZE = 2097152L;
	private LayoutInflater layoutInflater;
	public LinearLayout searchLinearLayout;

	private ReaderWorkerTimer readerTimer;
	/**
	 * A null value means the next highlight or note editor creates a new entry. The selection menu
	 * clears both fields before opening an editor, and updateHighlight opens the editor only when
	 * an entry is set.
	 */
	public JSONObject toUpdateHighlightObj,toUpdateNoteObj;

	// Reads the system status bar height, leaving 0 when the platform does not define it
	public void setStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no matching resource exists, and the > 0 test catches that.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		statusBarHeight = result;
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


		// The launching intent must carry the BookID, BookPath, EncryptionKey and ReaderThemeID
		// extras. getExtras() returns null when the intent has no extras at all, so such a launch
		// fails here.
		productID = getIntent().getExtras().getString("BookID");
		productPath = getIntent().getExtras().getString("BookPath");
		decryptionKey = getIntent().getExtras().getString("EncryptionKey");
		readerThemePath = prepareReaderThemePath(getIntent().getExtras().getString("ReaderThemeID"));
		
		// The theme parser must exist before setUpMenuViews and setPageViewForProduct, which call
		// its button-image methods.
		readerThemeParser = new ReaderThemeParser(readerThemePath+"readertheme.json",readerThemePath+"images/",this);
		readerThemeParser.initializeContentThemeData();

		// setUpViews has to run before the assessmentWebView calls below, because it is the step
		// that finds that view.
		setUpViews();

		// These database reads all run on the main thread, keyed by productID. The corruption
		// check further down only tests whether the spine and content results are empty.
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

		// Callback defers both URL handling and request interception to the WebViewClient
		// defaults. AssessmentWebInterface receives this activity, so the page script can call
		// back into it.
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

		// The thumbnail popup is created on first use, and later taps reset its thumbnails instead
		// of building a new one. Either way it opens at the bottom centre, anchored to the button.
		tvBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(">>>>>>", "SHOW THUMBNAIL VIEWER");
				
				if (thumbnailPopUp == null) {
					thumbnailPopUp = new ThumbnailPopup(ReaderLaunchActivity.this);
				}

				else {
					thumbnailPopUp.resetThumbnails();
				}
				
				thumbnailPopUp.showAtLocation(tvBtn,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// Without book info the defaults stay in place: not reflowable, book view "auto", and page
		// view "none".
		if(bookInfoData!=null)
			setBookInfoData();

		setDefaultPositionForSMIL();		

		// The runnable runs on the main thread one second after onCreate. Fields it assigns,
		// including listAdapter, mreadOfflineDBHandler and listTitleData, are still null before
		// then.
		Handler bookLaunchDelayHandler = new Handler();
		bookLaunchDelayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// A book with no spine entries or no content records is treated as corrupt. The
				// alert below then closes the reader with result code 1000.
				if(spineArrayList.size() == 0  || contentDict.size() == 0){
					isBookCorrupt = true;
				}

				// The audio folder is created and a page-recording sync starts only for intact
				// books where audioRecordingFeatureAvailable() holds. The sync is skipped when the
				// device is offline.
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
					// The order matters. prepareAllData fills the lists that the two
					// ExpandableListAdapters receive, and setSuccessHandlers creates
					// extractorSuccessHandler before setePubExtractor starts the thread that posts
					// to it. mreadOfflineDBHandler is assigned after extraction starts, yet before
					// startProductReader can use it: the extractor's message is handled on this
					// same main thread, which cannot happen until this runnable returns.
					prepareAllData();
					annotationsSpineHashMap = NativeReaderDatabaseHandler.getInstance(ReaderLaunchActivity.this).getAnnotationsSpineHashMap(productID);
					setSuccessHandlers();
					setePubExtractor();

					mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
					listAdapter = new ExpandableListAdapter(ReaderLaunchActivity.this, listTitleData, listDataChild);
					teacherListAdapter = new ExpandableListAdapter(ReaderLaunchActivity.this, teacherListTitleData, teacherListDataChild);

					thumbNailUtils.initialize(ReaderLaunchActivity.this);

					setUpSMILLayout();

					// A reflowable book is rejected with the corrupt-content alert on Chromebook
					// and locked to portrait everywhere else. For fixed-layout books the thumbnail
					// button appears only when thumbnails exist.
					if(isReflowable){
						if(LaunchPadUtilities.isChromebookEnvironment())
						{
							showCorruptedContentAlert("");
						}else{
							Orientation.disableRotationPortrait(ReaderLaunchActivity.this);
						}
					}
					else{
						if(thumbNailUtils.isThumbnailsExist()) {
							tvBtn.setVisibility(View.VISIBLE);
						}
					}
				}

				// Any exception while wiring the drawer buttons is logged, so the launch
				// continues.
				try {
					setDrawerMenuOptions();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 1000);

		// On Chromebook no drawer toggle is created and mDrawerToggle stays null, which is why
		// every later use of it is null-checked.
		if(!LaunchPadUtilities.isChromebookEnvironment()){
			setLeftDrawer();

		}

		// The up and home affordances stay off until startProductReader turns them on after the
		// book has loaded.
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

		// When the highlight switch is checked, the SMIL settings image is shown in its checked
		// state. The image starts checked to match the switch's initial state.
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

		readerThemeParser.setSMILSettingsImageForState(true);

		cbAutoManual = (CheckBox)findViewById(R.id.cb_auto_manual);
		setSMILAutoManualThemeLayout();
	}

	private void setSMILAutoManualThemeLayout(){

		try{

			ThemeItem autoManualThmItem;
			// A missing theme key or image name throws here. The catch below then leaves the
			// checkbox with its default background.
			autoManualThmItem = readerThemeParser.themeDict.get("Drawer_Settings_Switch_Auto_Manual");
			String normal = autoManualThmItem.getElementImage().getNormalImage();
			String selected = autoManualThmItem.getElementImage().getSelectedImage();

			BitmapDrawable normalBMP = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(readerThemeParser.imagesPath + normal));
			BitmapDrawable selectedBMP = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(readerThemeParser.imagesPath + selected));

			if(normalBMP != null && selectedBMP != null){
				StateListDrawable states = new StateListDrawable();

				// StateListDrawable uses the first entry whose states match. The checked entry
				// therefore has to be added before the empty catch-all state, or it would never be
				// chosen.
				states.addState(new int[] {android.R.attr.state_checked},selectedBMP);
				states.addState(new int[] {},normalBMP);

				cbAutoManual.setBackgroundDrawable(states);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setDefaultPositionForSMIL(){

		// post() runs after the layout pass, so the measured width and height of the SMIL tool are
		// already known.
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
				// The tool is placed against the right edge, with its bottom at the screen's
				// vertical centre. Example: a 1280×800 display with a 100×60 tool gives leftMargin
				// 1180 and topMargin 400 − 60 = 340.
				params.leftMargin = width - smilToolWidth;
				params.topMargin = height/2 - smilToolHeight;
				smilButtonLayout.setLayoutParams(params);
			}
		});
	}

	private void setUpViews(){

		// Only views that onCreate needs before the menu views exist are bound here. Several of
		// them are looked up again later in onCreate.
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
			// Each field sits in its own try block, so one bad or missing value leaves the others
			// readable. A render type of "true", in any case, marks the book as reflowable.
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

		// The folder is built as the per-book content root, then userdata, the current user name,
		// and "audio". It is created when missing, so calling this twice is harmless.
		audioFilePath = Environment.getExternalStorageDirectory().getPath() +
				"/Android/data/" + LaunchPadConstants.APP_PACKAGE_NAME
				+ "/content/en/" + productID + "/userdata/"
				+ LaunchPadConstants.loginnDetails.getUserName() + "/" + "audio";

		File audioFile = new File(audioFilePath);

		if(!audioFile.exists())
			audioFile.mkdirs();

		return audioFilePath;
	}


	public void showCorruptedContentAlert(String errorMSG){

		/*
		 * Neutral CLICK LISTENER 
		 */ 

		DialogInterface.OnClickListener neutralClickListener =  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Result code 1000 together with the BOOKID extra is what the caller receives when
				// the reader closes after this alert.
				Intent i = new Intent();
				i.putExtra("BOOKID", productID);
				setResult(1000,i);

				finish();

			}
		};

		String alert = getResources().getString(R.string.book_launch_error)+errorMSG;

		// The empty positive and negative button texts leave the neutral OK button as the alert's
		// only action, and the alert cannot be cancelled.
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

		// The drawer's open, close and slide callbacks all dismiss the overflow popup and cancel
		// any search. Opening or closing it also restores the app title and hides the menu detail
		// panel.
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

				currentMenuOption = 0;

				dismissMoreOptionsPopup();
				cancelSearch();
				setReaderActionBarTitleThemed(getResources().getString(R.string.APP_NAME));

				menuDetailView.setVisibility(View.GONE);

				// Opening the drawer clears any previous search results and hides the "no results"
				// text, so a new drawer session starts without stale search output.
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

				// This needs a current fragment. The drawer stays locked closed until
				// startProductReader has attached the adapter.
				getCurrentFragment().onTapUtils.unhighlighImageView();
			}			
		};

		// This lock keeps the user from opening the drawer before the book is ready.
		// startProductReader unlocks it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}


	public String formatName(String title) throws Exception{

		// The name keeps the text after the last "/", turns underscores into spaces, and drops
		// everything from the last dot. Example: "OPS/audio/my_song.mp3" becomes "my song". A name
		// without a dot makes substring throw, which is why the method declares Exception.
		title = title.substring(title.lastIndexOf("/") + 1, title.length()); 
		title = title.replaceAll("_", " ");
		title = title.substring(0,title.lastIndexOf("."));

		return title;
	}
	
	private void setSuccessHandlers(){

		// This handler is created while the launch runnable runs on the main thread, so its
		// messages are handled there. The message value is ignored. When a user is logged in, the
		// device is online, offline reading is enabled and the device is not a Chromebook, the
		// worker timer syncs with the server, after a nucleus refresh if collaboration is visible.
		// The reader starts in every case.
		extractorSuccessHandler = new Handler(){

			public void handleMessage(Message msg) {

				readerTimer = new ReaderWorkerTimer(ReaderLaunchActivity.this, productID);

				if(LaunchPadConstants.loginnDetails.getUserName() != null &&
						LaunchPadUtilities.isInternetAvailable() && MultiTenancyManager.getInstance().isMReadOfflineEnable() &&
						!LaunchPadUtilities.isChromebookEnvironment()){

					if(MultiTenancyManager.getInstance().isCollaborationVisible()){
						readerTimer.refreshNucleiDatabase();	 
					}

					readerTimer.syncToServerBeforBookopening();	 
				}

				startProductReader();  			  
			}
		};
	}



	private void setUpMenuViews() {

		menuDetailView = (LinearLayout) findViewById(R.id.menuDetailView);

		pageViewBtn = (Button) findViewById(R.id.pageViewBtn);
		annotationsBtn = (Button) findViewById(R.id.annoBtn);
		bookmarksBtn = (Button) findViewById(R.id.bookmarkBtn);
		resourceButton = (Button) findViewById(R.id.resourcesBtn);
		tocBtn = (Button) findViewById(R.id.tocBtn);
		helpBtn = (Button) findViewById(R.id.helpBtn);
		highlightBtn = (Button) findViewById(R.id.highlightBtn);
		subMenu1 = (Button) findViewById(R.id.subMenu1);
		subMenu2 = (Button) findViewById(R.id.subMenu2);
		teacherMenu1 = (Button) findViewById(R.id.teacher_Menu1);
		teacherMenu2 = (Button) findViewById(R.id.teacher_Menu2);

		// The search result list (menuListView2) and the menu list share one MenuListViewAdapter,
		// so both show the same rows.
		menuListView2 = (ListView) findViewById(R.id.menuListView1);

		searchCountTextView = (TextView) findViewById(R.id.searchCountTextView);

		searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);

		annotationsTextView = (TextView) findViewById(R.id.annotationsMessage);

		searchUserText = (TextView) findViewById(R.id.searchUserText);
		searchTitleText = (TextView) findViewById(R.id.searchTitleText);
		searchForText = (TextView) findViewById(R.id.searchForText);
		annotationsTextView = (TextView) findViewById(R.id.annotationsMessage);

		menuListViewAdapter = new MenuListViewAdapter(this);
		menuListView2.setAdapter(menuListViewAdapter);

		menuListView = (ListView) findViewById(R.id.menuListView);
		menuListView.setAdapter(menuListViewAdapter);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(null);
		expandableListViewAdapter = new TOCExpandableListAdapter(this);
		expandableListView.setAdapter(expandableListViewAdapter);

		pageSeeker = (SeekBar) findViewById(R.id.pageSeeker);
		seekerText = (TextView) findViewById(R.id.seekerText);
		seekerView = (LinearLayout) findViewById(R.id.seekerView);

		pageViewRadioGroup = (RadioGroup) findViewById(R.id.pageViewRadioGroup);
		singlePageViewRadioButton = (RadioButton) findViewById(R.id.pageViewRadioSinglePage);
		doublePageViewRadioButton = (RadioButton) findViewById(R.id.pageViewRadioDoublePage);
		autoPageViewRadioButton = (RadioButton) findViewById(R.id.pageViewRadioAutoPage);

		smilPlayerLinearLayout = (LinearLayout) findViewById(R.id.smil_settings_layout);
		teacherResourcesLayout = (LinearLayout) findViewById(R.id.teacher_Menu);

		// All three page-view buttons start in their unselected image. setPageViewForProduct then
		// marks the active one.
		readerThemeParser.setAutoPageButtonImage(autoPageViewRadioButton, false);
		readerThemeParser.setOnePageButtonImage(singlePageViewRadioButton,
				false);
		readerThemeParser
				.setTwoPageButtonImage(doublePageViewRadioButton, false);
	}

	private void setDrawerMenuOptions() {

		// The resources button appears only when prepareAllData produced at least one non-empty
		// category. Reflowable books lose the bookmarks button, image-based books lose highlights,
		// and a book with an empty TOC loses the TOC button.
		if (listDataChild != null && listDataChild.size() > 0) {
			resourceButton.setVisibility(View.VISIBLE);
		}

		if (isReflowable) {
			bookmarksBtn.setVisibility(View.GONE);
		}

		if (bookInfoData.getContentImageType().trim()
				.equalsIgnoreCase("ImageBased")) {
			highlightBtn.setVisibility(View.GONE);
		}

		if (tocJSONArray.length() == 0) {
			tocBtn.setVisibility(View.GONE);
		}

		// Each drawer section button rebinds the shared subMenu and teacherMenu buttons. The
		// segment buttons therefore act on whichever section was opened last, and a null listener
		// leaves a segment inert for that section.
		tocBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ReaderMenuHelper.setTOCSelect(ReaderLaunchActivity.this);
				ReaderMenuHelper.setSelectedViewForButton(tocBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);
				ReaderMenuHelper.setTOCOption(ReaderLaunchActivity.this);

				subMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						ReaderMenuHelper
								.hideAllViews(ReaderLaunchActivity.this);

						ReaderMenuHelper.setTOCOption(ReaderLaunchActivity.this);
					}
				});

				subMenu2.setOnClickListener(null);

				teacherMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ReaderMenuHelper
								.hideAllViews(ReaderLaunchActivity.this);

						ReaderMenuHelper.setTOCOption(ReaderLaunchActivity.this);
					}
				});

				teacherMenu2.setOnClickListener(null);
			}
		});

		bookmarksBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(bookmarksBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setBookmarksOption(ReaderLaunchActivity.this);

				teacherMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, false);

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, true);

						// Segment one sorts annoArray with mode 2 and segment two with mode 3.
						// Each also swaps the segment theme states, so the tapped segment looks
						// selected.
						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(2, annoArray));

						menuListViewAdapter.notifyDataSetChanged();

					}
				});

				teacherMenu2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, true);
						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, false);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(3, annoArray));

						menuListViewAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		highlightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(highlightBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setHighlightOption(ReaderLaunchActivity.this);

				subMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						ReaderMenuHelper
								.hideAllViews(ReaderLaunchActivity.this);

						ReaderMenuHelper
								.setHighlightOption(ReaderLaunchActivity.this);
					}
				});

				subMenu2.setOnClickListener(null);

				teacherMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, false);

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, true);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(2, annoArray));

						menuListViewAdapter.notifyDataSetChanged();

					}
				});

				teacherMenu2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, true);
						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, false);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(3, annoArray));

						menuListViewAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		resourceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(resourceButton,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setResourcesOption(ReaderLaunchActivity.this);

				// Split resource and teacher-resource segments are wired only for login type 1.
				// Any other login type has all four segment listeners cleared.
				if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
					subMenu1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							ReaderMenuHelper
									.hideAllViews(ReaderLaunchActivity.this);

							ReaderMenuHelper
									.setResourcesOption(ReaderLaunchActivity.this);
						}
					});

					subMenu2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							ReaderMenuHelper
									.hideAllViews(ReaderLaunchActivity.this);

							ReaderMenuHelper
									.setTeacherResourcesOption(ReaderLaunchActivity.this);
						}
					});

					teacherMenu1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ReaderMenuHelper
									.hideAllViews(ReaderLaunchActivity.this);

							ReaderMenuHelper
									.setResourcesOption(ReaderLaunchActivity.this);
						}
					});

					teacherMenu2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ReaderMenuHelper
									.hideAllViews(ReaderLaunchActivity.this);

							ReaderMenuHelper
									.setTeacherResourcesOption(ReaderLaunchActivity.this);
						}
					});
				} else {
					subMenu1.setOnClickListener(null);
					subMenu2.setOnClickListener(null);
					teacherMenu1.setOnClickListener(null);
					teacherMenu2.setOnClickListener(null);
				}
			}
		});

		annotationsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(annotationsBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setNotesOption(ReaderLaunchActivity.this);

				subMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						ReaderMenuHelper
								.hideAllViews(ReaderLaunchActivity.this);

						ReaderMenuHelper
								.setNotesOption(ReaderLaunchActivity.this);
					}
				});

				subMenu2.setOnClickListener(null);

				teacherMenu1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, false);

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, true);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(2, annoArray));

						menuListViewAdapter.notifyDataSetChanged();

					}
				});

				teacherMenu2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu1, true);
						readerThemeParser.setUpSegmentThemeForState(
								teacherMenu2, false);

						annoArray = new JSONArray(
								ReaderSortingUtils
										.sortAnnotations(3, annoArray));

						menuListViewAdapter.notifyDataSetChanged();

					}
				});
			}
		});

		pageViewBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(pageViewBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.hideAllViews(ReaderLaunchActivity.this);

				ReaderMenuHelper.setPageViewOption(ReaderLaunchActivity.this);
			}
		});

		helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReaderMenuHelper.setSelectedViewForButton(helpBtn,
						ReaderLaunchActivity.this);

				ReaderMenuHelper.setHelpOption(ReaderLaunchActivity.this);
			}
		});
		// The optional asset links are appended to the drawer's side button column before the list
		// listeners are set.
		setAdditionalLinkButtons();

		// Returning true consumes every touch on the detail panel, so touches do not fall through
		// to the pager beneath.
		menuDetailView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Both lists hand the tapped row position to ReaderMenuHelper.onMenuItemSelect, so it must
		// interpret positions in the current adapter contents.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ReaderMenuHelper.onMenuItemSelect(ReaderLaunchActivity.this,
						arg2);
			}
		});

		menuListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ReaderMenuHelper.onMenuItemSelect(ReaderLaunchActivity.this,
						arg2);

			}
		});

		setPageViewForProduct();

		// The seek bar controls text size, not page position. Its progress starts at 1.
		pageSeeker.setProgress(1);

		pageSeeker.incrementProgressBy(1);

		pageSeeker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				// While the finger is down, the parent is asked not to intercept, so a horizontal
				// drag moves the seek bar instead of the drawer or pager. Returning true after
				// forwarding the event keeps the seek bar's own handling.
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Keep the parent from intercepting touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Let the parent intercept touch events again.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle SeekBar touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

		pageSeeker
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						mDrawerLayout.closeDrawers();

						// A progress of 0 is raised to 1 before it is stored and written back.
						// resetTextSize therefore never sends 0 to the pages.
						chapterFontSize = seekBar.getProgress() == 0 ? 1 : seekBar
								.getProgress();
						seekBar.setProgress(chapterFontSize);

						resetTextSize();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});
	}

	void setPageViewForProduct() {
		// Any page view type other than the listed literals leaves auto mode in place. The radio
		// group stays visible only in auto mode.
		pageViewMode = AUTO_PAGE_MODE;
		if (pageViewType.equalsIgnoreCase("none")) {
			pageViewMode = SINGLE_PAGE_MODE;
			pageViewRadioGroup.setVisibility(View.GONE);
		} else if (pageViewType.equalsIgnoreCase("portrait")
				|| pageViewType.equalsIgnoreCase("landscape")
				|| pageViewType.equalsIgnoreCase("both")) {
			pageViewMode = TWO_PAGE_MODE;
			pageViewRadioGroup.setVisibility(View.GONE);
		} else if (pageViewType.equalsIgnoreCase("auto")) {
			pageViewMode = AUTO_PAGE_MODE;
		}

		// A book view type other than auto, landscape or portrait leaves the rotation setting
		// untouched.
		if (bookViewType.equalsIgnoreCase("auto")) {
			Orientation.enableRotation(this);
		} else if (bookViewType.equalsIgnoreCase("landscape")) {
			Orientation.disableRotationLandScape(this);
		} else if (bookViewType.equalsIgnoreCase("portrait")) {
			Orientation.disableRotationPortrait(this);
		}

		// The radio button matching the resolved mode is checked and shown with its selected
		// image, and the other two are shown unselected.
		switch (pageViewMode) {
		case AUTO_PAGE_MODE:
			autoPageViewRadioButton.setChecked(true);
			readerThemeParser.setAutoPageButtonImage(autoPageViewRadioButton,
					true);
			readerThemeParser.setOnePageButtonImage(singlePageViewRadioButton,
					false);
			readerThemeParser.setTwoPageButtonImage(doublePageViewRadioButton,
					false);
			break;
		case SINGLE_PAGE_MODE:
			singlePageViewRadioButton.setChecked(true);
			readerThemeParser.setAutoPageButtonImage(autoPageViewRadioButton,
					false);
			readerThemeParser.setOnePageButtonImage(singlePageViewRadioButton,
					true);
			readerThemeParser
					.setTwoPageButtonImage(doublePageViewRadioButton, false);
			break;

		case TWO_PAGE_MODE:
			doublePageViewRadioButton.setChecked(true);
			readerThemeParser.setAutoPageButtonImage(autoPageViewRadioButton,
					false);
			readerThemeParser.setOnePageButtonImage(singlePageViewRadioButton,
					false);
			readerThemeParser
					.setTwoPageButtonImage(doublePageViewRadioButton, true);
			break;

		default:
			break;
		}

		pageViewRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						ReaderMenuHelper.changePageView(
								ReaderLaunchActivity.this, checkedId);
					}
				});

		// The auto option is hidden when a fixed-layout book has a fixed orientation.
		if (!bookViewType.equalsIgnoreCase("auto") && !isReflowable) {
			autoPageViewRadioButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onLowMemory() {
		Log.e("><><><><><", "SYSTEM LOW MEMORY");

		super.onLowMemory();
	}


	public void hideSoftKeyboard() {
		try {
			// The window token comes from the root content view. Any failure, such as a missing
			// token, is only logged.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findViewById(android.R.id.content)
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * These strings are both the display titles and the map keys for resource categories.
	 * List.remove(Object) removes them by equals.
	 */
	private static final String STR_TEXT = "Text";
	private static final String STR_IMAGE = "Image";
	private static final String STR_AUDIO = "Audio";
	private static final String STR_VIDEO = "Video";
	private static final String STR_DOCUMENT = "Document";
	private static final String STR_WEB_LINK = "Web Link";
	private static final String STR_ANIMATION = "Animation";

	/*
	 * Preparing the list data
	 */
	private void prepareAllData() {

		// The category lists are fields that are only appended to here. Any exception, for example
		// from formatName on a name without a dot, is caught once around the whole body, which
		// stops the loop and skips the title setup below.
		try {
			String titleName;
			listTitleData = new ArrayList<String>();
			teacherListTitleData = new ArrayList<String>();
			listDataChild = new HashMap<String, List<TeacherResourcesData>>();
			teacherListDataChild = new HashMap<String, List<TeacherResourcesData>>();
			// HashMap iteration order is unspecified, so the order of resources inside a category
			// is not guaranteed.
			Iterator<String> iter = resourceData.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				ContentInfo val = resourceData.get(key);
				// A resource's display name is its title. If the title is empty, the content ID is
				// used, and if that is empty too, formatName(href) is used with backslashes
				// removed.
				if (val.getTitle().equalsIgnoreCase("")) {
					if (val.getContentID().equalsIgnoreCase("")) {
						titleName = formatName(val.getHref()).replaceAll(
								"\\\\", "");
					} else {
						titleName = val.getContentID();
					}
				} else {
					titleName = val.getTitle();
				}

				// For login type 2, only visibility "0" resources are sorted, by MIME type, into
				// the general category lists. Each match continues to the next resource.
				if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
					if (val.getData_visibilty().equals("0")) {

						if (val.getType().equals("application/doc")
								|| val.getType().equals("application/pdf")
								|| val.getType().equals("application/msword")
								|| val.getType().equals("application/rtf")
								|| val.getType()
										.equals("application/vnd.ms-excel")
								|| val.getType()
										.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
								|| val.getType()
										.equals("application/vnd.openxmlformats-officedocument")
								|| val.getType().equals(
										"application/vnd.ms-powerpoint")
								|| val.getType().equals("text/plain")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listDocument.add(teachrData);
							continue;
						} else if (val.getData_visibilty().equals("0")
								&& (val.getType().equals("image/png") || val
										.getType().equals("image/jpeg"))) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listImage.add(teachrData);
							continue;
						} else if (val.getType().equals("video/mp4")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listVideo.add(teachrData);
							continue;
						} else if (val.getType().equals("audio/mpeg")
								|| val.getType().equals("audio/mp3")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listAudio.add(teachrData);
							continue;
						} else if (val.getType().equals("text/contentnote")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listText.add(teachrData);
							continue;
						} else if (val.getType().equals("application/hta")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listWebLink.add(teachrData);

							continue;
						} else if (val.getType().equals("application/html")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listAnimation.add(teachrData);
							continue;
						}
					}

				} else if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
					if (val.getData_visibilty().equals("0")
							|| val.getData_visibilty().equals("1")) {
						// This document check lists fewer types than the other two branches, so
						// the Office Open XML types are not added to the general documents list
						// for this login type.
						if (val.getType().equals("application/doc")
								|| val.getType().equals("application/pdf")
								|| val.getType().equals("application/msword")
								|| val.getType().equals("application/rtf")
								|| val.getType()
										.equals("application/vnd.ms-excel")
								|| val.getType()
										.equals("application/vnd.ms-powerpoint")
								|| val.getType().equals("text/plain")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listDocument.add(teachrData);
						} else if (val.getType().equals("image/png")
								|| val.getType().equals("image/jpeg")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listImage.add(teachrData);
						} else if (val.getType().equals("video/mp4")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listVideo.add(teachrData);
						} else if (val.getType().equals("audio/mpeg")
								|| val.getType().equals("audio/mp3")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listAudio.add(teachrData);
						} else if (val.getType().equals("text/contentnote")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listText.add(teachrData);
						} else if (val.getType().equals("application/hta")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listWebLink.add(teachrData);

						} else if (val.getType().equals("application/html")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listAnimation.add(teachrData);
						}
					}

				}
				/*
				 * Teacher exclusive data
				 */
				if (LaunchPadConstants.loginnDetails.getLoginType() == 1
						&& val.getData_visibilty().equals("1")) {
					// Teacher lists get only login type 1 resources with visibility "1", using the
					// same MIME-type mapping as the general lists.
					if (val.getType().equals("application/doc")
							|| val.getType().equals("application/pdf")
							|| val.getType().equals("application/msword")
							|| val.getType().equals("application/rtf")
							|| val.getType().equals("application/vnd.ms-excel")
							|| val.getType()
									.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
							|| val.getType()
									.equals("application/vnd.openxmlformats-officedocument")
							|| val.getType().equals(
									"application/vnd.ms-powerpoint")
							|| val.getType().equals("text/plain")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListDocument.add(teachrData);
						continue;
					} else if (val.getType().equals("image/png")
							|| val.getType().equals("image/jpeg")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListImage.add(teachrData);
						continue;
					} else if (val.getType().equals("video/mp4")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListVideo.add(teachrData);
						continue;
					} else if (val.getType().equals("audio/mpeg")
							|| val.getType().equals("audio/mp3")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListAudio.add(teachrData);
						continue;
					} else if (val.getType().equals("text/contentnote")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListText.add(teachrData);
						continue;
					} else if (val.getType().equals("application/hta")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListWebLink.add(teachrData);

						continue;
					} else if (val.getType().equals("application/html")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListAnimation.add(teachrData);
						continue;
					}
				}
			}

			// All seven titles are added first, in a fixed order. The index-based puts below
			// depend on that order: index 0 is Text and index 6 is Animation.
			listTitleData.add(STR_TEXT);
			listTitleData.add(STR_IMAGE);
			listTitleData.add(STR_AUDIO);
			listTitleData.add(STR_VIDEO);
			listTitleData.add(STR_DOCUMENT);
			listTitleData.add(STR_WEB_LINK);
			listTitleData.add(STR_ANIMATION);
			if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
				teacherListTitleData.add(STR_TEXT);
				teacherListTitleData.add(STR_IMAGE);
				teacherListTitleData.add(STR_AUDIO);
				teacherListTitleData.add(STR_VIDEO);
				teacherListTitleData.add(STR_DOCUMENT);
				teacherListTitleData.add(STR_WEB_LINK);
				teacherListTitleData.add(STR_ANIMATION);

				// Children are put by title index while the full seven-title list is still intact.
				// Titles of empty categories are removed only afterwards, so the indices stay
				// valid.
				if (teacherListText.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(0),
							teacherListText); // Header,
				// Child
				// data
				if (teacherListImage.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(1),
							teacherListImage);
				if (teacherListAudio.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(2),
							teacherListAudio);
				if (teacherListVideo.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(3),
							teacherListVideo);
				if (teacherListDocument.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(4),
							teacherListDocument);
				if (teacherListWebLink.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(5),
							teacherListWebLink);
				if (teacherListAnimation.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(6),
							teacherListAnimation);

				/*
				 * Remove the titles if there is no content
				 */
				if (teacherListImage.size() == 0) {
					// Removing the title of an empty category keeps it out of the expandable list.
					// The matching map removal is harmless because empty categories were never
					// put.
					teacherListTitleData.remove(STR_IMAGE);
					teacherListDataChild.remove(STR_IMAGE);
				}

				if (teacherListText.size() == 0) {
					teacherListTitleData.remove(STR_TEXT);
					teacherListDataChild.remove(STR_TEXT);
				}

				if (teacherListVideo.size() == 0) {
					teacherListTitleData.remove(STR_VIDEO);
					teacherListDataChild.remove(STR_VIDEO);
				}

				if (teacherListAudio.size() == 0) {
					teacherListTitleData.remove(STR_AUDIO);
					teacherListDataChild.remove(STR_AUDIO);
				}
				if (teacherListWebLink.size() == 0) {
					teacherListTitleData.remove(STR_WEB_LINK);
					teacherListDataChild.remove(STR_WEB_LINK);
				}

				if (teacherListDocument.size() == 0) {
					teacherListTitleData.remove(STR_DOCUMENT);
					teacherListDataChild.remove(STR_DOCUMENT);
				}
				if (teacherListAnimation.size() == 0) {
					teacherListTitleData.remove(STR_ANIMATION);
					teacherListDataChild.remove(STR_ANIMATION);
				}

			}
			// These puts use the full title list at this point, so titles are removed only after
			// every category has been mapped.
			if (listText.size() > 0)
				listDataChild.put(listTitleData.get(0), listText); // Header,
																	// Child
																	// data
			if (listImage.size() > 0)
				listDataChild.put(listTitleData.get(1), listImage);
			if (listAudio.size() > 0)
				listDataChild.put(listTitleData.get(2), listAudio);
			if (listVideo.size() > 0)
				listDataChild.put(listTitleData.get(3), listVideo);
			if (listDocument.size() > 0)
				listDataChild.put(listTitleData.get(4), listDocument);
			if (listWebLink.size() > 0)
				listDataChild.put(listTitleData.get(5), listWebLink);
			if (listAnimation.size() > 0)
				listDataChild.put(listTitleData.get(6), listAnimation);

			/*
			 * Remove the titles if there is no content
			 */
			if (listImage.size() == 0) {
				listTitleData.remove(STR_IMAGE);
				listDataChild.remove(STR_IMAGE);
			}

			if (listText.size() == 0) {
				listTitleData.remove(STR_TEXT);
				listDataChild.remove(STR_TEXT);
			}

			if (listVideo.size() == 0) {
				listTitleData.remove(STR_VIDEO);
				listDataChild.remove(STR_VIDEO);
			}

			if (listAudio.size() == 0) {
				listTitleData.remove(STR_AUDIO);
				listDataChild.remove(STR_AUDIO);
			}

			if (listWebLink.size() == 0) {
				listTitleData.remove(STR_WEB_LINK);
				listDataChild.remove(STR_WEB_LINK);
			}

			if (listDocument.size() == 0) {
				listTitleData.remove(STR_DOCUMENT);
				listDataChild.remove(STR_DOCUMENT);
			}
			if (listAnimation.size() == 0) {
				listTitleData.remove(STR_ANIMATION);
				listDataChild.remove(STR_ANIMATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Bring up the Keyboard
	public void openSoftKeyBoard() {
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(
				InputMethodManager.SHOW_FORCED, 0);
	}

	// Give currently viewable ReaderFragment
	public ReaderFragment getCurrentFragment() {
		// The result is null before startProductReader has created the adapter. It can also be
		// null when the adapter has no cached fragment for the current pager index.
		ReaderFragment fragment = null;
		if (adapter != null) {
			int index = pager.getCurrentItem();
			fragment = adapter.getFragment(index);
		}
		return fragment;
	}

	/*
	 * Resets the text size in all the pages
	 */
	public void resetTextSize() {
		// Only fragments held in the adapter's pageReferenceMap receive the new size. The adapter
		// must already exist.
		Collection<ReaderFragment> array = adapter.pageReferenceMap.values();
		for (ReaderFragment readerFragment : array) {
			readerFragment.readerWebView.loadUrl("javascript:resizeText("
					+ chapterFontSize + ");");
		}
	}

	/*
	 * To display search results if any
	 */
	public void setSearchResultsOnCurrentPage() {
		// Whitespace-only queries are ignored. The query is trimmed before ReaderSearchUtility
		// marks it on the page.
		if (searchString != null && !searchString.trim().equalsIgnoreCase("")) {
			ReaderSearchUtility.getInstance(this).showSearchOnPage(this,
					searchString.trim());
		}
	}

	// Returns the spine index of the first content whose href is part of the target path
	public int getContentInfoForFileName(String targetName) {
		// Content records are scanned in the map's unspecified order, and the first one whose
		// non-empty href occurs inside targetName decides the result. Its position in
		// spineArrayList is returned, or -1 when that content is not in the spine, even if another
		// record would also match.
		Log.e(">>>>>>", "TARGET PATH : " + targetName);
		for (ContentInfo cInfo : contentDict.values()) {
			Log.e(">>>>>>", cInfo.getHref());
			if (!cInfo.getHref().equalsIgnoreCase("")
					&& targetName.contains(cInfo.getHref())) {
				for (String contentID : spineArrayList) {
					if (contentID.equalsIgnoreCase(cInfo.getContentID())) {
						return spineArrayList.indexOf(contentID);
					}
				}
				return -1;
			}
		}
		return -1;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			// syncState aligns the drawer indicator with the drawer's restored open or closed
			// state. On Chromebook there is no toggle.
			mDrawerToggle.syncState();
		}
	}

	// Change Mode from read to book or book to read
	public void setPageMode() {
		// Reflowable pages are updated in place. Fixed-layout books get a fresh adapter, and the
		// reader returns to the page index that was showing before. Moving there goes through
		// moveToPage, so the index is converted for the current page mode.
		if (isReflowable) {
			Collection<ReaderFragment> array = adapter.pageReferenceMap
					.values();
			for (ReaderFragment readerFragment : array) {
				readerFragment.updateReflowableView();
			}

		} else {
			isBookLaunch = true;
			ReaderFragment readerFrag = getCurrentFragment();
			if (readerFrag != null) {
				int currentPageIndex = readerFrag.pageIndex;
				System.out
						.println("----------setPageMode--------"
								+ currentPageIndex + " viewpager.currentindex "
								+ pager.getCurrentItem());
				pager.setAdapter(null);
				adapter = null;
				actualPageNumber = "";
				adapter = new ReaderFragmentAdapter(getSupportFragmentManager(),
						this);
				pager.setAdapter(adapter);
				moveToPage(currentPageIndex);
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The search, the overflow popup and any audio recorder or player are closed, and the SMIL
		// tool is moved back to its default spot, because all of them are laid out for the old
		// screen size.
		cancelSearch();

		dismissMoreOptionsPopup();
		
		setDefaultPositionForSMIL();
		
		smilButtonLayout.setOnTouchListener(smilToolDragger);

		// Audio Recording
		try {
			dismissAudioRecorderAndPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		isBookLaunch = true;

		// Reflowable books are locked to portrait, or to landscape on Chromebook, and are not
		// rebuilt. A fixed-layout book off Chromebook is rebuilt for the new orientation, its
		// on-tap notes are disabled until the pager settles, and SMIL playback is reset.
		if (isReflowable) {
			if (LaunchPadUtilities.isChromebookEnvironment())
				Orientation.disableRotationLandScape(this);
			else
				Orientation.disableRotationPortrait(this);
			
		} else {
			if (LaunchPadUtilities.isChromebookEnvironment()) {
				Orientation.disableRotationLandScape(this);
			} else {
				if (adapter != null) {
					setPageMode();
					if (!isReflowable)	{
						isOnTapNoteEnabled = false;
					}
				}
				resetSMIL();
			}

			if (thumbnailPopUp != null && thumbnailPopUp.isShowing()) {
				thumbnailPopUp.dismiss();
			}

		}
		// This must be updated before the next getCorrectedPageindex call, which uses it to decide
		// whether auto mode shows two pages per screen.
		deviceOrientation = newConfig.orientation;
		
		if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
		
		if (action_drawing_ImageButton != null)
			readerThemeParser.setUpReaderImageButtonThemeForState(action_drawing_ImageButton, "Header_Drawing", false);
	}

	public void showMaskWithMessage(String msg) {
		// isMenuItemDisable stops later menu rebuilds from showing items. The touch listener
		// returns true, so taps on the mask never reach the views under it.
		isMenuItemDisable = true;

		LaunchPadConstants.isMaskInFront = true;
		fadedBG.setVisibility(View.VISIBLE);
		fadedBG.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);

	}

	/**
	 * hide mask above from window
	 */
	public void hideMask() {

		// The mask state is cleared before the menu items are made visible again. The SMIL
		// controls come back only for fixed-layout books that contain SMIL.
		LaunchPadConstants.isMaskInFront = false;
		fadedBG.setVisibility(View.INVISIBLE);
		msgView.setVisibility(View.INVISIBLE);
		isMenuItemDisable = false;
		
		try {
			setMenuItemsVisibility(aMenu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!isReflowable && isSMILPresentInBook) {
			smilButtonLayout.setVisibility(View.VISIBLE);
		} else {
			bookSMILMenuBtn.setVisibility(View.GONE);		
			smilButtonLayout.setVisibility(View.GONE);		
			smilTextView.setVisibility(View.GONE);
		}
		System.out.println("============= hide mask =============");
	}
	
	private void setMenuItemsVisibility(Menu menu, boolean visibility) throws Exception {
		// Does nothing when the options menu has not been created yet.
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				item.setVisible(visibility);
			}
		}
	}

	/**
	 * start the user selected product.
	 * 
	 */
	public void startProductReader() {

		// TinCan timing starts here, when the book becomes readable, not when the activity is
		// created.
		isBookLaunch = true;
		System.out.println("---tincan--- craeting tincan obj");
		nativeReaderTinCanHandler = new NativeReaderTinCanHandler(this);
		nativeReaderTinCanHandler.setProductLaunchTime();
		
		ActionBar acBar = getActionBar();
		acBar.setDisplayHomeAsUpEnabled(true);
		acBar.setHomeButtonEnabled(true);

		// The drawer was locked closed since setLeftDrawer, and it becomes usable only now that
		// pages exist.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		pager.setVisibility(View.VISIBLE);

		if (LaunchPadConstants.loginnDetails.getUserName() != null
				&& LaunchPadUtilities.isInternetAvailable()) {

			MultiTenancyManager.getInstance().isMReadOfflineEnable();

		}

		bookmarksDict = mreadOfflineDBHandler.getBookMarksDataForProduct(
				productID, LaunchPadConstants.loginnDetails.getUserName(), 0);

		deviceOrientation = getResources().getConfiguration().orientation;

		rootPageAnno = mreadOfflineDBHandler.getAutoBookMarkForProductAndUser(
				productID, LaunchPadConstants.loginnDetails.getUserName());

		// The start page is zero-based. A positive Object_ID extra wins. Otherwise the stored
		// auto-bookmark object_id, which is one-based, is used: a saved "12" opens index 11. A
		// value that does not parse leaves page 0.
		int currentPageIndex = 0;
		int collaborationIndex = getIntent().getExtras().getInt("Object_ID");
		if (collaborationIndex > 0) {
			isCollaborationLaunch = true;
			currentPageIndex = collaborationIndex - 1;
		} else if (rootPageAnno != null
				&& !rootPageAnno.optString("object_id", "").equals("")) {
			try {
				currentPageIndex = Integer.parseInt(rootPageAnno
						.optString("object_id")) - 1;
			} catch (Exception e) {

			}
		}
		// A new adapter is attached on every call, and moveToRecentPage also installs the
		// page-change listener.
		adapter = new ReaderFragmentAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(adapter);
		moveToRecentPage(currentPageIndex);

	}

	public void pageLoadedAfterFragment(ReaderFragment currentFragment) {
		// THREAD_POOL_EXECUTOR lets page lazy-loads run in parallel rather than one after another
		// on AsyncTask's default serial executor. The task is kept on the fragment.
		currentFragment.lazyLoadTask = (LazyLoadPages) new LazyLoadPages(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						currentFragment);

	}

	/**
	 * move to recent page bookmarked by the user
	 * 
	 * @param currentPageIndex
	 */
	public void moveToRecentPage(int currentPageIndex) {

		moveToPage(currentPageIndex);

		// The listener turns ViewPager scroll states into performActionAsPerDrawing calls. A new
		// listener replaces the previous one each time this method runs.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int currPage;

			@Override
			public void onPageSelected(int arg0) {
				System.out.println("<><><>--- onPageSelected");
				if (selectionModeBar != null) {
					selectionModeBar.finish();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				System.out.println("<><><>--- onPageScrolled");
				ReaderFragment readerFrag = getCurrentFragment();
				if (readerFrag != null) {
					// currPage is the one-based number of the page showing during the scroll. The
					// idle handler later passes currPage − 1 to setPageNumber.
					currPage = readerFrag.pageIndex + 1;
				}
			}

			/**
			 * onPageScrollStateChanged()
			 * 0 = SCROLL_STATE_IDLE
			 * 1 = SCROLL_STATE_DRAGGING
			 */
			@Override
			public void onPageScrollStateChanged(int arg0) {

				// The SMIL tool is moved back to its default position on every scroll-state
				// change, including the start of a drag.
				performActionAsPerDrawing(arg0, currPage);
				
				setDefaultPositionForSMIL();
			}

		});
		invalidateOptionsMenu();
	}

	public void performActionAsPerDrawing(int arg0,
			int currPage) {
		// State 0 (idle) finishes a page change, and state 1 (dragging) prepares for one. Every
		// other state, such as settling, is ignored.
		switch (arg0) {
		case 0:
			try {
				isBookLaunch = false;
				System.out.println("<><><>--- IDLE");
				
				ReaderFragment readerFragment = getCurrentFragment();

				// Stop any audio playing on the page
				readerFragment.readerWebView.loadUrl("javascript:stop_audio();");
				boolean isPageLoaded = readerFragment.readerWebView.isPageLoaded();

				// The first and last pages take a shortcut once loaded. Notes and SMIL are
				// re-enabled and the drawing and audio buttons are refreshed, but the lazy load,
				// page number, time tracking and SMIL auto-advance below are skipped.
				if ((readerFragment.pageIndex == 0 || isLastPageOfBook()) && isPageLoaded) {
					
					System.out.println("---returning---");
					isOnTapNoteEnabled = true;
					isSMILEnabled = true;
					isPageSweptManually = false;
					enableDisableSMILMenuItem(readerFragment);

					// In two-page view a drawing on either page counts. In single-page view only
					// leftPageDrawObj is checked. When a drawing exists, the default tool is
					// selected and the drawing state is marked visible.
					if (HTMLPageCreator.isTwoPageView(this)) {
						if (readerFragment.leftPageDrawObj == null && readerFragment.rightPageDrawObj == null) {
							readerFragment.isDrawingPresent = false;
							isDrawingToolVisible = false;
						} else {
							readerFragment.drawingUtils.setDefaultDrawingTool();
							readerFragment.isDrawingPresent = true;
							isDrawingToolVisible = true;
						}
					} else {
						if(readerFragment.leftPageDrawObj == null) {
							readerFragment.isDrawingPresent = false;
							isDrawingToolVisible = false;
						} else {
							readerFragment.drawingUtils.setDefaultDrawingTool();
							readerFragment.isDrawingPresent = true;
							isDrawingToolVisible = true;
						}
					}

					if (!LaunchPadUtilities.isChromebookEnvironment()) 
					{
						if(readerFragment != null) {
							if(readerFragment.isDrawingPresent && isDrawingToolVisible)
								readerThemeParser.setUpReaderImageButtonThemeForState(action_drawing_ImageButton, "Header_Drawing", true);
							else
								readerThemeParser.setUpReaderImageButtonThemeForState(action_drawing_ImageButton, "Header_Drawing", false);
						}
						action_drawing_ImageButton.setEnabled(true);
					}
					
					if(audioRecordingFeatureAvailable())
						checkAudioPlayButtonVisibility();
					return;
				}

				
				// A page that is not loaded yet is lazily loaded. Page number, SMIL and note
				// handling below run only for a loaded page, so they wait for a later idle event.
				if (!isPageLoaded) {
					readerFragment.lazyLoadTask = (LazyLoadPages) new LazyLoadPages(
							ReaderLaunchActivity.this).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							getCurrentFragment());
				}

				// invalidateOptionsMenu makes onCreateOptionsMenu run again, which rebuilds the
				// action buttons and re-reads the drawing state.
				invalidateOptionsMenu();

				if(isPageLoaded){
					try {
						Log.e("Page Number", "Page is loaded already, getting page number");
						setPageNumber(currPage - 1);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				// Time on a page is recorded against actualPageNumber, which may still hold the
				// previous label when the new page was not yet loaded.
				nativeReaderTinCanHandler.setTimeSpendOnpage(actualPageNumber);

				// After a manual swipe, SMIL playing on a page other than the one now showing is
				// stopped.
				if (isPageSweptManually
						&& smilController != null
						&& smilController.getPageIndexForPlayingSmil() != readerFragment.pageIndex) {
					System.out.println("<><><>--- inside if condition");
					smilController.stopSMILPlayer(isPageSweptManually);
				}

				// SMIL and on-tap notes are handled only when the page index differs from the
				// index recorded when the drag began. After a programmatic move, previousPageNum
				// is -1, so this check passes as well.
				if (previousPageNum != readerFragment.pageIndex ) {

					boolean isSMILInAutoMode = (smilController != null && smilController
							.isInAutoMode());
					
					System.out.println("<><><>--- " +isSMILInAutoMode );

					if (isPageLoaded) {
						System.out.println("----<>----page cached");

						boolean isPageHaveSMIL = readerFragment
								.isPageHavingSmil();
						System.out.println(readerFragment.pageIndex+" onPageScrollStateChanged ----<>----page cached isSMILInAutoMode isPageHaveSMIL isPageSweptManually "+isSMILInAutoMode +isPageHaveSMIL+ isPageSweptManually);
						// No SMIL decision is made after a manual swipe. Otherwise the block runs
						// unless this is the last page, has no SMIL and auto mode is on; that
						// excluded case falls through to resetSMIL.
						if (!isPageSweptManually
								&& ((!isLastPageOfBook()) || isPageHaveSMIL || !isSMILInAutoMode)) {

							if (!(!isPageHaveSMIL && isSMILInAutoMode)) {
								
								if (isSMILInAutoMode) {
									System.out.println(">>>>>>isSMILInAutoMode>");
									byte currStateOfSmil = smilController.getCURRENT_STATE();
									// Because && binds tighter than ||, and isPageSweptManually is
									// false inside this block, the argument reduces to
									// isSMILCompletedForPage().
									smilController.startCreatingMediaPlayer(isPageSweptManually && currStateOfSmil == 1 || smilController.isSMILCompletedForPage());

								} else if (!isSMILInAutoMode) {                                                                                      
									resetSMIL();
								}
							} else {
								// Auto mode skips pages without SMIL
								moveToPage(HTMLPageCreator
										.isTwoPageView(ReaderLaunchActivity.this) ? readerFragment.pageIndex + 2
										: readerFragment.pageIndex + 1);
							}
						} else {
							resetSMIL();
						}
						
						// On-tap notes are repopulated for a loaded page that changed, whatever
						// the SMIL branch did.
						readerFragment.onTapUtils.populateOntapNotes();

					}

				}
				
				if (isPageLoaded) {
					System.out.println("<<<--->>>");
					isOnTapNoteEnabled = true;
					isSMILEnabled = true;
					isPageSweptManually = false;

					if (!LaunchPadUtilities.isChromebookEnvironment()) {
						Handler handler = new Handler();
						// The drawing state is refreshed one second later, on the main thread. By
						// then previousPageNum has been reset to -1 below, so the block runs for
						// every non-negative page index. Pages with a drawing disable the other
						// action items, and pages without one re-enable them.
						handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (previousPageNum != readerFragment.pageIndex) {
								if (HTMLPageCreator.isTwoPageView(ReaderLaunchActivity.this)) {
									if (readerFragment.leftPageDrawObj == null && readerFragment.rightPageDrawObj == null) {
										enableActionBarItems();
										readerFragment.isDrawingPresent = false;
										isDrawingToolVisible = false;
									} else {
										disableActionBarItemsExcept(action_drawing_ImageButton); 
										try {
											readerFragment.drawingUtils.setDefaultDrawingTool();
										} catch (Exception e) {
											e.printStackTrace();
										}
										readerFragment.isDrawingPresent = true;

										isDrawingToolVisible = true;
									}
								} else {
									if (readerFragment.leftPageDrawObj == null) {
										enableActionBarItems();
										readerFragment.isDrawingPresent = false;
										isDrawingToolVisible = false;
									} else {
										disableActionBarItemsExcept(action_drawing_ImageButton);
										try {
											readerFragment.drawingUtils.setDefaultDrawingTool();
										} catch (Exception e) {
											e.printStackTrace();
										}
										readerFragment.isDrawingPresent = true;
										isDrawingToolVisible = true;
										
									}
								}
								action_drawing_ImageButton.setEnabled(true);
							}
							checkForEnableDisableSMILButton();

							}
						}, 1000);
					}
				}

				enableDisableSMILMenuItem(readerFragment);

				// Resetting to -1 marks that no drag is pending, so the next change that is not a
				// swipe is still treated as a new page.
				previousPageNum = -1;
				
				if(audioRecordingFeatureAvailable())
					checkAudioPlayButtonVisibility();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case 1:
			try {
				System.out.println("<><><>--- DRAGGING");
				ReaderFragment readerFragment = getCurrentFragment();
				// Starting a drag hides the page audio buttons, disables SMIL and on-tap notes,
				// and stores the starting page, so the idle handler can tell whether the page
				// changed.
				readerFragment.pageAudioPlayBtnLeft.setVisibility(View.INVISIBLE);
				readerFragment.pageAudioPlayBtnRight.setVisibility(View.INVISIBLE);
				isSMILEnabled = false;
				isOnTapNoteEnabled = false;
				isPageSweptManually = true;
				previousPageNum = getCurrentFragment().pageIndex;
				System.out.println("<><><>---DRAGGING previousPageNum"+previousPageNum);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	public void setPageNumber(int currPage) throws Exception {
		// In two-page view the label joins both pages, each mapped through annotationsSpineHashMap
		// when present. Example: currPage 4 with no mapping gives "4-5". For currPage -1 the label
		// is the mapped entry for "0" alone, which is null when there is no such entry. In
		// single-page view the label is the one mapped index, or the index itself.
		if (HTMLPageCreator.isTwoPageView(this)) {
			actualPageNumber = String.valueOf(currPage);

			if (annotationsSpineHashMap.containsKey(actualPageNumber)) {
				actualPageNumber = annotationsSpineHashMap
						.get(actualPageNumber);
			}

			if (currPage == -1) {
				actualPageNumber = annotationsSpineHashMap
						.get(String.valueOf(currPage + 1));
			} else {

				if (annotationsSpineHashMap
						.containsKey(String.valueOf(currPage + 1))) {
					actualPageNumber += "-"
							+ annotationsSpineHashMap.get(String
									.valueOf(currPage + 1));
				} else {
					actualPageNumber += "-" + (currPage + 1);
				}
			}

		} else {
			actualPageNumber = String.valueOf(currPage);
			if (annotationsSpineHashMap.containsKey(actualPageNumber)) {
				actualPageNumber = annotationsSpineHashMap
						.get(actualPageNumber);

			}

		}
		System.out
				.println(">>>>>>>>>>>>>>>> actualPageNumber >>>>>>>>  "
						+ actualPageNumber);
		
		
	}
	
	public void checkAudioPlayButtonVisibility() throws Exception {
		final ReaderFragment readerFragment = getCurrentFragment();
		// Audio object IDs are one-based page numbers. The left page uses pageIndex + 1, and the
		// right page, which exists only when cInfo2 is set, uses pageIndex + 2.
		boolean isPageHavingAudioLeft = checkForAudioFileLinked(Integer.toString((readerFragment.pageIndex + 1)));
		boolean isPageHavingAudioRight = false;
		if(readerFragment.cInfo2 != null)
			isPageHavingAudioRight = checkForAudioFileLinked(Integer.toString((readerFragment.pageIndex + 2)));
		
		if (isPageHavingAudioLeft) {
			// The file path is captured when the button is set up. If the file is missing when the
			// button is tapped, a toast appears instead of the player. Playing a page recording
			// first resets SMIL.
			final String audioFileSystemPath = callForAudio(Integer.toString((readerFragment.pageIndex + 1)));
			readerFragment.pageAudioPlayBtnLeft.setVisibility(View.VISIBLE);
			readerFragment.pageAudioPlayBtnLeft.setOnClickListener(new View.OnClickListener() {                                    
				
				@Override
				public void onClick(View v) {
					if (checkForAudioFileExists(audioFileSystemPath)) {
						resetSMIL();
						String pageTitle = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioPageTitle(productID, audioFileSystemPath);
						System.out.println("pageTitle ====== " + pageTitle);
						showAudioPlayerDialog(audioFileSystemPath, Integer.toString((readerFragment.pageIndex + 1)), pageTitle, PAGE_AUDIO_REC, null);
					} else {
						Toast.makeText(ReaderLaunchActivity.this, getResources().getString(R.string.rec_file_not_found), Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			readerFragment.pageAudioPlayBtnLeft.setVisibility(View.INVISIBLE);
		}
		if (isPageHavingAudioRight) {
			final String audioFileSystemPath = callForAudio(Integer.toString((readerFragment.pageIndex +2)));
			readerFragment.pageAudioPlayBtnRight.setVisibility(View.VISIBLE);
			readerFragment.pageAudioPlayBtnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkForAudioFileExists(audioFileSystemPath)) {
						resetSMIL();
						String pageTitle = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioPageTitle(productID, audioFileSystemPath);
						System.out.println("pageTitle ====== " + pageTitle);
						showAudioPlayerDialog(audioFileSystemPath, Integer.toString((readerFragment.pageIndex + 2)), pageTitle, PAGE_AUDIO_REC, null);
					} else {
						Toast.makeText(ReaderLaunchActivity.this, getResources().getString(R.string.rec_file_not_found), Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			readerFragment.pageAudioPlayBtnRight.setVisibility(View.INVISIBLE);
		}
	}
	
	private boolean checkForAudioFileExists(String filePath) {
		File file = new File(filePath);
		if(file.exists())
			return true;
		else
			return false;
		}


	/**
	 * Moves to the requested page in the book.
	 *
	 * @param pageNo
	 *            - The page number to be moved
	 *
	 * */
	public void moveToPage(int pageNo)
	{
		// Nothing happens when the pager already shows the converted index. Otherwise notes and
		// SMIL are disabled, auto-mode SMIL is stopped or manual SMIL is reset, and
		// isPageSweptManually is cleared so the idle handler treats this as a programmatic move
		// that may auto-advance.
		if (pager.getCurrentItem() != getCorrectedPageindex(pageNo))
		{
			try
			{
				System.out.println("<-->smil moveToPage");
				isOnTapNoteEnabled = false;
				isSMILEnabled = false;
				isPageSweptManually = false;
				if (smilController != null)
				{
					if (smilController.isInAutoMode())
					{
						System.out.println("<-->smil moveToPage2");
						smilController.stopSMILPlayer(isPageSweptManually);
						hideSoftKeyboard();
					} else
					{
						System.out.println("<-->smil moveToPage3");
						resetSMIL();
					}
				}
				pager.setCurrentItem(getCorrectedPageindex(pageNo), true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gets the corrected page index, page views except single page mode will
	 * have  two pages.
	 *
	 * @param pageNo
	 *            - The page number to be corrected
	 *
	 * */
	public int getCorrectedPageindex(int pageNo)
	{
		// Converts a book page number into a pager index. Negative numbers become 0. Two-page
		// mode, and auto mode in landscape, halve the number, rounding odd numbers up: 0→0, 1→1,
		// 2→1, 3→2, 7→4. Single-page mode returns the number unchanged, including negatives.
		switch (pageViewMode)
		{
		case AUTO_PAGE_MODE:
			if (pageNo < 0)
				pageNo = 0;
			if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (pageNo % 2 == 0)
				{
					pageNo = pageNo / 2;
				} else
				{
					pageNo = pageNo / 2;
					pageNo += 1;
				}
			}
			break;
		case TWO_PAGE_MODE:
			if (pageNo < 0)
				pageNo = 0;
			if (pageNo % 2 == 0)
			{
				pageNo = pageNo / 2;
			} else
			{
				pageNo = pageNo / 2;
				pageNo += 1;
			}
			break;
		}
		return pageNo;
	}

	@Override
	protected void onDestroy()
	{
		ReaderFragment readerFragment = getCurrentFragment();
		resetSMIL();
		if (readerFragment != null)
		{
			// A negative page index is saved as page 0, so the one-based value passed below is at
			// least 1.
			if (readerFragment.pageIndex < 0)
			{
				readerFragment.pageIndex = 0;
			}
			saveRecentPageViewIndex(readerFragment.pageIndex + 1);
		}
		// The worker timer is told the book is closed and, except on Chromebook, syncs to the
		// server after closing.
		if (readerTimer != null)
		{
			readerTimer.isBookClosed = true;
			if (!LaunchPadUtilities.isChromebookEnvironment())
				readerTimer.syncToServerAfterBookclosing();
		}
		if (readerFragment != null)
		{
			// Only the current fragment's web view is torn down here. Clearing its cache, history
			// and view before destroy releases what it had loaded.
			readerFragment.readerWebView.clearCache(true);
			readerFragment.readerWebView.clearHistory();
			readerFragment.readerWebView.clearView();
			readerFragment.readerWebView.stopLoading();
			readerFragment.readerWebView.destroy();
		}
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Every cookie held by the app's web views is removed when the reader is destroyed,
		// including those of the assessment view.
		cookieManager.removeAllCookie();
		super.onDestroy();
	}

	public ThumbnailUtilities getThumbNailUtils()
	{
		return thumbNailUtils;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// SMIL playback is stopped and released whenever the activity leaves the screen, so the
		// next play creates a new controller.
		resetSMIL();
	}
	
	/**
	 * Saves the recently read page index in auto book mark, for resume the
	 * book.
	 *
	 * @param index
	 *            - The page index for ref
	 *
	 * */
	private void saveRecentPageViewIndex(int index)
	{
		// index is one-based: the spine entry is index − 1, while object_id and path store index
		// itself, which startProductReader later reduces by 1. An existing auto-bookmark is
		// updated with an "update" action and a new modify date. Otherwise a new "autobookmark"
		// record is built and inserted.
		if (rootPageAnno != null)
		{
			try
			{
				// Only JSONException is caught. An index outside the spine, or a spine entry with
				// no content record, throws past this method.
				String pageTitle = spineArrayList.get(index - 1);
				ContentInfo cInfo = contentDict.get(pageTitle);
				rootPageAnno.putOpt("href", cInfo.getHref());
				rootPageAnno.put("pageTitle", (pageTitle));
				rootPageAnno.put("index", (index-1));
				rootPageAnno.putOpt("object_id", "" + index);
				rootPageAnno.putOpt("path", "" + index);

				rootPageAnno.putOpt("action", "update");

				SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2,
						Locale.getDefault());
				Date currentDate = new Date();
				rootPageAnno.putOpt("modifyDate", curFormater.format(currentDate));

				mreadOfflineDBHandler.updateAutoBookMarkForProductAndUser(rootPageAnno);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else
		{
			try
			{
				rootPageAnno = new JSONObject();
				// The new record's id and transactionId are the same transaction ID, which is
				// derived from the user's GUID.
				String transactionID = LaunchPadUtilities.getTransactionId(LaunchPadConstants.loginnDetails.getGuid());
				String pageTitle = spineArrayList.get(index - 1);
				ContentInfo cInfo = contentDict.get(pageTitle);
				rootPageAnno.putOpt("href", cInfo.getHref());
				rootPageAnno.putOpt("id", transactionID);
				rootPageAnno.put("type", "autobookmark");
				rootPageAnno.put("pageTitle", (pageTitle));
				rootPageAnno.put("index", (index-1));
				rootPageAnno.put("src", "assets/img/sample.png");
				rootPageAnno.put("cfi", "{\"content\":\"/4/2@0:0\",\"isSyntheticSpread\":false}");
				rootPageAnno.putOpt("transactionId", transactionID);
				rootPageAnno.putOpt("content_id", productID);
				rootPageAnno.putOpt("tenant", LaunchPadConstants.TENANT_MAGIC);
				rootPageAnno.putOpt("object_id", "" + index);
				rootPageAnno.putOpt("userName", LaunchPadConstants.loginnDetails.getUserName());

				SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2,
						Locale.getDefault());
				Date currentDate = new Date();
				rootPageAnno.putOpt("type_id", "8");
				rootPageAnno.putOpt("action", "insert");
				rootPageAnno.putOpt("creationDate", curFormater.format(currentDate));
				rootPageAnno.putOpt("modifyDate", curFormater.format(currentDate));
				rootPageAnno.putOpt("path", "" + index);

				mreadOfflineDBHandler.insertAutoBookMarkForProductAndUser(rootPageAnno);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer toggle gets the first chance to handle a menu tap. Both home items call
		// finish() directly, without the audio upload that exitReader runs.
		if (mDrawerToggle != null)
			if (mDrawerToggle.onOptionsItemSelected(item))
			{
				return true;
			}
		switch (item.getItemId())
		{
		case android.R.id.home:
			hideSoftKeyboard();
			finish();
			return true;
		case R.id.home_button:
			hideSoftKeyboard();
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets the action bar title.
	 *
	 * @param title
	 *            the new action bar title
	 */

	void setReaderActionBarTitleThemed(String title)
	{
		ActionBar actionBar = getActionBar();
		// The resource colour is applied first, and the themed Header_PageNo_Label colour is
		// layered over the same range. If the theme lookup or colour parse fails, only the
		// resource colour remains.
		Spannable actionBarTitle = new SpannableString(title);
		actionBarTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_appname_color)), 0,
				actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		try
		{
			ThemeItem item = readerThemeParser.themeDict.get("Header_PageNo_Label");
			String colorCode = item.getTextColor().getNormalColor();
			actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor(colorCode)), 0, actionBarTitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		actionBar.setTitle(actionBarTitle);
	}

	/**
	 * Show assessment view in the opened book in web view.
	 * 
	 * @param assessmentID
	 *            the Assessment ID
	 */

	public void showAssessmentView(final String assessmentID)
	{
		// The assessment ID is kept for validateAndUpload, which adds it to attachment URLs. The
		// action bar is hidden and the page is loaded 500 ms after this call, through a Handler on
		// the calling thread's looper.
		this.mAssessmentID = assessmentID;
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						ActionBar actionBar = getActionBar();
						actionBar.hide();

						String path = "http://" + LaunchPadConstants.SERVER_BASE_URL + "/static/assessment/rendering"
								+ "/index.html?lsType=android" + "&domain=" + assessmentURL + "&assignmentID=" + assessmentID
								+ "&username=" + LaunchPadConstants.loginnDetails.getUserName() + "&ws=true"
								+ "&integrated=true&showHeader=" + "true";
						System.out.println("path  " + path);
						assessmentWebView.loadUrl(path);
						assessmentWebView.setVisibility(View.VISIBLE);

					}
				});
			}
		};

		handler.sendEmptyMessageDelayed(0, 500);

	}

	public void getImagePath()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)),
				1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is kept so hideMask and exitReader can toggle item visibility later. Chromebook
		// gets a different menu and none of the search, overflow, drawing, notes or SMIL setup
		// below.
		aMenu = menu;

		if (LaunchPadUtilities.isChromebookEnvironment())
		{
			getMenuInflater().inflate(R.menu.chromebook_reader_menu, menu);
		} else
		{
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.reader_menu, menu);

			setUpSearch(menu);

			// The overflow button sits inside a custom action view, and the button itself has to
			// be found there. A tap resets SMIL and then toggles the options popup.
			action_more_optionsImageButton = (ImageButton) ((RelativeLayout) menu.findItem(R.id.action_more_options)
					.getActionView()).findViewById(R.id.goto_layout_btn);
			action_more_optionsImageButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					resetSMIL();
					if (sortPopupWindow != null && sortPopupWindow.isShowing())
					{
						dismissMoreOptionsPopup();
					} else
					{
						showActionBarPopup();
					}
				}
			});

		
			// The SMIL button state is refreshed on each menu rebuild, because the recorder,
			// player and drawing tool may have changed since the last one.
			checkForEnableDisableSMILButton();

			setDrawingOptions(menu);

			imageViewNoteMenu = (ImageView) menu.findItem(R.id.action_notes).getActionView()
					.findViewById(R.id.note_menu_item_imageview);

			// Long-pressing or dragging the notes icon is handed to NoteDragHandler, which is also
			// told which view is the notes icon.
			imageViewNoteMenu.setOnLongClickListener(noteDragHandler);
			imageViewNoteMenu.setOnTouchListener(noteDragHandler);
			imageViewNoteMenu.setOnDragListener(noteDragHandler);
			imageViewNoteMenu.setLongClickable(true);
			noteDragHandler.setImageViewNoteMenuItem(imageViewNoteMenu);
			// Reflowable books have no drawing or notes items. Drawing is also removed when the
			// tenant has no drawing tool.
			if (isReflowable||!MultiTenancyManager.getInstance().isDrawingToolAvaliable()) {
				menu.removeItem(R.id.action_drawing);
			}
			if(isReflowable)
			{
				menu.removeItem(R.id.action_notes);
			}
			if (!isReflowable && isSMILPresentInBook)
			{
				bookSMILMenuBtn.setVisibility(View.VISIBLE);
				smilButtonLayout.setVisibility(View.VISIBLE);
				smilTextView.setVisibility(View.VISIBLE);
				closeDrawer();
				setUpSMILPlayer(menu);
			}
			else{
				bookSMILMenuBtn.setVisibility(View.GONE);
				smilButtonLayout.setVisibility(View.GONE);
				smilTextView.setVisibility(View.GONE);
			}
			// While the mask is up, every item of the new menu is hidden again, because rebuilding
			// the menu would otherwise show them.
			if (isMenuItemDisable)
			{
				try
				{
					setMenuItemsVisibility(menu, false);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		readerThemeParser.setUpActionBarDesign(getActionBar(), aMenu);
		return true;
	}

	public void checkForEnableDisableSMILButton()
	{
		//-- Disable smil button if note player is already playing
		if (readerPageAudioPlayer == null && readerAudioRecorder == null && !isDrawingToolVisible)
		{
			checkSMILButtonEnable();
		} else
		{
			//-- Disable smil button if note player is playing audio notes
			bookSMILMenuBtn.setEnabled(false);
			readerThemeParser.setSMILThemeState(0);
			smilTextView.setText("");
		}
	}

 
	public void disableActionBarItemsExcept(View button)
	{
		// Each control other than the given button is disabled, compared by object identity.
		// Search is also hidden, and SMIL shows its disabled theme state.
		hideSearchResults();
		if (action_drawing_ImageButton != null)
		{
			if (button != action_drawing_ImageButton)
			{
				action_drawing_ImageButton.setEnabled(false);
			}
		}

		if (searchViewMenuItem != null)
		{
			if (button != searchView)
			{
				searchViewMenuItem.setEnabled(false);
				searchViewMenuItem.setVisible(false);
			}
		}

		if (bookSMILMenuBtn != null)
		{
			if (button != bookSMILMenuBtn)
			{
				bookSMILMenuBtn.setEnabled(false);
				readerThemeParser.setSMILThemeState(0);
				smilTextView.setText("");
			}
		}

		if (imageViewNoteMenu != null)
		{
			if (button != imageViewNoteMenu)
			{

			}
		}
	}

	public void enableActionBarItems()
	{
		// Nothing is re-enabled while the mask is up. The SMIL controls return only when no player
		// or recorder exists and the current page's SMIL tag count is not -1, which is the value
		// that marks a page with no SMIL.
		if (!isMenuItemDisable)
		{
			hideSearchResults();
			if (action_drawing_ImageButton != null)
			{
				action_drawing_ImageButton.setEnabled(true);
				action_drawing_ImageButton.setVisibility(View.VISIBLE);
			}

			if (searchViewMenuItem != null)
			{
				searchViewMenuItem.setEnabled(true);
				searchViewMenuItem.setVisible(true);
			}

			if (bookSMILMenuBtn != null && readerPageAudioPlayer == null && readerAudioRecorder == null)
			{
				ReaderFragment readerFrag = getCurrentFragment();
				if (readerFrag.smilxmlParser.getSmilTagsSize() != -1)
				{
					bookSMILMenuBtn.setVisibility(View.VISIBLE);
					smilButtonLayout.setVisibility(View.VISIBLE);
					smilTextView.setVisibility(View.VISIBLE);
					bookSMILMenuBtn.setEnabled(true);
					readerThemeParser.setSMILThemeState(1);
					smilTextView.setText(R.string.smil_play_btn);
				}
			}
			if (imageViewNoteMenu != null)
			{
				imageViewNoteMenu.setEnabled(true);
				readerThemeParser.setSMILThemeState(1);
				imageViewNoteMenu.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setDrawingOptions(Menu menu)
	{

		action_drawing_ImageButton = (ImageButton) ((RelativeLayout) menu.findItem(R.id.action_drawing).getActionView())
				.findViewById(R.id.drawingImageButton);
		// The drawing button starts disabled. The pager idle handler enables it once a page has
		// settled.
		action_drawing_ImageButton.setEnabled(false);

		ReaderFragment readerFragment = getCurrentFragment();
		if (readerFragment != null)
		{
			if (readerFragment.isDrawingPresent && isDrawingToolVisible)
			{
				readerThemeParser.setUpReaderImageButtonThemeForState(action_drawing_ImageButton, "Header_Drawing", true);
			}
		}
		action_drawing_ImageButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				closeDrawer();
				resetSMIL();
				cancelSearch();
				isActionDrawingButton = true;
				final ReaderFragment readerFragment = getCurrentFragment();
				// Drawing is toggled only while on-tap notes are enabled, which is between a page
				// settling and the next drag or move.
				if (isOnTapNoteEnabled())
				{
					if (!isDrawingToolVisible)
					{
						disableActionBarItemsExcept(action_drawing_ImageButton);
						if (readerFragment.isDrawingPresent)
						{
							// zoomOut() is called until it returns false, so drawing starts at the
							// page's minimum zoom.
							while (readerFragment.readerWebView.zoomOut())
							{
								System.out.print("Zooming Out");
							}
							try
							{
								readerFragment.drawingUtils.setDefaultDrawingTool();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						} else
						{
							// A new drawing stops swiping. When the page had to zoom out, the tool
							// appears one second later, after the zoom change.
							pager.setPagingEnabled(false);
							boolean isEnteredLoop = false;
							while (readerFragment.readerWebView.zoomOut())
							{
								isEnteredLoop = true;
								System.out.print("Zooming Out");
							}
							if (isEnteredLoop)
							{
								// Wait for the zoom out to settle before showing the drawing tool
								Handler handler = new Handler();
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										readerFragment.drawingUtils.showDrawingTool();
										readerFragment.drawingUtils.enableDrawingTool();
									}
								}, 1000);
							} else
							{
								readerFragment.drawingUtils.showDrawingTool();
								readerFragment.drawingUtils.enableDrawingTool();
							}
						}
					} else
					{
						// Leaving drawing mode passes the existing drawing data and content IDs to
						// the page script, which works out what changed. A missing drawing is
						// concatenated as the text null, and a "toc" content ID is sent as an
						// empty string.
						enableActionBarItems();
						String leftPageExistingDrawingData = null, rightPageExistingDrawingData = null;
						String leftPageContentID = "";
						String rightPageContentID = "";

						try
						{
							if (readerFragment.leftPageDrawObj != null)
							{
								leftPageExistingDrawingData = (String) readerFragment.leftPageDrawObj.get("data");
							}

							if (readerFragment.rightPageDrawObj != null)
							{
								rightPageExistingDrawingData = (String) readerFragment.rightPageDrawObj.get("data");
							}

							if (readerFragment.cInfo2 != null)
							{
								rightPageContentID = readerFragment.cInfo2.getContentID();
								if (rightPageContentID.equalsIgnoreCase("toc"))
								{
									rightPageContentID = "";
								}
							}

							if (readerFragment.cInfo != null)
							{
								leftPageContentID = readerFragment.cInfo.getContentID();
								if (leftPageContentID.equalsIgnoreCase("toc"))
								{
									leftPageContentID = "";
								}
							}

							if (HTMLPageCreator.isTwoPageView(ReaderLaunchActivity.this))
							{
								readerFragment.readerWebView.loadUrl("javascript:getNewDrawingStatusOnTwoPage('"
										+ leftPageContentID + "','" + readerFragment.iFrameid + "','"
										+ leftPageExistingDrawingData + "','" + rightPageContentID + "','"
												+ readerFragment.iFrameid2 + "','" + rightPageExistingDrawingData + "');");
							} else
							{
								readerFragment.readerWebView.loadUrl("javascript:getNewDrawingStatus('" + leftPageContentID
										+ "','" + readerFragment.iFrameid + "','" + leftPageExistingDrawingData + "');");
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}

			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (!LaunchPadUtilities.isChromebookEnvironment())
		{
			searchViewMenuItem = menu.findItem(R.id.reader_search);
			searchView = (SearchView) searchViewMenuItem.getActionView();
			searchView.setQueryHint(Html
					.fromHtml("<font color = #666666>" + getResources().getString(R.string.reader_serach_hint) + "</font>"));
			// The search button and text field are found through framework id names, and then the
			// Header_Search theme image and colours are applied. A missing theme entry or view is
			// caught and leaves the default look.
			int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
			ImageView v = (ImageView) searchView.findViewById(searchImgId);

			int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			TextView textView = (TextView) searchView.findViewById(id);
			try
			{
				ThemeItem searchItem = readerThemeParser.themeDict.get("Header_Search");
				String imageName = searchItem.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(v, null,
						readerThemeParser.imagesPath + imageName);
				String colorCode = searchItem.getBackgroundColor().getNormalColor();
				textView.setBackgroundColor(Color.parseColor(colorCode));
				textView.setTextColor(Color.parseColor(searchItem.getTextColor().getNormalColor()));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	
	private void setUpSMILPlayer(final Menu menu) {
		final ReaderFragment readerFrag = getCurrentFragment();
		if (readerFrag != null) {
			enableDisableSMILMenuItem(readerFrag);
			// SMIL stays disabled for the spread when neither the left nor the right page content
			// names a SMIL file.
			if ((readerFrag.cInfo == null || readerFrag.cInfo.getSmilFileName() == null)
					&& (readerFrag.cInfo2 == null || readerFrag.cInfo2.getSmilFileName() == null)) {
				isSMILEnabled = false;
			}
		}

		bookSMILMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDrawer();
				dismissMoreOptionsPopup();

				ReaderFragment readerFrag = getCurrentFragment();
				// Taps do nothing while SMIL is disabled or when the page's SMIL tag count is -1.
				if (!isSMILEnabled || readerFrag.smilxmlParser.getSmilTagsSize() == -1){
					System.out.println("<<--smil-->> smilMenuBtn.setOnClickListener "+readerFrag.pageIndex);
					System.out.println("-------smilMenuButtonOnClick----------");
					return;
				}
				cancelSearch();
				// A controller is created on the first tap and lives until resetSMIL releases it
				// and sets the field to null.
				if(smilController==null) {
					smilController = new SMILController(ReaderLaunchActivity.this,findViewById(R.id.smil_settings_layout));
				}
				// When the controller reports a media player error, a corrupt-file alert appears
				// and SMIL is reset instead of playing.
				if (smilController.isErrorOccuredInCreatingMediaPlayer()) {
					//It will show dialog of "file may be corrupted"
					LaunchPadUtilities.showMessageAlert(-1,getString(R.string.APP_NAME),getString(R.string.media_file_corrupted),ReaderLaunchActivity.this);
					resetSMIL();
					return;
				} 

				// A SMIL attempt is tracked only when playback starts from the stopped or paused
				// state, not when a tap pauses it.
				if(nativeReaderTinCanHandler!=null && (smilController.CURRENT_STATE==SMILController.CURRENT_STATE_STOP || smilController.CURRENT_STATE==SMILController.CURRENT_STATE_PAUSE)){
					nativeReaderTinCanHandler.setProductResourceAttempt("smil",actualPageNumber);
					System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value at resource attempt  "+actualPageNumber);
				}
				smilController.playPauseAudio();
				
			}
		});
	}
	/*
	 * getTextImageString method is used to get image string 
	 * based on requirements
	 * @param iconName is the passed image name
	 * @return returns image string
	 */
	public SpannableStringBuilder getTextImageString(String iconName)
	{
		// Builds the empty-state or add-note message with its icon. Each case tries the theme
		// image first and falls back to a bundled drawable when the theme image cannot be decoded.
		SpannableStringBuilder stringBuilder = null;
		Bitmap bmp					= null;
		ImageSpan img 				= null;
		String spanString		    =null;	
		if(iconName.equals(LaunchPadConstants.EMPTY_BOOKMARK))
		{
			spanString = getResources().getString(R.string.native_reader_empty_bookmarks);
			stringBuilder = new SpannableStringBuilder (spanString);
		    
		    try {
				ThemeItem  item      = (ThemeItem)readerThemeParser.themeDict.get("Small_Bookmark_Icon");
				String normalImage   = item.getElementImage().getNormalImage();
				bmp  = BitmapFactory.decodeFile(readerThemeParser.imagesPath + normalImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    if(bmp==null)
		    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_small);
		}
		else if(iconName.equals(LaunchPadConstants.EMPTY_NOTES))
		{
			spanString = getResources().getString(R.string.native_reader_empty_notes);
			stringBuilder = new SpannableStringBuilder(spanString);
		   
		    try {
				ThemeItem  item      = (ThemeItem)readerThemeParser.themeDict.get("Small_Note_Icon");
				String normalImage   = item.getElementImage().getNormalImage();
				bmp  = BitmapFactory.decodeFile(readerThemeParser.imagesPath + normalImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    if(bmp==null)
		    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.note_small);
		}
		else if(iconName.equals(LaunchPadConstants.ADD_NOTES))
		{
			spanString = getResources().getString(R.string.native_reader_add_notes);
			stringBuilder = new SpannableStringBuilder(spanString);
	
		    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.addnote_small);
		    
		    try {
				ThemeItem  item      = (ThemeItem)readerThemeParser.themeDict.get("Small_Note_Icon");
				String normalImage   = item.getElementImage().getNormalImage();
				bmp  = BitmapFactory.decodeFile(readerThemeParser.imagesPath + normalImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    if(bmp==null)
		    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.addnote_small);
		    	
		}
		else
		{
			spanString = getResources().getString(R.string.native_reader_empty_highlights);
			stringBuilder = new SpannableStringBuilder(spanString);
		    
		    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.highlight_small);
		    
		    try {
				ThemeItem  item      = (ThemeItem)readerThemeParser.themeDict.get("Small_Highlight_Icon");
				String normalImage   = item.getElementImage().getNormalImage();
				bmp  = BitmapFactory.decodeFile(readerThemeParser.imagesPath + normalImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    if(bmp==null)
		    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.highlight_small);
		}
		// The flag value 1 is DynamicDrawableSpan.ALIGN_BASELINE, so the icon sits on the text
		// baseline.
		img = new ImageSpan(ReaderLaunchActivity.this, bmp, 1);
	
		try
		{
			// the icon replaces the "<...>" placeholder in the text
			int openIndex = spanString.indexOf("<");
			// Example: in "Tap <i> to add", the span covers the characters from "<" through ">".
			// When the string has no "<", the start index is -1, setSpan throws, and the plain
			// text is returned.
			int closeIndex = spanString.indexOf(">");
			stringBuilder.setSpan(img, openIndex, closeIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return stringBuilder;
		
	}
	public void openCameraGalleryForPicture()
	{

		//custom dialog
		final Dialog cameraGallerySelectDialog = new Dialog(ReaderLaunchActivity.this);
		// The dialog closes itself before launching either picker. The results arrive in
		// onActivityResult under SELECT_PICTURE or CAMERA_CAPTURE.
		cameraGallerySelectDialog.setContentView(R.layout.profile_picture_select_dialog);
		cameraGallerySelectDialog.setTitle(getString(R.string.SELECT_IMAGE));
		cameraGallerySelectDialog.setCanceledOnTouchOutside(true);

		btn_gallery = (Button) cameraGallerySelectDialog.findViewById(R.id.button_gallery);
		btn_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Launch Gallery
				cameraGallerySelectDialog.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");	     
				intent.setAction(Intent.ACTION_GET_CONTENT);	     
				startActivityForResult(Intent.createChooser(intent, getString(R.string.SELECT_PICTURE)), SELECT_PICTURE);

			}
		});
		btn_camera = (Button) cameraGallerySelectDialog.findViewById(R.id.button_camera);

		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Launch Camera
				cameraGallerySelectDialog.dismiss();
				try{
					// A device with no camera app throws ActivityNotFoundException. That case
					// shows a toast and reports the exception instead of crashing.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, CAMERA_CAPTURE);

				}catch(ActivityNotFoundException anfe){

					Toast.makeText(ReaderLaunchActivity.this, getString(R.string.ID_CAMERA_ERROR_MSG), Toast.LENGTH_LONG).show();
					BugSenseHandler.sendException(anfe);
				}
			}
		});

		cameraGallerySelectDialog.show();
	}
	public boolean isSwitchHighLightIsChecked() {
		return switchHighLightIsChecked;
	}
	public void setSwitchHighLightIsChecked(boolean switchHighLightIsChecked) {
		this.switchHighLightIsChecked = switchHighLightIsChecked;
	}

	public void toggleSMILMenuitem(boolean isAudioPlaying)
	{
		// While audio plays, the button shows pause (theme state 2) and the floating tool cannot
		// be dragged. When stopped, it shows play (state 1) and dragging is restored.
		bookSMILMenuBtn.setSelected(isAudioPlaying);
		if(true==isAudioPlaying){
			readerThemeParser.setSMILThemeState(2);
			smilTextView.setText(R.string.smil_pause_btn);
			smilButtonLayout.setOnTouchListener(null);
		}
		else{
			readerThemeParser.setSMILThemeState(1);
			smilTextView.setText(R.string.smil_play_btn);
			smilButtonLayout.setOnTouchListener(smilToolDragger);
		}
	}
	public void enableDisableSMILMenuItem(ReaderFragment readerFragment)
	{
		// Does nothing on Chromebook. With SMIL in the book, a page whose tag count is -1 gets a
		// disabled button. Other pages are re-enabled and set to play, but only when no page audio
		// player or recorder exists.
		if(LaunchPadUtilities.isChromebookEnvironment())
		{
			return;
		}
		
		if(isSMILPresentInBook && readerFragment.smilxmlParser!=null)
		{		
			if(readerFragment.smilxmlParser.getSmilTagsSize() == -1)
			{
				bookSMILMenuBtn.setEnabled(false);
				readerThemeParser.setSMILThemeState(0);
				smilTextView.setText("");
			} 
			else 
			{
				if(readerPageAudioPlayer==null && readerAudioRecorder==null)
				{
					checkSMILButtonEnable();
					toggleSMILMenuitem(false);
				}
			}
		}

	}

	
	//*************************Tin can ************************************************************
	//Tin_Can_Implementation
	public NativeReaderTinCanHandler getNativeReaderTinCanHandler() 
	{
		return nativeReaderTinCanHandler;
	}

	//****************************************************************************************


	
	public void setePubExtractor(){
		// Derives the unpack folder from the book path. An unpacked folder ".../123/" becomes
		// ".../123.zip" with destination ".../". A ".zip" or ".epub" path keeps its name and drops
		// "<id>.zip" or "<id>.epub" for the destination. Any other path leaves destPath empty and
		// shows the unsupported-content dialog.
		destPath = "";
		if(productPath.endsWith("/")){
			isProductUnzipped = true;
			productPath = productPath.replace(productID+"/", productID+".zip");
			destPath = productPath.replaceFirst(productID+".zip", "");
		}else if(productPath.endsWith(".zip")){
			destPath = productPath.replaceFirst(productID+".zip", "");
		}else if(productPath.endsWith(".epub")){
			destPath = productPath.replaceFirst(productID+".epub", "");
		}

		if(destPath.equals("")){
			new AlertDialog.Builder(this)
			.setTitle(R.string.APP_NAME)
			.setMessage(getResources().getString(R.string.native_reader_content_not_supported))
			.setPositiveButton(getResources().getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		}else{
			// The resource folder is "/OPS/" when that folder exists under the unpacked book, and
			// "/OEBPS/" otherwise.
			isOPSFolder	= new File(destPath+productID+"/OPS").exists();

			if(isOPSFolder) {
				resourceFolder = "/OPS/";
			} else {
				resourceFolder = "/OEBPS/";
			}

			Thread 	extractorThread = new Thread(){

				@Override
				public void run() {
					File f = new File(destPath);
					f.mkdirs();
					// The extractor is built on this worker thread, with the destination folder
					// created first. For an already unpacked book the thread then posts to
					// extractorSuccessHandler, which runs startProductReader on the main thread.
					extractor = new EpubExtratctor(productPath, destPath, ReaderLaunchActivity.this,decryptionKey);
					if(isProductUnzipped){
						// The message value is the book ID parsed as an integer, so a non-numeric
						// productID throws NumberFormatException on this thread.
						extractorSuccessHandler.sendEmptyMessage(Integer.parseInt(productID));
					}
				}
			};
			extractorThread.start();
		}
	}

	
	public void startNoteEditor() {
		// Any existing dialog with the same tag is removed in the same transaction, so only one
		// note editor is shown. Adding to the back stack lets Back remove it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("noteDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		DialogFragment newFragment = new NoteFragment();
		newFragment.show(ft, "noteDialog");
	}

	public void startHighlightEditor() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("highlightDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		DialogFragment newFragment = new HighLightDialog();
		newFragment.show(ft, "highlightDialog");
	}

	@Override
	public void onActionModeStarted(ActionMode mode) 
	{
		// Disable selection if image-based Product
		if (LaunchPadUtilities.isChromebookEnvironment()
				|| bookInfoData.getContentImageType().trim()
						.equalsIgnoreCase("ImageBased")) {
			// Text selection is closed on Chromebook and for image-based books.
			mode.finish();
		}
		// keep a reference of mode
		selectionModeBar = mode;

		final MenuItem.OnMenuItemClickListener onMenuItemclick = new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem menuItem)
			{
				switch (menuItem.getItemId()) 
				{
				// Item 100 opens a new highlight and item 200 a new note. Clearing the update
				// objects first makes the editors create entries instead of editing old ones.
				case 100:
					toUpdateHighlightObj = null;
					startHighlightEditor();
					break;
				case 200:
					toUpdateNoteObj = null;
					startNoteEditor();
					break;
				default:
					break;
				}

				return true;
			}

		};

		Menu menu = selectionModeBar.getMenu();
		// The default selection actions are cleared, so these two custom items are the only ones
		// shown.
		menu.clear();

		Resources res = getResources();
		menu.add(0, 100, 0, " " + res	.getString(R.string.native_reader_activity_submenu1))
			.setOnMenuItemClickListener(onMenuItemclick)
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 200, 0, " " + res.getString(R.string.native_reader_activity_submenu2))
			.setOnMenuItemClickListener(onMenuItemclick)
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	public void hideDialogs()
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		DialogFragment prevNote = (DialogFragment) getFragmentManager().findFragmentByTag("noteDialog");
		removeFragment(ft, prevNote);
		
		prevNote = (DialogFragment) getFragmentManager().findFragmentByTag("contentNoteDialog");
		removeFragment(ft, prevNote);
		
		DialogFragment prevHighlight = (DialogFragment) getFragmentManager().findFragmentByTag("highlightDialog");
		removeFragment(ft, prevHighlight);
		
		ft.addToBackStack(null);
	}
	private void removeFragment(FragmentTransaction ft, DialogFragment prevNote) {
		if (prevNote != null)
		{
			// A dialog that is still attached is dismissed before its removal is added to the
			// transaction.
			if(!prevNote.isDetached())
				 prevNote.dismiss();
			
			ft.remove(prevNote);
		}
	}
	public void updateHighlight(){
		// The highlight editor opens only when an existing highlight was chosen for editing.
		if(toUpdateHighlightObj != null){
			startHighlightEditor();
		}
	}
	public SMILController getSmilAudioPlayer()
	{
		return smilController;
	}
	@Override
	public void afterTextChanged(Editable s) {/*empty implementation*/}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*empty implementation*/}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {/*empty implementation*/}
	public void resetSMIL()
	{
		// Stopping, releasing and then nulling the controller means the next SMIL tap builds a
		// fresh one. The button goes back to its play state.
		if(smilController!=null) {
			try {
				smilController.stopAudio(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			smilController.releaseResources();

			toggleSMILMenuitem(false);

			smilController = null;
		}
	}
	public boolean isOnTapNoteEnabled()
	{
		return isOnTapNoteEnabled;
	}

	public void setOnTapNoteEnabled(boolean isOnTapNoteEnabled)
	{
		this.isOnTapNoteEnabled = isOnTapNoteEnabled;
	}

	@Override
	protected void onActivityResult(int requstCode , int resultCode, Intent intent )
	{
		super.onActivityResult(requstCode,resultCode,intent);
		// Only successful gallery or camera results that carry a data URI are queued. They are
		// uploaded right away when Wi-Fi or mobile data is connected.
		if(resultCode == RESULT_OK && (requstCode == SELECT_PICTURE || requstCode == CAMERA_CAPTURE) && intent != null && intent.getData() != null){
			picUri = intent.getData();
			imageUriList.add(intent.getData());
			System.out.println("Pic Uri array size :"+imageUriList.size());
			if (haveNetworkConnection()) {
				validateAndUpload();
			}
		}
		// Tin_Can_Implementation
		try {
				isURLOpened = false;
				// Returning from a content note or resource activity records time spent, by type,
				// against the path the activity sent back. Code 104 also moves the pager back to
				// the current page first. A null result intent throws inside the try and is only
				// logged.
				switch (requstCode) {
		        case ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_LINK:
		        	if(nativeReaderTinCanHandler!=null)
		        	{
		        		nativeReaderTinCanHandler.setProductResourceTimeSpend("link",intent.getStringExtra(getString(R.string.key_content_note_path)));
		        	}
		        	break;
		        case ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_VIDEO:
		        	if(nativeReaderTinCanHandler!=null)
		        	{
		        		nativeReaderTinCanHandler.setProductResourceTimeSpend("video",intent.getStringExtra(getString(R.string.key_content_note_path)));
		        	}
		        	break;
		        case ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_IMAGE:
		        	if(nativeReaderTinCanHandler!=null)
		        	{
		        		nativeReaderTinCanHandler.setProductResourceTimeSpend("image",intent.getStringExtra(getString(R.string.key_content_note_path)));
		        	}
		        	break;
				case 103:
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler.setProductResourceTimeSpend(
								"video",
								intent.getStringExtra("path"));
					}
					break;
				case 104:
					moveToPage(this.getCurrentFragment().pageIndex);
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler.setProductResourceTimeSpend(
								"link",
								intent.getStringExtra("path"));
					}
					break;
				case 105:
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler.setProductResourceTimeSpend(
								"link",
								intent.getStringExtra("path"));
					}
					break;
				case 106:
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler
								.setProductResourceTimeSpend(
										"animation",
										intent.getStringExtra("path"));
					}
					break;
				case 102:
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler.setProductResourceTimeSpend(
								"audio",
								intent.getStringExtra("path"));
					}
					break;
		        }
		   
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Tin_Can_Implementation
	}




	public void validateAndUpload() {
		String documentURL = "http://" + LaunchPadConstants.SERVER_BASE_URL
				+ "/services/assessment/rendering/save-attachment.json"
				+ "?assignmentId=" + mAssessmentID + "&tenant="
				+ LaunchPadConstants.TENANT_MAGIC + "&userName="
				+ LaunchPadConstants.loginnDetails.getUserName();
		String path = "";
		// The projection order (file path, MIME type, size) is what makes c.getString(1) the MIME
		// type and c.getLong(2) the size below. Only the newest queued URI is queried.
		Cursor c = getContentResolver()
				.query(imageUriList.get(imageUriList.size() - 1), new String[] {
						android.provider.MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.Media.MIME_TYPE,
						OpenableColumns.SIZE }, null, null, null);
		if (c != null && c.moveToFirst()) {
			int pathColumnIndex = c
					.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
			if (pathColumnIndex != -1)
				path = c.getString(pathColumnIndex);
			String mimeType = c.getString(1); // image/png
			Long fileSize = c.getLong(2);
			// Only the subtype after "/" is kept. "image/png" becomes "png", which must be one of
			// svg, jpg, jpeg, gif or png.
			mimeType = mimeType.substring(mimeType.indexOf("/") + 1,
					mimeType.length());
			if ((fileSize < FILE_SIZE)
					&& (mimeType.equals("svg") || mimeType.equals("jpg")
							|| mimeType.equals("jpeg")
							|| mimeType.equals("gif") || mimeType
								.equals("png"))) {
				if (haveNetworkConnection()) {
					if (imageUriList.size() > 0) {
						assessmentWebView
								.loadUrl("javascript:_objCommunicationBridge.onUploadStart();");
						// The page script is told that the upload has started. The server's reply
						// is then passed to uploadFileResponse on the single upload thread's
						// callback.
						MreadOfflineHTTPRequestHandler requestHandler = new MreadOfflineHTTPRequestHandler(
								true, new AfterPostExecute() {
									@Override
									public void takeActionAfterPostExecute(
											String JSONString) {
										assessmentWebView
												.loadUrl("javascript:_objCommunicationBridge"
														+ ".uploadFileResponse("
														+ toScriptArgument(JSONString) + ");");
										System.out
												.println("upload image result"
														+ JSONString);
									}
								}, true);
						requestHandler.executeOnExecutor(executorService,
								new String[] { documentURL, path });
					}
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle(getResources().getString(R.string.APP_NAME));
					b.setMessage(getResources().getString(
							R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG));
					b.setPositiveButton(R.string.BUTTON_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					b.show();
				}
			}
		}
	}

	private static String toScriptArgument(String json) {
		// JSON objects and arrays are inlined as script literals, any other text is passed as a
		// quoted JSON string, and null becomes the literal null. Example: '{"ok":1}' is passed
		// as-is, while 'failed' becomes "failed" in quotes.
		if (json == null) {
			return "null";
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JSONObject.quote(json);
	}

	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo[] = cm.getAllNetworkInfo();
		// Connected means any network info of type WIFI or MOBILE reports isConnected(). Other
		// network types do not count.
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	public boolean isLastPageOfBook() {
		boolean isLastPage = false;
		ReaderFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			if (HTMLPageCreator.isTwoPageView(this)) {
				// In two-page view, a spread whose right page exists is last when its left index
				// is size − 2. Without a right page, it is last at size − 1. Example: with 10
				// spine items, a spread starting at index 8 with a right page is the last one.
				int pageIndex = currentFragment.cInfo2 == null ? spineArrayList
						.size() - 1 : spineArrayList.size() - 2;
				isLastPage = (currentFragment.pageIndex == pageIndex);
			} else if (currentFragment.pageIndex == spineArrayList.size() - 1) {
				isLastPage = true;
			}
		}
		return isLastPage;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Any SMIL audio is stopped whenever a new fragment is attached, for example when the
		// pager creates a page.
		if (smilController != null) {
			try {
				smilController.stopAudio(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onAttachFragment(fragment);
	}

	
	/**
	 * This method is used to close assessment view through delaying the
	 * assessment closing process when assessment is closed.
	 */
	public void closeAssessmentView() {
		// The action bar returns and the assessment page is replaced with about:blank 500 ms
		// later. isAssessmentShowing is cleared at the same time.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						ActionBar actionBar = getActionBar();
						actionBar.show();
						isAssessmentShowing = false;
						assessmentWebView.setVisibility(View.GONE);
						assessmentWebView.loadUrl("about:blank");
					}
				});
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	protected void onPause() {
		// SMIL audio is stopped, but not released, when the activity pauses. resetSMIL in onStop
		// releases it.
		if (smilController != null) {
			try {
				smilController.stopAudio(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}
	
	public int getSMILtagSize() {
		return getCurrentFragment().smilxmlParser.getSmilTagsSize();
	}

	public SMILElementTimeControl getSMILElement(int pos) {
		return getCurrentFragment().smilxmlParser.getSmilElement(pos);
	}

	public void setSMILEnabled(boolean isSMILEnabled) {
		this.isSMILEnabled = isSMILEnabled;
	}


	public boolean isPageSweptManually() {
		return isPageSweptManually;
	}

	public void setPageSweptManually(boolean isPageSweptManually) {
		this.isPageSweptManually = isPageSweptManually;
	}
	/**
	 * This method parses JSON files which is in assets folder and add the links
	 * provided in the JSON file to side menu
	 */
	public void setAdditionalLinkButtons() {
		try {
			// Reads the additional_links.json asset fully as UTF-8. Each link whose VISIBILITY
			// lists the current login type is added. Example: "1,2" shows the link to login types
			// 1 and 2. A missing VISIBILITY shows it to everyone, and an empty first entry hides
			// it. A missing asset or a non-numeric entry ends the whole method silently.
			AssetManager mngr = getApplicationContext().getAssets();
			InputStream is = mngr.open("additional_links.json");
			final Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			JSONArray linkArray = new JSONArray(writer.toString());
			byte loginType = LaunchPadConstants.loginnDetails.getLoginType();
			for (int i = 0; i < linkArray.length(); i++) {
				JSONObject obj = linkArray.optJSONObject(i);
				String visib = obj.optString("VISIBILITY", null);
				if (visib != null) {
					Boolean isFound = false;
					String[] visibility = visib.split(",");
					if (visibility[0].equalsIgnoreCase("")) {
						continue;
					}
					for (int j = 0; j < visibility.length; j++)
						if (Byte.parseByte(visibility[j]) == loginType) {
							isFound = true;
							break;
						}
					if (!isFound) {
						continue;
					}
				}
				final String link = obj.optString("LINK");
				// Entries without a LINK value are skipped.
				if (link != null && !link.equalsIgnoreCase(""))
					addButtonToView(obj.optString("TITLE"), link,
							obj.optString("IMAGE"));
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * This method is used to add Buttons to the SideMenu drawer.
	 * 
	 * @param title
	 * @param URL
	 * @param imageName
	 *            : Name of the Button image in assests.
	 */
	private void addButtonToView(final String title, final String URL,
			String imageName) {
		final LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		layoutParams.setMargins(0, 0, 0, 0);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		final Button btn = new Button(this);
		// The button is a fixed 90×90 pixels, with 50 pixels of top padding that pushes the title
		// towards the bottom. Its URL is stored both as the tag and in the click handler.
		btn.setLayoutParams(new ViewGroup.LayoutParams(90, 90));
		btn.setPadding(0, 50, 0, 0);
		btn.setText(title);
		btn.setTextColor(-1);
		btn.setTextSize(12);
		btn.setTag(URL);
		InputStream ims;
		Drawable d;
		try {
			// The asset image becomes the background when it decodes. A null drawable or a missing
			// asset falls back to the default link drawable.
			ims = getAssets().open(imageName);
			d = Drawable.createFromStream(ims, null);
			if (d != null)
				btn.setBackground(d);
			else
				btn.setBackground(getResources().getDrawable(
						R.drawable.default_link));
		} catch (IOException e) {
			btn.setBackground(getResources().getDrawable(
					R.drawable.default_link));
			e.printStackTrace();
		}
		// The drawer menu colours come from Drawer_Menu_View, and a missing entry throws out of
		// this method. Drawer_Link_Icon is then loaded asynchronously for the button.
		ThemeItem themeItem = readerThemeParser.themeDict
				.get("Drawer_Menu_View");
		String colorCode = themeItem.getBackgroundColor().getNormalColor();
		linearLayout.setBackgroundColor(Color.parseColor(colorCode));
		String textColorCodeNormal = themeItem.getTextColor().getNormalColor();
		btn.setTextColor(Color.parseColor(textColorCodeNormal));
		themeItem = readerThemeParser.themeDict.get("Drawer_Link_Icon");
		String ImageNameTheme = themeItem.getElementImage().getNormalImage();
		LaunchPadUtilities.loadBitmapAsynchronously(null, btn,
				readerThemeParser.imagesPath + ImageNameTheme);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderMenuHelper.loadLinkInFragment(URL,
						ReaderLaunchActivity.this);
			}
		});
		linearLayout.addView(btn);
		sideMenuButtonsView.addView(linearLayout);
	}

	/**
	 * Pop up the three dot option on click of theON Screen App Bar Options.
	 */
	public void showActionBarPopup() {
		cancelSearch();
		closeDrawer();

		// A new popup and view are inflated on every call, and the bound child views replace the
		// previous references.
		layoutInflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		sortPopupView = layoutInflater.inflate(R.layout.reader_popup_options,
				null);
		sortPopupWindow = new PopupWindow(sortPopupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Binding UI resources
		audioRecLayoutPopupView = (LinearLayout) sortPopupView
				.findViewById(R.id.recordAudioLayout);
		recordAudioImageView = (ImageView) sortPopupView
				.findViewById(R.id.recordAudioImageView);
		recordAudioTextView = (TextView) sortPopupView
				.findViewById(R.id.recordAudioTextView);
		popupSecondLineView = (TextView) sortPopupView
				.findViewById(R.id.secondLineView);
		goToLayout = (LinearLayout) sortPopupView.findViewById(R.id.goToLayout);
		goToImageView = (ImageView) sortPopupView
				.findViewById(R.id.goToImageView);
		gotoTextView = (TextView) sortPopupView.findViewById(R.id.goToTextView);
		exitLayout = (LinearLayout) sortPopupView.findViewById(R.id.exitLayout);
		exitImageView = (ImageView) sortPopupView
				.findViewById(R.id.exitImageView);
		exitTextView = (TextView) sortPopupView.findViewById(R.id.exitTextView);

		// On Chromebook the popup is offset by 56dp only, without the API 17 gap
		if (LaunchPadUtilities.isChromebookEnvironment()) {
			sortPopupWindow.showAtLocation(
					(View) findViewById(R.id.action_more_options),
					Gravity.RIGHT
					| Gravity.TOP,
					(int) 0, (int) LaunchPadUtilities.convertDpToPixel(56, this));
		} else {
			// The popup sits 56 dp below the top-right corner, plus a resource-defined gap on API
			// 17 and later.
			sortPopupWindow.showAtLocation(
					(View) findViewById(R.id.action_more_options),
					Gravity.RIGHT
					| Gravity.TOP,
					(int) 0,
					(int) LaunchPadUtilities.convertDpToPixel(
							56 + ((Build.VERSION.SDK_INT >= 17) ? getResources()
									.getInteger(
											R.integer.API_17_SORT_POP_UP_WINDOW_GAP)
											: 0), this));
		}
		
		
        // Show the Audio Recording action only for login type 2 or
        // individual users
		if (LaunchPadConstants.loginnDetails.getLoginType() == 2 || LaunchPadConstants.loginnDetails.isIND_USER()) {
			// The recording row stays visible only for login type 2 or individual users, when the
			// tenant allows recording and the book is not reflowable.
			if (MultiTenancyManager.getInstance().isAudioRecordingFeatureAvailable()) {
				// Audio Recording feature will be available based on tenant configuration
				if (isReflowable) {
					audioRecLayoutPopupView.setVisibility(View.GONE);
		            popupSecondLineView.setVisibility(View.GONE);
				}
			} else {
				audioRecLayoutPopupView.setVisibility(View.GONE);
	            popupSecondLineView.setVisibility(View.GONE);
			}
		} else {
			audioRecLayoutPopupView.setVisibility(View.GONE);
            popupSecondLineView.setVisibility(View.GONE);
		}
		invokeAudioOnClickListner();
		readerThemeParser.setUpReaderImageButtonThemeForState(
				action_more_optionsImageButton, "Header_OverflowMenu",
				true);
		readerThemeParser.setUpActionBarOverFlowDesign();
	}
	
	public void invokeAudioOnClickListner() {
		// Handle btn click listener
		recordAudioTextView.setOnClickListener(new View.OnClickListener() {

			/**
			 * This method will given handle when record audio popup item is
			 * clicked
			 */
			@Override
			public void onClick(View v) {
				try {

					showAudioRecorderDialog(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		audioRecLayoutPopupView.setOnClickListener(new View.OnClickListener() {

			/**
			 * This method will given handle when record audio popup item is
			 * clicked
			 */
			@Override
			public void onClick(View v) {
				try {

					showAudioRecorderDialog(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		recordAudioImageView.setOnClickListener(new View.OnClickListener() {

			/**
			 * This method will given handle when record audio popup item is
			 * clicked
			 */
			@Override
			public void onClick(View v) {
				try {

					showAudioRecorderDialog(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Toggles audio recording for the current page: cancels a recording in
	 * progress, otherwise plays the page audio if one is linked or starts a
	 * new page or content note recording.
	 * 
	 * @throws Exception
	 */
	public void showAudioRecorderDialog(final ContentNoteDataBean contentNoteDataBean) throws Exception {
		
		// The SMIL button is disabled first, because recording and playback must not overlap SMIL.
		bookSMILMenuBtn.setEnabled(false);
		readerThemeParser.setSMILThemeState(0);
		smilTextView.setText("");
		
		dismissMoreOptionsPopup();

		// An open player is cancelled and closed before the recording flow starts.
		if (audioPlayerPopupWindow != null
				&& audioPlayerPopupWindow.isShowing()) {
			try {
				readerPageAudioPlayer.cancelAudioPlaying();
				audioPlayerPopupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// An existing recorder popup is treated as a toggle: the recording is cancelled and SMIL
		// may become available again.
		if (audioRecPopupWindow != null) {
			try {
				readerAudioRecorder.cancelAudioRecording();
				audioRecPopupWindow.dismiss();
				checkSMILButtonEnable();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			readerAudioRecorder = new ReaderPageAudioRecorder();
			ReaderFragment readerFrag = getCurrentFragment();
			// The page object ID is one-based and becomes "1" for a negative index. The spine
			// entry at objectID − 1 provides the page title.
			String objectID = String.valueOf(readerFrag.pageIndex + 1);
			if (readerFrag.pageIndex < 0) {
				objectID = "1";
			}

			// Get the Page Name on which Zero Based page Index is coming

			String pageTitle = spineArrayList.get(Integer.parseInt(objectID)-1);
			// A content note always records. A page that already has linked audio plays it instead
			// of recording.
			if (contentNoteDataBean != null || !checkForAudioFileLinked(objectID)) {
				// If Page Audio not already recorded so record it
				if (contentNoteDataBean != null) {
				    HashMap<String, String> infoHashMap = new HashMap<String, String>();
				    infoHashMap.put("hotSpotID", contentNoteDataBean.getHotSpotID());
				    infoHashMap.put("transactionId", contentNoteDataBean.getTransactionId());
				    infoHashMap.put("recDuration", contentNoteDataBean.getAudioRecDuration());
				    infoHashMap.put("pageTitle", pageTitle);
				    
					// A content-note recording is tagged as teacher audio, with an ID made from
					// the current content ID and the hotspot ID. The note's hotspot, transaction,
					// duration and page title go in the info map.
					audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(
							getWindow().getDecorView().findViewById(android.R.id.content),
							this, productID, getContentInfoObject()
							.getContentID() + "-" + contentNoteDataBean.getHotSpotID(), objectID,
							TEACHER_AUDIO_REC, infoHashMap, getContentInfoObject()
							.getContentID());
				} else {
					audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(
							getWindow().getDecorView().findViewById(android.R.id.content),
							this, productID, getContentInfoObject()
							.getContentID(), objectID, PAGE_AUDIO_REC,
							new HashMap<String, String>(), getContentInfoObject()
							.getContentID());
				}
			} else {
				readerAudioRecorder = null;
				String audioFilePath = callForAudio(objectID);
				showAudioPlayerDialog(audioFilePath, objectID, pageTitle, PAGE_AUDIO_REC, null);
			}
		}

	}

	public void showAudioRecorderDialog(final String objectID,
			final String pageTitle, final String caller) throws Exception {
		// Like the other overload, a second call while a recorder popup exists cancels it. Here
		// the page title also serves as the content ID, and the caller chooses the recording type.
		bookSMILMenuBtn.setEnabled(false);
		readerThemeParser.setSMILThemeState(0);
		smilTextView.setText("");
		
		dismissMoreOptionsPopup();

		if (audioRecPopupWindow != null) {
			readerAudioRecorder.cancelAudioRecording();
			audioRecPopupWindow.dismiss();
			checkSMILButtonEnable();
		} else {
			readerAudioRecorder = new ReaderPageAudioRecorder();
			audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(getWindow().getDecorView()
					.findViewById(android.R.id.content), this, productID, pageTitle,
					objectID, caller, new HashMap<String, String>(), pageTitle);
		}

	}

	/**
	 * This method is used for teacher recording
	 * 
	 * @param objectID
	 * @param pageTitle
	 * @param caller
	 * @param infoHashMap
	 * @throws Exception
	 */
	public void showTeacherAudioRecorderDialog(final String objectID,
			final String pageTitle, final String caller,
			final HashMap<String, String> infoHashMap) throws Exception {
		// Same toggle as showAudioRecorderDialog(objectID, pageTitle, caller), except that the
		// caller's info map is passed through to the recorder.
		bookSMILMenuBtn.setEnabled(false);
		readerThemeParser.setSMILThemeState(0);
		smilTextView.setText("");
		
		dismissMoreOptionsPopup();

		if (audioRecPopupWindow != null) {

			readerAudioRecorder.cancelAudioRecording();
			audioRecPopupWindow.dismiss();
			checkSMILButtonEnable();
		} else {

			readerAudioRecorder = new ReaderPageAudioRecorder();

			audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(getWindow().getDecorView()
					.findViewById(android.R.id.content), this, productID, pageTitle,
					objectID, caller, infoHashMap, pageTitle);

		}

	}

	/**
	 * Returns the ContentInfo of the current fragment, falling back to its
	 * second ContentInfo.
	 * 
	 * @return ContentInfo, or null when there is no current fragment
	 */
	public ContentInfo getContentInfoObject() {

		ReaderFragment readerFragment = getCurrentFragment();
		ContentInfo cInfo = null;
		if (readerFragment != null) {
			cInfo = readerFragment.cInfo;
			if (cInfo == null) {
				cInfo = readerFragment.cInfo2;
			}
		}
		return cInfo;
	}
	
	public void checkSMILButtonEnable(){
		// With a current fragment, SMIL is enabled only when the drawing tool is hidden and the
		// page has SMIL tags. With no fragment, the button state is left as it is.
		if (getCurrentFragment() != null) {
			if (getCurrentFragment() != null && isDrawingToolVisible == false
                    && getCurrentFragment().smilxmlParser.getSmilTagsSize() != -1) {
                bookSMILMenuBtn.setEnabled(true);
                readerThemeParser.setSMILThemeState(1);
            } else {
            	bookSMILMenuBtn.setEnabled(false);
            	readerThemeParser.setSMILThemeState(0);
            }
		}
	}

	/**
	 * This method will be responsible for showing the audio play bar and
	 * starting playback of the given audio file.
	 * 
	 * @param audioFileSystemPath
	 */
	public void showAudioPlayerDialog(final String audioFileSystemPath,
			final String objectID, final String pageTitle,final String caller, final HashMap<String, String> infoHashMap) {
		bookSMILMenuBtn.setEnabled(false);
		readerThemeParser.setSMILThemeState(0);
		smilTextView.setText("");
		
		
		dismissMoreOptionsPopup();
		
		System.out.println("audioFileSystemPath >>>>>> " + audioFileSystemPath);
		// A visible recording blocks playback and shows a message. Otherwise any current player is
		// cancelled and replaced, and the new one starts playing at once.
		if (readerAudioRecorder != null && audioRecPopupWindow.isShowing()) {
			Toast.makeText(this, R.string.rec_in_progress_msg,
					Toast.LENGTH_LONG).show();
			checkSMILButtonEnable();
		} else {
			if (audioPlayerPopupWindow != null) {
				readerPageAudioPlayer.cancelAudioPlaying();
				audioPlayerPopupWindow.dismiss();
			}
			readerPageAudioPlayer = new ReaderPageAudioPlayer();

			audioPlayerPopupWindow = readerPageAudioPlayer.getAudioRecorderPlayer(getWindow().getDecorView()
					.findViewById(android.R.id.content), this, audioFileSystemPath,
					"", objectID, pageTitle,caller, infoHashMap);
			try {
				readerPageAudioPlayer.playAudio();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	
	public void exitReader(View v){
		
		// Tracks the final page time, then uploads page and teacher recordings when online and
		// allowed. The teacher upload finishes the activity itself, and when that branch does not
		// run, finish() is called here.
		smilButtonLayout.setVisibility(View.GONE);
		if(sortPopupWindow != null && sortPopupWindow.isShowing()){
			dismissMoreOptionsPopup();
		}
		
		if(nativeReaderTinCanHandler != null){
			nativeReaderTinCanHandler.setTimeSpendOnpage(actualPageNumber);
		}
		if (!isBookCorrupt && LaunchPadUtilities.isInternetAvailable() && audioRecordingFeatureAvailable()) {
			try{
				dismissAudioRecorderAndPlayer();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				setMenuItemsVisibility(aMenu,false);
			}catch(Exception e){
				e.printStackTrace();
			}
			uploadAudioFilesForBookPath(true);
		}
		if (!isBookCorrupt && LaunchPadUtilities.isInternetAvailable() && audioRecordingForTeacherFeatureAvailable()) {
			try{
				dismissAudioRecorderAndPlayer();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				setMenuItemsVisibility(aMenu,false);
			}catch(Exception e){
				e.printStackTrace();
			}
			uploadTeacherRecAudioFilesForBookPath(true);
		}else{
			finish(); 
		}
	}
	

	
	public void setUpSearch(Menu menu){
		
		dismissMoreOptionsPopup();
	                    
		// The search view is linked to this activity's searchable configuration and starts
		// collapsed to an icon.
		menuItem=menu.findItem(R.id.reader_search);
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.reader_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// A submit clears old results, opens the search section, stores the query and
				// starts the search. The query is shown in quotes above the results.
				searchResults.clear();
		    	menuListViewAdapter.notifyDataSetChanged();
		    	
		        ReaderMenuHelper.setSearchOption(ReaderLaunchActivity.this);
		        searchString = query;
		        
		        ReaderMenuHelper.startSearch(ReaderLaunchActivity.this);

		        searchUserText.setText("\"" + searchString + "\"");
		        // Returning false lets SearchView also run its default submit action.
		        return false;
			}
			
			 @Override
			 public boolean onQueryTextChange(String newText) {
				 closeDrawer();
				 dismissMoreOptionsPopup();
				 return false;
			 }
		});
		
		
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				searchLinearLayout.setVisibility(View.GONE);
				return false;
			}
		});
		
		
		// Expanding search resets SMIL. Collapsing it hides the result panel. Both return true so
		// the action view actually expands and collapses.
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
	        @Override
	        public boolean onMenuItemActionCollapse(MenuItem item) {
				 searchLinearLayout.setVisibility(View.GONE);
	             return true; 
	        }

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				resetSMIL();
				return true;  // Return true to expand action view
			}
				
		});
		
		
		// The close button is found by its framework id name. A tap cancels the search instead of
		// only clearing the text.
		int searchCloseButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
		ImageView closeButton = (ImageView) searchView.findViewById(searchCloseButtonId);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDrawer();
				
				dismissMoreOptionsPopup();
				
				cancelSearch();
			}
		});
		
		
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDrawer();
				
				// Reopening search shows the previous results panel only when results are still
				// held.
				if(searchView != null && searchResults != null && searchResults.size() > 0 ){
					searchLinearLayout.setVisibility(View.VISIBLE);
				}
				resetSMIL();
				
				dismissMoreOptionsPopup();
			}
		});
		
		// consumes clicks so they do not reach the views below the results
		searchLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
    }

	public void cancelSearch() {
		
		try{
			if(searchView != null){
				// The query is cleared, the view collapsed, and the stored query and results are
				// emptied. Exceptions are caught, so this is safe to call before the menu exists.
				searchView.setQuery("", true);
				searchLinearLayout.setVisibility(View.GONE);
				
				searchView.setIconified(true);
				
				searchString = "";
				searchResults.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void hideSearchResults(){
		searchLinearLayout.setVisibility(View.GONE);
	    hideSoftKeyboard();
	}
	
	
	public void  dismissMoreOptionsPopup(){
		try{
			 if (sortPopupWindow != null && sortPopupWindow.isShowing()){
				 sortPopupWindow.dismiss();
				 readerThemeParser.setUpReaderImageButtonThemeForState(action_more_optionsImageButton, "Header_OverflowMenu", false);
			    }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void closeDrawer(){
		try{
			// Any failure, such as the drawer layout not being set, is only logged.
			mDrawerLayout.closeDrawers();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	
	public void showGoToPagePopup(View v) {
		
		if(sortPopupWindow != null && sortPopupWindow.isShowing()){
			dismissMoreOptionsPopup();
		}
		
		// SMIL audio stops before the dialog opens. The "OK" button and the keyboard's enter or
		// done action both pass a trimmed, non-empty page number to ReaderMenuHelper.
		if(smilController != null){
			try{
				smilController.stopAudio(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(LaunchPadUtilities.isChromebookEnvironment()){
			goToPopupDialog = new Dialog(ReaderLaunchActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		}else{
			goToPopupDialog = new Dialog(ReaderLaunchActivity.this);
		}
    	goToPopupDialog.setContentView(R.layout.goto_page_popup);
    	goToPopupDialog.setTitle(R.string.goto_page);																				   	
    	
    	goToPopupDialog.getWindow().setLayout((int) LaunchPadUtilities.convertDpToPixel(325.0f, this), ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	final EditText userInput = (EditText) goToPopupDialog.findViewById(R.id.goto_edittext);
    	Button cancelButton = (Button) goToPopupDialog.findViewById(R.id.gotoCancel);
    	Button okButton = (Button) goToPopupDialog.findViewById(R.id.gotoOk);
    	
    	TextView gotoTextView = (TextView) goToPopupDialog.findViewById(R.id.gototextid);
    	if(LaunchPadUtilities.isChromebookEnvironment()){
    		gotoTextView.setVisibility(View.VISIBLE);
    	}else{
    		gotoTextView.setVisibility(View.GONE);
    	}
    	
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				goToPopupDialog.dismiss();
			}
		});
    	
    	okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToPopupDialog.dismiss();
				
				String pageNumber = userInput.getText().toString().trim();
				if(!pageNumber.equals("")){
					ReaderMenuHelper.setGoToOption(ReaderLaunchActivity.this, pageNumber);
				}
			}
		});
    	
    	userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) || actionId == EditorInfo.IME_ACTION_DONE){
					goToPopupDialog.dismiss();
					
					String pageNumber = userInput.getText().toString().trim();
					if(!pageNumber.equals("")){
						ReaderMenuHelper.setGoToOption(ReaderLaunchActivity.this, pageNumber);
					}
				}
				// Returning false leaves the key event to the default handling after the jump.
				return false;
			}
    	});
    	
    	goToPopupDialog.show();
	}
	

	public void uploadAudioFilesForBookPath(final boolean isBookCloseCall){
    	// The mask blocks input during the sync. The database is read 2000 ms later when online,
    	// or 100 ms later otherwise.
    	showMaskWithMessage(getResources().getString(R.string.audio_file_sync));
    	
    	int i;
    	if(LaunchPadUtilities.isInternetAvailable()){
    		i = 2000; 
    	}else{
    		i = 100; 
    	}
    	
    	final Handler audioDataUpdateHandler = new Handler();
    	audioDataUpdateHandler.postDelayed(new Runnable() {
    		
    		@Override
			public void run() {
    			
    			final ArrayList<ContentAudioPageDataBean> uploadAudioFilesOnServerArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioFilesDataToUpload(productID);
    			
    			// With pending uploads the uploader task takes over. With none, closing the book
    			// sends pending deletions and then finishes, while a launch fetches the server's
    			// recording list.
    			if(uploadAudioFilesOnServerArrayList.size() > 0){
    				new ReaderAudioUploaderTask(ReaderLaunchActivity.this,PAGE_AUDIO_REC).uploadtoserver(uploadAudioFilesOnServerArrayList,isBookCloseCall);
    			}else{
    				
						if(isBookCloseCall){
			    			updateDeleteServerCall();
			    		}else{
			    			fetchAllAudioDownloadURL();
			    		}
    			} 
	          }
    	}, i);
	}
	
	public void uploadTeacherRecAudioFilesForBookPath(final boolean isBookCloseCall){
    	showMaskWithMessage(getResources().getString(R.string.audio_file_sync));
    	
    	int i;
    	if(LaunchPadUtilities.isInternetAvailable()){
    		i = 2000; 
    	}else{
    		i = 100; 
    	}
    	
    	final Handler audioTeacherDataUpdateHandler = new Handler();
    	audioTeacherDataUpdateHandler.postDelayed(new Runnable() {
    		
    		@Override
			public void run() {
    			
    			// Teacher recordings whose submit status changed are reported first, one request
    			// each, before the upload or the delete-or-fetch step.
    			final ArrayList<ContentAudioPageDataBean> uploadAudioFilesOnServerArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getTeacherRecordingAudioFilesDataToUpload(productID);
    			final ArrayList<ContentAudioPageDataBean> updateFileStatusServerArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getTeacherRecordingAudioFilesForUpdateStatus(productID);
    			
    			if(updateFileStatusServerArrayList.size() > 0){
    				for(int i=0; i<updateFileStatusServerArrayList.size();i++){
    					updateSubmitAudioFileStatus(updateFileStatusServerArrayList.get(i));
    				}
    			}
    			
    			if(uploadAudioFilesOnServerArrayList.size() > 0){
    				new ReaderAudioUploaderTask(ReaderLaunchActivity.this,TEACHER_AUDIO_REC).uploadtoserver(uploadAudioFilesOnServerArrayList,isBookCloseCall);
    			}else{
    				
						if(isBookCloseCall){
			    			updateDeleteTeacherRecServerCall();
			    		}else{
			    			fetchAllTeacherRecordingAudioDownloadURL();
			    		}
    			} 
	          }
    	}, i);
	}
	
	public void updateDeleteServerCall(){
		
		// One delete request is sent per recording pending deletion. The timer, starting after
		// 1000 ms and repeating every 1500 ms, finishes the activity once the completion counter
		// equals that count, or immediately when the device goes offline.
		final ArrayList<ContentAudioPageDataBean> allAudioFilesDataToDelete = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAllAudioFilesDataToDelete(productID); 
		
		// polls until every delete call has reported back, then closes the reader
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	if(!LaunchPadUtilities.isInternetAvailable()){
		    		timer.cancel();
		    		finish();	
		    	}
		    	else if(audioFileDeleteUpdateValue == allAudioFilesDataToDelete.size()){
		    		// The mask is hidden and the activity finished on the main thread, then the
		    		// timer cancels itself. With nothing to delete, this happens on the first tick
		    		// as long as the counter is still 0.
		    		runOnUiThread(new Runnable() {
		    			
						@Override
						public void run() {
							hideMask();
							finish();
						}
					});
		    		timer.cancel();
		    	}
		    }
		}, 1000, 1500);
		
		for(int i=0; i<allAudioFilesDataToDelete.size();i++){
			 new ReaderDeleteAudioFilesAnnotationData(productID, allAudioFilesDataToDelete.get(i).getObjectID(), allAudioFilesDataToDelete.get(i).getPageTitle(), ReaderLaunchActivity.this).callDeleteFileService();
		}	
	}
	public void updateDeleteTeacherRecServerCall(){
		
		// Same flow as updateDeleteServerCall, but for teacher recordings, where the hotspot ID is
		// also sent with each delete request.
		final ArrayList<ContentAudioPageDataBean> allTeacherRecAudioFilesDataToDelete = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAllTeacherAudioFilesDataToDelete(productID); 
		
		// polls until every delete call has reported back, then closes the reader
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	if(!LaunchPadUtilities.isInternetAvailable()){
		    		timer.cancel();
		    		finish();	
		    	}
		    	else if(audioFileTeacherDeleteUpdateValue == allTeacherRecAudioFilesDataToDelete.size()){
		    		runOnUiThread(new Runnable() {
		    			
						@Override
						public void run() {
							hideMask();
							finish();
						}
					});
		    		timer.cancel();
		    	}
		    }
		}, 1000, 1500);
		
		for(int i=0; i<allTeacherRecAudioFilesDataToDelete.size();i++){
			 new ReaderDeleteTeacherAudioFilesAnnotationData(productID, allTeacherRecAudioFilesDataToDelete.get(i).getObjectID(), allTeacherRecAudioFilesDataToDelete.get(i).getPageTitle(), allTeacherRecAudioFilesDataToDelete.get(i).getHotspotId(), ReaderLaunchActivity.this).callDeleteFileService();
		}	
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through exitReader, so recordings are synced before the reader closes.
		exitReader(new View(this));
	}

	
	private void syncAudioRecordingsOnBookLaunch(final String bookID){
		
		// The sync starts only when online. The bookID parameter is not used, because the upload
		// reads productID.
		if(LaunchPadUtilities.isInternetAvailable()){
			
			uploadAudioFilesForBookPath(false);
		}
	}
	
	private void syncTeacherAudioRecordingsOnBookLaunch(final String bookID){
		
		if(LaunchPadUtilities.isInternetAvailable()){
			
			uploadTeacherRecAudioFilesForBookPath(false);
		}
	}
	
	public void downloadAudioFilesForBookPath(final ArrayList<ContentAudioPageDataBean> allAudioFilesURLsToDownload){
		
		// Downloads start only for a non-empty list while online. Otherwise the sync mask is
		// removed.
		if( allAudioFilesURLsToDownload !=null && allAudioFilesURLsToDownload.size() > 0 && LaunchPadUtilities.isInternetAvailable() ){
			new ReaderAudioDownloadTask(ReaderLaunchActivity.this,PAGE_AUDIO_REC).startDownloadFiles(allAudioFilesURLsToDownload);
		}else{
			hideMask();
		}
	}
	
	public void downloadTeacherAudioFilesForBookPath(final ArrayList<ContentAudioPageDataBean> allAudioFilesURLsToDownload){
		
		if( allAudioFilesURLsToDownload !=null && allAudioFilesURLsToDownload.size() > 0 && LaunchPadUtilities.isInternetAvailable() ){
			new ReaderAudioDownloadTask(ReaderLaunchActivity.this,TEACHER_AUDIO_REC).startDownloadFiles(allAudioFilesURLsToDownload);
		}else{
			hideMask();
		}
	}
	
	
	public void fetchAllAudioDownloadURL(){
		
		if(LaunchPadUtilities.isInternetAvailable()){
		
			new MreadOfflineHTTPRequestHandler(false,new AfterPostExecute(){
				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					
					// A null result, a connectivity error, a "NOT_OK" reply, any other code, or a
					// parse failure only hides the mask.
					if(jsonStr == null){
						hideMask();
					}
					else if(!jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr.startsWith("NOT_OK")){
						JSONObject jsonResponse = null;
		                
		                try {
		                	jsonResponse = new JSONObject(jsonStr);
		                	
		                	JSONObject jsonObj = (JSONObject) jsonResponse.get("audio");
		                	System.out.println("AUDIO GET SERVICE RESPONSE  "+jsonObj	);
		                	
		                	// Code 200 compares the server list with the local recordings. Local
		                	// ones whose page title is gone are deleted, and new or changed ones
		                	// are downloaded.
		                	if(jsonObj.optInt("code")==200){
		                		
		                		ArrayList<ContentAudioPageDataBean> allAudioFilesData = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAllAudioFilesData(productID);
		                		ArrayList<ContentAudioPageDataBean> parseAudioDownloadServiceResponce = parseAudioDownloadServiceResponce(jsonObj,PAGE_AUDIO_REC);
		                		ArrayList<ContentAudioPageDataBean> allAudioURLToDownload = getAllAudioURLToDownload(parseAudioDownloadServiceResponce,allAudioFilesData);

		                		// local recordings that no longer exist on the server are removed
		                		ArrayList<ContentAudioPageDataBean> deleteAllUnexistedAudioFilesForUser = deleteAllUnexistedAudioFilesForUser(parseAudioDownloadServiceResponce,allAudioFilesData);
		                		
		                		for(int i=0; i<deleteAllUnexistedAudioFilesForUser.size();i++){
			                		try{
			                			deleteUnmatchedAudioFileData(deleteAllUnexistedAudioFilesForUser.get(i));
			                		}catch(Exception e){
			                			e.printStackTrace();
			                		}
		                		}
		                		downloadAudioFilesForBookPath(allAudioURLToDownload);
		                		
		                	}
			                else if(jsonObj.optInt("code")==2607){
			                	Log.e("Resources Not Present","Key Code 2607");
			                	audioPageDataBeansArrayList.clear();
			                	
			                	AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).clearSyncedDataForUser(productID,LaunchPadConstants.loginnDetails.getUserName()); // clearing data for the book for the corresponding user
			                	audioPageDataBeansArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioFilesDataForPages(productID);
			                	
			                	hideMask();
			                }
		                	else{
		                		Log.e("FETCH ALL AUDIO DOWNLOAD URL","Key Code NOT 200");
		                		hideMask();
		                	}
		                }catch(Exception e){
		                  e.printStackTrace();
		                  hideMask();
		              	} 
					}
					else{
						hideMask();
					}
				}
		   }, false).execute(LaunchPadConstants.DOWNLOAD_AUDIO_FILE_SERVICE_PATH+productID+"&token="+LaunchPadConstants.loginnDetails.getToken());
		}
		else{
			runOnUiThread(new Runnable() {
    			
				@Override
				public void run() {
					hideMask();
				}
			});
		}
	}


    /**
     * Fetches the teacher recording download URLs from the service, deletes
     * local audio files that no longer exist on the server and downloads the
     * new or changed ones.
     */
    public void fetchAllTeacherRecordingAudioDownloadURL() {

        if (LaunchPadUtilities.isInternetAvailable()) {

            // Handles the teacher recording list like fetchAllAudioDownloadURL. A changed status
            // also counts as a reason to download, and code 2607 clears the teacher sync data.
            MreadOfflineHTTPRequestHandler request = new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
                @Override
                public void takeActionAfterPostExecute(String result) {
                    if (result == null) {
                        hideMask();

                    } else if (result.equals("CONNECTIVITY_ERROR") && result.startsWith("NOT_OK")) {
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            jsonObject = (JSONObject) jsonObject.get("audio");
                            System.out.println("AUDIO GET SERVICE RESPONSE  " + jsonObject);
                            if (jsonObject.optInt("code") == 200) {
                                ArrayList<ContentAudioPageDataBean> alreadyDownLoadedAudioFiles = AudioAnnotationsDBHandler
                                        .getInstance(ReaderLaunchActivity.this)
                                        .getAllTeacherRecordingAudioFilesData(productID);
                                ArrayList<ContentAudioPageDataBean> serviceResponseList = parseAudioDownloadServiceResponce(
                                        jsonObject, TEACHER_AUDIO_REC);

                                ArrayList<ContentAudioPageDataBean> allAudioFilesURLsToDownload = getAllTeacherAudioURLToDownload(
                                        serviceResponseList, alreadyDownLoadedAudioFiles);

                                ArrayList<ContentAudioPageDataBean> unmatchedFilesURLs = deleteAllUnexistedAudioFilesForUser(
                                        serviceResponseList, alreadyDownLoadedAudioFiles);

                                for (int i = 0; i < unmatchedFilesURLs.size(); i++) {
                                    try {
                                        deleteUnmatchedTeacherAudioFileData(unmatchedFilesURLs.get(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                downloadTeacherAudioFilesForBookPath(allAudioFilesURLsToDownload);
                            } else if(jsonObject.optInt("code") == 2607) {
                                Log.e("Resources Not Present", "Key Code 2607");
                                audioTeacherRecDataBeansArrayList.clear();
                                AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).clearTeacherSyncedDataForUser(productID, LaunchPadConstants.loginnDetails.getUserName());
                                audioTeacherRecDataBeansArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioFilesForTeacherRecording(productID);
                                hideMask();
                            }else {
                                Log.e("FETCH ALL AUDIO DOWNLOAD URL", "Key Code NOT 200");
                                hideMask();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideMask();
                        }
                    }
                }
            }, false);
            String[] params = new String[1];
            String serviceURL = LaunchPadConstants.DOWNLOAD_AUDIO_FILE_TEACHER_SERVICE_PATH
                    + productID + "&token=" + LaunchPadConstants.loginnDetails.getToken();
            params[0] = serviceURL;
            request.execute(params);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideMask();
                }
            });

        }
    }

    /**
     * Sends the submit status of an audio file to the server and, on success,
     * marks it as submitted in the database.
     */
    public void updateSubmitAudioFileStatus(
            final ContentAudioPageDataBean updateFileStatusServerArrayList) {
        // The page title is URL-encoded. Only a reply whose "object" has code 200 marks the
        // recording as submitted locally. A null or failing reply changes nothing.
        if (LaunchPadUtilities.isInternetAvailable()) {
            MreadOfflineHTTPRequestHandler request = new MreadOfflineHTTPRequestHandler(false,
                    new AfterPostExecute() {
                        @Override
                        public void takeActionAfterPostExecute(String result) {
                            if (result == null) {
                            } else if (result.equals("CONNECTIVITY_ERROR") && result.startsWith("NOT_OK")) {
                            } else {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                    jsonObject = (JSONObject) jsonObject.get("object");
                                    if (jsonObject.optInt("code") == 200) {
                                        String productId = updateFileStatusServerArrayList.getProductID();
                                        String hotspotId = updateFileStatusServerArrayList.getHotspotId();
                                        String userName = LaunchPadConstants.loginnDetails.getUserName();
                                        AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this)
                                                .updateSubmitStatusForAudioFile(productId, hotspotId, userName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, false);

            String[] params = new String[1];
            String serviceURL = LaunchPadConstants.UPDATE_SUBMIT_STATUS + productID
                    + "&token=" + LaunchPadConstants.loginnDetails.getToken()
                    + "&hotspotId=" + updateFileStatusServerArrayList.getHotspotId()
                    + "&object_id=" + updateFileStatusServerArrayList.getObjectID()
                    + "&page_title=" + Uri.encode(updateFileStatusServerArrayList.getPageTitle());

            params[0] = serviceURL;
            request.execute(params);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideMask();
                }
            });
        }

    }

    /**
     * Delete unmatched audio file data among existing audio files and audio
     * files that need to be downloaded
     */
    public void deleteUnmatchedAudioFileData(ContentAudioPageDataBean unmatchedFilesURL) {
        // The list and the database are updated only when the local file really existed and was
        // deleted. The page audio buttons are refreshed afterwards.
        File fileToDelete = new File(unmatchedFilesURL.getFileLocalPath());
        boolean isFileDeleted = false;
        if (fileToDelete.exists()) {
            isFileDeleted = fileToDelete.delete();
        }

        if (isFileDeleted && audioPageDataBeansArrayList != null) {
            audioPageDataBeansArrayList.remove(unmatchedFilesURL.getObjectID());
            try {
                checkAudioPlayButtonVisibility();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).deleteFileDataFromTable(productID,
                    unmatchedFilesURL.getObjectID(), LaunchPadConstants.loginnDetails.getUserName());
        }
    }

    /**
     * @param unmatchedFilesURL
     */
    public void deleteUnmatchedTeacherAudioFileData(ContentAudioPageDataBean unmatchedFilesURL) {
        // A deleted teacher file is also removed from the hotspot set, the submitted-data map and
        // the teacher table.
        File fileToDelete = new File(unmatchedFilesURL.getFileLocalPath());

        boolean isFileDeleted = false;
        if (fileToDelete.exists()) {
            isFileDeleted = fileToDelete.delete();
        }

        if (isFileDeleted && audioTeacherRecDataBeansArrayList != null) {

            audioTeacherRecDataBeansArrayList.remove(unmatchedFilesURL.getHotspotId());
            teacherRecDataMap.remove(unmatchedFilesURL.getHotspotId());
            AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).deleteTeacherFileDataFromTable(productID,
                    unmatchedFilesURL.getHotspotId(), LaunchPadConstants.loginnDetails.getUserName());
        }
    }

    /**
     * get Download url from service latest urls & audiofiles present in
     * database and check for new audio files to download
     */
    public ArrayList<ContentAudioPageDataBean> getAllAudioURLToDownload(
            ArrayList<ContentAudioPageDataBean> serviceResponseList,
            ArrayList<ContentAudioPageDataBean> alreadyDownLoadedAudioFiles) {

        // A server entry is downloaded when no local recording has the same page title, ignoring
        // case, or when the one that does has a different checksum. Example: server A(c1), B(c2)
        // against local A(c1) downloads only B. With no local recordings, every server entry is
        // downloaded.
        ArrayList<ContentAudioPageDataBean> allAudioFilesURLsToDownload = new ArrayList<ContentAudioPageDataBean>();

        for (int i = 0; i < serviceResponseList.size(); i++) {

            boolean flag = true;
            if (alreadyDownLoadedAudioFiles.size() != 0) {
                for (int j = 0; j < alreadyDownLoadedAudioFiles.size(); j++) {
                    if (!serviceResponseList.get(i).getPageTitle()
                            .equalsIgnoreCase(alreadyDownLoadedAudioFiles.get(j).getPageTitle())) {
                        flag = true;
                    } else {
                        flag = false;
                        if (!serviceResponseList.get(i).getFileChecksum()
                                .equals(alreadyDownLoadedAudioFiles.get(j).getFileChecksum())) {
                            allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
                        }
                        break;
                    }

                }
            } else {
                flag = false;
                allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
            }
            if (flag) {
                allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
            }
        }
        return allAudioFilesURLsToDownload;

    }

    /**
     * get Download url from service latest urls & audiofiles present in
     * database and check for new or changed audio files to download
     */
    public ArrayList<ContentAudioPageDataBean> getAllTeacherAudioURLToDownload(
            ArrayList<ContentAudioPageDataBean> serviceResponseList,
            ArrayList<ContentAudioPageDataBean> alreadyDownLoadedAudioFiles) {

        // Same matching as getAllAudioURLToDownload, except that a status change on a matching
        // page also triggers a download.
        ArrayList<ContentAudioPageDataBean> allAudioFilesURLsToDownload = new ArrayList<ContentAudioPageDataBean>();

        for (int i = 0; i < serviceResponseList.size(); i++) {
            boolean flag = true;
            if (alreadyDownLoadedAudioFiles.size() != 0) {
                for (int j = 0; j < alreadyDownLoadedAudioFiles.size(); j++) {
                    if (!serviceResponseList.get(i).getPageTitle()
                            .equalsIgnoreCase(alreadyDownLoadedAudioFiles.get(j).getPageTitle())) {
                        flag = true;
                    } else {
                        flag = false;
                        if (!serviceResponseList.get(i).getFileChecksum()
                                .equals(alreadyDownLoadedAudioFiles.get(j).getFileChecksum()) ||
                                !serviceResponseList.get(i).getStatus()
                                        .equals(alreadyDownLoadedAudioFiles.get(j).getStatus())) {
                            allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
                        }
                        break;

                    }

                }
            } else {
                flag = false;
                allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
            }
            if (flag) {
                allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
            }
        }
        return allAudioFilesURLsToDownload;

    }

    /**
     * get Download url from service latest urls & audiofiles present in
     * database and check unmatched files for delete
     */
    public ArrayList<ContentAudioPageDataBean> deleteAllUnexistedAudioFilesForUser(
            ArrayList<ContentAudioPageDataBean> serviceResponseList,
            ArrayList<ContentAudioPageDataBean> alreadyDownLoadedAudioFiles) {

        // Returns the local recordings whose page title, ignoring case, is absent from the server
        // list. An empty server list or an empty local list returns nothing, so an empty reply
        // never deletes local files.
        ArrayList<ContentAudioPageDataBean> allUnmatchedAudioFilesURLs = new ArrayList<ContentAudioPageDataBean>();

        if (alreadyDownLoadedAudioFiles.size() != 0 && serviceResponseList.size() != 0) {
            for (int i = 0; i < alreadyDownLoadedAudioFiles.size(); i++) {
                boolean flag = true;
                for (int j = 0; j < serviceResponseList.size(); j++) {
                    if (!alreadyDownLoadedAudioFiles.get(i).getPageTitle()
                            .equalsIgnoreCase(serviceResponseList.get(j).getPageTitle())) {
                        flag = false;
                    } else {
                        flag = true;
                        break;
                    }

                }
                if (!flag) {
                    allUnmatchedAudioFilesURLs.add(alreadyDownLoadedAudioFiles.get(i));
                }
            }
        }
        return allUnmatchedAudioFilesURLs;

    }

    /**
     * parse json object from service and add in to arraylist
     */
    public ArrayList<ContentAudioPageDataBean> parseAudioDownloadServiceResponce(JSONObject jsonObject,
                                                                                 String audioType) {
        // Builds one insert bean per entry of pageLevelResponseSOList and stamps it with this book
        // and the current user. A JSON error ends the loop and returns the entries parsed so far.
        ArrayList<ContentAudioPageDataBean> contentDataBeanList = new ArrayList<ContentAudioPageDataBean>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("pageLevelResponseSOList");

            for (int i = 0; i < jsonArray.length(); i++) {
                ContentAudioPageDataBean contentDataBean = new ContentAudioPageDataBean();
                JSONObject audioResponceObject = jsonArray.getJSONObject(i);
                contentDataBean.setActionType("INSERT");
                contentDataBean.setFileChecksum(audioResponceObject.optString("checksum"));
                contentDataBean.setFileDownloadPath(audioResponceObject.optString("audioPath"));
                contentDataBean.setFileLocalPath("page_title");
                contentDataBean.setIsDirty("false");
                contentDataBean.setObjectID(audioResponceObject.optString("object_id"));
                contentDataBean.setPageTitle(audioResponceObject.optString("page_title"));
                contentDataBean.setHotspotId(audioResponceObject.optString("hotspotId"));
                contentDataBean.setResourceName(audioResponceObject.optString("resourceName"));
                contentDataBean.setStatus(audioResponceObject.optString("status"));
                contentDataBean.setProductID(productID);

                if (audioType.equals(PAGE_AUDIO_REC))
                    contentDataBean.setResourceType("1");
                else if (audioType.equals(TEACHER_AUDIO_REC))
                    contentDataBean.setResourceType("2");
                contentDataBean.setTransactionID("");
                contentDataBean.setUserID(LaunchPadConstants.loginnDetails.getUserName());
                contentDataBeanList.add(contentDataBean);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return contentDataBeanList;
    }

    /**
     * check if audio is available or not
     */
    public boolean checkForAudioFileLinked(String objectId) {
        System.out.println("audio recording page objectID === " + objectId);
        // The list holds one-based page numbers as strings. It is null when page recording was not
        // available at launch.
        return audioPageDataBeansArrayList.contains(objectId);
    }

    /**
     * returns the stored audio file path for the given page
     */
    public String callForAudio(String objectId) {
        // Returns the stored local file path of the page recording with the given one-based object
        // ID.
        return AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this)
                .getAudioFilePathForPages(productID, objectId);
    }

    public void dismissAudioRecorderAndPlayer() throws Exception {
        // The SMIL button state is checked before the recorder and player are cancelled and their
        // popups closed.
        this.checkSMILButtonEnable();
        if (readerAudioRecorder != null) {
            readerAudioRecorder.cancelAudioRecording();
        }
        if (readerPageAudioPlayer != null) {
            readerPageAudioPlayer.cancelAudioPlaying();
        }

        if (audioPlayerPopupWindow != null) {
            audioPlayerPopupWindow.dismiss();
        }

        if (audioRecPopupWindow != null) {
            audioRecPopupWindow.dismiss();
        }
    }

    public boolean audioRecordingFeatureAvailable() {
        // Page recording needs the tenant feature, a fixed-layout book, and login type 2 or an
        // individual user.
        return MultiTenancyManager.getInstance().isAudioRecordingFeatureAvailable() && (!isReflowable)
                && (LaunchPadConstants.loginnDetails.getLoginType() == 2 || LaunchPadConstants.loginnDetails.isIND_USER());
    }

    public boolean audioRecordingForTeacherFeatureAvailable() {
        // Teacher recording needs only the tenant feature and a fixed-layout book, with no
        // login-type check.
        return MultiTenancyManager.getInstance().isTeacherAudioRecordingFeatureAvailable() && (!isReflowable);
    }

    public String prepareReaderThemePath(String themeID) {
        // Themes live on external storage under the app's content/en/userdata/themes folder, one
        // subfolder per theme ID, and the path ends with "/".
        String readerThemePath =
                Environment.getExternalStorageDirectory().getPath()
                        + "/Android/data/"
                        + LaunchPadConstants.APP_PACKAGE_NAME
                        + "/content/en/userdata/themes/"
                        + themeID + "/";
        return readerThemePath;
    }

    /**
     * Web client for the assessment view. URL handling and request interception both return the
     * WebViewClient defaults, and onLoadResource ignores each loaded resource.
     */
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (super.shouldOverrideUrlLoading(view, url));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            shouldOverrideUrlLoading(view, url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }
}
