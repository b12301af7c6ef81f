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

public class ReaderLaunchActivity extends FragmentActivity implements TextWatcher{

	// SMIL
	private boolean isSMILEnabled = false;
	boolean isSMILPresentInBook;

	// Page View Orientation
	public static final String PAGE_VIEW_PORTRAIT = "portrait";
	public static final String PAGE_VIEW_LANDSCAPE = "landscape";
	public static final String PAGE_VIEW_BOTH = "both";
	public static final String PAGE_VIEW_NONE = "none";

	// Book Orientation
	public static final String ORIENTATION_PORTRAIT = "portrait";
	public static final String ORIENTATION_LANDSCAPE = "landscape";
	public static final String ORIENTATION_AUTO = "auto";

	int deviceOrientation;

	// SMIL Controller
	public SMILController smilController;

	// Layouts
	public RelativeLayout	readerLayout;
	public LinearLayout		smilPlayerLinearLayout, seekerView;
	public TextView			smilTextView;
	public MagicViewPager			pager;
	private Button	btn_camera;
	private Button	btn_gallery;

	// Search
	public boolean searchFlag;
	public SearchView searchView;
	public String searchString;
	MenuItem searchViewMenuItem;

	//NativeReaderTinCan implementation
	public NativeReaderTinCanHandler nativeReaderTinCanHandler;

	public Context m_context;
	public ImageView fadedBG;
	public SeekBar pageSeeker;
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
	public JSONArray annoArray;
	public LinearLayout sideMenuButtonsView,menuDetailView, exitLayout, goToLayout,teacherResourcesLayout;
	public ListView menuListView,menuListView2;
	public Button 	subMenu1, subMenu2,teacherMenu1,teacherMenu2;

	public Button		tocBtn, highlightBtn, bookmarksBtn, helpBtn,homeBtn;
	public MenuListViewAdapter menuListViewAdapter;
	public HashMap<String,ContentInfo> contentDict, resourceData;
	public HashMap<String, ContentAudioPageDataBean> teacherRecDataMap;
	public HashMap<String,String> annotationsSpineHashMap;
	public HashMap<Integer,JSONObject> bookmarksDict;
	public JSONObject rootPageAnno;
	public int audioFileTeacherDeleteUpdateValue,audioFileDeleteUpdateValue;
	public HashSet<String> audioTeacherRecDataBeansArrayList;
	public ArrayList<String> audioPageDataBeansArrayList;
	public TextView msgView,recordAudioTextView;
	public ReaderPageAudioRecorder readerAudioRecorder;
	public PopupWindow audioRecPopupWindow,audioPlayerPopupWindow;
	public LinearLayout audioRecLayoutPopupView;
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
	static final int AUTO_PAGE_MODE  = 0;
	static final int SINGLE_PAGE_MODE   = 1;
	static final int TWO_PAGE_MODE    = 2;
	/**
	 * 0 equals AUTO_PAGE_MODE, so the reader starts in auto page mode.
	 */
	int pageViewMode = 0;
	public CheckBox cbAutoManual;
	/**
	 * PAGE_VIEW_AUTO is declared further down, but it is a static compile-time constant, so this
	 * instance field can use it before its declaration.
	 */
	public String  bookViewType     = PAGE_VIEW_AUTO;
	/**
	 * This starts as PAGE_VIEW_NONE, while bookViewType starts as PAGE_VIEW_AUTO.
	 */
	public String  pageViewType        = PAGE_VIEW_NONE;
	public static final String PAGE_VIEW_AUTO     = "auto";
	public List<String> listTitleData,teacherListTitleData;
	public HashMap<String, List<TeacherResourcesData>> listDataChild,teacherListDataChild;
	TextView seekerText;
	public boolean isMenuItemDisable;
	int chapterPageCount   =0;
	int chapterPageIndex   =0;
	int chapterFontSize =100;

	public String searchText;
	int currentMenuOption;
	final int TOC   = 0;
	final int BOOKMARKS  = 1;
	final int HIGHLIGHTS = 2;
	final int NOTES    = 3;
	final int SEARCH    = 4;
	public ArrayList<SearchDATFileDataBean> searchResults  = new ArrayList<SearchDATFileDataBean>();
	public String hotSpotID;
	public String highlightString, notesString;

	public String resourceFolder;
	public String destPath;
	JSONObject moveToAnnoObj = null;
	ProgressBar readerListLoader;
	private String audioFilePath;
	ActionMode selectionModeBar;
	public String decryptionKey;

	private Handler extractorSuccessHandler;
	boolean isBookCorrupt;

	MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	public TextView popupSecondLineView;
	private MenuItem menuItem;
	private Menu aMenu;
	private View sortPopupView;
	public PopupWindow sortPopupWindow;
	Boolean isProductUnzipped = false;
	private NoteDragHandler noteDragHandler;
	public boolean isDrawingToolVisible = false;
	public TextView searchCountTextView;

	// Marks the search results on the current page and shows the result list
	public Handler highlightSearchResultOnPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ReaderLaunchActivity.this.setSearchResultsOnCurrentPage();
			// The size check runs after setSearchResultsOnCurrentPage, so it sees the list as that
			// call leaves it. When the list is empty, the text stays as it was, including any "no
			// search content" message.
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
			// Only what == 0 has an effect. Any other code is ignored and leaves the text view
			// unchanged.
			if (msg.what == 0) {
				ReaderLaunchActivity.this.noSearchContentTextView.setText(ReaderLaunchActivity.this.getString(R.string.no_search_content));
				ReaderLaunchActivity.this.noSearchContentTextView.setVisibility(View.VISIBLE);
			}
		}
	};
	LayoutDragUtility drawingToolDragger;
	public RelativeLayout smilButtonLayout;

	private boolean switchHighLightIsChecked = true;

	private String mAssessmentID;
	private int previousPageNum = -1;
	boolean isURLOpened = false;
	/**
	 * This is built once, when the activity object is constructed. A later change to
	 * LaunchPadConstants.deviceLanguageCode does not reach this string.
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
	 * This is evaluated once, at construction. It ends with "/", so a relative path can be
	 * appended directly. The language segment is fixed to "en" here.
	 */
	public String resourceFilePathPrefix =  Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+LaunchPadConstants.APP_PACKAGE_NAME+"/content/en/";

	public String PAGE_AUDIO_REC ="page_rec";
	public String TEACHER_AUDIO_REC ="teacher_rec";

	public String actualPageNumber = "";

	public boolean isReflowable;
	public boolean isOPSFolder;
	public boolean isOnTapNoteEnabled;
	public DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	LayoutDragUtility smilToolDragger;
	ReaderFragmentAdapter adapter;
	public boolean isBookLaunch;
	boolean isCollaborationLaunch=false;
	private final int SELECT_PICTURE = 11;
	private Uri picUri;
	private final int CAMERA_CAPTURE = 22;
	ArrayList<Uri> imageUriList;
	/**
	 * A fixed pool of one thread runs submitted tasks one at a time, in the order they were
	 * queued. The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
	 */
	private ThreadPoolExecutor executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	/**
	 * 2097152 bytes = 2 * 1024 * 1024, which is 2 MiB.
	 */
	final long FILE_SIZE = 2097152L;
	private LayoutInflater layoutInflater;
	public LinearLayout searchLinearLayout;

	private ReaderWorkerTimer readerTimer;
	public JSONObject toUpdateHighlightObj,toUpdateNoteObj;

	// Reads the system status bar height, leaving 0 when the platform does not define it
	public void setStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Resources.getIdentifier returns 0 when no resource matches. Only a positive id is safe
		// to pass to getDimensionPixelSize.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		statusBarHeight = result;
	}
}
