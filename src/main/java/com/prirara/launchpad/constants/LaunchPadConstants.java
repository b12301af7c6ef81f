package com.prirara.launchpad.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONObject;

import android.app.ProgressDialog;
import android.os.Build;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.VideoView;

import com.prirara.childbrowsers.Audio_Vedio_Player;
import com.prirara.childbrowsers.CustumVideoPanel;
import com.prirara.launchpad.AssignmentsActivity;
import com.prirara.launchpad.LoginDetailsMgr;
import com.prirara.launchpad.ProductLaunchActivity;
import com.prirara.launchpad.dao.AssignmentsDAO;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.database.LaunchPadSqliteHandler;
import com.prirara.launchpad.downloader.DownloadThread;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.skip.GridViewImageAdapter;
import com.prirara.student.StudentGridViewImageAdapter;
import com.prirara.teacher.TeacherGridViewImageAdapter;

/**
 * Settings, service URLs and state shared by the launchpad's screens.
 */
public class LaunchPadConstants {

	// Server: host[:port] from PathConfig.xml, without scheme; the service URLs are built from it
	// by setSecureServicesURL().
	public static String SERVER_BASE_URL;
	public static String ASSIGNMENT_URL;
	public static String TENANT_MAGIC;

	public static String BASE_URL;
	/** Licensing service, without scheme: callers prepend "http://". */
	public static String ActivateProduct;
	public static String AES_KEY_URL;
	public static String ProductURL;
	public static String filtersListData;
	public static String ASSESSMENT_HOTSPOT_DOWNLOAD;
	public static String READER_THEME_DOWNLOAD_URL;
	public static String SYNC_SERVICE;
	public static String GET_SERVICE;
	public static String TIN_CAN_WEB_SERVICE_PATH;
	public static String FILE_UPLOAD_URL;
	public static String validateToken;
	/** Paths appended to "http://" + SERVER_BASE_URL. */
	public static String notifFetchWS;
	public static String notifUpdateWS;
	public static String FORGOT_PASSWORD_URL;
	public static String ProfileImageUploadPath;
	public static String UPLOAD_AUDIO_FILE_SERVICE_PATH;
	public static String DOWNLOAD_AUDIO_FILE_SERVICE_PATH;
	public static String DOWNLOAD_AUDIO_FILE_TEACHER_SERVICE_PATH;
	public static String DELETE_AUDIO_FILE_SERVICE_PATH;
	public static String UPDATE_SUBMIT_STATUS;
	public static String URL_ADMIN;
	public static String EXT_RESOURCE_LAUNCH_PATH;
	public static String GET_MAGICBOX_URL;

	/**
	 * Builds every service URL from SERVER_BASE_URL. URLs ending in "=" get their value appended
	 * by the caller.
	 */
	public static void setSecureServicesURL() {
		String host = "http://" + SERVER_BASE_URL;
		BASE_URL = host + "/services/user/login";
		ActivateProduct = SERVER_BASE_URL + "/services/licensing/activate-product";
		AES_KEY_URL = host + "/services/security/aes-key";
		ProductURL = host + "/services/products/details";
		filtersListData = host + "/services/products/filters?token=";
		ASSESSMENT_HOTSPOT_DOWNLOAD = host + "/services/assessment/hotspots?productId=";
		READER_THEME_DOWNLOAD_URL = host + "/services/reader/theme?readerThemeId=";
		SYNC_SERVICE = host + "/services/annotations/sync";
		GET_SERVICE = host + "/services/annotations/get";
		TIN_CAN_WEB_SERVICE_PATH = host + "/services/tincan/statement";
		FILE_UPLOAD_URL = host + "/services/assignment/attachment";
		validateToken = host + "/services/user/validate-token?token=";
		notifFetchWS = "/services/notifications/fetch?userName=";
		notifUpdateWS = "/services/notifications/update";
		FORGOT_PASSWORD_URL = host + "/services/user/forgot-password?userName=";
		ProfileImageUploadPath = host + "/services/user/profile-image?userName=";
		UPLOAD_AUDIO_FILE_SERVICE_PATH = host + "/services/audio/upload?productId=";
		DOWNLOAD_AUDIO_FILE_SERVICE_PATH = host + "/services/audio/page-audio?productId=";
		DOWNLOAD_AUDIO_FILE_TEACHER_SERVICE_PATH = host + "/services/audio/teacher-audio?productId=";
		DELETE_AUDIO_FILE_SERVICE_PATH = host + "/services/audio/delete?productId=";
		UPDATE_SUBMIT_STATUS = host + "/services/audio/submit-status?productId=";
		URL_ADMIN = host + "/portal/login";
		EXT_RESOURCE_LAUNCH_PATH = host + "/portal/external-resource";
		GET_MAGICBOX_URL = host + "/portal/about";
	}

	// Device and locale
	public static final String DEVICE_NAME = Build.MODEL;
	public static final String OS_VERSION = Build.VERSION.RELEASE;
	public static final int LANGUAGE_SUPPORT_COUNT = 1;
	public static String deviceLanguageCode;
	public static String countryLanguageCode;
	public static final int SCREEN_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int SCREEN_HEIGHT = ViewGroup.LayoutParams.MATCH_PARENT;

	// Date patterns
	/** SQLite datetime() values in launchpad.sqlite. */
	public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
	/** creationDate and modifyDate of annotations. */
	public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";
	/** Dates handed to getPresentableDate. */
	public static final String DATE_FORMAT_3 = "MM/dd/yyyy";
	/** Time of day; "12:05:09 PM" becomes "120509_PM" in file names. */
	public static final String DATE_FORMAT_6 = "hh:mm:ss a";
	/** Submitted date of an assignment. */
	public static final String DATE_FORMAT_8 = "yyyy-MM-dd'T'HH:mm:ss";

	// Keys of the Clever OAuth redirect and of the saved redirect
	public static final String CLEVER_TOKEN = "access_token";
	public static final String CLEVER_TOKEN_TYPE = "token_type";
	public static final String CLEVER_SCOPE = "scope";
	public static final String CLEVER_STATE = "state";
	public static final String KEY_FOR_CLEVER = "clever_key";

	// Texts of the reader's empty annotation lists
	public static final String EMPTY_BOOKMARK = "empty_bookmark";
	public static final String EMPTY_HIGHLIGHTS = "empty_highlights";
	public static final String EMPTY_NOTES = "empty_notes";
	public static final String ADD_NOTES = "add_notes";

	// Session
	public static LoginDetailsMgr loginnDetails;
	public static String PASSWORD;
	public static String AES_ENCRYPTION_DECRYPTION_KEY;
	public static boolean IS_ECOM_TYPE;
	public static boolean isSyncOrLogin;
	public static boolean isUserExit;

	// Storage paths
	public static String APP_PACKAGE_NAME;
	public static String BOOK_SHELF_DATA_PATH;
	public static String ProductLocation;

	// Bookshelf state
	public static LaunchPadSqliteHandler dbHelper;
	public static LaunchPadUtilities launchUtils;
	public static HashMap<String, BookData> dataDict;
	public static ArrayList<String> viewIds;
	public static ArrayList<String> productDownloads;
	public static HashMap<String, DownloadThread> connectionPool;
	public static HashMap<String, String> amazonDownloadPathHashMap;
	public static BookData bookDataLaunched;
	public static GridViewImageAdapter gridAdapter;
	public static StudentGridViewImageAdapter studentGridAdapter;
	public static TeacherGridViewImageAdapter teacherGridAdapter;
	public static LinkedHashSet<String> selectionLinkedHashSet;
	public static boolean isSelectionMode;
	public static boolean selected_dialog;
	public static boolean isMaskInFront;
	public static boolean isDownloadedView;
	public static boolean isPendingView;
	public static ArrayList<HashMap<String, Object>> filterJsonArray;
	public static ArrayList<JSONObject> selectedFilters;
	public static String searchText = "";
	public static SearchView seacrhView;
	public static MenuItem menuItem;
	public static ProgressDialog progressDialog;
	public static ProgressDialog loadingDialog;

	// Homework
	public static ArrayList<AssignmentsDAO> assignmentsDAOArrayList;
	public static AssignmentsActivity assignmentActivity;

	// Product viewers
	public static ProductLaunchActivity productLaunchActivity;
	public static String launchPath;
	public static String url;
	public static String BOOK_LAUNCH_PATH;
	public static String contentPath;
	public static int ContentId = -1;
	public static VideoView playView;
	public static Audio_Vedio_Player audio_Vedio_Player_current;
	public static CustumVideoPanel videoActivity;
	public static int normalWidth;
	public static int normalHeight;
}
