/*
 * Hosts the home bookshelf screen for login types 1, 2 and 3, picking a teacher, student or skip
 * layout and wiring the action-bar menu, search, sync, logout and profile-picture flows to the
 * center and left fragments of that layout. onCreate restores or sets up global state in
 * LaunchPadConstants (login details, server URLs, database helper, content paths), starts the
 * TinCan, file-upload and token-validation timers, and asks the server for the AES key; when that
 * key differs from the stored one, AES_KEY_HANDLER writes every product row back under it. A sync
 * is a chain of calls: the sync button calls dologin, setLoginDetails (given a login response with
 * isLoginSync) calls performSync, and getProductIds (given the product-ID response) calls
 * syncAfterData. isSynced and isInFront decide whether that last step runs at once or later in
 * onResume. Most LaunchPadConstants fields set here are shared with other screens and are cleared
 * in releaseAllVariables when the activity is destroyed.
 */
package com.prirara.launchpad;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.evderex.R;
import com.prirara.launchpad.constants.C_RESPONSE_CODES;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.database.LaunchPadSqliteHandler;
import com.prirara.launchpad.downloader.DownloadThread;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.FileUploaderTimertask;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.mreadoffline.TinCanTimeTask;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.launchpad.webservices.RequestTask;
import com.prirara.pullnotifications.NotificationDialog;
import com.prirara.pullnotifications.NotificationWebServices;
import com.prirara.pullnotifications.NotificationsManager;
import com.prirara.reader.NativeReaderTinCanHandler;
import com.prirara.reader.ReaderWorkerTimer;
import com.prirara.skip.HomeFragmentCenterPanel;
import com.prirara.sortfilter.SortingUtils;
import com.prirara.student.StudentCenterFragment;
import com.prirara.student.StudentLeftFragment;
import com.prirara.teacher.TeacherCenterFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

@SuppressLint("ResourceAsColor")
public class HomeActivity extends Activity implements C_RESPONSE_CODES {

	/**
	 * Set in onCreate from smallestScreenWidthDp: 720 or more gives "xlarge" and 600 to 719 gives
	 * "large". Below 600 no branch assigns it, so it keeps its earlier value, which is null on a
	 * first run. setDefaultScreenDimens and setScreenViewDimensForProfilePicHide compare it with
	 * the two tags below.
	 */
	public static String SCREEN_TAG;
	public static String TAG_LARGE_SCREEN = "large";
	public static String TAG_XLARGE_SCREEN = "xlarge";

	/**
	 * Read in onCreate from the tag of the root view R.id.parentviewgroup. The student sizing
	 * methods match it against the LAYOUT_TAG_* values below, and a tag that matches none of their
	 * branches leaves the panes at their XML sizes.
	 */
	public static String LAYOUT_TAG;

	public static String LAYOUT_TAG_LARGE_MDPI = "large_mdpi";
	public static String LAYOUT_TAG_LARGE_HDPI = "large_hdpi";
	public static String LAYOUT_TAG_LARGE_XHDPI = "large_xhdpi";
	public static String LAYOUT_TAG_XLARGE_MDPI = "xlarge_mdpi";
	public static String LAYOUT_TAG_XLARGE_HDPI = "xlarge_hdpi";
	public static String LAYOUT_TAG_XLARGE_XHDPI = "xlarge_xhdpi";
	public static String LAYOUT_TAG_DEFAULT = "default";

	/**
	 * Filled in onCreate from densityDpi, each density bucket paired with the ID string set beside
	 * it; a density above 480 matches no branch and both fields keep their earlier values.
	 */
	public static String DEVICE_DENSITY;
	public static String DEVICE_DENSITY_ID;
	public static String DENSITY_LOW = "LOW";
	public static String DENSITY_MEDIUM = "MEDIUM";
	public static String DENSITY_HIGH = "HIGH";
	public static String DENSITY_XHIGH = "XHIGH";
	public static String DENSITY_XXHIGH = "XXHIGH";
	
	
	
	/**
	 * Raw display size in pixels, taken from DisplayMetrics in onCreate.
	 */
	int Dheight, Dwidth;
	
	/**
	 * Looked up only for login type 2, so they stay null in the teacher and skip layouts; the
	 * width helpers and handleMultiTenancy touch them only on student paths.
	 */
	private LinearLayout leftStudentLayout, rightStudentLayout;
	/**
	 * Registered in onCreate for connectivity changes and unregistered in onDestroy; each time the
	 * network comes up it requests the AES key again.
	 */
	private InternetConnectionReceiver internetConnectionReceiver;
	private Resources res;
	public TextView studentDownArrowText;
	public TextView textView;
	public TextView actionBarLabel;
	public ImageButton buttonAdminPanel;
	/**
	 * One Timer thread shared by the periodic TinCan and file-upload tasks from onCreate and by
	 * the one-shot TinCan post from the sync button; cancelled and set to null in
	 * releaseAllVariables.
	 */
	private Timer timer;
	/**
	 * Set when the user taps sync. onResume reads it to finish a sync whose data arrived while the
	 * activity was not in front. Cleared by syncAfterData, by performSync when offline, and by
	 * setLoginDetails on failing codes.
	 */
	public boolean isSynced = false;
	/**
	 * True from onResume until onPause; getProductIds only calls syncAfterData right away while
	 * this is true.
	 */
	private boolean isInFront = false;
	/**
	 * Progress dialog of the profile-picture upload, closed by uploadImage when a response arrives
	 * or through imageUploadHandler when the upload throws.
	 */
	private ProgressDialog dialog;
	private LaunchPadUtilities launchPadUtils;
	/**
	 * Created in onCreate on the main thread, so the upload thread can close the progress dialog
	 * by sending it an empty message.
	 */
	private Handler imageUploadHandler;
	public ImageView studentDownArrow;
	/**
	 * Cropped, round-masked profile picture; set in onActivityResult before the upload thread
	 * starts, then read by that thread and by the UI runnables in uploadImage.
	 */
	private Bitmap roundedBitmapImage;
	private ImageView studentPictureImageView;
	/**
	 * Server status passed in the launching intent's "keyCode" extra; showServerErrorMessages
	 * shows an alert for any value other than 200.
	 */
	private int KEYCODE;
	public String searchString;
	/**
	 * The search action item; also published as LaunchPadConstants.menuItem so other code can
	 * collapse it, and enabled or disabled by toggleActionBarComponents.
	 */
	private MenuItem menuItem;
	public SearchView searchView;

	/**
	 * Taken in performSync from the teacher or student center fragment. getProductIds and
	 * syncAfterData use this same instance, so performSync has to have run earlier in the session
	 * before they are called.
	 */
	private DRMController drmController;
	/**
	 * Kept from onCreateOptionsMenu so onConfigurationChanged can remove the notifications item
	 * for teachers.
	 */
	private Menu menu;
	/**
	 * Set by getProductIds once it has rebuilt the assigned product list; it makes syncAfterData
	 * take the full refresh path, and syncAfterData resets it afterwards.
	 */
	private boolean isActivationServiceSuccessfull;
	/**
	 * Shown while AES_KEY_HANDLER writes the product rows back under a new key.
	 */
	private ProgressDialog databaseUpdateProgressDialog;
	/**
	 * Products keyed by book ID, filled by getAllBooksData for the AES rewrite; this is a separate
	 * map from LaunchPadConstants.dataDict.
	 */
	private HashMap<String, BookData> dataDict;
	public HashMap<Integer, BookData> readerThemeInfoData;

	/**
	 * Read from the launching intent in onCreate. True selects restoring login state from shared
	 * preferences; false selects the fresh-login path, which sends a login TinCan statement and
	 * shows server messages.
	 */
	private boolean isLoginDetailsPresent;
	private String clever_login_key;
	Animation rotation;

	// token validation interval in milliseconds (30 minutes)
	public long tokenTime = 1800000;
	private Timer tokenTimer;

	private final int SELECT_PICTURE = 1; // Gallery Code.
	private final int CAMERA_CAPTURE = 2;
	private final int PIC_CROP = 3;
	/* captured picture uri */
	private Uri picUri;

	public int currentThemeDownloadingID = -1;
	// for Theme Download(From Reader)
	public ThreadPoolExecutor readerThemeDownloadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	public ArrayList<String> bookIDGriditemDisable = new ArrayList<String>();
	/**
	 * Set in onCreate to the themes folder under the app's external data directory.
	 */
	public String themeZipPath;

	private Button btn_camera;
	private Button btn_gallery;
	/**
	 * Activities able to handle the crop intent, queried in performImageCrop; only the first one
	 * is ever started.
	 */
	private List<ResolveInfo> imageResultList;
	/**
	 * Image to crop: the camera output file URI set before capture, or the gallery URI returned in
	 * onActivityResult.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Request codes of the profile-picture flow, from capture or pick to crop; onActivityResult
	 * dispatches on these three.
	 */
	private static final int CAMERA_CODE = 101;
	private static final int GALLERY_CODE = 201;
	private static final int CROPING_CODE = 301;
	/**
	 * Crop destination, set in selectImageOption to temp0001.jpg in external storage, the same
	 * file the camera capture writes to; it stays null until that dialog has been opened.
	 */
	private File outPutFile = null;

	/**
	 * Key from the last successful checkForAESKey response; AES_KEY_HANDLER compares it with the
	 * key stored in preferences.
	 */
	private String SERVER_AES_PUBLIC_KEY = "";
	/**
	 * Cache folder for decrypted content; created in onCreate and emptied on the back key, in
	 * onRestart and in onDestroy.
	 */
	private File outLocation;
	/**
	 * Book IDs in the order getAllBooksData read them from the database.
	 */
	private ArrayList<String> encBookIds;

	/**
	 * This handler is used to update the database based on the new AES public
	 * key.
	 */
	private Handler AES_KEY_HANDLER = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread after checkForAESKey's callback has stored
			// SERVER_AES_PUBLIC_KEY and posted message 0; the message itself is ignored.
			String localAESPublicKey = SharedPreferenceAutoLoginUtils.getAESEncryptionKey(HomeActivity.this);
			// When the stored key is empty or already equals the server key, the stored key
			// becomes the global key and no rows are rewritten.
			if (localAESPublicKey.equals("") || localAESPublicKey.equals(SERVER_AES_PUBLIC_KEY)) {
				LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY = localAESPublicKey;
			} else {
				// The keys differ. All product rows are read while the global key still holds the
				// old value; only then is the global switched and the rows written back. Reversing
				// these steps would read the rows under the new key.
				HomeActivity.this.databaseUpdateProgressDialog = ProgressDialog.show(HomeActivity.this, "",
						HomeActivity.this.getResources().getString(R.string.PLEASE_WAIT));
				// getting all the products from db
				getAllBooksData();
				// setting to new AES_Public_Key from server
				LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY = SERVER_AES_PUBLIC_KEY;
				System.out.println("=========== UPDATING DATABASE ==========");
				// On success the new key is saved to preferences. On failure the global goes back
				// to the old key and preferences keep it, so the keys still differ and the rewrite
				// is tried again on the next key check.
				boolean updateAlldata = LaunchPadConstants.dbHelper.updateAlldata(dataDict);
				if (updateAlldata) {
					System.out.println("=========== DATABASE UPDATE SUCCESSFUL ==========");
					SharedPreferenceAutoLoginUtils.setAESEncryptionKey(HomeActivity.this, SERVER_AES_PUBLIC_KEY);
				} else {
					System.out.println("=========== NOT ABLE TO UPDATE DATABASE ==========");
					LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY = localAESPublicKey;
				}

				// The rewrite ran synchronously on this thread, so by now the work is over and the
				// dialog is closed if it is still showing.
				if (HomeActivity.this.databaseUpdateProgressDialog != null
						&& HomeActivity.this.databaseUpdateProgressDialog.isShowing()) {
					HomeActivity.this.databaseUpdateProgressDialog.dismiss();
				}
			}
		}

	};

	/**
	 * Builds the home screen in a fixed order: paths and screen metrics, restoring login state or
	 * sending the login statement, the database helper and content folder, the layout for the
	 * login type, then timers, the AES key request and cached notifications. The login type has to
	 * be 1, 2 or 3 by the time the layout is chosen; any other value throws
	 * IllegalArgumentException and creation stops.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** ======= THEME DOWNLOADING PATH ========*/
		LaunchPadConstants.APP_PACKAGE_NAME = getPackageName();
		// Example: for package p this becomes <external
		// storage>/Android/data/p/content/en/userdata/themes/, with a trailing slash so a theme
		// file name can be appended directly.
		themeZipPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
				+ LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/userdata/themes/";
		DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();
		Dwidth = displaymetrics.widthPixels;
		Dheight = displaymetrics.heightPixels;
				
		//To check package name in console
		System.out.println("LaunchPadConstants.APP_PACKAGE_NAME ======= "+ LaunchPadConstants.APP_PACKAGE_NAME);
		
		// Registered here and unregistered in onDestroy; the receiver calls checkForAESKey
		// whenever the network is connected.
		internetConnectionReceiver = new InternetConnectionReceiver();
		this.registerReceiver(internetConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		/**
		 * ======== TO GET EXACT screen SIZE(L,Xl) BASED ON WIDTH AND HEIGHT =======
		 */
		Configuration config = HomeActivity.this.getResources().getConfiguration();

		// Example: smallestScreenWidthDp 800 gives "xlarge", 640 gives "large", and 480 matches
		// neither branch, leaving SCREEN_TAG unchanged.
		if (config.smallestScreenWidthDp >= 720) {
			SCREEN_TAG = TAG_XLARGE_SCREEN;
		} else if (config.smallestScreenWidthDp >= 600) {
			SCREEN_TAG = TAG_LARGE_SCREEN;
		}

		System.out.println("SCREEN_TAG IS ::  " + SCREEN_TAG);

		/**
		 * ========= TO GET DENSITY(LOW, MEDIUM, HIGH, V_HIGH, X_HIGH)
		 * ===========
		 */
		int density = getResources().getDisplayMetrics().densityDpi;
		// Each bucket includes its upper bound: 160 dpi is MEDIUM, 213 dpi lies in 161 to 240 and
		// is HIGH, 480 is XXHIGH, and anything above 480 sets nothing.
		if (density <= 120) {
			DEVICE_DENSITY = DENSITY_LOW;
			DEVICE_DENSITY_ID = "3";
		} else if (density > 120 && density <= 160) {
			DEVICE_DENSITY = DENSITY_MEDIUM;
			DEVICE_DENSITY_ID = "4";
		} else if (density > 160 && density <= 240) {
			DEVICE_DENSITY = DENSITY_HIGH;
			DEVICE_DENSITY_ID = "5";
		} else if (density > 240 && density <= 320) {
			DEVICE_DENSITY = DENSITY_XHIGH;
			DEVICE_DENSITY_ID = "6";
		} else if (density > 320 && density <= 480) {
			DEVICE_DENSITY = DENSITY_XXHIGH;
			DEVICE_DENSITY_ID = "7";
		}

		System.out.println("DEVICE_DENSITY IS ::  " + DEVICE_DENSITY);

		/**
		 * ========= Keycode for server related messages ===============
		 */
		if (!isLoginDetailsPresent) {
			// The keyCode extra is optional; with no extras at all, KEYCODE keeps its current
			// value.
			try {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					KEYCODE = extras.getInt("keyCode");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		readerThemeInfoData = new HashMap<Integer, BookData>();

		// Every later branch of onCreate depends on this intent extra.
		isLoginDetailsPresent = getIntent().getBooleanExtra("isLoginDetailsPresent", false);
		LoginActivity.backFlag = false;
		// Folder for decrypted temporary content, placed under the app cache directory.
		outLocation = new File(getCacheDir(), "/Android/.tempFilesMusic/");
		createDirIfNotExists();
		// Opens the crash-reporting session before the rest of setup, so failures later in
		// onCreate are reported.
		initBugsence();

		((ApplicationLaunchpad) getApplication()).setNotificationManager(new NotificationsManager());

		/**
		 * ======= If app already logged in we refresh login details from shared
		 * preferences ======
		 * 
		 */

		if (isLoginDetailsPresent) {
			// Auto-login path: loginnDetails may still be null here, so it is created before being
			// filled from shared preferences.
			if (LaunchPadConstants.loginnDetails == null) {
				LaunchPadConstants.loginnDetails = new LoginDetailsMgr();
			}

			// The stored AES key becomes the global key at once; checkForAESKey can replace it
			// later if the server returns a different key.
			String localAESPublicKey = SharedPreferenceAutoLoginUtils.getAESEncryptionKey(HomeActivity.this);
			LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY = localAESPublicKey;
			Map<String, Object> loginDdetils = SharedPreferenceAutoLoginUtils.getLoginDdetils(HomeActivity.this);
			LaunchPadConstants.loginnDetails.setLoginDetails(loginDdetils);

			// The unchecked cast requires the stored assigned-ID list to be an ArrayList.
			ArrayList<String> assignedBookIds = (ArrayList<String>) SharedPreferenceAutoLoginUtils
					.getAssignedBookIds(getApplicationContext());

			System.out.println("ASSIGNEDBOOKIDS SIZE >>>>>>> " + assignedBookIds.size());
			LaunchPadConstants.loginnDetails.setAssignedBookIds(assignedBookIds);

			// parse PathConfig.xml and, if no URLs are configured there, take
			// SERVER_BASE_URL and ASSIGNMENT_URL from the tenant configuration
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				// parse the file with the path config handler
				sp.parse(getAssets().open("PathConfig.xml"), new PathConfigXMLParser());
				// The tenant fallback runs only when the parser left both URLs null; if just one
				// was set, neither is filled in. The fallback also sets the secure service URLs
				// and TENANT_MAGIC.
				if (LaunchPadConstants.SERVER_BASE_URL == null && LaunchPadConstants.ASSIGNMENT_URL == null) {
					MultiTenancyManager multiTenancyManager = MultiTenancyManager.getInstance();

					LaunchPadConstants.SERVER_BASE_URL = multiTenancyManager.getServerPath();
					LaunchPadConstants.ASSIGNMENT_URL = multiTenancyManager.getContentServerPath();

					LaunchPadConstants.setSecureServicesURL();
					LaunchPadConstants.TENANT_MAGIC = multiTenancyManager.getTenant();
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			// Only when no bookshelf root is known yet: the root becomes the app's external data
			// directory with a trailing slash, and the three bundled database file names are
			// handed to copyFile with that root as destination.
			if (LaunchPadConstants.BOOK_SHELF_DATA_PATH == null) {
				String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android"
						+ "/data/" + getPackageName();
				LaunchPadConstants.BOOK_SHELF_DATA_PATH = rootPath + "/";
				LaunchPadUtilities.copyFile("launchpad.sqlite", this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
				LaunchPadUtilities.copyFile("annotations.sqlite", this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
				LaunchPadUtilities.copyFile("NativeReader.db", this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
			}
		} else {
			// Fresh-login path: loginnDetails has to be filled before this activity starts,
			// because its login type is read here. Type 1 creates a teacher "login" TinCan handler
			// and type 2 a learner one; type 3 creates none.
			Log.e("Login msg", "New user login");
			if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
				new NativeReaderTinCanHandler(HomeActivity.this, "teacher",
						LaunchPadUtilities.wifiIpAddress(HomeActivity.this),
						LaunchPadUtilities.getDeviceUUID(HomeActivity.this),
						"login",
						MultiTenancyManager.getInstance().getAppName(),
						MultiTenancyManager.getInstance().getDeviceType());
			} else if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
				new NativeReaderTinCanHandler(HomeActivity.this, "learner",
						LaunchPadUtilities.wifiIpAddress(HomeActivity.this),
						LaunchPadUtilities.getDeviceUUID(HomeActivity.this),
						"login",
						MultiTenancyManager.getInstance().getAppName(),
						MultiTenancyManager.getInstance().getDeviceType());
			}
		}

		// Get the database instance
		LaunchPadConstants.dbHelper = LaunchPadSqliteHandler.getInstance(getApplicationContext());

		// Requires BOOK_SHELF_DATA_PATH to be set, which the auto-login branch above ensures when
		// it is null.
		createContentDirectory();

		/**
		 * =========== screen on/off and user present filter ==============
		 */
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		// A fresh home screen starts with the exit flag cleared; logOut and onRestart set it
		// again.
		LaunchPadConstants.isUserExit = false;

		// Kept so onPause and onResume can flag whether the app is in the foreground.
		launchPadUtils = LaunchPadUtilities.getLaunchPadUtilitiesInstance(HomeActivity.this);
		res = this.getResources();
		/**
		 * Setting up the action bar title colour
		 */
		setActionBarTitleColor();
		// Server messages are shown only after a fresh login, the path on which KEYCODE comes from
		// the login screen.
		if (!isLoginDetailsPresent) {
			try {
				showServerErrorMessages();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		MultiTenancyManager multiTenancymanager = MultiTenancyManager.getInstance();
		// The login type selects the layout; the later sizing and menu code assumes the views of
		// that layout exist.
		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1:
			setContentView(R.layout.teacher_home_activity);
			break;
		case 2:
			setContentView(R.layout.student_home_activity);
			// Student panes are looked up right after the student layout is set, since
			// handleMultiTenancy and the sizing helpers resize them.
			rightStudentLayout = (LinearLayout) findViewById(R.id.rightStudentLayout);
			leftStudentLayout = (LinearLayout) findViewById(R.id.leftStudentLayout);

			// The picture is tappable only when the tenant shows the left pane; a tap needs
			// internet because the chosen picture is uploaded.
			if (multiTenancymanager.isLeftViewVisible()) {
				studentPictureImageView = (ImageView) findViewById(R.id.user_image);
				studentPictureImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (LaunchPadUtilities.isInternetAvailable()) {
							selectImageOption();
						} else {
							LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME),
									getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), HomeActivity.this);
						}
					}
				});
			}

			break;

		case 3:
			setContentView(R.layout.skip_home_activity);
			
			break;

		default:
			// Any login type other than 1, 2 or 3 ends onCreate here.
			throw new IllegalArgumentException("invalid login mode!!");
		}
		// Each screen size's layout folder tags its root view (default, large_mdpi, ...).
		LAYOUT_TAG = (String) findViewById(R.id.parentviewgroup).getTag();
		// Logs every main-thread violation StrictMode can detect except network access, which is
		// permitted.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().permitNetwork()
				.build());
		// Both calls look up views of the layout chosen above, so they must run after
		// setContentView and after LAYOUT_TAG is read.
		handleMultiTenancy();
		setInitialScreenDesign();
		// The shared selection set is created once and reused by later home screens until
		// releaseAllVariables sets it to null.
		if (LaunchPadConstants.selectionLinkedHashSet == null) {
			LaunchPadConstants.selectionLinkedHashSet = new LinkedHashSet<String>();
		}

		/**
		 * To allow the user to hide the keyboard by touching anywhere outside
		 * the keyboard.
		 */
		ViewGroup parentLayout = (ViewGroup) findViewById(R.id.parentviewgroup);

		// Returning false lets the touch carry on to normal handling after the keyboard is hidden.
		parentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
		// Any message closes the upload progress dialog if one exists; uploadtoserver's thread
		// sends one when the upload throws.
		imageUploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();
			}
		};
		// One Timer thread runs both tasks below: the TinCan post at once and then every 120000
		// ms, and the file-upload retry first after 60000 ms and then every 120000 ms, so the two
		// run a minute apart.
		if (timer == null) {
			timer = new Timer();
		}

		// timer task for posting TinCan statements.
		timer.schedule(new TinCanTimeTask(this), 0, 1000 * 60 * 2);

		// upload handler and retry  timer task
		timer.schedule(new FileUploaderTimertask(getApplicationContext()), 1000 * 60, 1000 * 60 * 2);

		// The token check runs on its own Timer thread, apart from the tasks above; its first run
		// comes after one full tokenTime, not at start.
		if (tokenTimer == null) {
			tokenTimer = new Timer();
		}

		// checks whether the authentication token is still valid every
		// 30 minutes.
		tokenTimer.schedule(new TokenValidatorTimerTask(this), tokenTime, tokenTime);

		// The download-path map is replaced by an empty map each time the home screen is created.
		LaunchPadConstants.amazonDownloadPathHashMap = new HashMap<>();

		//getting AES Key from Server
		try {
			// Only teacher and student logins ask for the AES key, and only when online; when
			// offline, InternetConnectionReceiver asks once the network comes up.
			if ((LaunchPadConstants.loginnDetails.getLoginType() == 1
					|| LaunchPadConstants.loginnDetails.getLoginType() == 2)
					&& LaunchPadUtilities.isInternetAvailable()) {
				checkForAESKey();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Records in preferences that login details are present, whichever path this creation
		// took.
		SharedPreferenceAutoLoginUtils.setLoginDetailsPresent(HomeActivity.this, true);

		// A password is saved only when none is stored yet, using the current user name and the
		// global PASSWORD; dologin later reads these same two keys.
		if (SharedPreferenceAutoLoginUtils.getUserLoginDetails(this, "passWord").equals("")) {
			SharedPreferenceAutoLoginUtils.setUserLoginDetails(this, LaunchPadConstants.loginnDetails.getUserName(),
					LaunchPadConstants.PASSWORD);
		}

		/**
		 * Load cached notifications from shared preferences.
		 */
		String notificationsData = SharedPreferenceAutoLoginUtils.getNotificationsData(HomeActivity.this);
		// Cached notification JSON is processed at once, so notification state is filled before
		// any network fetch.
		if (notificationsData != null) {
			NotificationWebServices.processWSResponse(notificationsData, HomeActivity.this, false, false);
		}
		// Registered last, after the unread counts can be computed from the data set up above.
		registerLocalBroadcastReceiver();
	}

	/**
	 * Recomputes the unread assessment and homework counts whenever the unread-count broadcast
	 * arrives. LocalBroadcastManager only delivers broadcasts sent within this app's process.
	 */
	private void registerLocalBroadcastReceiver() {

		IntentFilter intentFilter = new IntentFilter(getString(R.string.key_local_broadcast_unreadcount));

		LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UnreadCountManger.getInstance(HomeActivity.this).setUpAssessmentHomeworkCount(HomeActivity.this);
			}
		}, intentFilter);

	}

	/**
	 * Sets the action bar background colour and colours the whole app-name title; the span runs
	 * from index 0 to the title length.
	 */
	private void setActionBarTitleColor() {
		ActionBar acBar = getActionBar();		
		acBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actiobarbg)));
		Spannable actionBarTitle = new SpannableString(
				getResources().getString(R.string.APP_NAME));
		actionBarTitle.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.actionbar_appname_color)),
				0,
				actionBarTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		acBar.setTitle(actionBarTitle);
	}

	/**
	 * Starts a crash-reporting session and attaches a fixed extras map that is sent with crash
	 * reports.
	 */
	private void initBugsence() {
		BugSenseHandler.initAndStartSession(HomeActivity.this, "YOUR_BUGSENSE_API_KEY");
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("level", "second level");
		extras.put("difficulty", "impossibruuu");
		BugSenseHandler.addCrashExtraMap(extras);
	}

	/**
	 * Example: with BOOK_SHELF_DATA_PATH ".../Android/data/p/" the folder is
	 * ".../Android/data/p/content/en", created with parents if missing, and ProductLocation gets a
	 * trailing slash. The concatenation relies on BOOK_SHELF_DATA_PATH already ending in "/".
	 */
	private void createContentDirectory() {
		String downloadPath = LaunchPadConstants.BOOK_SHELF_DATA_PATH + "content/en";
		File file = new File(downloadPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		LaunchPadConstants.ProductLocation = downloadPath + "/";
	}

	/**
	 * mkdirs also creates the missing parent folders under the cache directory.
	 */
	public void createDirIfNotExists() {
		if (!outLocation.exists()) {
			outLocation.mkdirs();
		}
	}

	/**
	 * Deletes only the direct entries of outLocation and keeps the folder for reuse. File.delete
	 * fails on a non-empty subfolder, so nested folders with content remain.
	 */
	public void deteteDecryptedContent() {
		if (outLocation.exists()) {
			System.out.println("DELETING FOLDER CONTENT.....");
			if (outLocation.isDirectory()) {
				String[] children = outLocation.list();
				for (int i = 0; i < children.length; i++) {
					new File(outLocation, children[i]).delete();
				}
			}
		}
	}

	/**
	 * ====CHECK MULT-TENANCY VISIBILITY AND DISABLE THE OPTIONS WHICH ARE NOT
	 * REQUIRED=====
	 */
	private void handleMultiTenancy() {
		MultiTenancyManager multiTenancyManager = MultiTenancyManager.getInstance();

		// When filters are switched off for the tenant, the filter button is hidden for every
		// login type.
		if (!multiTenancyManager.isFiltersVisible()) {
			findViewById(R.id.btnFilter).setVisibility(View.GONE);
		}

		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1:
			if (!multiTenancyManager.isSortingsVisible()) {
				findViewById(R.id.btnSortTeacher).setVisibility(View.GONE);
			}
			if (!multiTenancyManager.isSettingsVisible()) {
				findViewById(R.id.btnSettingsTeacher).setVisibility(View.GONE);
			}

			// Filters switched on but every teacher filter kind switched off (subject, product
			// type, grade, download) also hides the button.
			if (multiTenancyManager.isFiltersVisible() && !multiTenancyManager.isSubjectFiltersVisible()
					&& !multiTenancyManager.isProductTypeFiltersVisible() && !multiTenancyManager.isGradeFiltersVisible()
					&& !multiTenancyManager.isDownloadFiltersVisible()) {
				findViewById(R.id.btnFilter).setVisibility(View.GONE);
			}
			break;
		case 2:
			// Student with no left pane: the left pane is removed and the right pane gets width 0
			// with weight 100, so it takes the whole row.
			if (!multiTenancyManager.isLeftViewVisible()) {
				// remove both lists
				leftStudentLayout.setVisibility(View.GONE);
				rightStudentLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 100));
			}

			// Students have only two filter kinds, subject and product type; with both off the
			// button is hidden.
			if (multiTenancyManager.isFiltersVisible() && !multiTenancyManager.isSubjectFiltersVisible()
					&& !multiTenancyManager.isProductTypeFiltersVisible()) {
				findViewById(R.id.btnFilter).setVisibility(View.GONE);
			}
			break;
		// Skip mode uses the teacher rules for sorting and filters but has no settings button to
		// hide.
		case 3:
			if (!multiTenancyManager.isSortingsVisible()) {
				findViewById(R.id.btnSortTeacher).setVisibility(View.GONE);
			}
			if (multiTenancyManager.isFiltersVisible() && !multiTenancyManager.isSubjectFiltersVisible()
					&& !multiTenancyManager.isProductTypeFiltersVisible() && !multiTenancyManager.isGradeFiltersVisible()
					&& !multiTenancyManager.isDownloadFiltersVisible()) {
				findViewById(R.id.btnFilter).setVisibility(View.GONE);
			}
			break;
		default:
			throw new IllegalArgumentException("illegal login mode!!");
		}
	}

	/**
	 * Method to show the server error messages depending on KEYCODE
	 */
	private void showServerErrorMessages() {
		// Any status other than 200 is turned into a message by getErrorMessage and shown in an
		// alert.
		if (KEYCODE != 200) {
			LaunchPadUtilities.showMessageAlert(-1, this.getString(R.string.APP_NAME),
					LaunchPadUtilities.getErrorMessage(KEYCODE, HomeActivity.this), HomeActivity.this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resumes the crash-reporting session each time the activity becomes visible.
		BugSenseHandler.startSession(this);
	}

	/**
	 * =========TOGGLING ACTION BAR COMPONENTS (E.G. FOR USER CURRENTLY AN
	 * ONGOING SYNC)
	 */
	public void toggleActionBarComponents(boolean isEnable) {
		// Either view may not exist yet (menu not built, or admin hidden), so each is checked for
		// null first.
		try {
			if (menuItem != null) {
				menuItem.setEnabled(isEnable);
			}
			if (buttonAdminPanel != null) {
				buttonAdminPanel.setEnabled(isEnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a dialog offering gallery or camera; each button closes the dialog before starting
	 * its activity.
	 */
	public void openCameraGalleryForPicture() {

		final Dialog cameraGallerySelectDialog = new Dialog(HomeActivity.this);
		cameraGallerySelectDialog.setContentView(R.layout.profile_picture_select_dialog);
		cameraGallerySelectDialog.setTitle(getString(R.string.SELECT_IMAGE));
		cameraGallerySelectDialog.setCanceledOnTouchOutside(true);

		btn_gallery = (Button) cameraGallerySelectDialog.findViewById(R.id.button_gallery);
		btn_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraGallerySelectDialog.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT); // ---------------Select
																// choice for
																// Image------------
				startActivityForResult(Intent.createChooser(intent, getString(R.string.SELECT_PICTURE)), SELECT_PICTURE);
			}
		});

		btn_camera = (Button) cameraGallerySelectDialog.findViewById(R.id.button_camera);
		btn_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraGallerySelectDialog.dismiss();
				try {
					Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A device without a camera activity throws ActivityNotFoundException; the
					// user sees a toast and the exception is reported.
					startActivityForResult(captureIntent, CAMERA_CAPTURE);
				} catch (ActivityNotFoundException anfe) {
					// display an error message
					String errorMessage = getString(R.string.ID_CAMERA_ERROR_MSG);
					Toast toast = Toast.makeText(HomeActivity.this, errorMessage, Toast.LENGTH_LONG);
					toast.show();
					BugSenseHandler.sendException(anfe);
				}
			}
		});

		cameraGallerySelectDialog.show();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// No extra handling: every menu item goes to the default implementation, and the action
		// views set up below handle their own clicks.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Stored for onConfigurationChanged. invalidateOptionsMenu elsewhere calls this method
		// again and builds every action view afresh.
		this.menu = menu;
		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 2:

			// Student menu: notification, assessment and homework buttons with count badges.
			getMenuInflater().inflate(R.menu.menu_student, menu);

			// The notification badge text and button are handed to the application object so code
			// outside this activity can update them.
			RelativeLayout viewBtn = (RelativeLayout) menu.findItem(R.id.action_notifications).getActionView();

			ApplicationLaunchpad applicationLaunchpad = (ApplicationLaunchpad) getApplication();

			applicationLaunchpad.setTvNotificationLayout((TextView) viewBtn
					.findViewById(R.id.notification_layout_text));
			applicationLaunchpad.setImageButton((ImageButton) viewBtn.findViewById(R.id.notification_layout_btn));
			applicationLaunchpad.getImageButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// isMaskInFront blocks menu actions while a mask covers the screen. A previous
					// "dialog" fragment is removed before a new notification dialog is shown under
					// the same tag.
					if (!LaunchPadConstants.isMaskInFront) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment prev = getFragmentManager().findFragmentByTag("dialog");
						if (prev != null) {
							ft.remove(prev);
						}
						ft.addToBackStack(null);
						NotificationDialog.newInstance().show(ft, "dialog");
					}

				}
			});

			// Assessment icons
			UnreadCountManger unreadCountManager = UnreadCountManger.getInstance(HomeActivity.this);

			RelativeLayout assessmentLayout = (RelativeLayout) menu.findItem(R.id.assessment_bookshelf)
					.getActionView();

			ImageButton assessmentimageButton = (ImageButton) assessmentLayout.findViewById(R.id.assessment_layout_btn);

			// Example: 150 unread shows "99+" in 8sp text, 5 shows "5", and 0 shows the plain icon
			// with the count INVISIBLE, so the badge keeps its space.
			if (unreadCountManager.getUnreadAssessmentCount() > 99) {
				System.out.println("<---->-->getUnreadAssessmentCount() > 99");
				assessmentimageButton.setImageResource(R.drawable.assessment_count);
				TextView tvAssessmentcount = (TextView) assessmentLayout.findViewById(R.id.tv_assessment_count);
				tvAssessmentcount.setVisibility(View.VISIBLE);
				tvAssessmentcount.setTextSize(8);
				tvAssessmentcount.setText("99" + "+");
			} else if (unreadCountManager.getUnreadAssessmentCount() > 0) {
				System.out.println("<---->-->getUnreadAssessmentCount() > 0");
				assessmentimageButton.setImageResource(R.drawable.assessment_count);
				TextView tvAssessmentcount = (TextView) assessmentLayout.findViewById(R.id.tv_assessment_count);
				tvAssessmentcount.setVisibility(View.VISIBLE);
				tvAssessmentcount.setText("" + unreadCountManager.getUnreadAssessmentCount());
			} else {
				System.out.println("<---->-->getUnreadAssessmentCount() < 0");
				assessmentimageButton.setImageResource(R.drawable.assessment);
				assessmentLayout.findViewById(R.id.tv_assessment_count).setVisibility(View.INVISIBLE);
			}
			assessmentimageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!LaunchPadConstants.isMaskInFront) {
						// check for internet
						if (LaunchPadUtilities.isInternetAvailable()) {
							// Opens ProductLaunchActivity in assessment mode under request code
							// 100; onActivityResult treats result 200 for that code as a logout.
							Intent intent = new Intent(HomeActivity.this, ProductLaunchActivity.class);
							intent.putExtra("IsLandscapeOnly", false);
							intent.putExtra("isAssessment", true);
							startActivityForResult(intent, 100);
						} else {
							LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME),
									getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), HomeActivity.this);
						}
					}
				}
			});
			
			// Processed after the notification views have been handed to the application object
			// above.
			String notificationsData = SharedPreferenceAutoLoginUtils.getNotificationsData(HomeActivity.this);
			if (notificationsData != null) {
				NotificationWebServices.processWSResponse(notificationsData, HomeActivity.this, false, false);
			}

			// Homework icons
			RelativeLayout rl_homework = (RelativeLayout) menu.findItem(R.id.action_homework).getActionView();

			ImageButton imgBtnHomework = (ImageButton) rl_homework.findViewById(R.id.homework_layout_btn);

			// Same badge rule as assessments: above 99 shows "99+", 1 to 99 shows the number, 0
			// hides the count.
			if (unreadCountManager.getUnreadHomeworkCount() > 99) {
				System.out.println("<---->-->getUnreadHomeworkCount() > 99");
				imgBtnHomework.setImageResource(R.drawable.homework_count);
				TextView tvHomeWorkcount = (TextView) rl_homework.findViewById(R.id.tv_homework_count);
				tvHomeWorkcount.setVisibility(View.VISIBLE);
				tvHomeWorkcount.setTextSize(8);
				tvHomeWorkcount.setText("99" + "+");
			} else if (unreadCountManager.getUnreadHomeworkCount() > 0) {
				System.out.println("<---->-->getUnreadHomeworkCount() > 0");
				imgBtnHomework.setImageResource(R.drawable.homework_count);
				TextView tvHomeWorkcount = (TextView) rl_homework.findViewById(R.id.tv_homework_count);
				tvHomeWorkcount.setVisibility(View.VISIBLE);
				tvHomeWorkcount.setText("" + unreadCountManager.getUnreadHomeworkCount());
			} else {
				System.out.println("<---->-->getUnreadHomeworkCount() < 0");
				imgBtnHomework.setImageResource(R.drawable.homework);
				rl_homework.findViewById(R.id.tv_homework_count).setVisibility(View.INVISIBLE);
			}

			// The homework button is also handed to the application object.
			applicationLaunchpad.setImageBtnHomework(imgBtnHomework);
			imgBtnHomework.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!LaunchPadConstants.isMaskInFront) {
						// Only an existing but empty assignment list shows a message; a null list
						// goes on to launch the first assignment. The message is the fetch-error
						// text unless the cached assignments JSON reports pendingAssignmentCount
						// 0.
						if (LaunchPadConstants.assignmentsDAOArrayList != null
								&& LaunchPadConstants.assignmentsDAOArrayList.size() == 0) {
							int messageIndex = R.string.ERROR_IN_FETCHING_HOMEWORK;

							String assignmentStr = SharedPreferenceAutoLoginUtils.getAssignmentsData(HomeActivity.this);
							if (assignmentStr != null) {
								try {
									if (new JSONObject(assignmentStr).getJSONObject("object").getInt(
											"pendingAssignmentCount") == 0) {
										messageIndex = R.string.ID_NO_ASSIGNMENT_MSG;
									}
								} catch (JSONException e) {
									// Cached JSON without the expected fields keeps the
									// fetch-error message.
									e.printStackTrace();
								}
							}

							LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME),
									getString(messageIndex), HomeActivity.this);
						} else {
							((StudentLeftFragment) LaunchPadUtilities.getFragment(HomeActivity.this, R.id.home_left_frag))
									.launchAssignment(0);
						}
					}
				}
			});

			// On a Chromebook both homework and notifications are removed, whatever the tenant
			// settings say.
			if (LaunchPadUtilities.isChromebookEnvironment()) {
				// Remove the Homework
				menu.removeItem(R.id.action_homework);
			}
			if (LaunchPadUtilities.isChromebookEnvironment()) {
				// Remove the Notification
				menu.removeItem(R.id.action_notifications);
			}
			if (!MultiTenancyManager.getInstance().isNotificationsVisibile()) {
				menu.removeItem(R.id.action_notifications);
			}
			// Homework needs both the left pane and the homework list to be enabled.
			if (!MultiTenancyManager.getInstance().isLeftViewVisible()
					|| !MultiTenancyManager.getInstance().isHomeWorkListVisible()) {
				menu.removeItem(R.id.action_homework);
			}
			if (!MultiTenancyManager.getInstance().isAssessmentsVisible()) {
				menu.removeItem(R.id.assessment_bookshelf);
			}
			break;
		default:
			// Every login type other than 2 gets the teacher menu. Admin stays only when the
			// tenant shows it and the user is not IND_USER.
			getMenuInflater().inflate(R.menu.menu_teacher, menu);
			if (MultiTenancyManager.getInstance().isGotoAdminVisible()) {
				if (LaunchPadConstants.loginnDetails.isIND_USER()) {

					menu.removeItem(R.id.admin);
				} else {

					buttonAdminPanel = (ImageButton) menu.findItem(R.id.admin).getActionView()
							.findViewById(R.id.admin_image_btn);
					buttonAdminPanel.setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
					buttonAdminPanel.setImageResource(R.drawable.admin);
					buttonAdminPanel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!LaunchPadConstants.isMaskInFront) {
								if (LaunchPadUtilities.isInternetAvailable()) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://" + 
								MultiTenancyManager.getInstance().getServerPath() 
													+ "/login.htm?tenant="
													+ LaunchPadConstants.TENANT_MAGIC));
									startActivity(Intent.createChooser(browserIntent, getString(R.string.SELECT_BROWSER)));
								} else {
									LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME),
											getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), HomeActivity.this);
								}
							}
						}
					});
					// Returning false lets the click still fire after any open sort popup is
					// closed.
					buttonAdminPanel.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							try {
								TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
										.getFragment(HomeActivity.this, R.id.teacher_center_frag);
								if (teacherCenterFragment != null) {
									teacherCenterFragment.dismissSortPopupWindow();
								}
							} catch (Exception e) {
								e.printStackTrace();
								BugSenseHandler.sendException(e);
							}
							return false;
						}
					});
				}
			} else {
				menu.removeItem(R.id.admin);
			}
			break;
		}

		// When search is enabled for the tenant, the search item and view are also published in
		// LaunchPadConstants for code outside this activity.
		if (!MultiTenancyManager.getInstance().isSearchVisibile()) {
			menu.removeItem(R.id.menu_search);
		} else {
			// get the search menuitem.
			menuItem = menu.findItem(R.id.menu_search);
			LaunchPadConstants.menuItem = menuItem;
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
			LaunchPadConstants.seacrhView = searchView;
			// Binds the view to this activity's searchable configuration and shows it as an open
			// field rather than an icon.
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);

			// The platform's inner text field is looked up by resource name.
			int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			TextView textView = (TextView) searchView.findViewById(id);
			textView.setTextColor(R.color.grid_search_color);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Each change of text filters the bookshelf through searchForText; returning
					// false keeps the default handling.
					if (!LaunchPadConstants.isMaskInFront) {

						searchString = newText;
						if (newText != null) {
							searchForText(newText);
						}
					}
					return false;
				}
			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {

				@Override
				public boolean onClose() {
					return false;
				}
			});

			// Expanding hides the search item and closes any open sort popup in the teacher and
			// skip layouts. Each lookup has its own try so a failure in one does not skip the
			// other.
			menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					try {
						menuItem.setVisible(false);

						TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.teacher_center_frag);
						if (teacherCenterFragment != null) {
							teacherCenterFragment.dismissSortPopupWindow();
						}
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}
					try {

						HomeFragmentCenterPanel homeFragmentCenterpanel = (HomeFragmentCenterPanel) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.skip_center_frag);

						if (homeFragmentCenterpanel != null) {
							homeFragmentCenterpanel.dismissSortPopupWindow();
						}
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}

					// Returning true lets the expand go ahead.
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {

					try {

						// Collapsing shows the item again and closes any open teacher sort popup.
						menuItem.setVisible(true);
						TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.teacher_center_frag);
						if (teacherCenterFragment != null) {
							teacherCenterFragment.dismissSortPopupWindow();
						}
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}

					try {

						// Clearing the query changes the text to "", which reaches
						// onQueryTextChange and so clears the bookshelf filter through
						// searchForText.
						searchView.setQuery("", true);
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}
					return true;
				}
			});
		}

		/**
		 * Sync button
		 * 
		 */
		RelativeLayout syncLayout = (RelativeLayout) menu.findItem(R.id.sync).getActionView();
		// The sync button exists in both menus and gets the same click handler for every login
		// type.
		final ImageButton syncImageButton = (ImageButton) syncLayout.findViewById(R.id.sync_layout_btn);

		TextView syncTextView = (TextView) syncLayout.findViewById(R.id.sync_text);

		syncImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Downloads are paused and filters reset before the login starts. isSynced is set
				// before dologin because dologin hands its current value to RequestTask.
				if (!LaunchPadConstants.isMaskInFront) {
					if (LaunchPadUtilities.isInternetAvailable()) {
						/**
						 * ======PAUSE ANY ONGOING DOWNLOADS ======
						 */
						pauseAllDownloads();
						resetFilters();
						isSynced = true;

						// The button is disabled and spins without end. Nothing here re-enables
						// it: the invalidateOptionsMenu calls in getProductIds and syncAfterData
						// rebuild the menu, and that brings a fresh, enabled button.
						syncImageButton.setEnabled(false);
						syncImageButton.clearAnimation();

						Animation rotation = AnimationUtils.loadAnimation(syncImageButton.getContext(), R.anim.button_rotate);
						rotation.setRepeatCount(Animation.INFINITE);
						syncImageButton.startAnimation(rotation);

						dologin();
						// Annotations of every downloaded product are pushed, and a one-shot
						// TinCan post runs at once on the shared timer.
						syncAnnotations();
						if (timer == null) {
							timer = new Timer();
						}
						timer.schedule(new TinCanTimeTask(HomeActivity.this), 0);

					} else {
						// Offline: only an alert with a no-op OK button; isSynced stays unchanged.
						AlertDialog.Builder b = new AlertDialog.Builder(HomeActivity.this);
						b.setTitle(HomeActivity.this.getResources().getString(R.string.APP_NAME));
						b.setMessage(HomeActivity.this.getResources().getString(
								R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG));
						b.setPositiveButton(HomeActivity.this.getString(R.string.BUTTON_OK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
									}
								});
						b.show();
					}
				}
			}

		});

		/**
		 * ==========Action button Menu - Code Starts Here =========
		 */
		RelativeLayout actionRel = (RelativeLayout) menu.findItem(R.id.action_button).getActionView();
		// Arrow and label of the user action button; which ones show depends on the login type
		// below.
		studentDownArrow = (ImageView) actionRel.findViewById(R.id.studentDownArrow);
		studentDownArrowText = (TextView) actionRel.findViewById(R.id.menu_text);
		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 2:
			studentDownArrow.setVisibility(View.VISIBLE);
			studentDownArrowText.setVisibility(View.VISIBLE);
			break;
		case 3:
			
			// Skip mode keeps the user button only when the tenant allows login there, and always
			// drops the admin item.
			if (!MultiTenancyManager.getInstance().isToDoLogin()) {
				menu.removeItem(R.id.action_button);
			}
			
			menu.removeItem(R.id.admin);
			break;
		default:
			studentDownArrow.setVisibility(View.VISIBLE);
			studentDownArrowText.setVisibility(View.GONE);
			break;
		}

		// E-commerce logins never show the admin item.
		if (LaunchPadConstants.IS_ECOM_TYPE) {
			menu.removeItem(R.id.admin);
		}

		View.OnClickListener onClickLis = null;

		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1:

			// Teacher: the sync button gets 10, 15 and 13 dp margins on the left, top and right,
			// and its label is hidden.
			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.setMargins((int) LaunchPadUtilities.convertDpToPixel(10, this), (int) LaunchPadUtilities
					.convertDpToPixel(15, this), (int) LaunchPadUtilities.convertDpToPixel(13, this), 0);
			syncImageButton.setLayoutParams(buttonLayoutParams);

			syncTextView.setVisibility(View.GONE);
			onClickLis = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * Show the logout dialog
					 */
					if (!LaunchPadConstants.isMaskInFront) {
						// Filter, setting and logout dialogs are closed first. If the logout
						// dialog is still added it is removed; otherwise a new one is shown when
						// LogOutDialog.flag allows, and the arrow switches to its selected image.
						dismissAllFilterDialogFragments();

						FragmentTransaction ft = getFragmentManager().beginTransaction();
						DialogFragment dialogFragment = (DialogFragment) (getFragmentManager()
								.findFragmentByTag("logoutDialog"));
						if (dialogFragment != null && dialogFragment.isAdded()) {
							ft.remove(dialogFragment);
						} else {
							if (LogOutDialog.flag) {
								LogOutDialog.newInstance(studentDownArrow).show(ft, "logoutDialog");
								studentDownArrow.setImageResource(R.drawable.user_login_selected_teach);
							}

						}
					}
				}
			};

			// Touching the arrow closes any open sort popup; returning false lets the click
			// listener run as well.
			studentDownArrow.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.teacher_center_frag);
						if (teacherCenterFragment != null) {
							teacherCenterFragment.dismissSortPopupWindow();
						}
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}
					return false;
				}
			});
			// searchView is null when the tenant hides search, hence the check.
			if (searchView != null) searchView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.teacher_center_frag);
						if (teacherCenterFragment != null) {
							teacherCenterFragment.dismissSortPopupWindow();
						}
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}
					return false;
				}
			});
			break;
		case 2:
			// Student: same logout toggle as teachers, with the student's selected-arrow image.
			onClickLis = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * Show the logout dialog
					 */
					if (!LaunchPadConstants.isMaskInFront) {
						dismissAllFilterDialogFragments();

						FragmentTransaction ft = getFragmentManager().beginTransaction();
						DialogFragment dialogFragment = (DialogFragment) (getFragmentManager()
								.findFragmentByTag("logoutDialog"));
						if (dialogFragment != null && dialogFragment.isAdded()) {
							ft.remove(dialogFragment);
						} else {
							if (LogOutDialog.flag) {
								LogOutDialog.newInstance(studentDownArrow).show(ft, "logoutDialog");
								studentDownArrow.setImageResource(R.drawable.user_login_selected);
							}
						}
					}
				}
			};
			break;
		case 3:
			// Skip mode assigns no click listener, so onClickLis stays null and the two calls at
			// the end clear any click handling on the arrow and label.
			buttonAdminPanel.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {

						HomeFragmentCenterPanel homeFragmentCenterpanel = (HomeFragmentCenterPanel) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.skip_center_frag);

						if (homeFragmentCenterpanel != null) {
							homeFragmentCenterpanel.dismissSortPopupWindow();
						}
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}
					return false;
				}
			});

			searchView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {

						HomeFragmentCenterPanel homeFragmentCenterpanel = (HomeFragmentCenterPanel) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.skip_center_frag);

						if (homeFragmentCenterpanel != null) {
							homeFragmentCenterpanel.dismissSortPopupWindow();
						}
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}
					return false;
				}
			});
			break;
		default:
			// Any other login type logs out directly when the arrow or label is tapped.
			onClickLis = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					logOut();
				}
			};
			break;
		}
		// Arrow and label share one listener, so tapping either has the same effect.
		studentDownArrow.setOnClickListener(onClickLis);
		studentDownArrowText.setOnClickListener(onClickLis);

		return true;
	}

	/**
	 * Only the teacher layout uses these three dialog tags; other login types do nothing here.
	 */
	private void dismissAllFilterDialogFragments() {
		if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
			Fragment setFrag = getFragmentManager().findFragmentByTag("settingDialog");
			if (setFrag != null) {
				((DialogFragment) (setFrag)).dismiss();
			}
			Fragment filterFrag = getFragmentManager().findFragmentByTag("filterDialog");
			if (filterFrag != null) {
				((DialogFragment) (filterFrag)).dismiss();
			}
			Fragment logFrag = getFragmentManager().findFragmentByTag("logoutDialog");
			if (logFrag != null) {
				((DialogFragment) (logFrag)).dismiss();
			}
		}

	}

	/**
	 * Restarts the DRM sync for the logged-in user and, for students, refreshes the left pane,
	 * notifications and unread counts. The center fragment for the current login type must exist,
	 * because its drmController field is read without checking the fragment for null.
	 */
	public void performSync() throws PackageManager.NameNotFoundException {
		TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities.getFragment(
				HomeActivity.this, R.id.teacher_center_frag);
		StudentLeftFragment studentLeftFragment = (StudentLeftFragment) LaunchPadUtilities.getFragment(
				HomeActivity.this, R.id.home_left_frag);
		StudentCenterFragment studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities.getFragment(
				HomeActivity.this, R.id.student_center_frag);
		if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
			drmController = teacherCenterFragment.drmController;
		} else {
			drmController = studentCenterFragment.drmController;
		}

		if (LaunchPadUtilities.isInternetAvailable()) {

			// Marks the global sync-or-login state before the DRM sync starts.
			LaunchPadConstants.isSyncOrLogin = true;
			if (drmController != null) {
				// Thumbnail downloads start again from the first product.
				drmController.setThumbnailDownloadIndex(0);
				drmController.syncServices(HomeActivity.this, LaunchPadConstants.loginnDetails.getUserName());
				DRMController.fetchFiltersData();
			}
			if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
				if (MultiTenancyManager.getInstance().isLeftViewVisible()) {
					if (studentLeftFragment != null) {
						if (MultiTenancyManager.getInstance().isPollViewVisible()) {
							// The poll listener is detached before the reload, so setting the
							// checked state from fresh data does not trigger it.
							studentLeftFragment.pollYesNoRadioGroup.setOnCheckedChangeListener(null);
							studentLeftFragment.getPollsData(true);
						}

						if (MultiTenancyManager.getInstance().isProfilePicVisible()) {
							// The profile image is refreshed through the fragment's handler after
							// a 4000 ms delay.
							studentLeftFragment.userProfileImageHandler.sendEmptyMessageDelayed(0, 4000);
							if (LaunchPadConstants.loginnDetails.getFirstName() != null) {
								// Example: a 20-character first name that does not end in "."
								// shows its first 14 characters plus "..."; a name of 15
								// characters or fewer, or one ending in ".", is shown whole.
								if (LaunchPadConstants.loginnDetails.getFirstName().length() > 15
										&& !LaunchPadConstants.loginnDetails.getFirstName().endsWith(".")) {
									String name = LaunchPadConstants.loginnDetails.getFirstName().substring(0, 14);
									if (studentLeftFragment.userNameView != null) {
										studentLeftFragment.userNameView.setText(name + "...");
									}
								} else {
									if (studentLeftFragment.userNameView != null) {
										studentLeftFragment.userNameView
												.setText(LaunchPadConstants.loginnDetails.getFirstName());
									}
								}
							}
						}
					}
				}
				// Notifications are fetched only when the tenant shows them; the counts are
				// recomputed either way.
				if (MultiTenancyManager.getInstance().isNotificationsVisibile()) {
					NotificationWebServices.fetchNotificationsFromWebServer(HomeActivity.this, true);
				}

				UnreadCountManger.getInstance(HomeActivity.this).setUpAssessmentHomeworkCount( HomeActivity.this);
				
			}
		} else {
			// Offline: the sync is dropped, so onResume will not try to finish it.
			isSynced = false;
		}

	}

	/**
	 * Does nothing while a mask is up. Otherwise it sends the logout statement, resets shared
	 * state and preferences, cancels downloads and restarts at the login screen.
	 */
	public void logOut() {
		System.out.println("-----INSIDE logOut----------");
		if (!LaunchPadConstants.isMaskInFront) {
			// The cached filter file is deleted first, under its name as written.
			LaunchPadUtilities.deleteFile(LaunchPadConstants.BOOK_SHELF_DATA_PATH + "fliters.json");
			// logOutTinCanStatement to be sent before Resetting Values
			logOutTinCanStatement();
			LaunchPadConstants.isUserExit = true;
			LaunchPadConstants.IS_ECOM_TYPE = false;
			LaunchPadConstants.isSelectionMode = false;
			LaunchPadConstants.selected_dialog = false;
			LaunchPadConstants.selectionLinkedHashSet.clear();
			if (LaunchPadConstants.assignmentsDAOArrayList != null) {
				LaunchPadConstants.assignmentsDAOArrayList.clear();
			}
			LaunchPadConstants.assignmentsDAOArrayList = null;

			// Clearing all these preferences leaves dologin and auto-login with no stored user,
			// key, polls, image, notifications or assignments.
			SharedPreferenceAutoLoginUtils.removeLoginDetails(HomeActivity.this);
			SharedPreferenceAutoLoginUtils.resetAESEncryptionKey(HomeActivity.this);
			SharedPreferenceAutoLoginUtils.resetPollData(this);
			SharedPreferenceAutoLoginUtils.clearProfileImage(HomeActivity.this);
			SharedPreferenceAutoLoginUtils.resetNotificationsData(HomeActivity.this);
			SharedPreferenceAutoLoginUtils.resetAssignmentsData(HomeActivity.this);
			SharedPreferenceAutoLoginUtils.resetUserLoginDetails(this);
			cancelAllDownloads();
			Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
			intent.putExtra("FROM_LOGOUT", true);
			// NEW_TASK together with CLEAR_TASK empties the task, so back from the login screen
			// cannot return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Counterpart of the login statement in onCreate: teacher or learner role with verb "logout";
	 * skip mode sends nothing.
	 */
	public void logOutTinCanStatement() {

		if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
			new NativeReaderTinCanHandler(HomeActivity.this, "teacher",
					LaunchPadUtilities.wifiIpAddress(HomeActivity.this),
					LaunchPadUtilities.getDeviceUUID(HomeActivity.this),
					"logout",
					MultiTenancyManager.getInstance().getAppName(),
					MultiTenancyManager.getInstance().getDeviceType());
		} else if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
			new NativeReaderTinCanHandler(HomeActivity.this, "learner",
					LaunchPadUtilities.wifiIpAddress(HomeActivity.this),
					LaunchPadUtilities.getDeviceUUID(HomeActivity.this),
					"logout",
					MultiTenancyManager.getInstance().getAppName(),
					MultiTenancyManager.getInstance().getDeviceType());
		}
	}

	/**
	 * Does nothing when offline. The request carries device type, device UUID, tenant and app ID;
	 * its callback runs the result through AES_KEY_HANDLER.
	 */
	private void checkForAESKey() {
		if (LaunchPadUtilities.isInternetAvailable()) {
			new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {

				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					System.out.println("AES URL >>>  " + LaunchPadConstants.AES_KEY_URL
							+ "?devicetype=android&uuid=" + LaunchPadUtilities.getDeviceUUID(HomeActivity.this)
							+ "&tenant=" + LaunchPadConstants.TENANT_MAGIC + "&appid="
							+ MultiTenancyManager.getInstance().getAppID());
					// A null result, the "CONNECTIVITY_ERROR" marker or any "NOT_OK" prefix is
					// dropped, and the stored key stays in use.
					if (jsonStr != null
							&& (!jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr
									.startsWith("NOT_OK"))) {
						try {
							JSONObject jsonObj = (JSONObject) new JSONObject(jsonStr).get("object");
							// The key is read from object.publicKey; a missing field throws, which
							// is caught below, and the handler is not notified.
							SERVER_AES_PUBLIC_KEY = jsonObj.getString("publicKey");
							System.out.println("PUBLIC_KEY received");
							AES_KEY_HANDLER.sendEmptyMessage(0);
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
			}, false).execute(new String[] { LaunchPadConstants.AES_KEY_URL + "?devicetype=android&uuid="
					+ LaunchPadUtilities.getDeviceUUID(this) + "&tenant=" + LaunchPadConstants.TENANT_MAGIC
					+ "&appid=" + MultiTenancyManager.getInstance().getAppID() });
		}
	}

	/**
	 * Fills the ID list and the map with every product row. Example: two rows with the same bookID
	 * add both IDs to the list, but the map keeps only the later row.
	 */
	private void getAllBooksData() {
		encBookIds = new ArrayList<String>();
		dataDict = new HashMap<String, BookData>();

		/**
		 * =======GET ALL PRODUCTS IDS AND STORE IN A ARRAYLIST======
		 */
		ArrayList<BookData> arr = LaunchPadConstants.dbHelper.getAllProducts();
		for (BookData bookData : arr) {
			encBookIds.add(bookData.bookID);
			dataDict.put(bookData.bookID, bookData);
		}
	}

	/**
	 * Reseting the Selections Upon Click On of Sync
	 */
	public void resetSelections() {
		// Leaves selection mode and empties the shared selection set.
		LaunchPadConstants.selected_dialog = false;
		LaunchPadConstants.isSelectionMode = false;
		LaunchPadConstants.selectionLinkedHashSet.clear();
	}

	/**
	 * Reseting the Filters when the Sync is clicked.
	 */
	public void resetFilters() {
		// Clears the view flags and selected filters, empties the fragment's filter row and hides
		// its arrows, then reloads with a fresh sort. If the fragment for the login type is
		// missing, it returns before reloading.
		LaunchPadConstants.isPendingView = false;
		LaunchPadConstants.isDownloadedView = false;
		LaunchPadConstants.selectedFilters.clear();
		int loginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (loginType) {
		case 1:

			TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.teacher_center_frag);
			if (teacherCenterFragment != null) {
				teacherCenterFragment.filterLeftArrowButton.setVisibility(View.GONE);
				teacherCenterFragment.filterRightArrowButton.setVisibility(View.GONE);
				teacherCenterFragment.filterLinearLayout.removeAllViews();
			} else {
				return;
			}
			break;

		case 2:
			StudentCenterFragment studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.student_center_frag);
			if (studentCenterFragment != null) {

				studentCenterFragment.filterLeftArrowButton.setVisibility(View.GONE);
				studentCenterFragment.filterRightArrowButton.setVisibility(View.GONE);
				studentCenterFragment.filterLinearLayout.removeAllViews();
			} else {
				return;
			}
			break;

		case 3:
			HomeFragmentCenterPanel homeFragmentCentralPanel = (HomeFragmentCenterPanel) LaunchPadUtilities
					.getFragment(HomeActivity.this, R.id.skip_center_frag);
			if (homeFragmentCentralPanel != null) {

				homeFragmentCentralPanel.filterLeftArrowButton.setVisibility(View.GONE);
				homeFragmentCentralPanel.filterRightArrowButton.setVisibility(View.GONE);
				homeFragmentCentralPanel.filterLinearLayout.removeAllViews();
			} else {
				return;
			}
			break;


		default:
			break;
		}
		// Skip mode reaches this too, but refreshBookShelfData handles only types 1 and 2.
		refreshBookShelfData(false);
	}

	/**
	 * Resetting the Search Upon Click of Sync
	 */
	public void resetSearch() {
		LaunchPadConstants.seacrhView.setQuery("", false);

		// Collapsing the Action of the Search View to Default Icon.
		if (LaunchPadConstants.menuItem != null) {

			LaunchPadConstants.menuItem.collapseActionView();
		}

	}

	/**
	 * This method will be triggered everytime for refresh button clicked, it
	 * will pause all downloads based on users login type.
	 */
	public void pauseAllDownloads() {
		// Only teacher and student logins pause anything, and their center fragment must exist,
		// since it is used without a null check.
		int loginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (loginType) {
		case 1:
			// call pause download
			TeacherCenterFragment teacherCenterFrag = (TeacherCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.teacher_center_frag);
			teacherCenterFrag.prodAccess.pauseAllDownloadingProducts();

			break;

		case 2:
			StudentCenterFragment studenCenterFragment = (StudentCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.student_center_frag);
			studenCenterFragment.prodAccess.pauseAllDownloadingProducts();
			break;
		}
	}

	/**
	 * refresh user subscribed products list, based on user valid products.
	 */
	public void refreshUserProductsData() {
		// Replaces the global list of product IDs to display with the current database result.
		LaunchPadConstants.viewIds = LaunchPadConstants.dbHelper.getDisplayProductIds();
	}

	/**
	 * This method will refresh the UI based on login type
	 */
	public void refreshBookShelfData(boolean isSortByRecent) {
		// With isSortByRecent false, product IDs are reloaded and sorted by the fragment's
		// SORT_VALUE before the adapters refresh. With true, the current order is kept and only
		// the adapters refresh. Skip mode and other types do nothing.
		int loginType = LaunchPadConstants.loginnDetails.getLoginType();
		switch (loginType) {
		case 1:
			if (!isSortByRecent) {
				refreshUserProductsData();
			}
			TeacherCenterFragment teacherCenterFrag = (TeacherCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.teacher_center_frag);
			if (!isSortByRecent) {
				SortingUtils.sortBooks(teacherCenterFrag.SORT_VALUE);
			}
			teacherCenterFrag.refreshAdapters();
			// The "no content" text shows exactly when the refreshed grid has no items.
			if (LaunchPadConstants.teacherGridAdapter.getCount() == 0) {
				teacherCenterFrag.noContentTextView.setVisibility(View.VISIBLE);
			} else {
				teacherCenterFrag.noContentTextView.setVisibility(View.INVISIBLE);
			}
			break;

		case 2:
			if (!isSortByRecent) {
				refreshUserProductsData();
			}
			StudentCenterFragment studenCenterFragment = (StudentCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.student_center_frag);
			if (!isSortByRecent) {
				SortingUtils.sortBooks(studenCenterFragment.SORT_VALUE);
			}
			studenCenterFragment.refreshAdapters();
			if (LaunchPadConstants.studentGridAdapter.getCount() == 0) {
				studenCenterFragment.noContentTextView.setVisibility(View.VISIBLE);
			} else {
				studenCenterFragment.noContentTextView.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Stores the search text and refreshes the bookshelf; the actual filtering
	 * is done by the grid-view adapters.
	 * 
	 * @param searchText
	 */
	public void searchForText(String searchText) {
		// Ignored while a mask is up. Otherwise the text becomes the global search text and the
		// shelf reloads; the grid adapters do the filtering.
		if (!LaunchPadConstants.isMaskInFront) {
			LaunchPadConstants.searchText = searchText;
			refreshBookShelfData(false);
		}
	}

	/**
	 * Only the student layout is sized here. The three tenant flags (profile picture, homework
	 * list, poll) choose one of eight cases: all off, six mixed cases with their own helpers, and
	 * all on, which uses setDefaultScreenDimens. onConfigurationChanged repeats the same table.
	 */
	public void setInitialScreenDesign() {

		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1:
			break;
		case 3:
			
			break;

		case 2:
			StudentLeftFragment studentLeftFragment = (StudentLeftFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.home_left_frag);

			if (studentLeftFragment != null) {
				if (!MultiTenancyManager.getInstance().isProfilePicVisible()
						&& !MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& !MultiTenancyManager.getInstance().isPollViewVisible()) {
					// All three sections off: the left pane is set to 0 dp wide and the right pane
					// fills the row.
					leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities
							.convertDpToPixel(0, HomeActivity.this);
					rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				} else if (!MultiTenancyManager.getInstance().isPollViewVisible()
						&& !MultiTenancyManager.getInstance().isProfilePicVisible()
						&& MultiTenancyManager.getInstance().isHomeWorkListVisible()) {
					setScreenViewDimensForPollsAndPicHide(studentLeftFragment);
				} else if (!MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isPollViewVisible()
						&& MultiTenancyManager.getInstance().isProfilePicVisible()) {
					setScreenViewDimensForHomeWorkHide();
				} else if (!MultiTenancyManager.getInstance().isPollViewVisible()
						&& MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isProfilePicVisible()) {
					setScreenViewDimensForPollHide(studentLeftFragment);
				} else if (!MultiTenancyManager.getInstance().isProfilePicVisible()
						&& MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isPollViewVisible()) {
					setScreenViewDimensForProfilePicHide(studentLeftFragment);
				} else if (!MultiTenancyManager.getInstance().isProfilePicVisible()
						&& !MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isPollViewVisible()) {
					setScreenViewDimensForPicAndHomeworkHide();
				} else if (!MultiTenancyManager.getInstance().isPollViewVisible()
						&& !MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isProfilePicVisible()) {
					setScreenViewDimensForPollsAndHomeWorkHide();
				} else {
					setDefaultScreenDimens(studentLeftFragment);
				}
			}
			break;
		}
	}

	/**
	 * Same 320 dp left pane in landscape and portrait; any other orientation value leaves the
	 * widths unchanged.
	 */
	private void setScreenViewDimensForHomeWorkHide() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * As for the homework-hidden case, but with a 325 dp left pane.
	 */
	private void setScreenViewDimensForPicAndHomeworkHide() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(325,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(325,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * As for the homework-hidden case, but with a 260 dp left pane.
	 */
	private void setScreenViewDimensForPollsAndHomeWorkHide() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(260,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(260,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		}

	}

	/**
	 * Picks the left-pane width, poll visibility and left-column height from LAYOUT_TAG,
	 * SCREEN_TAG and orientation. Example: large_hdpi in portrait gets a 325 dp pane, a visible
	 * poll and a 530 dp column. A combination with no branch, such as the "default" tag, changes
	 * nothing.
	 */
	private void setDefaultScreenDimens(StudentLeftFragment studentLeftFragment) {


		// In landscape on large screens the poll is hidden and the column is shorter; in portrait
		// the poll shows and the column is taller.
		if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_MDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.pollLinearLayout.setVisibility(View.GONE);
			studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(430,HomeActivity.this);
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_MDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.pollLinearLayout.setVisibility(View.VISIBLE);
			studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(640,HomeActivity.this);
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_HDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(325,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.pollLinearLayout.setVisibility(View.GONE);
			studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(380,HomeActivity.this);
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_HDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(325,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.pollLinearLayout.setVisibility(View.VISIBLE);
			studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(530,HomeActivity.this);
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_XHDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.pollLinearLayout.setVisibility(View.GONE);
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_XHDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.pollLinearLayout.setVisibility(View.VISIBLE);
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_XLARGE_XHDPI) && SCREEN_TAG.equals(TAG_XLARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(420,HomeActivity.this);
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_XLARGE_XHDPI) && SCREEN_TAG.equals(TAG_XLARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(900,HomeActivity.this);
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_XLARGE_MDPI) && SCREEN_TAG.equals(TAG_XLARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// On xlarge_mdpi the column height also depends on the API level: API 17 and up uses
			// 370 dp in landscape and 850 dp in portrait, older versions 390 and 870.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(370,HomeActivity.this);
			}else{
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(390,HomeActivity.this);
			}
		}
		else if (LAYOUT_TAG.equals(LAYOUT_TAG_XLARGE_MDPI) && SCREEN_TAG.equals(TAG_XLARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(850,HomeActivity.this);
			}else{
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(870,HomeActivity.this);
			}
		}
	}

	/**
	 * Same branch table as setDefaultScreenDimens, but with a taller left column because the
	 * picture is not shown; for example large_mdpi landscape uses 500 dp against 430.
	 */
	private void setScreenViewDimensForProfilePicHide(StudentLeftFragment studentLeftFragment) {
			if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_MDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.pollLinearLayout.setVisibility(View.GONE);
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(500,HomeActivity.this);
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_MDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.pollLinearLayout.setVisibility(View.VISIBLE);
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(710,HomeActivity.this);
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_HDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(325,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.pollLinearLayout.setVisibility(View.GONE);
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(450,HomeActivity.this);
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_HDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(325,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.pollLinearLayout.setVisibility(View.VISIBLE);
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(610,HomeActivity.this);
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_XHDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.pollLinearLayout.setVisibility(View.GONE);
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_LARGE_XHDPI) && SCREEN_TAG.equals(TAG_LARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.pollLinearLayout.setVisibility(View.VISIBLE);
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_XLARGE_XHDPI) && SCREEN_TAG.equals(TAG_XLARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(500,HomeActivity.this);
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_XLARGE_XHDPI) && SCREEN_TAG.equals(TAG_XLARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
						HomeActivity.this);
				rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(975,HomeActivity.this);
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_XLARGE_MDPI) && SCREEN_TAG.equals(TAG_XLARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
							HomeActivity.this);
					rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(440,HomeActivity.this);
				}else{
					leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
							HomeActivity.this);
					rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(465,HomeActivity.this);
				}
			}
			else if (LAYOUT_TAG.equals(LAYOUT_TAG_XLARGE_MDPI) && SCREEN_TAG.equals(TAG_XLARGE_SCREEN) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
							HomeActivity.this);
					rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(915,HomeActivity.this);
				}else{
					leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
							HomeActivity.this);
					rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					studentLeftFragment.leftLinearLayout.getLayoutParams().height=(int)LaunchPadUtilities.convertDpToPixel(945,HomeActivity.this);
				}
			}

	}

	/**
	 * The left pane is 320 dp wide and its column takes the full height, the same in both
	 * orientations.
	 */
	private void setScreenViewDimensForPollsAndPicHide(StudentLeftFragment studentLeftFragment) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.leftLinearLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.leftLinearLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * Same sizes as setScreenViewDimensForPollsAndPicHide.
	 */
	private void setScreenViewDimensForPollHide(StudentLeftFragment studentLeftFragment) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.leftLinearLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(320,
					HomeActivity.this);
			rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			studentLeftFragment.leftLinearLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * Listener for handling device orientation changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-applies the filter arrows and, for students, the pane sizing for the new orientation,
		// then calls super last. The sizing table matches setInitialScreenDesign.
		try {
			setHorizontalFilterVisibility();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1:
			// Teachers lose the notifications item on every configuration change, if the menu has
			// been built.
			if (menu != null) {
				menu.removeItem(R.id.action_notifications);
			}
			break;
		case 2:
			StudentLeftFragment studentLeftFragment = (StudentLeftFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.home_left_frag);

			if (studentLeftFragment != null) {
				if (!MultiTenancyManager.getInstance().isProfilePicVisible()
						&& !MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& !MultiTenancyManager.getInstance().isPollViewVisible()) {
					leftStudentLayout.getLayoutParams().width = (int) LaunchPadUtilities.convertDpToPixel(0,
							HomeActivity.this);
					rightStudentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				} else if (!MultiTenancyManager.getInstance().isPollViewVisible()
						&& !MultiTenancyManager.getInstance().isProfilePicVisible()
						&& MultiTenancyManager.getInstance().isHomeWorkListVisible()) {
					setScreenViewDimensForPollsAndPicHide(studentLeftFragment);
				} else if (!MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isPollViewVisible()
						&& MultiTenancyManager.getInstance().isProfilePicVisible()) {
					setScreenViewDimensForHomeWorkHide();
				} else if (!MultiTenancyManager.getInstance().isPollViewVisible()
						&& MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isProfilePicVisible()) {
					setScreenViewDimensForPollHide(studentLeftFragment);
				} else if (!MultiTenancyManager.getInstance().isProfilePicVisible()
						&& MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isPollViewVisible()) {
					setScreenViewDimensForProfilePicHide(studentLeftFragment);
				} else if (!MultiTenancyManager.getInstance().isProfilePicVisible()
						&& !MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isPollViewVisible()) {
					setScreenViewDimensForPicAndHomeworkHide();
				} else if (!MultiTenancyManager.getInstance().isPollViewVisible()
						&& !MultiTenancyManager.getInstance().isHomeWorkListVisible()
						&& MultiTenancyManager.getInstance().isProfilePicVisible()) {
					setScreenViewDimensForPollsAndHomeWorkHide();
				} else {
					setDefaultScreenDimens(studentLeftFragment);
				}
			}
			break;
		case 3:

			break;

		default:
			break;
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Set horizontal Filter Visibility.
	 */
	private void setHorizontalFilterVisibility() {
		// Arrows show only when the filter row holds more items than fit. Example: a teacher or
		// skip row with 10 items in landscape shows arrows and 9 hides them; in portrait the limit
		// is 6. Students need 8 in landscape and 4 in portrait.
		int orientation = res.getConfiguration().orientation;

		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		case 1:
			TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.teacher_center_frag);

			if (teacherCenterFragment != null) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (teacherCenterFragment.filterLinearLayout.getChildCount() < 10) {
						teacherCenterFragment.filterLeftArrowButton.setVisibility(View.INVISIBLE);
						teacherCenterFragment.filterRightArrowButton.setVisibility(View.INVISIBLE);
					} else if (teacherCenterFragment.filterLinearLayout.getChildCount() > 9) {
						teacherCenterFragment.filterLeftArrowButton.setVisibility(View.VISIBLE);
						teacherCenterFragment.filterRightArrowButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (teacherCenterFragment.filterLinearLayout.getChildCount() < 6) {
						teacherCenterFragment.filterLeftArrowButton.setVisibility(View.INVISIBLE);
						teacherCenterFragment.filterRightArrowButton.setVisibility(View.INVISIBLE);
					} else if (teacherCenterFragment.filterLinearLayout.getChildCount() > 5) {
						teacherCenterFragment.filterLeftArrowButton.setVisibility(View.VISIBLE);
						teacherCenterFragment.filterRightArrowButton.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case 3:
			HomeFragmentCenterPanel homeFragmentCenterpanel = (HomeFragmentCenterPanel) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.skip_center_frag);

			if (homeFragmentCenterpanel != null) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (homeFragmentCenterpanel.filterLinearLayout.getChildCount() < 10) {
						homeFragmentCenterpanel.filterLeftArrowButton.setVisibility(View.INVISIBLE);
						homeFragmentCenterpanel.filterRightArrowButton.setVisibility(View.INVISIBLE);
					} else if (homeFragmentCenterpanel.filterLinearLayout.getChildCount() > 9) {
						homeFragmentCenterpanel.filterLeftArrowButton.setVisibility(View.VISIBLE);
						homeFragmentCenterpanel.filterRightArrowButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (homeFragmentCenterpanel.filterLinearLayout.getChildCount() < 6) {
						homeFragmentCenterpanel.filterLeftArrowButton.setVisibility(View.INVISIBLE);
						homeFragmentCenterpanel.filterRightArrowButton.setVisibility(View.INVISIBLE);
					} else if (homeFragmentCenterpanel.filterLinearLayout.getChildCount() > 5) {
						homeFragmentCenterpanel.filterLeftArrowButton.setVisibility(View.VISIBLE);
						homeFragmentCenterpanel.filterRightArrowButton.setVisibility(View.VISIBLE);
					}
				}
			}
			break;



		case 2:
			StudentCenterFragment studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.student_center_frag);

			if (studentCenterFragment != null) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (studentCenterFragment.filterLinearLayout.getChildCount() < 8) {
						studentCenterFragment.filterLeftArrowButton.setVisibility(View.INVISIBLE);
						studentCenterFragment.filterRightArrowButton.setVisibility(View.INVISIBLE);
					} else if (studentCenterFragment.filterLinearLayout.getChildCount() > 7) {
						studentCenterFragment.filterLeftArrowButton.setVisibility(View.VISIBLE);
						studentCenterFragment.filterRightArrowButton.setVisibility(View.VISIBLE);
					}
				} else {
					// Student portrait checks the larger count first; the two conditions cover
					// every count.
					if (studentCenterFragment.filterLinearLayout.getChildCount() > 3) {
						studentCenterFragment.filterLeftArrowButton.setVisibility(View.VISIBLE);
						studentCenterFragment.filterRightArrowButton.setVisibility(View.VISIBLE);
					} else if (studentCenterFragment.filterLinearLayout.getChildCount() < 4) {
						studentCenterFragment.filterLeftArrowButton.setVisibility(View.INVISIBLE);
						studentCenterFragment.filterRightArrowButton.setVisibility(View.INVISIBLE);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * This Method will cancel all the downloads which are active.
	 */
	public void cancelAllDownloads() {
		// For each product ID in productDownloads, its DownloadThread is looked up in
		// connectionPool and cancelled if present and not already cancelled. Any exception ends
		// the loop and is printed.
		System.out.println("------INSIDE cancelAllDownloads--------");
		if (LaunchPadConstants.productDownloads != null) {
			try {
				for (String bID : LaunchPadConstants.productDownloads) {
					System.out.println("------CANCELLING--------" + bID);
					DownloadThread dThread = LaunchPadConstants.connectionPool.get(bID);
					if (dThread != null && !dThread.isCancelled()) {
						dThread.cancelDownload();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("------OUTSIDE cancelAllDownloads--------");
		}
	}

	/**
	 * this method will cancels the all the downloading threads after web
	 * services call.
	 */
	public void cancelOngoingDownloads() {
		// Reads the assigned IDs that getProductIds has just replaced.
		ArrayList<String> productIds = LaunchPadConstants.loginnDetails.getAssignedBookIds();

		for (String bID : productIds) {
			if (!LaunchPadConstants.connectionPool.containsKey(bID)) {
				DownloadThread dThread = LaunchPadConstants.connectionPool.get(bID);
				if (dThread != null && !dThread.isCancelled()) {
					dThread.cancelDownload();
				}
			}
		}
	}

	/**
	 * ******************** Setting ProductsId********************************
	 * ******** This method will fetch the ids of the products which are
	 * assigned to user successfully(if any ids present), if no ids then
	 * application sets default page. this methods should call after the login
	 * success call back.
	 * 
	 * @param jsonStr
	 */
	public void getProductIds(String jsonStr) {

		// Parses the licensing response. Code 200 replaces the assigned product IDs; codes 778,
		// 779, 780, 784 and 10000 hide the mask and show an alert whose OK logs out. It then
		// rebuilds the book data and refreshes the menu, and calls syncAfterData only when in
		// front with no error.
		try {
			boolean isError = false;
			if (jsonStr != null) {
				JSONArray jsonArr;
				ArrayList<String> arrayList = new ArrayList<String>();

				if (LaunchPadConstants.loginnDetails.getLoginType() == 1
						|| LaunchPadConstants.loginnDetails.getLoginType() == 2) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr).getJSONObject("licensingSrvRes");
						int keyCode = jsonObj.optInt("code");

						switch (keyCode) {
						case 200:
							if (jsonObj.has("productsIds")) {
								Object objData = jsonObj.getJSONObject("productsIds").get("listProductId");
								// A single product comes back as a bare integer, not an array.
								// Example: 42 is wrapped into [42], and [3, 7] is used as it is;
								// both end up as decimal strings.
								if (objData instanceof Integer) {
									jsonArr = new JSONArray();
									jsonArr.put(objData);
								} else {
									jsonArr = jsonObj.getJSONObject("productsIds").getJSONArray("listProductId");
								}

								for (int i = 0; i < jsonArr.length(); i++) {
									// optInt gives 0 for an element that is not a number, so such
									// an entry becomes "0".
									arrayList.add(new StringBuilder(String.valueOf(jsonArr.optInt(i))).toString());
								}
							}
							break;
						case 778:
						case 779:
						case 780:
						case 784:
						case 10000:
							// Stops syncAfterData from running below.
							isError = true;
							StudentCenterFragment studentCenterFragment;
							if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {

								studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities.getFragment(
										HomeActivity.this, R.id.student_center_frag);

								studentCenterFragment.hideMask();
							} else {
								TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
										.getFragment(HomeActivity.this, R.id.teacher_center_frag);
								teacherCenterFragment.hideMask();
							}
							LaunchPadUtilities.showMessageAlert(-1, R.string.APP_NAME,
									LaunchPadUtilities.getErrorMessage(keyCode, HomeActivity.this),
									HomeActivity.this, R.string.BUTTON_OK, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											logOut();
										}
									});
							break;
						default:
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs for every code, including errors and JSON failures, so an error
					// response replaces the assigned list with an empty one in memory and in
					// preferences.
					LaunchPadConstants.loginnDetails.setAssignedBookIds(arrayList);
					SharedPreferenceAutoLoginUtils.setAssignedBookIds(arrayList, HomeActivity.this);

					if (drmController != null) {
						drmController.setNumOfProductsAssigned(LaunchPadConstants.loginnDetails.getAssignedBookIds()
								.size());
					}

					// The shared view IDs and book data are cleared before getAllBooks rebuilds
					// them.
					if (LaunchPadConstants.viewIds != null) {
						LaunchPadConstants.viewIds.clear();
					}
					if (LaunchPadConstants.dataDict != null) {
						LaunchPadConstants.dataDict.clear();
					}

					// drmController must have been set by performSync before this runs.
					drmController.getAllBooks();

					cancelOngoingDownloads();
					isActivationServiceSuccessfull = true;
					int visibilityStatus;
					// The "no content" text shows exactly when no product is assigned.
					if (LaunchPadConstants.loginnDetails.getAssignedBookIds().size() == 0) {
						visibilityStatus = View.VISIBLE;
					} else {
						visibilityStatus = View.INVISIBLE;
					}

					if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
						StudentCenterFragment studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.student_center_frag);
						studentCenterFragment.noContentTextView.setVisibility(visibilityStatus);
					} else {
						TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.teacher_center_frag);

						teacherCenterFragment.noContentTextView.setVisibility(visibilityStatus);
					}
				}

				// Rebuilding the menu also brings back an enabled, still sync button. When the
				// activity is not in front, syncAfterData waits for onResume, which runs it if
				// isSynced is still set.
				HomeActivity.this.invalidateOptionsMenu();
				if (isInFront && !isError) {

					syncAfterData();
				}
			} else {
				HomeActivity.this.invalidateOptionsMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each downloaded product gets its own ReaderWorkerTimer, which pushes that book's data to the
	 * server.
	 */
	private void syncAnnotations() {
		ArrayList<String> productIds = LaunchPadSqliteHandler.getInstance(HomeActivity.this).getAllDownloaded();

		for (int i = 0; i < productIds.size(); i++) {
			ReaderWorkerTimer readerWorkerTimer = new ReaderWorkerTimer(HomeActivity.this, productIds.get(i));
			readerWorkerTimer.syncToServerBeforBookopening();
		}

	}

	/**
	 * Finishes a sync: collapses search, closes open dialogs, then either shows the sync mask and
	 * reloads books with a refresh, or, when activation did not succeed, loads assignments only.
	 */
	private void syncAfterData() {

		if (LaunchPadConstants.menuItem != null) {
			LaunchPadConstants.menuItem.collapseActionView();
		}
		TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities.getFragment(
				HomeActivity.this, R.id.teacher_center_frag);
		StudentCenterFragment studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities.getFragment(
				HomeActivity.this, R.id.student_center_frag);
		String syncMessage = getResources().getString(R.string.SYNC_MESSAGE);

		dismissOpenFragments();
		try {

			if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
				if (isActivationServiceSuccessfull) {
					studentCenterFragment.showMaskWithMessage(syncMessage);
					drmController.fetchBooksData(true);
					refreshBookShelfData(false);
				} else {
					drmController.loadAssignments();
				}
			} else {
				if (isActivationServiceSuccessfull) {
					teacherCenterFragment.showMaskWithMessage(syncMessage);
					drmController.fetchBooksData(true);
					refreshBookShelfData(false);
				} else {

					drmController.loadAssignments();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when the steps above throw, so the sync flags always reset and the menu is
			// rebuilt.
			isSynced = false;
			isActivationServiceSuccessfull = false;
			HomeActivity.this.invalidateOptionsMenu();
		}
	}

	/**
	 * Method to dismiss all open dialog fragments
	 */
	private void dismissOpenFragments() {
		// Teachers close the setting, filter and logout dialogs plus any sort popup; other login
		// types close the notification and filter dialogs.
		if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
			Fragment set = getFragmentManager().findFragmentByTag("settingDialog");
			if (set != null) {
				((DialogFragment) (set)).dismiss();
			}
			Fragment filter = getFragmentManager().findFragmentByTag("filterDialog");
			if (filter != null) {
				((DialogFragment) (filter)).dismiss();
			}
			Fragment log = getFragmentManager().findFragmentByTag("logoutDialog");
			if (log != null) {
				((DialogFragment) (log)).dismiss();
			}
			TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.teacher_center_frag);
			if (teacherCenterFragment != null) {
				teacherCenterFragment.dismissSortPopupWindow();
			}
		} else {
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				((DialogFragment) (prev)).dismiss();
			}
			Fragment filter = getFragmentManager().findFragmentByTag("filterDialog");
			if (filter != null) {
				((DialogFragment) (filter)).dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Search is collapsed after any returning activity.
		super.onActivityResult(requestCode, resultCode, data);

		if (LaunchPadConstants.menuItem != null) {
			LaunchPadConstants.menuItem.collapseActionView();
		}

		// The homework result code is read from an integer resource; it opens the first assignment
		// in the student left pane.
		if (resultCode == HomeActivity.this.getResources().getInteger(R.integer.RESULT_CODE_OPEN_HOMEWORK)) {
			((StudentLeftFragment) LaunchPadUtilities.getFragment(HomeActivity.this, R.id.home_left_frag)).launchAssignment(0);
		}
		// Result 200 from the assessment screen (request 100) returns to login. Unlike logOut,
		// stored preferences are left in place here.
		if (requestCode == 100 && resultCode == 200) {

			// user logs out
			LaunchPadConstants.isSelectionMode = false;
			Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
			intent.putExtra("FROM_LOGOUT", true);
			this.finish();
			this.cancelAllDownloads();
			startActivity(intent);
		} else if (resultCode == RESULT_OK || requestCode == CROPING_CODE) {
			if (requestCode == GALLERY_CODE && resultCode == RESULT_OK && data != null) {

				mImageCaptureUri = data.getData();
				System.out.println("Gallery Image URI : " + mImageCaptureUri);
				// The gallery URI becomes the crop source.
				performImageCrop();

			} else if (requestCode == CAMERA_CODE && resultCode == RESULT_OK) {
				System.out.println("Camera Image URI : " + mImageCaptureUri);
				performImageCrop();
			} else if (requestCode == CROPING_CODE) {
				try {
					// get the returned data
					if (outPutFile.exists()) {
						try {
							Bitmap photo = this.decodeFile(outPutFile);
							roundedBitmapImage = LaunchPadUtilities.getRoundedShape(photo);
							uploadtoserver();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Error while save image", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		// Any camera result, including a cancel, reloads the bookshelf.
		if (requestCode == CAMERA_CODE) {
			refreshBookShelfData(false);
		}

	}

	/**
	 * Offers capture, pick or cancel. Capture writes to temp0001.jpg in external storage, the same
	 * file the crop later writes to. The choice is matched by comparing the item label with each
	 * string resource.
	 */
	private void selectImageOption() {
		outPutFile = new File(Environment.getExternalStorageDirectory(), "temp0001.jpg");
		final CharSequence[] items = { getResources().getString(R.string.capture_pic),
				getResources().getString(R.string.select_pic), getResources().getString(R.string.cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.change_pic_msg));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(getResources().getString(R.string.capture_pic))) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(android.os.Environment.getExternalStorageDirectory(), "temp0001.jpg");
					mImageCaptureUri = Uri.fromFile(f);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					HomeActivity.this.startActivityForResult(intent, CAMERA_CODE);
				} else if (items[item].equals(getResources().getString(R.string.select_pic))) {
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					HomeActivity.this.startActivityForResult(i, GALLERY_CODE);

				} else if (items[item].equals(getResources().getString(R.string.cancel))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Shows a toast when no activity handles the crop action. Otherwise it asks for a 1:1 crop
	 * scaled to 512 by 512 into outPutFile and starts the first matching activity by explicit
	 * component, so no chooser appears.
	 */
	private void performImageCrop() {
		// call the standard crop action intent (the user device may not support
		// it)
		imageResultList = new ArrayList<ResolveInfo>();
		Intent intent = new Intent("com.android.camera.action.CROP");
		// indicate image type and Uri
		intent.setType("image/*");

		imageResultList = getPackageManager().queryIntentActivities(intent, 0);
		int size = imageResultList.size();

		if (size == 0) {
			Toast.makeText(
					HomeActivity.this,
					getResources().getString(R.string.crop_app_not_found),
					Toast.LENGTH_SHORT).show();
		} else {

			intent.setData(mImageCaptureUri);
			// set crop properties
			intent.putExtra("outputX", 512);
			intent.putExtra("outputY", 512);
			// indicate aspect of desired crop
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(outPutFile));
			// retrieve data on return
			Intent i = new Intent(intent);
			ResolveInfo res = imageResultList.get(0);
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(i, CROPING_CODE);
		}
	}

	/**
	 * Decodes the image size first, then picks the largest power-of-two sample size that keeps
	 * both sides at least 512. Example: 2048x1536 halves once to 1024x768; halving again would
	 * give 384 height, so scale is 2.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 512;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A missing file leaves bitmap null, and null is returned.
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}

	@Override
	protected void onPause() {
		// Filter, collection and setting dialogs are removed in one transaction, so none of them
		// is still showing when the activity returns.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		Fragment f = fragmentManager.findFragmentByTag("filterDialog");
		
		if (f != null) {
			ft.remove(f);
		}
		f = fragmentManager.findFragmentByTag("collectionDialog");
		if (f != null) {
			ft.remove(f);
		}
		f = fragmentManager.findFragmentByTag("settingDialog");
		if (f != null) {
			ft.remove(f);
		}
		ft.commit();

		// The foreground flag is cleared before super and isInFront after it; getProductIds reads
		// isInFront.
		launchPadUtils.isAppInForeGround = false;
		super.onPause();
		isInFront = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Example: an English, United States locale gives "en-US" and "en".
		LaunchPadConstants.countryLanguageCode = Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry();

		LaunchPadConstants.deviceLanguageCode = Locale.getDefault().getLanguage();

		launchPadUtils.isAppInForeGround = true;
		if (LoginActivity.backFlag) {
			LoginActivity.backFlag = false;
		}
		try {
			// Rebuilds the menu so the badges and sync button reflect the current state.
			HomeActivity.this.invalidateOptionsMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isInFront = true;
		// Finishes a sync whose product data arrived while the activity was not in front.
		if (isSynced) {
			syncAfterData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back moves the whole task to the background instead of finishing, and deletes decrypted
		// content. Other keys return false and go to the default handling.
		boolean retVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			moveTaskToBack(true);
			deteteDecryptedContent();
			break;
		default:
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Hides the soft keyboard.
	 */
	public void hideSoftKeyboard() {
		try {
			// Uses the window token of the content root, so whichever view has focus loses the
			// keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
	}

	@Override
	protected void onRestart() {
		// Validates the token and clears decrypted content. If the login screen set backFlag while
		// mask-free, it resets shared state, cancels downloads and finishes.
		super.onRestart();

		checkUserToken();
		deteteDecryptedContent();
		if (LoginActivity.backFlag) {
			LoginActivity.backFlag = false;
			if (!LaunchPadConstants.isMaskInFront) {
				LaunchPadConstants.isUserExit = true;
				LaunchPadConstants.IS_ECOM_TYPE = false;
				LaunchPadConstants.isSelectionMode = false;
				LaunchPadConstants.selected_dialog = false;
				LaunchPadConstants.selectionLinkedHashSet.clear();
				cancelAllDownloads();
				finish();
			}
		}
	}

	private void uploadtoserver() {
		// The upload runs on a new thread, since uploadImage does a blocking network call. When
		// that call throws, only imageUploadHandler closes the dialog.
		if (LaunchPadUtilities.isInternetAvailable()) {
			dialog = ProgressDialog.show(HomeActivity.this, "",
					getResources().getString(R.string.ID_PROFILE_IMAGE_UPLOAD_IN_PROGRESS_MSG), true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] bitmapArray = null;
					bitmapArray = bitmapToByteArray(roundedBitmapImage);
					try {
						uploadImage(bitmapArray, "userimage", "");
					} catch (Exception e) {
						imageUploadHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(HomeActivity.this);
			b.setTitle(getResources().getString(R.string.APP_NAME));
			b.setMessage(getResources().getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG));
			b.setPositiveButton(getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			b.show();
		}
	}

	public boolean isLoginDetailsPresent() {
		return isLoginDetailsPresent;
	}

	public boolean uploadImage(final byte[] mybytearray, final String filename, String message) throws Exception {
		// Posts a multipart form to the profile-image path plus the user name: "message_text",
		// "template_id" set to "1", and an "icon" part of type image/png. The connection timeout
		// is 100000 ms. It must run off the main thread and posts its UI changes with
		// runOnUiThread.
		PostMethod post = new PostMethod(
				LaunchPadConstants.ProfileImageUploadPath + LaunchPadConstants.loginnDetails.getUserName());
		HttpClient httpClient = new HttpClient();
		// General setup for the post
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(100000);

		FilePart fp = new FilePart("icon", new ByteArrayPartSource(filename, mybytearray));
		fp.setContentType("image/png");
		fp.setCharSet(null);

		Part[] parts = { new StringPart("message_text", message), new StringPart("template_id", "1"), fp };

		// Set the post parts
		post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
		// Get response
		httpClient.executeMethod(post);
		String responseString = post.getResponseBodyAsString();
		System.out.println("image upload responseString " + responseString);
		post.releaseConnection();
		// A response containing "limit" only shows the too-large toast; any other response saves
		// and displays the new picture.
		if (responseString.contains("limit")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HomeActivity.this,
							HomeActivity.this.getResources().getString(R.string.ID_LARGE_PROFILE_IMAGE_MSG),
							Toast.LENGTH_LONG).show();
				}
			});
		} else {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					SharedPreferenceAutoLoginUtils.saveProfileImage(HomeActivity.this, roundedBitmapImage);
					studentPictureImageView.setImageBitmap(roundedBitmapImage);
				}
			});

		}

		// The progress dialog is closed whatever the response said.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		// Only the exact string "SUCCESS" counts as true.
		if (responseString.equals("SUCCESS")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Encodes the bitmap as PNG in memory for the upload part.
	 */
	public byte[] bitmapToByteArray(Bitmap b) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver first, then cancels downloads and clears decrypted files before
		// the shared globals are set to null, and finally closes the crash-reporting session after
		// super.
		if (internetConnectionReceiver != null) {
			unregisterReceiver(internetConnectionReceiver);
		}
		cancelAllDownloads();
		deteteDecryptedContent();
		releaseAllVariables();
		super.onDestroy();
		BugSenseHandler.flush(HomeActivity.this);
		BugSenseHandler.closeSession(HomeActivity.this);
	}

	/**
	 * This Method is used to release the variables used in the home Activity.
	 */
	protected void releaseAllVariables() {
		// Stops all timers and sets to null the shared LaunchPadConstants state, notification
		// dialogs and application variables that the home screen filled. Any screen needing the
		// database helper or adapters afterwards has to obtain them again.
		System.out.println("--------------INSIDE releaseAllVariables");
		// Cancelling ends the TinCan, upload and token tasks.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (tokenTimer != null) {
			tokenTimer.cancel();
			tokenTimer = null;
		}
		// Notification flags go back to their starting values.
		NotificationWebServices.internalServerError = false;
		NotificationWebServices.isNotificationsFeedsAvailable = true;

		if (LaunchPadConstants.launchUtils != null) {
			LaunchPadConstants.launchUtils = null;
		}
		LaunchPadConstants.isMaskInFront = false;
		LaunchPadConstants.isUserExit = false;
		if (LaunchPadConstants.gridAdapter != null) {
			LaunchPadConstants.gridAdapter = null;
		}
		if (LaunchPadConstants.studentGridAdapter != null) {
			LaunchPadConstants.studentGridAdapter = null;
		}
		if (LaunchPadConstants.teacherGridAdapter != null) {
			LaunchPadConstants.teacherGridAdapter = null;
		}

		if (LaunchPadConstants.assignmentsDAOArrayList != null) {
			LaunchPadConstants.assignmentsDAOArrayList = null;
		}

		if (LaunchPadConstants.seacrhView != null) {
			LaunchPadConstants.seacrhView = null;
		}

		if (LaunchPadConstants.filterJsonArray != null) {
			LaunchPadConstants.filterJsonArray = null;
		}

		if (LaunchPadConstants.selectedFilters != null) {
			LaunchPadConstants.selectedFilters = null;
		}

		LaunchPadConstants.isDownloadedView = false;
		LaunchPadConstants.isPendingView = false;

		if (LaunchPadConstants.viewIds != null) {
			LaunchPadConstants.viewIds = null;
		}

		// The database helper is dropped; onCreate obtains it again.
		if (LaunchPadConstants.dbHelper != null) {
			LaunchPadConstants.dbHelper = null;
		}

		if (LaunchPadConstants.BOOK_LAUNCH_PATH != null) {
			LaunchPadConstants.BOOK_LAUNCH_PATH = null;
		}
		if (LaunchPadConstants.contentPath != null) {
			LaunchPadConstants.contentPath = null;
		}
		if (LaunchPadConstants.url != null) {
			LaunchPadConstants.url = null;
		}
		if (LaunchPadConstants.launchPath != null) {
			LaunchPadConstants.launchPath = null;
		}
		if (LaunchPadConstants.loadingDialog != null) {
			LaunchPadConstants.loadingDialog = null;
		}
		if (LaunchPadConstants.playView != null) {
			LaunchPadConstants.playView = null;
		}
		if (LaunchPadConstants.audio_Vedio_Player_current != null) {
			LaunchPadConstants.audio_Vedio_Player_current = null;
		}
		if (LaunchPadConstants.videoActivity != null) {
			LaunchPadConstants.videoActivity = null;
		}
		if (LaunchPadConstants.selectionLinkedHashSet != null) {
			LaunchPadConstants.selectionLinkedHashSet = null;
		}

		if (LaunchPadConstants.PASSWORD != null) {
			LaunchPadConstants.PASSWORD = null;
		}
		LaunchPadConstants.IS_ECOM_TYPE = false;
		if (NotificationDialog.notiDialogFragInstance != null) {
			NotificationDialog.notiDialogFragInstance = null;
		}
		if (NotificationDialog.notificationDialog != null) {
			NotificationDialog.notificationDialog = null;
		}

		((ApplicationLaunchpad) getApplication()).releaseVariables();
		System.out.println("--------------FINISHED releaseAllVariables");
	}

	/**
	 * Student only: refreshes both assignment lists if the left pane exists, then rebuilds the
	 * menu so the badges update.
	 */
	public void refreshAssignmentsList() {
		if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
			StudentLeftFragment studentLeftFragment = (StudentLeftFragment) LaunchPadUtilities.getFragment(
					HomeActivity.this, R.id.home_left_frag);

			if (studentLeftFragment != null) {
				studentLeftFragment.refreshListViewAssignment();
				studentLeftFragment.refreshListViewAssignmentInAssignmentActivity();
			}

			HomeActivity.this.invalidateOptionsMenu();
		}
	}

	/**
	 * Does nothing when offline. The request is the validateToken URL with the current token
	 * appended.
	 */
	public void checkUserToken() {
		if (LaunchPadConstants.loginnDetails == null) {
			LaunchPadConstants.loginnDetails = new LoginDetailsMgr();
		}
		if (LaunchPadUtilities.isInternetAvailable()) {
			new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {

				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					if (jsonStr != null
							&& (!jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr
									.startsWith("NOT_OK"))) {

						try {
							JSONObject jsonObj = (JSONObject) new JSONObject(jsonStr).get("object");

							System.out.println("tokenValidateService response  " + jsonObj);
							int code = jsonObj.optInt("code");
							// Any code other than 200, including a missing code (0), triggers a
							// new login.
							if (code != 200) {
								// call the login service
								dologin();
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
			}, false).execute(new String[] { LaunchPadConstants.validateToken
					+ LaunchPadConstants.loginnDetails.getToken() });
		}
	}

	/**
	 * Does nothing when offline. cleverJSON is used only when the tenant shows its button and the
	 * scope, token, token type and state are all non-empty; its token then serves as both user
	 * name and password. Otherwise the stored user name and password are sent.
	 */
	private void dologin() {
		if (LaunchPadUtilities.isInternetAvailable()) {

			String userName;
			String password;
			JSONObject cleverJSON = SharedPreferenceAutoLoginUtils.getCleverJSON(HomeActivity.this);
			if (cleverJSON != null && MultiTenancyManager.getInstance().isCleverButtonVisible()) {
				if (!cleverJSON.optString(LaunchPadConstants.CLEVER_SCOPE, "").equalsIgnoreCase("")
						&& !cleverJSON.optString(LaunchPadConstants.CLEVER_TOKEN, "").equalsIgnoreCase("")
						&& !cleverJSON.optString(LaunchPadConstants.CLEVER_TOKEN_TYPE, "").equalsIgnoreCase("")
						&& !cleverJSON.optString(LaunchPadConstants.CLEVER_STATE, "").equalsIgnoreCase("")) {
					userName = cleverJSON.optString(LaunchPadConstants.CLEVER_TOKEN, "");
					password = cleverJSON.optString(LaunchPadConstants.CLEVER_TOKEN, "");
					// The current isSynced value goes to RequestTask, so a sync-started login is
					// marked as such.
					new RequestTask(HomeActivity.this, false, "", false, isSynced).execute(new String[] {
							LaunchPadConstants.BASE_URL, userName, password, cleverJSON.toString() });
					return;
				}
			}
			userName = SharedPreferenceAutoLoginUtils.getUserLoginDetails(HomeActivity.this, "userName");
			password = SharedPreferenceAutoLoginUtils.getUserLoginDetails(HomeActivity.this, "passWord");
			new RequestTask(HomeActivity.this, false, "", false, isSynced).execute(new String[] { LaunchPadConstants.BASE_URL, userName, password });
		}
	}

	/**
	 * Handles a login response. Code 200 stores the new user details and syncs if asked; 3002 and
	 * 500 only sync if asked; 3003 to 3005 and 784 hide the mask and show an alert whose OK logs
	 * out. A null string or malformed JSON is ignored.
	 */
	public void setLoginDetails(String jsonStr, Boolean isLoginSync) {
		if (jsonStr != null) {

			try {
				JSONObject obj = new JSONObject(jsonStr).getJSONObject("object");
				int code = obj.optInt("code");
				switch (code) {
				case 200:

					// Insertion order is kept, so the details map lists its fields in the order
					// written here.
					Map<String, Object> loginValue = new LinkedHashMap<String, Object>();
					loginValue.put("token", obj.getString("token"));
					obj = obj.getJSONObject("userdetail");
					loginValue.put("firstName", obj.getString("firstName"));
					loginValue.put("lastName", obj.getString("lastName"));
					loginValue.put("tenantId", obj.optInt("tenantId"));
					loginValue.put("tenantName", obj.getString("tenantName"));
					loginValue.put("title", obj.getString("title"));
					loginValue.put("type", obj.getString("type"));
					loginValue.put("userName", obj.getString("userName"));
					loginValue.put("userStatus", obj.getString("userStatus"));
					
					loginValue.put("guid", obj.getString("guid"));
					// deviceViewName is read from userAttribute and defaults to "" when absent; a
					// missing userAttribute object throws and is caught below.
					loginValue.put("deviceViewName", obj
							.getJSONObject("userAttribute").optString("deviceViewName", ""));
					if (LaunchPadConstants.loginnDetails == null) {
						LaunchPadConstants.loginnDetails = new LoginDetailsMgr();
					}
					LaunchPadConstants.loginnDetails.setLoginDetails(loginValue);
					if (isLoginSync) {
						try {
							performSync();
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
					break;
				case 3002:
					if (isLoginSync) {
						try {
							performSync();
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
					break;
				case 3003:
				case 3004:
				case 3005:
					StudentCenterFragment studentCenterFragment;
					if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {

						studentCenterFragment = (StudentCenterFragment) LaunchPadUtilities.getFragment(
								HomeActivity.this, R.id.student_center_frag);

						studentCenterFragment.hideMask();
					} else {
						TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.teacher_center_frag);

						teacherCenterFragment.hideMask();
					}
					LaunchPadUtilities.showMessageAlert(-1, R.string.APP_NAME,
							LaunchPadUtilities.getErrorMessage(code, HomeActivity.this), HomeActivity.this,
							R.string.BUTTON_OK, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									logOut();
								}
							});

					break;
				case 500:
					if (isLoginSync) {
						try {
							performSync();
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
					break;
				case 784:
					StudentCenterFragment studentCenterFragment2;
					if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {

						studentCenterFragment2 = (StudentCenterFragment) LaunchPadUtilities.getFragment(
								HomeActivity.this, R.id.student_center_frag);

						studentCenterFragment2.hideMask();
					} else {
						TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment) LaunchPadUtilities
								.getFragment(HomeActivity.this, R.id.teacher_center_frag);

						teacherCenterFragment.hideMask();
					}

					LaunchPadUtilities.showMessageAlert(-1, R.string.APP_NAME,
							LaunchPadUtilities.getErrorMessage(code, HomeActivity.this), HomeActivity.this,
							R.string.BUTTON_OK, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									logOut();
								}
							});
					// Code 784 and any unlisted code drop a pending sync.
					if (isLoginSync) {
						isSynced = false;
					}

					break;
				default:
					if (isLoginSync) {
						isSynced = false;
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Delete all the Downloaded Zips to Save the Memory Space in
	 * AppData Folder
	 */
	public void deleteAllDownloadedZips(final Fragment userFragment) {
		// Deletes the zip beside each extracted book on a background thread. Each entry has its
		// own try, so one failure does not stop the rest.
		try {
			new Thread() {

				@Override
				public void run() {
					try {
						for (Map.Entry<String, BookData> dictMap : LaunchPadConstants.dataDict.entrySet()) {
							if (dictMap.getValue().eBookPath != null && dictMap.getValue().isProductExtracted()
									&& dictMap.getValue().eBookPath.length() > 0) {
								if (userFragment instanceof TeacherCenterFragment) {
									try {
										// Example: eBookPath "/x/content/en/123/index.html" gives
										// "/x/content/en/123.zip".
										String pathToRemove = dictMap.getValue().eBookPath.substring(0, dictMap.getValue().eBookPath.lastIndexOf("/"));

										((TeacherCenterFragment) userFragment).removeItemFromPath(new StringBuilder(String.valueOf(pathToRemove)).append(".zip").toString());
										Log.e("Removing Content Zip", "Zip deleted Successfully >> "
												+ dictMap.getValue().bookID);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (userFragment instanceof StudentCenterFragment) {
									try {
										((StudentCenterFragment) userFragment).removeItemFromPath(new StringBuilder(String.valueOf(
												dictMap.getValue().eBookPath.substring(0, dictMap.getValue().eBookPath.lastIndexOf("/"))))
												.append(".zip").toString());
										Log.e("Removing Content Zip", "Zip deleted Successfully >> "
												+ dictMap.getValue().bookID);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}.start();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Reacts to network changes by asking for the AES key again once a connection is active.
	 */
	class InternetConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Accepts Wi-Fi state, connectivity and boot-completed actions; onCreate registers it
			// only for connectivity.
			if (action.equals("android.net.wifi.STATE_CHANGE")
					|| action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo NInfo = cm.getActiveNetworkInfo();
					// Only an active, connected network triggers the key check; losing the
					// connection does nothing.
					if (NInfo != null && NInfo.isConnected()) {
						Log.e("Network connected", "Connected to internet"); 

						try {
							checkForAESKey();
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
			}
		}

	}

}
