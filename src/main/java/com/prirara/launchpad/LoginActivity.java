/*
 * Runs the login screen for a tenant. onCreate parses the PathConfig.xml asset, fills the server
 * URLs, copies bundled databases and reader pages to external storage and opens each database
 * handler once. It then either shows the login form or, when the tenant needs no login, goes
 * straight to HomeActivity. The sign-in button, the Enter key and the clever OAuth redirect from
 * the nested LoginWebViewFragment all reach dologin, which hands the credentials to RequestTask.
 * The public callbacks setLoginDetails and takeActionAfterFetchingProductIds take the JSON
 * responses, store user details and book ids, and open HomeActivity. State is shared through
 * static fields of LaunchPadConstants: loginnDetails, progressDialog, PASSWORD and the AES key.
 */
package com.prirara.launchpad;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.constants.C_RESPONSE_CODES;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.LaunchPadSqliteHandler;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.KeyPreImeEditText;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.launchpad.webservices.RequestTask;
import com.prirara.reader.AudioAnnotationsDBHandler;
import com.prirara.reader.NativeReaderDatabaseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

// User login process is carried in this class
public class LoginActivity extends Activity implements C_RESPONSE_CODES {
	public static boolean backFlag=false;
	SharedPreferences sharedpreferences;

	private EditText editUserName;
	/**
	 * Set true by the clever button and false by the sign-in button. dologin uses the stored
	 * clever token only while it is true, and resets it after sending that request.
	 */
	boolean CleverBoolean = false;
	private EditText editpassword;
	private TextView newUserTextView;
	private TextView forgotPasswordTextView;
	private TextView tvregisterhere;
	private Button cleverbtn;

	private RelativeLayout backgroundLayout;
	private RelativeLayout rootLayout;
	private boolean isViewShifted;// keeps track of view shifted upwards

	private LaunchPadUtilities launchPadUtils;

	/**
	 * Last licensing code parsed by takeActionAfterFetchingProductIds. It stays 0 until such a
	 * response arrives, so a skip path reaches the default branch in startHomeActivity.
	 */
	int KEYCODE;

	/**
	 * Written by the AES key request callback and read later by AES_KEY_HANDLER, so the value
	 * crosses from the callback to the handler through this static field.
	 */
	private static String PUBLIC_KEY ="";

	private boolean from_logout; // from book shelf when ever user logs out

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getBoolean returns false when the extra is absent, so a plain launch counts as not
		// coming from logout.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				from_logout = extras.getBoolean("FROM_LOGOUT");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Intialising the path configuration file
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			InputStream inStream = getAssets().open("PathConfig.xml");
			PathConfigXMLParser pathConfigXMLParser = new PathConfigXMLParser();
			// PathConfigXMLParser receives the SAX events for the whole asset. Any parse, IO or
			// parser setup failure is only printed, and startup continues without it.
			saxParser.parse(inStream, pathConfigXMLParser);
		}

		catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		// TENANT_MAGIC later fills the tenant query parameter of the AES key, activation and
		// publisher login URLs.
		LaunchPadConstants.TENANT_MAGIC = MultiTenancyManager.getInstance().getTenant();

		LaunchPadConstants.isSyncOrLogin = true;
		// setServerPath only fills the URLs when one of them is null, so values set by an earlier
		// onCreate are kept.
		setServerPath();

		setUpInitialDatabasePaths();
		// The static handler references are cleared after the files are copied and before the
		// queries below call getInstance again.
		LaunchPadSqliteHandler.launchPadSqliteHandler = null;
		NativeReaderDatabaseHandler.nativeReaderDBHandler = null;

		// run an initial query against each database
		try {
			// Each warm-up query has its own try block, so a failure in one database still lets
			// the other two run. Empty arguments are passed.
			LaunchPadSqliteHandler.getInstance(getApplicationContext()).getAESKey("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			NativeReaderDatabaseHandler.getInstance(this).getBookInfoData("");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AudioAnnotationsDBHandler.getInstance(this).getAudioFilePathForPages("","");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (from_logout) {
			System.out.println("------------ONCREATE LOGINACTIVITY-");
			LaunchPadConstants.loginnDetails = null;
		}

		// A new LoginDetailsMgr replaces the old one on every onCreate, so login type, user
		// details and book ids from an earlier session are not carried over.
		LaunchPadConstants.loginnDetails = new LoginDetailsMgr();

		// When the tenant needs no login, the else branch marks the login as skip and returns
		// before any view is looked up. The form fields then stay null.
		if (MultiTenancyManager.getInstance().isToDoLogin()) {
			setContentView(R.layout.activity_login);
			backgroundLayout = (RelativeLayout) findViewById(R.id.rootlayout);
			rootLayout = (RelativeLayout) findViewById(R.id.contentlayout);
			launchPadUtils = LaunchPadUtilities.getLaunchPadUtilitiesInstance(this);
			setInitialScreenDesign();

			// initialising edit text and text views
			editUserName = (EditText) findViewById(R.id.edituserName);

			editpassword = (EditText) findViewById(R.id.editpassword);

			forgotPasswordTextView = (TextView) findViewById(R.id.forgotPassword);

			newUserTextView = (TextView) findViewById(R.id.newUserTextView);
			tvregisterhere = (TextView) findViewById(R.id.tvregisterhere);
			cleverbtn=(Button)findViewById(R.id.cleverbtn);

			// Both fields send the back key to onKeyPreIme before the keyboard consumes it, so the
			// shifted layout can move back down.
			View.OnKeyListener keyPreImeListener = new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return onKeyPreIme(keyCode, event);
				}
			};
			((KeyPreImeEditText) editUserName).setOnKeyPreImeListener(keyPreImeListener);
			((KeyPreImeEditText) editpassword).setOnKeyPreImeListener(keyPreImeListener);

			// The listener returns false so the EditText still gets the touch for focus and
			// cursor. isViewShifted keeps the upward shift from being applied twice.
			editUserName.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!LaunchPadUtilities.isChromebookEnvironment()&&!isViewShifted){
						isViewShifted = true;
						moveViewUpwardForKeyBoard();
					}
					return false;
				}
			});

			editpassword.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!LaunchPadUtilities.isChromebookEnvironment()&&!isViewShifted){
						isViewShifted = true;
						moveViewUpwardForKeyBoard();
					}
					return false;
				}
			});

			//find view root layout and set on layout root background to hide keyboard When users click outside login fields
			findViewById(R.id.rootlayout).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LoginActivity.this.hideSoftKeyboard();
					return false;
				}
			});

			// The form starts with the keyboard hidden, which matches isViewShifted starting
			// false.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent forgotPasswordIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
					LoginActivity.this.startActivity(forgotPasswordIntent);
				}
			});

		}else
		{
			LaunchPadConstants.loginnDetails.setLoginType("skip");
			startHomeActivity(true);
			return;
		}

		// The welcome alert appears on a fresh launch but not when returning here from logout.
		if(!from_logout){
			LaunchPadUtilities.showMessageAlert(-1,getResources().getString(R.string.APP_NAME),getResources().getString(R.string.ID_APPLICATION_ALERT_MSG), LoginActivity.this);
		}
		Intent intent=getIntent();
		// A username extra, when present, prefills the field; otherwise the field is cleared.
		if(intent.hasExtra("username")){
			editUserName.setText(intent.getStringExtra("username"));
		}
		else {
			editUserName.setText("");
		}

		// INVISIBLE keeps the links' layout space, while the clever button below uses GONE and
		// gives its space up.
		if (!MultiTenancyManager.getInstance().isForgotPasswordAvailable()) {
			forgotPasswordTextView.setVisibility(View.INVISIBLE);
		}
		if (!MultiTenancyManager.getInstance().isRegisterLinkAvailable()) {
			tvregisterhere.setVisibility(View.INVISIBLE);
			newUserTextView.setVisibility(View.INVISIBLE);
		}
		if (!MultiTenancyManager.getInstance().isCleverButtonVisible()) {
			cleverbtn.setVisibility(View.GONE);
		}
	}

	/**
	 * this method is for the seting the database paths.
	 */
	private void setUpInitialDatabasePaths() {
		// On return from logout nothing is copied and BOOK_SHELF_DATA_PATH keeps its earlier
		// value. Otherwise it becomes <external storage>/Android/data/<package>/, and the six
		// assets are copied there with their relative paths.
		String sdcard = null;
		if(!from_logout){
			sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			String rootPath = sdcard + "/Android/data/" + getPackageName();
			LaunchPadConstants.BOOK_SHELF_DATA_PATH = rootPath + "/";
			LaunchPadUtilities.copyFile("launchpad.sqlite", LoginActivity.this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
			LaunchPadUtilities.copyFile("annotations.sqlite", LoginActivity.this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
			LaunchPadUtilities.copyFile("NativeReader.db", LoginActivity.this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
			LaunchPadUtilities.copyFile("AnnotationFilesData.db", LoginActivity.this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
			LaunchPadUtilities.copyFile("classicreader/index.html", LoginActivity.this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
			LaunchPadUtilities.copyFile("reader/index.html", LoginActivity.this, LaunchPadConstants.BOOK_SHELF_DATA_PATH);
		}
	}

	private void setServerPath() {
		// Both URLs and the secure service URLs are set together from the tenant configuration
		// when either one is still null.
		if (LaunchPadConstants.SERVER_BASE_URL == null || LaunchPadConstants.ASSIGNMENT_URL == null) {
			MultiTenancyManager multiTenancyManager = MultiTenancyManager.getInstance();
			LaunchPadConstants.SERVER_BASE_URL = multiTenancyManager.getServerPath();

			LaunchPadConstants.ASSIGNMENT_URL = multiTenancyManager.getContentServerPath();
			LaunchPadConstants.setSecureServicesURL();
		}
	}

	// Set background based on the orientation
	public void setInitialScreenDesign(){
		// Orientation 2 is landscape and 1 is portrait. Any other value leaves the background
		// unchanged.
		if (this.getResources().getConfiguration().orientation == 2) {
			backgroundLayout.setBackgroundResource(R.drawable.login_screen_bg_landscape);
		} else if (this.getResources().getConfiguration().orientation == 1) {
			backgroundLayout.setBackgroundResource(R.drawable.login_screen_bg_portrait);
		}
	}

	/**
	 * Applies the same orientation-to-background mapping as setInitialScreenDesign, using the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == 2) { // landscape
			backgroundLayout.setBackgroundResource(R.drawable.login_screen_bg_landscape);
		} else if (newConfig.orientation == 1) { // portrait
			backgroundLayout.setBackgroundResource(R.drawable.login_screen_bg_portrait);

		}
	}

	/**
	 * Shared click handler that dispatches on the view id.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {

			case R.id.tvregisterhere:{
				// Opens the tenant's register page through a browser chooser. If no activity can
				// handle it, the exception is only printed. Without internet, an alert is shown
				// instead.
				if(LaunchPadUtilities.isInternetAvailable()){
					Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("http://"+MultiTenancyManager.getInstance().getServerPath()+"/register.htm"));
					try {
						startActivity(Intent.createChooser(intent,getString(R.string.SELECT_BROWSER)));
					}catch (ActivityNotFoundException ex){
						ex.printStackTrace();
					}
				}
				else {
					Resources res = getResources();
					LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.NO_INTERNET_CONN_REGISTER), this);
				}
				break;
			}
			case R.id.btnsignin:
				// Clearing the flag makes dologin ignore any stored clever token and read the
				// typed fields.
				CleverBoolean=false;
				dologin();
				break;

			case R.id.btnskip:
				// Skip path: the login type is set to skip, and startHomeActivity gives it an
				// empty book id list.
				LaunchPadConstants.loginnDetails.setLoginType("skip");
				startHomeActivity(true);
				break;

			case R.id.cleverbtn:{
				CleverBoolean=true;
				// Any dialog already shown under the tag is removed in the same transaction, so
				// only one web view dialog exists. addToBackStack lets back pop it.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("LoginWebViewDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				// Create and show the dialog.
				DialogFragment newFragment = new LoginWebViewFragment();
				newFragment.show(ft, "LoginWebViewDialog");
			}
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

		}

	private void moveViewUpwardForKeyBoard(){
		// Shifts the form up by 200 pixels. The callers pair this with moveViewDownwardForKeyBoard
		// through isViewShifted, so for example Y 0 goes to -200 and back to 0 rather than
		// drifting.
		rootLayout.setY(rootLayout.getY() - 200);
	}

	private void moveViewDownwardForKeyBoard(){
		rootLayout.setY(rootLayout.getY() + 200);
	}

	@Override//When enter key are pressed in software keyboard
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {

			case KeyEvent.KEYCODE_ENTER:
				dologin();
				break;
		}
		return super.onKeyUp(keyCode, event);
	}



	public void hideSoftKeyboard() {
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The password field's window token is used to close the keyboard for the whole
			// window. The form is moved back down only if it was shifted.
			imm.hideSoftInputFromWindow(editpassword.getApplicationWindowToken(), 0);
			if(!LaunchPadUtilities.isChromebookEnvironment()&&isViewShifted){
				isViewShifted = false;
				moveViewDownwardForKeyBoard();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	//When backPressed when keypad is visible: the fields hand the key on before the keypad closes with it
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Returning false lets the back key continue to the keyboard, which then closes, after the
		// form is moved back down.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !LaunchPadUtilities.isChromebookEnvironment()&&isViewShifted) {

			isViewShifted = false;
			moveViewDownwardForKeyBoard();

		}

		return false;
	}

	//start  publisher login url in the browser

	private void startPublisherView(boolean isSkipped) {
		// Clears the password, then opens the tenant's login page in the browser with the tenant
		// query parameter.
		editpassword.setText("");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+MultiTenancyManager.getInstance().getServerPath()+"/login.htm?tenant="+LaunchPadConstants.TENANT_MAGIC));
		startActivity(browserIntent);

	}

	public void dologin() {
		// Closing the keyboard first also restores any upward shift before the request starts.
		hideSoftKeyboard();

		System.out.println("LoginActivity.onCreate()>>>>>>>>>" + Environment.getExternalStorageState());

		JSONObject cleverJSON=SharedPreferenceAutoLoginUtils.getCleverJSON(LoginActivity.this);

		// The clever path needs the flag, a visible clever button and all four clever fields
		// present and non-empty. Otherwise the typed credentials are used.
		if (cleverJSON != null && CleverBoolean == true && MultiTenancyManager.getInstance().isCleverButtonVisible()
				&& (!cleverJSON.optString(LaunchPadConstants.CLEVER_SCOPE, "").equalsIgnoreCase(""))
				&& (!cleverJSON.optString(LaunchPadConstants.CLEVER_TOKEN, "").equalsIgnoreCase(""))
				&& (!cleverJSON.optString(LaunchPadConstants.CLEVER_TOKEN_TYPE, "").equalsIgnoreCase(""))
				&& (!cleverJSON.optString(LaunchPadConstants.CLEVER_STATE, "").equalsIgnoreCase("")))
		{
			// The token serves as both username and password, and the whole clever JSON goes to
			// RequestTask as a fourth argument.
			userName = cleverJSON.optString(LaunchPadConstants.CLEVER_TOKEN, "");
			password = cleverJSON.optString(LaunchPadConstants.CLEVER_TOKEN, "");
			new RequestTask(LoginActivity.this, true, "").execute(new String[]{LaunchPadConstants.BASE_URL, userName, password, cleverJSON.toString()});
			CleverBoolean=false;
		} else {
			// Trimmed input means a username of only spaces counts as empty in
			// isCredentialsValidated.
			userName = editUserName.getText().toString().trim();
			password = editpassword.getText().toString().trim();
			if(isCredentialsValidated(userName, password)){
				new RequestTask(LoginActivity.this, true, "").execute(LaunchPadConstants.BASE_URL, userName, password);
			}
		}
	}

	/**
	 * Kept from dologin so setLoginDetails can store the password with the user details.
	 */
	private String userName;

	private String password;

	/**
	 * Stores the redirect URL through setCleverKey and then runs dologin. CleverBoolean must still
	 * be true from the button click, or the typed-field path runs instead.
	 */
	void startLoginWithClever(String URL) {
		SharedPreferenceAutoLoginUtils.setCleverKey(LoginActivity.this, URL);
		dologin();
	}

	public void takeActionAfterFetchingProductIds(String jsonStr) {
		System.out.println(">????????????????PRODUCT IDS ASSIGNED " + jsonStr);
		// A null response shows an offline alert, or the default server error for login types 1
		// and 2 only. It then clears both fields, hides the progress dialog and does not open
		// HomeActivity.
		if (jsonStr == null){
			if(!LaunchPadUtilities.isInternetAvailable()){
				LaunchPadUtilities.showMessageAlert(-1, getResources().getString(R.string.APP_NAME), getResources().getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), LoginActivity.this);
			}else{
				String errorMssg = null;
				switch (LaunchPadConstants.loginnDetails.getLoginType()) {
					case 1:
						errorMssg = getResources().getString(R.string.ID_DEFAULT_SERVER_ERROR_MESSAGE);
						break;

					case 2:
						errorMssg = getResources().getString(R.string.ID_DEFAULT_SERVER_ERROR_MESSAGE);
						break;
				}
				if(errorMssg != null){
					LaunchPadUtilities.showMessageAlert(-1, getResources().getString(R.string.APP_NAME), errorMssg, LoginActivity.this);
				}
			}
			editpassword.setText("");
			editUserName.setText("");
			hideProgressDialog();
		} else {
			ArrayList<String> arrayList = new ArrayList<String>();
			if (LaunchPadConstants.loginnDetails.getLoginType() == 1
					|| LaunchPadConstants.loginnDetails.getLoginType() == 2) {
				try {
					// The code sits under licensingSrvRes and is kept in KEYCODE for
					// startHomeActivity.
					JSONObject jsonObj = new JSONObject(jsonStr).getJSONObject("licensingSrvRes");
					int keyCode = jsonObj.optInt("code");
					KEYCODE = keyCode;

					// Code 200 without productsIds only hides the dialog and leaves the list
					// empty. With productsIds, each id is stored as a string.
					if (keyCode == 200) {
						if (!jsonObj.has("productsIds")) {
							hideProgressDialog();
						} else {
							JSONArray jsonArr;
							Object objData = jsonObj.getJSONObject("productsIds").get("listProductId");
							// a single product id comes as a plain number instead of an array
							if (objData instanceof Integer) {
								jsonArr = new JSONArray();
								jsonArr.put(objData);
							} else {
								jsonArr = jsonObj.getJSONObject("productsIds").getJSONArray("listProductId");
							}
							for (int i = 0; i < jsonArr.length(); i++) {
								arrayList.add(jsonArr.optInt(i) + "");
							}

						}
					} else if (keyCode == 3005) {

						LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME),
								LaunchPadUtilities.getErrorMessage(3005, LoginActivity.this),
								LoginActivity.this);

					} else if (keyCode != 1104) {
						hideProgressDialog();
					}
				} catch (JSONException e) {
					// On a JSON error the list stays empty, and the flow still continues to store
					// it and open HomeActivity.
					e.printStackTrace();
				}
			}
			// The list is kept both in memory and in preferences.
			LaunchPadConstants.loginnDetails.setAssignedBookIds(arrayList);
			SharedPreferenceAutoLoginUtils.setAssignedBookIds(arrayList,LoginActivity.this);
			startHomeActivity(false);
		}
	}

	private void startHomeActivity(boolean isSkipped) {
		// A skipped login stores an empty book id list, in memory and in preferences, before the
		// code check.
		if (isSkipped) {
			LaunchPadConstants.loginnDetails.setAssignedBookIds(new ArrayList<String>());
			SharedPreferenceAutoLoginUtils.setAssignedBookIds(new ArrayList<String>(), LoginActivity.this);
		}

		// Codes 780, 784 and 10000 show their error and keep the user on this screen. Any other
		// code opens HomeActivity.
		switch (KEYCODE) {
			case 780:
			case 784:
			case 10000:
				LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), LaunchPadUtilities.getErrorMessage(KEYCODE, LoginActivity.this), LoginActivity.this);
				break;

			default:
				Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
				// A skipped login always reports 200. finish then removes this screen, so back
				// does not return to it.
				intent.putExtra("keyCode", isSkipped ? 200 : KEYCODE);
				intent.putExtra("isLoginDetailsPresent", false);
				startActivity(intent);
				finish();
				break;
		}

	}

	public boolean isCredentialsValidated(Object userName, Object password) {
		boolean isValidated = false;
		// The username is checked first, so an empty username and password produce only the
		// username alert, and focus moves to the first empty field.
		if (userName.equals("")) {
			editUserName.requestFocus();
			LaunchPadUtilities.showMessageAlert(-1, getResources().getString(R.string.APP_NAME),
					getResources().getString(R.string.ID_ENTER_USERNAME_MSG), LoginActivity.this);

		} else if (password.equals("")) {
			editpassword.requestFocus();
			LaunchPadUtilities.showMessageAlert(-1, getResources().getString(R.string.APP_NAME),
					getResources().getString(R.string.ID_ENTER_PASSWORD_MSG), LoginActivity.this);
		} else {
			isValidated = true;
		}
		return isValidated;
	}

	/**
	 * Without internet no request is made and the key stays unset until a later call. The request
	 * URL carries the device UUID, tenant and app id.
	 */
	private void checkForAESKey() {

		if(LaunchPadUtilities.isInternetAvailable()){
			MreadOfflineHTTPRequestHandler aesKeyRequestHandler=	new MreadOfflineHTTPRequestHandler(false,new AfterPostExecute() {
				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					System.out.println("aes key url ==== " + LaunchPadConstants.AES_KEY_URL + "?devicetype=android&uuid=" + LaunchPadUtilities.getDeviceUUID(LoginActivity.this) + "&tenant=" + LaunchPadConstants.TENANT_MAGIC+"&appid="+MultiTenancyManager.getInstance().getAppID());
					// Responses that are null, equal to CONNECTIVITY_ERROR or starting with NOT_OK
					// are ignored. Otherwise object.publicKey is read and the handler is
					// signalled.
					if (jsonStr != null && !jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr.startsWith("NOT_OK")) {
						try {
							PUBLIC_KEY = ((JSONObject) new JSONObject(jsonStr).get("object")).getString("publicKey");
							AES_KEY_HANDLER.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			},false);
			aesKeyRequestHandler.execute(LaunchPadConstants.AES_KEY_URL + "?devicetype=android&uuid=" + LaunchPadUtilities.getDeviceUUID(LoginActivity.this) + "&tenant=" + LaunchPadConstants.TENANT_MAGIC+"&appid="+MultiTenancyManager.getInstance().getAppID());
		}
	}

	// setting PUBLIC KEY as the AES key and storing it in the preferences
	private Handler AES_KEY_HANDLER = new Handler() {
		// The handler is created with the activity on its thread, so this runs there and sets the
		// in-memory key and the stored preference together.
		@Override
		public void handleMessage(Message msg) {
			LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY = PUBLIC_KEY;
			SharedPreferenceAutoLoginUtils.setAESEncryptionKey(LoginActivity.this, PUBLIC_KEY);
		}
	};

	private void callAESKeyCheck() {
		try {
			// A stored non-empty key is reused without a request. An empty key triggers the fetch,
			// and any exception here is only printed.
			String aes_key=SharedPreferenceAutoLoginUtils.getAESEncryptionKey(LoginActivity.this);
			if (aes_key.equals("")) {
				checkForAESKey();

			}else{
				LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY= aes_key;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLoginDetails(String jsonStr) {

		// A null response alerts, clears both fields and hides the progress dialog without storing
		// anything.
		if (jsonStr == null) {
			if(!LaunchPadUtilities.isInternetAvailable()){
				LaunchPadUtilities.showMessageAlert(-1, getResources().getString(R.string.APP_NAME), getResources().getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), LoginActivity.this);
			}else{
				LaunchPadUtilities.showMessageAlert(-1, getResources().getString(R.string.APP_NAME), getResources().getString(R.string.ID_DEFAULT_SERVER_ERROR_MESSAGE), LoginActivity.this);
			}
			editpassword.setText("");
			editUserName.setText("");
			hideProgressDialog();
		} else {
			try {
				JSONObject obj = new JSONObject(jsonStr).getJSONObject("object");
				int code = obj.optInt("code");
				switch (code) {
					case 200:
						// LinkedHashMap keeps the entries in insertion order, starting with token,
						// before obj moves down into userdetail.
						Map<String, Object> loginValue = new LinkedHashMap<String, Object>();
						loginValue.put("token", obj.getString("token"));
						obj = obj.getJSONObject("userdetail");

						String viewtype = obj.getJSONObject("userAttribute").optString("deviceViewName", "");
						loginValue.put("deviceViewName", viewtype);

						// A view name other than SCREEN_ONE or SCREEN_TWO alerts the user. The
						// break leaves the switch only when a progress dialog is showing;
						// otherwise the details below are still stored.
						if (!"SCREEN_ONE".equalsIgnoreCase(viewtype)
								&& !"SCREEN_TWO".equalsIgnoreCase(viewtype)) {
							LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getString(R.string.login_from_browser_message), LoginActivity.this);
							if (LaunchPadConstants.progressDialog != null) {
								if (LaunchPadConstants.progressDialog.isShowing()) {
									LaunchPadConstants.progressDialog.dismiss();
									LaunchPadConstants.progressDialog = null;
									editUserName.setText("");
									editpassword.setText("");
									editUserName.requestFocus();
									break;
								}
							}
						}
						loginValue.put("firstName", obj.getString("firstName"));
						loginValue.put("lastName", obj.getString("lastName"));
						loginValue.put("tenantId", obj.optInt("tenantId"));
						loginValue.put("tenantName", obj.getString("tenantName"));
						loginValue.put("title", obj.getString("title"));
						loginValue.put("type", obj.getString("type"));
						loginValue.put("userName", obj.getString("userName"));
						loginValue.put("userStatus", obj.getString("userStatus"));
						loginValue.put("guid", obj.getString("guid"));
						// The trimmed password from dologin is stored with the details under the
						// LaunchPadConstants.PASSWORD key.
						loginValue.put(LaunchPadConstants.PASSWORD, password);
						LaunchPadConstants.loginnDetails.setLoginDetails(loginValue);
						SharedPreferenceAutoLoginUtils.setLoginDetails(loginValue, getApplicationContext());

						String url = null;
						// Types 1 and 2 check the AES key and then request product activation with
						// the user's token, device and app version. Type 4 opens the publisher
						// login in the browser instead.
						if (LaunchPadConstants.loginnDetails.getLoginType() == 1
								|| LaunchPadConstants.loginnDetails.getLoginType() == 2) {

							callAESKeyCheck();

							try {
								url = "http://" + LaunchPadConstants.ActivateProduct + "?username="
										+ LaunchPadConstants.loginnDetails.getUserName() + "&token="
										+ LaunchPadConstants.loginnDetails.getToken() + "&devicetype=android&uuid="
										+ LaunchPadUtilities.getDeviceUUID(this) + "&tenant="
										+ LaunchPadConstants.TENANT_MAGIC + "&appid="
										+ MultiTenancyManager.getInstance().getAppID() + "&deviceName="
										+ LaunchPadConstants.DEVICE_NAME + "&OsVersion=" + LaunchPadConstants.OS_VERSION
										+ "&appVersion="
										+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							LaunchPadConstants.PASSWORD = password;

							new RequestTask(LoginActivity.this, true, "", true, false).execute(url);
						} else if (LaunchPadConstants.loginnDetails.getLoginType() == 4) {
							hideProgressDialog();
							LaunchPadConstants.PASSWORD = password;
							startPublisherView(true);
						}
						break;
					default:
						// Non-200 codes show the message for that code and clear only the
						// password, so the username stays for a retry.
						hideProgressDialog();
						LaunchPadUtilities.showMessageAlert(-1, getResources().getString(R.string.APP_NAME), LaunchPadUtilities.getErrorMessage(code, LoginActivity.this), LoginActivity.this);
						editpassword.setText("");
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
	}

	private void hideProgressDialog() {
		// The dialog is dismissed only if it is showing, but the static field is nulled in either
		// case, so the next request starts without it.
		if (LaunchPadConstants.progressDialog != null) {
			if (LaunchPadConstants.progressDialog.isShowing())
				LaunchPadConstants.progressDialog.dismiss();
			LaunchPadConstants.progressDialog = null;
		}
	}

	//web view login

	public static class LoginWebViewFragment extends DialogFragment {


		/**
		 * A static nested fragment holds no reference to the activity and reaches LoginActivity
		 * only through getActivity.
		 */
		WebView webView;
		ProgressDialog progressDialog;
		String loadURL;
		/**
		 * Inflates the web view layout, centers the dialog and lets a touch outside cancel it.
		 * When loadURL is unset, it falls back to the clever authorize URL.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


			View view = inflater.inflate(R.layout.clever_web_view, container, false);
			webView = (WebView) view.findViewById(R.id.cleverwebview);
			Dialog dialog=getDialog();
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			webView.setWebViewClient(new LoginWebViewClient());

			if (loadURL == null) {
				loadURL = "https://clever.com/oauth/authorize?response_type=token&client_id=YOUR_CLEVER_CLIENT_ID&redirect_uri=clever-YOUR_CLEVER_CLIENT_ID%3A%2F%2Foauth&district_id=YOUR_CLEVER_DISTRICT_ID&state=magic12345";
			}

			webView.loadUrl(loadURL);

			return view;

		}

		/**
		 * STYLE_NO_FRAME is set in onCreate, before the dialog is built.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		}
		private class LoginWebViewClient extends WebViewClient {

			/**
			 * Only non-http URLs with the redirect scheme are handled. They pass the URL to the
			 * activity, clear WebView cookies and close the dialog. The super result is returned
			 * either way.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the OAuth redirect comes back on the custom clever scheme
				if (!url.startsWith("http")) {
					if(url.startsWith("clever-YOUR_CLEVER_CLIENT_ID")){
						((LoginActivity) getActivity()).startLoginWithClever(url);
						CookieManager.getInstance().removeAllCookie();
						dismiss();
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			/**
			 * The progress dialog is created on the first resource load only. Because the field is
			 * never reset, later loads do not show it again.
			 */
			@Override
			public void onLoadResource(WebView view, String url) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Loading please wait...");
					progressDialog.show();

				}
			}

			/**
			 * Closes the progress dialog once the page finishes loading, if it is still showing.
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}

		}




	}

	}
