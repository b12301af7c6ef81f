/*
 * Robolectric tests that drive the app's entry screens, from splash and login through forgot
 * password, browser pages and Home, against the server held by the AppSession rule, and check
 * alerts, started intents and the static state the screens fill. Most tests build a screen, act on
 * its views, idle the main looper so posted work runs, then read the latest alert or the next
 * started intent. A restart is simulated with newProcess, which nulls the cached handler instances
 * and the LaunchPadConstants statics, so the splash that follows must rebuild them from what was
 * stored before. requestReset and the sign-in tests pass the alert already showing to
 * waitForAlert, so the message they compare comes from the action they just performed.
 */
package com.prirara.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.LaunchPadSqliteHandler;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.reader.AudioAnnotationsDBHandler;
import com.prirara.reader.NativeReaderDatabaseHandler;
import com.prirara.testing.AppSession;
import com.prirara.testing.AppTestRunner;

/**
 * Entry jobs: splash, tenant configuration and local storage, sign-in up to the
 * licensing refusal, Clever sign-in, skip, forgot password, register and
 * portal pages and the resume of a saved session, with their error paths.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class EntryTest {

	/**
	 * Each test reaches the server, signs in and opens Home through this rule; the server's port
	 * and base URL feed every expected URL below.
	 */
	@Rule
	public final AppSession session = new AppSession();

	/** Static state as a new process of the app starts with it. */
	private static void newProcess() throws Exception {
		// For each listed class, only static fields whose declared type is exactly that class are
		// cleared, which drops the cached instance; every other static field in those classes
		// keeps its value.
		for (Class<?> singleton : Arrays.asList(MultiTenancyManager.class, LaunchPadSqliteHandler.class,
				NativeReaderDatabaseHandler.class, AudioAnnotationsDBHandler.class, MreadOfflineDatabaseHandler.class)) {
			for (Field field : singleton.getDeclaredFields()) {
				// The static check is needed because Field.set with a null target throws on an
				// instance field; an exact type match skips fields of other or sub types.
				if (field.getType() == singleton && Modifier.isStatic(field.getModifiers())) {
					// setAccessible lets reflection write the field even when it is private.
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// These are the values the login screen and splash derive, so clearing them makes later
		// asserts prove they were derived again rather than left over from the earlier run.
		LaunchPadConstants.SERVER_BASE_URL = null;
		LaunchPadConstants.ASSIGNMENT_URL = null;
		LaunchPadConstants.BASE_URL = null;
		LaunchPadConstants.ProductURL = null;
		LaunchPadConstants.TENANT_MAGIC = null;
		LaunchPadConstants.BOOK_SHELF_DATA_PATH = null;
		LaunchPadConstants.loginnDetails = null;
		LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY = null;
		LaunchPadConstants.dataDict = null;
	}

	// ---------------------------------------------------------------- splash, tenant configuration

	@Test
	public void splashOpensLoginThatAsksForUserNameThenPassword() throws Exception {
		LaunchPadSplash splash = Robolectric.buildActivity(LaunchPadSplash.class).setup().get();
		// Advancing the looper by two seconds lets delayed work posted on it run, so the splash
		// has started the next screen and finished by the time it is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building login from the splash's intent starts it as the app would; it opens with the
		// application alert before any tap.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(login.getString(R.string.ID_APPLICATION_ALERT_MSG), latestAlertMessage());
		// Validation runs in order: an empty form asks for the user name, and only once a name is
		// set does it ask for the password.
		login.findViewById(R.id.btnsignin).performClick();
		assertEquals(login.getString(R.string.ID_ENTER_USERNAME_MSG), latestAlertMessage());
		((EditText) login.findViewById(R.id.edituserName)).setText("student1");
		login.findViewById(R.id.btnsignin).performClick();
		assertEquals(login.getString(R.string.ID_ENTER_PASSWORD_MSG), latestAlertMessage());
	}

	@Test
	public void loginScreenReadsTenantConfigurationAndCopiesDatabaseTemplates() throws Exception {
		// Opening login, with no tap, is enough to load the tenant configuration, set the
		// constants and copy the database templates.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		String server = "127.0.0.1:" + session.server.getPort();
		MultiTenancyManager tenancy = MultiTenancyManager.getInstance();
		assertEquals("demo", tenancy.getTenant());
		assertEquals(server, tenancy.getServerPath());
		assertTrue(tenancy.isCleverButtonVisible());
		assertEquals("demo", LaunchPadConstants.TENANT_MAGIC);
		assertEquals("http://" + server + "/services/user/login", LaunchPadConstants.BASE_URL);
		assertEquals("http://" + server + "/services/products/details", LaunchPadConstants.ProductURL);

		// The shelf path is the app's folder on external storage, ending in a slash;
		// assertTemplate joins file names to it.
		assertEquals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ login.getPackageName() + "/", LaunchPadConstants.BOOK_SHELF_DATA_PATH);
		assertTemplate(LaunchPadSqliteHandler.getInstance(login), "launchpad.sqlite", "Products",
				R.integer.DB_VERSION_LAUNCHPAD_SQLITE);
		assertTemplate(NativeReaderDatabaseHandler.getInstance(login), "NativeReader.db", "BookInfo",
				R.integer.DB_VERSION_NATIVEREADER_SQLITE);
		assertTemplate(AudioAnnotationsDBHandler.getInstance(login), "AnnotationFilesData.db",
				"AnnotationFilesDataTeacherSubmission", R.integer.DB_VERSION_ANNOTATIONSDATABASE);
		assertTemplate(MreadOfflineDatabaseHandler.getInstance(login), "annotations.sqlite", "AssignmentDetails",
				R.integer.DB_VERSION_MREADOFFLINEDATABASE_SQLITE);
	}

	// ---------------------------------------------------------------- sign-in, Clever

	@Test
	public void signInStoresSessionAndKeyThenMeetsLicensingRefusal() throws Exception {
		// The server accepts these credentials, yet the app then shows error 780, starts nothing
		// and leaves login open.
		LoginActivity login = session.signIn("student1", "student123");
		assertEquals(login.getString(R.string.ID_ERROR_CODE_780), latestAlertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		// Asking the server to validate the stored token proves it is the token the server issued
		// for student1, not a leftover value.
		String token = (String) SharedPreferenceAutoLoginUtils.getLoginDdetils(login).get("token");
		assertEquals("student1", SharedPreferenceAutoLoginUtils.getLoginDdetils(login).get("userName"));
		assertTrue(AppSession.get(session.server.getBaseUrl() + "/services/user/validate-token?token=" + token).contains("\"userName\":\"student1\""));
		// The key is stored asynchronously, so the test polls until the preference is non-empty;
		// the static constant must then hold the same value.
		AppSession.waitFor(() -> !SharedPreferenceAutoLoginUtils.getAESEncryptionKey(login).isEmpty());
		assertEquals("demo-app-key-7c1f5e2a9b", SharedPreferenceAutoLoginUtils.getAESEncryptionKey(login));
		assertEquals("demo-app-key-7c1f5e2a9b", LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY);
	}

	@Test
	public void cleverRedirectSignsInTheTokensUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.cleverbtn).performClick();
		// Idling lets the dialog fragment transaction commit, so the lookup by tag finds it with
		// its view inflated.
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("LoginWebViewDialog");
		WebView web = (WebView) dialog.getView().findViewById(R.id.cleverwebview);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://clever.com/oauth/authorize?"));

		// Keeping the alert already shown lets waitForAlert tell the alert the redirect causes
		// from earlier ones.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		// The redirect goes straight to the web view client, as the page would send it; the part
		// after "#" carries the access token, which the server maps to teacher1.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"clever-YOUR_CLEVER_CLIENT_ID://oauth#access_token=clever-token-teacher1&token_type=bearer"
						+ "&scope=read%3Auser_id&state=magic12345");
		assertEquals(login.getString(R.string.ID_ERROR_CODE_780), AppSession.waitForAlert(previous));
		// The sign-in from the token fills the login details with that user and the teacher type,
		// even though the licensing refusal follows.
		assertEquals("teacher1", LaunchPadConstants.loginnDetails.getUserName());
		assertEquals(LoginDetailsMgr.LOGINTYPE_TEACHER, LaunchPadConstants.loginnDetails.getLoginType());
	}

	@Test
	public void refusedSignInsShowTheServersReason() throws Exception {
		// A wrong password shows code 3001 and clears the password field so it must be typed
		// again.
		LoginActivity login = session.signIn("student1", "wrong");
		assertEquals(login.getString(R.string.ID_ERROR_CODE_3001), latestAlertMessage());
		assertEquals("", ((EditText) login.findViewById(R.id.editpassword)).getText().toString());

		// Each further refusal reuses the form and shows a distinct reason: 3003 for one account,
		// a browser-only message for admin1.
		session.signIn("student3", "student789");
		assertEquals(login.getString(R.string.ID_ERROR_CODE_3003_MSG), latestAlertMessage());
		session.signIn("admin1", "admin123");
		assertEquals(login.getString(R.string.login_from_browser_message), latestAlertMessage());
	}

	@Test
	public void signInWithoutServerOrNetworkSaysSo() throws Exception {
		// With the server stopped the request fails and the app shows its default server error.
		session.server.stop();
		LoginActivity login = session.signIn("student1", "student123");
		assertEquals(login.getString(R.string.ID_DEFAULT_SERVER_ERROR_MESSAGE), latestAlertMessage());

		// With no active network the app reports it before any request, and the register link
		// refuses to open a browser, so no activity starts.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		session.signIn("student1", "student123");
		assertEquals(login.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), latestAlertMessage());
		login.findViewById(R.id.tvregisterhere).performClick();
		assertEquals(login.getString(R.string.NO_INTERNET_CONN_REGISTER), latestAlertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- skip

	/** Skip opens the guest shelf without an alert, and the next start of the app resumes it. */
	@Test
	public void skipOpensTheTeacherShelfWithoutSignInAndResumesIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The alert login shows on opening is kept so the test can check that Home raises no alert
		// of its own.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(R.id.btnskip).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, next).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
		assertGuestShelf(first.get());
		// Home is torn down before newProcess, so the splash that follows sees only what skip
		// stored.
		first.pause().stop().destroy();
		newProcess();

		LaunchPadSplash splash = Robolectric.buildActivity(LaunchPadSplash.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		next = shadowOf(splash).getNextStartedActivity();
		// The extra tells Home that stored login details exist, so the guest shelf is resumed
		// rather than asking to sign in.
		assertTrue(next.getBooleanExtra("isLoginDetailsPresent", false));
		assertGuestShelf(Robolectric.buildActivity(HomeActivity.class, next).setup().get());
	}

	private static void assertGuestShelf(HomeActivity home) {
		// Idling lets the fragments settle before reading them; a guest shelf shows the no-content
		// text and has no user name.
		ShadowLooper.idleMainLooper();
		Fragment shelf = home.getFragmentManager().findFragmentById(R.id.teacher_center_frag);
		assertEquals(View.VISIBLE, shelf.getView().findViewById(R.id.noContentTextView).getVisibility());
		assertNull(LaunchPadConstants.loginnDetails.getUserName());
	}

	// ---------------------------------------------------------------- forgot password

	@Test
	public void forgotPasswordAnswersByUserType() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgotPassword).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();

		// The list must equal exactly these two names in order, so the unknown name leaves no
		// reset request on the server.
		assertEquals(forgot.getString(R.string.message_check_email), requestReset(forgot, "teacher1"));
		assertEquals(forgot.getString(R.string.message_contact_teacher), requestReset(forgot, "student1"));
		assertEquals(forgot.getString(R.string.message_invalid_user), requestReset(forgot, "nobody"));
		assertEquals(Arrays.asList("teacher1", "student1"), session.server.getPasswordResetRequests());
	}

	/** Back, closing the keyboard that a field's touch made room for, puts the form down again. */
	@Test
	public void backClosingTheKeyboardPutsTheFormBack() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFormReturns(login, R.id.editpassword);
		login.findViewById(R.id.forgotPassword).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertFormReturns(Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get(), R.id.forgotpass_useremail);
	}

	private static void assertFormReturns(Activity screen, int field) {
		// The form's Y is compared before and after; for a resting Y of 300 the touch moves it to
		// 100, and back returns it to 300.
		View form = screen.findViewById(R.id.contentlayout);
		float resting = form.getY();
		View input = screen.findViewById(field);
		// The touch is a single ACTION_DOWN at (1, 1) and the focus request follows it; the 200
		// shift is checked with zero tolerance.
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		input.requestFocus();
		assertEquals(resting - 200, form.getY(), 0);
		// the key goes on to the keyboard, which closes with it
		assertFalse(screen.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// After the pre-IME back key the form must be exactly at its resting Y.
		assertEquals(resting, form.getY(), 0);
	}

	// ---------------------------------------------------------------- register and portal pages

	@Test
	public void registerLinkAndAdminButtonOpenServerPagesInBrowser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvregisterhere).performClick();
		// The started intent carries the real VIEW intent in EXTRA_INTENT, as a chooser does, so
		// the page URL is read from that inner intent.
		Intent page = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(session.server.getBaseUrl() + "/register.htm", page.getDataString());
		// Fetching the URL confirms the server actually serves the page the app links to.
		assertTrue(AppSession.get(session.server.getBaseUrl() + "/register.htm").contains("Demo Primary School"));

		HomeActivity home = session.openHome("teacher1", "teacher123").get();
		// A short idle lets Home finish setting up; the admin button is looked up from the decor
		// view, so it is found outside the content view too.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		home.getWindow().getDecorView().findViewById(R.id.admin_image_btn).performClick();
		page = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(session.server.getBaseUrl() + "/login.htm?tenant=demo", page.getDataString());
		assertTrue(AppSession.get(session.server.getBaseUrl() + "/login.htm?tenant=demo").contains("Demo Primary School"));
	}

	// ---------------------------------------------------------------- saved session

	@Test
	public void splashResumesSavedSessionOnTheShelf() throws Exception {
		ActivityController<HomeActivity> first = session.openHome("student1", "student123", "1001");
		// The test waits until the data for book 1001 is loaded before ending the first run.
		AppSession.waitFor(() -> LaunchPadConstants.dataDict != null && LaunchPadConstants.dataDict.get("1001") != null);
		first.pause().stop().destroy();
		newProcess();

		LaunchPadSplash splash = Robolectric.buildActivity(LaunchPadSplash.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLoginDetailsPresent", false));

		// After the restart Home shows the student shelf, and the user, assigned books and key
		// come back from storage, since newProcess cleared the statics.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertNotNull(home.getFragmentManager().findFragmentById(R.id.student_center_frag));
		assertEquals("student1", LaunchPadConstants.loginnDetails.getUserName());
		assertEquals(Arrays.asList("1001"), LaunchPadConstants.loginnDetails.getAssignedBookIds());
		assertEquals("demo-app-key-7c1f5e2a9b", LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY);
		// The book's data must be loaded again in the new run, not carried over.
		AppSession.waitFor(() -> LaunchPadConstants.dataDict != null && LaunchPadConstants.dataDict.get("1001") != null);
	}

	// ---------------------------------------------------------------- support

	private static String latestAlertMessage() {
		// It reads the message view of the most recent alert; with no alert shown this throws, and
		// String.valueOf turns a null text into "null".
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(((TextView) alert.findViewById(android.R.id.message)).getText());
	}

	private static String requestReset(ForgotPasswordActivity forgot, String userName) throws Exception {
		((EditText) forgot.findViewById(R.id.forgotpass_useremail)).setText(userName);
		// The alert showing before the tap is passed on, so the message returned belongs to the
		// reply to this request.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		forgot.findViewById(R.id.forgotpass_btnsubmit).performClick();
		return AppSession.waitForAlert(previous);
	}

	/**
	 * The handler's database is the copied template: its file, at the version the app expects
	 * (so no upgrade ran on it), with the template's tables (a database the handler made itself
	 * has none).
	 */
	private static void assertTemplate(SQLiteOpenHelper handler, String file, String table, int versionId) {
		// Opening the database lets its path and version be read; the version must equal the
		// resource value, or an upgrade ran.
		SQLiteDatabase db = handler.getReadableDatabase();
		assertEquals(new File(LaunchPadConstants.BOOK_SHELF_DATA_PATH, file).getAbsolutePath(), db.getPath());
		assertEquals(RuntimeEnvironment.getApplication().getResources().getInteger(versionId), db.getVersion());
		// A missing table makes the query throw, and since count(*) always yields one row,
		// moveToFirst succeeds whenever the table exists.
		try (Cursor cursor = db.rawQuery("select count(*) from " + table, null)) {
			assertTrue(cursor.moveToFirst());
		}
	}
}
