/*
 * Shows server pages or a locally launched content path in a single web view, choosing which from
 * the launching intent's extras. onCreate picks the theme, registers a screen-event receiver, then
 * either posts a login form to the admin URL (assessment, individual account or product blog) or
 * loads LaunchPadConstants.launchPath through ProductLaunchBrowserClient. That client intercepts
 * frame and document URLs and, for books with offline reading enabled, uploads local annotations
 * and refetches them before letting the page start. onCreateOptionsMenu builds the action bar for
 * login type 2 inkpad or assessment views and for individual logins. The activity publishes itself
 * in LaunchPadConstants.productLaunchActivity while alive and clears it in onDestroy.
 */
package com.prirara.launchpad;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.MagicBoxWebView;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.launchpad.utilities.WebViewPopUp;
import com.prirara.pullnotifications.NotificationDialog;
import com.prirara.pullnotifications.NotificationWebServices;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProductLaunchActivity -- Launch the application and sub-menu selected from
 * the application details page is loaded in to this activity's web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductLaunchActivity extends Activity{
	
	/**
	 * Every load path posts into or loads this view; the menu listeners and both web view clients
	 * also drive it.
	 */
	private MagicBoxWebView wv;
	private ProgressBar progressDialog;
	/**
	 * Created only in the launch-path branch of onCreate and dismissed by
	 * ProductLaunchBrowserClient.onPageFinished once the content finishes loading.
	 */
	private ProgressDialog pdBookOpening;
	private Boolean boolGame;
	/**
	 * Registered in onCreate and unregistered then nulled in onDestroy, so the receiver lives
	 * exactly as long as the activity.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * @see android.app.Activity#onCreate(Bundle )
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry extras: every branch here, and onDestroy and the menu
		// code, read them without a null check.
		Bundle extras = getIntent().getExtras();
		
		// The theme has to be chosen before super.onCreate and setContentView so that the views
		// and action bar are inflated with it.
		if (extras.getBoolean("isInkpad")/*Inkpad, assessments and individual account pages use the Holo theme*/
				||extras.getBoolean("isAssessment")
				||extras.getBoolean(getString(R.string.isIndAccount))) {
			
			setTheme(android.R.style.Theme_Holo);
		} else {
			setTheme(R.style.CABOverlayHoloTheme);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blog);
		System.out.println("ProductLaunchActivity");
		// Create intent filter for screen events
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// The receiver is handed this activity and listens for screen on, screen off and unlock
		// events.
		mReceiver = new ScreenReceiver(this);
		
		registerReceiver(mReceiver, filter);
		// Requires the chosen theme to provide an action bar, since getActionBar is used without a
		// null check.
		setActionBarTitleColor();
		progressDialog = (ProgressBar) findViewById(R.id.progressor);
		progressDialog.setVisibility(View.INVISIBLE);
		wv = (MagicBoxWebView) findViewById(R.id.blogview);
		// Default client for the login-post branches: links load in place through super, and the
		// spinner is hidden when a page ends. The launch-path branch replaces it.
		wv.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				 super.onPageFinished(view, url);
				 try {
					progressDialog.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				         
			}
		});
		
		// Passing true also removes disk-cached files, so each launch fetches the pages afresh.
		wv.clearCache(true);
		
		String productID = extras.getString("ProductID");
		
		// Precedence is assessment, then individual account, then product id, and only when none
		// applies the local launch path.
		if(extras.getBoolean("isAssessment")/*If it is Assessments view*/){
			loadAssessment();
		}else if (extras.getBoolean(getString(R.string.isIndAccount))) {
			loadIndAccount();
		} else if(productID != null){
			
			// Resetting to unspecified before full sensor lets the device rotate freely whatever
			// orientation was requested earlier.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

			// For product 42 this yields productId=42|isNative=true|tenant=<tenant>#blog, which is
			// passed unencoded inside the form body.
			String landingPageParam = "productId="+productID+"|"+"isNative=true"+"|"+"tenant="+LaunchPadConstants.TENANT_MAGIC+"#blog";
			String url = LaunchPadConstants.URL_ADMIN;
			// Only the username and stored password pass through encodeFormValue; the language
			// code and landing values are appended as they are.
			String postData ="j_username="+encodeFormValue(LaunchPadConstants.loginnDetails.getUserName())+"&j_password="+
			encodeFormValue(SharedPreferenceAutoLoginUtils.getUserLoginDetails(this, "passWord"))+"&hideHeaderFooter=true"+
			"&lang="+LaunchPadConstants.deviceLanguageCode+"&landingPage=launchpad/index.html&landingPageParam="+landingPageParam;
			
			// postUrl sends the form as a POST body, so the server logs in and then lands on the
			// page named by landingPage.
			wv.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
		
		
		}else {
			
			boolean isLandscape = getIntent().getExtras().getBoolean("IsLandscapeOnly");
			boolGame = getIntent().getExtras().getBoolean("IsGame");
			// Replaces the client set above so that frame handling and the annotation sync apply
			// to the launch path.
			wv.setWebViewClient(new ProductLaunchBrowserClient());
			
			if(isLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Sensor landscape follows the plain landscape request, letting the view flip
				// between the two landscape sides.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				/*Keep the action bar only for the audio player view*/
				if(!(LaunchPadConstants.launchPath.contains("audio.htm"))){
				// The action bar stays visible only when the launch path contains audio.htm.
				getActionBar().hide();
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
			// This triggers ProductLaunchBrowserClient.onPageStarted, which may hold back the page
			// until annotations are synced.
			wv.loadUrl(LaunchPadConstants.launchPath);

			Resources res = getResources();
			
			// The dialog is shown after loadUrl is issued; a missing string resource is caught so
			// loading carries on without it.
			if( pdBookOpening == null){
				try {
					pdBookOpening = LaunchPadUtilities.getLaunchPadUtilitiesInstance(this).showProgressDialog( res.getString(R.string.APP_NAME), res.getString(R.string.ID_OPENING_BOOK));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// Static handle so other code can reach the running instance; onDestroy resets it to null
		// first.
		LaunchPadConstants.productLaunchActivity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * loadAssessment() -- Loads the assessments page in the web view.
	 */
	@SuppressWarnings("deprecation")
	public void loadAssessment(){
		// Public so other code can reload the assessment page; the assessment menu button builds
		// the same form body.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		
		 Bundle extras = getIntent().getExtras();
		 String param ="";
		 if (extras.containsKey("id")) {
			// With id 7 the landing parameter ends in #assessment?7; without an id extra it ends
			// in #assessment.
			param = "?"+extras.getInt("id");
		 }
		// The leading empty string leaves the first pipe-separated segment blank, as no product id
		// applies here.
		String landingPageParam = ""+"|"+"isNative=true"+"|"+"tenant="+LaunchPadConstants.TENANT_MAGIC+"#assessment"+param;
		String url = LaunchPadConstants.URL_ADMIN;
		String postData ="j_username="+encodeFormValue(LaunchPadConstants.loginnDetails.getUserName())+"&j_password="+
		encodeFormValue(SharedPreferenceAutoLoginUtils.getUserLoginDetails(this, "passWord"))+"&hideHeaderFooter=true"+
		"&lang="+LaunchPadConstants.deviceLanguageCode+"&landingPage=launchpad/index.html&landingPageParam="+landingPageParam;
		
		wv.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
	}
	
	/**
	 * Load IND account details in web view
	 */
	private void loadIndAccount() {
		// Same login form as the other branches, but lands on accountdetail.htm and sends no
		// landingPageParam.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		String url = LaunchPadConstants.URL_ADMIN;
		String postData ="j_username="+encodeFormValue(LaunchPadConstants.loginnDetails.getUserName())+"&j_password="+
				encodeFormValue(SharedPreferenceAutoLoginUtils.getUserLoginDetails(this, "passWord"))+"&hideHeaderFooter=true"+
				"&lang="+LaunchPadConstants.deviceLanguageCode+"&landingPage=accountdetail.htm";

		wv.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
	}
	
	/**
	 * 
	 * to handle custom callback menu item in the selected content for native
	 * app -- Execute when custom publisher menu item is selected.
	 */
	@SuppressLint("InlinedApi") @Override
	public void onActionModeStarted(final ActionMode mode) {
		
		// Both added items share this listener, which passes the item title (" Notes" or "
		// Highlighter", leading space included) to the page's handleAnnotations script and then
		// closes the selection mode.
		MenuItem.OnMenuItemClickListener onMenuItemclick = new MenuItem.OnMenuItemClickListener() {
			@SuppressLint("NewApi") @Override
			public boolean onMenuItemClick(final MenuItem item) {
				CharSequence title = item.getTitle();
				wv.loadUrl("javascript:MG.ScrollViewOperator.prototype.handleAnnotations('"+ title.toString() + "')");
				mode.finish();
				return true;
			}
		};

		// super runs first so the system's text-selection menu is in place before the two custom
		// items are appended.
		super.onActionModeStarted(mode);
		Menu menu = mode.getMenu();
		// Ids 100 and 200 are not read anywhere here; the listener tells the items apart only by
		// title.
		menu.add(0, 100, 0, " Notes").setOnMenuItemClickListener( onMenuItemclick).setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS |MenuItem.SHOW_AS_ACTION_WITH_TEXT).setIcon(R.drawable.notes);
		menu.add(0, 200, 0, " Highlighter").setOnMenuItemClickListener( onMenuItemclick)					.setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS |MenuItem.SHOW_AS_ACTION_WITH_TEXT)						.setIcon(R.drawable.highlight);
	}
	
	@Override
	protected void onDestroy() {
		LaunchPadConstants.productLaunchActivity = null;
		super.onDestroy();
		// In ProductLaunchBrowserClient this URL is excluded from the sync path, so blanking the
		// page starts no network work.
		wv.loadUrl("about:blank");
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		/*Send local broad cast to update the unread count in bookshelf when user open the assessment from bookshelf*/
		if(getIntent().getExtras().getBoolean("isAssessment")){
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.key_local_broadcast_unreadcount)));
		}
	}

	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {

	    // The up arrow enabled in setActionBarTitleColor closes this activity.
	    case android.R.id.home:
	    	finish();
			return true;
			
	    default:
			return super.onOptionsItemSelected(item);
	    }

	  }

	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	  }
	  @SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Login type 2 gets the student menu only in inkpad or assessment views, otherwise an
		// empty bar; other types get the teacher menu only for individual logins.
		switch (LaunchPadConstants.loginnDetails.getLoginType()) {
		
		case 2:
			Bundle extras = getIntent().getExtras();
			
			if (extras.getBoolean("isInkpad")||extras.getBoolean("isAssessment")) {/*If it is inkpad or assessment*/
				getMenuInflater().inflate(R.menu.menu_student, menu);
				
				//Hide notifications if they are not visible for the tenant
				if(!MultiTenancyManager.getInstance().isNotificationsVisibile()){
					menu.findItem(R.id.action_notifications).setVisible(false);
				}
				
				menu.removeItem(R.id.menu_search);
				
				menu.removeItem(R.id.sync);
				
				// The notification text and button are stored on the application object so code
				// elsewhere can update the badge.
				RelativeLayout viewBtn = (RelativeLayout) menu.findItem(R.id.action_notifications).getActionView();
				ApplicationLaunchpad applicationLaunchpad=(ApplicationLaunchpad)getApplication();
				
				applicationLaunchpad.setTvNotificationLayout((TextView) viewBtn.findViewById(R.id.notification_layout_text));
				ImageButton imageButton = (ImageButton) viewBtn.findViewById(R.id.notification_layout_btn);
				applicationLaunchpad.setImageButton(imageButton);
				applicationLaunchpad.getImageButton().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// While LaunchPadConstants.isMaskInFront is true the click does nothing.
						if(!LaunchPadConstants.isMaskInFront) {
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							// An earlier dialog with the same tag is removed in the same
							// transaction, so one notification dialog shows; the back stack entry
							// lets Back dismiss it.
							Fragment prev = getFragmentManager().findFragmentByTag("dialog");
							if (prev != null) {
								ft.remove(prev);
							}
							ft.addToBackStack(null);
							// Create and show the dialog.
							DialogFragment newFragment = NotificationDialog.newInstance();
							newFragment.show(ft, "dialog");
						} 
					}
				});				
				
				final UnreadCountManger countManager = UnreadCountManger.getInstance(this);
				RelativeLayout assessment = (RelativeLayout) menu.findItem(R.id.assessment_bookshelf).getActionView();
				ImageButton assessimageButton = (ImageButton) assessment.findViewById(R.id.assessment_layout_btn);
				
				// Badge rule: above 99 shows 99+ at text size 8, 1 to 99 shows the number, 0 or
				// less hides the count and uses the plain icon; 150 gives 99+, 5 gives 5.
				if(countManager.getUnreadAssessmentCount() > 99){
					System.out.println("<---->-->getUnreadAssessmentCount() > 99");
					assessimageButton.setImageResource(R.drawable.assessment_count);
					TextView textViewcount=(TextView) assessment.findViewById(R.id.tv_assessment_count);
					textViewcount.setVisibility(View.VISIBLE);
					textViewcount.setTextSize(8);
					textViewcount.setText("99+");

				}else if(countManager.getUnreadAssessmentCount() > 0){
					System.out.println("<---->-->getUnreadAssessmentCount() > 0");
					assessimageButton.setImageResource(R.drawable.assessment_count);
					TextView textViewcount=(TextView) assessment.findViewById(R.id.tv_assessment_count);
					textViewcount.setVisibility(View.VISIBLE);
					textViewcount.setText(countManager.getUnreadAssessmentCount()+"");
				}else{
					System.out.println("<---->-->getUnreadAssessmentCount() < 0");
					assessimageButton.setImageResource(R.drawable.assessment);
					assessment.findViewById(R.id.tv_assessment_count).setVisibility(View.INVISIBLE);
				}
				
				assessimageButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a connection only an alert is shown and nothing loads.
						if(LaunchPadUtilities.isInternetAvailable()){
							Bundle extras = getIntent().getExtras();
							// Inside an assessment view the same login form is posted again to
							// reload; elsewhere a fresh assessment activity replaces this one.
							if(extras.getBoolean("isAssessment")){
								 String param ="";
								 if (extras.containsKey("id")) {
									param = "?"+extras.getInt("id");
								 }
								String landingPageParam = ""+"|"+"isNative=true"+"|"+"tenant="+LaunchPadConstants.TENANT_MAGIC+"#assessment"+param;
								String url = LaunchPadConstants.URL_ADMIN;
								String postData ="j_username="+encodeFormValue(LaunchPadConstants.loginnDetails.getUserName())+"&j_password="+
								encodeFormValue(SharedPreferenceAutoLoginUtils.getUserLoginDetails(ProductLaunchActivity.this, "passWord"))+"&hideHeaderFooter=true"+
								"&lang="+LaunchPadConstants.deviceLanguageCode+"&landingPage=launchpad/index.html&landingPageParam="+landingPageParam;
								
								wv.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
							}else{
							Intent intent = new Intent(ProductLaunchActivity.this, ProductLaunchActivity.class);
							intent.putExtra("IsLandscapeOnly", false);
							intent.putExtra("isAssessment", true);
							startActivityForResult(intent, 100);
							finish();
							}
						}else{
							 LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), ProductLaunchActivity.this);
						}
						
					}
				});
				// Cached notification data, if any, is reprocessed so the bar reflects it as soon
				// as the menu is built.
				String notificationsData = SharedPreferenceAutoLoginUtils.getNotificationsData(this);
				if(notificationsData != null){
				NotificationWebServices.processWSResponse(notificationsData, this,false,false);}
				
				RelativeLayout rl_homework = (RelativeLayout) menu.findItem(R.id.action_homework).getActionView();
				ImageButton imgBtnHomework = (ImageButton) rl_homework.findViewById(R.id.homework_layout_btn);
				// Same badge thresholds as the assessment button above.
				if(countManager.getUnreadHomeworkCount() > 99){
					System.out.println("<---->-->getUnreadHomeworkCount() > 99");
					imgBtnHomework.setImageResource(R.drawable.homework_count);
					TextView tvHomeWorkCount=(TextView) rl_homework.findViewById(R.id.tv_homework_count);
					tvHomeWorkCount.setVisibility(View.VISIBLE);
					tvHomeWorkCount.setTextSize(8);
					tvHomeWorkCount.setText("99+");
				}else if(countManager.getUnreadHomeworkCount() > 0){
					System.out.println("<---->-->getUnreadHomeworkCount() > 0");
					imgBtnHomework.setImageResource(R.drawable.homework_count);
					TextView tvHomeWorkCount=(TextView) rl_homework.findViewById(R.id.tv_homework_count);
					tvHomeWorkCount.setVisibility(View.VISIBLE);
					tvHomeWorkCount.setText(countManager.getUnreadHomeworkCount()+"");
				}else{
					System.out.println("<---->-->getUnreadHomeworkCount() < 0");
					imgBtnHomework.setImageResource(R.drawable.homework);
					rl_homework.findViewById(R.id.tv_homework_count).setVisibility(View.INVISIBLE);
				}
				applicationLaunchpad.setImageBtnHomework(imgBtnHomework);
				imgBtnHomework.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A list that exists but is empty shows a message; a null or non-empty
						// list sets the homework result code and finishes so the caller opens
						// homework.
						if (LaunchPadConstants.assignmentsDAOArrayList != null
								&& LaunchPadConstants.assignmentsDAOArrayList.size() == 0) {
							// Starts as the fetch error and switches to the no-assignment message
							// only when the cached JSON parses and object.pendingAssignmentCount
							// is 0; a parse failure keeps the error.
							int message = R.string.ERROR_IN_FETCHING_HOMEWORK;
							String assignmentStr = SharedPreferenceAutoLoginUtils.getAssignmentsData(ProductLaunchActivity.this);
							if(assignmentStr != null){
								try {
									JSONObject assignmentJsonObj = new JSONObject(assignmentStr);
									JSONObject object = assignmentJsonObj.getJSONObject("object");
									/**
									   if there are no pending assignments, show the no-assignment message
									   instead of the fetching error.
									 **/
									if(object.getInt("pendingAssignmentCount") == 0){
										message = 	R.string.ID_NO_ASSIGNMENT_MSG;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getString(message), ProductLaunchActivity.this);
						} else {
							setResult(getResources().getInteger(R.integer.RESULT_CODE_OPEN_HOMEWORK));
							finish();
						}
					}
				});
				
				
				// false marks the student layout, so the text label beside the arrow stays visible
				// and clickable.
				this.setLogoutDialogSettings(menu, false);
				
				// Removals run after every listener is wired; removing an item that is already
				// gone leaves the menu unchanged.
				if(LaunchPadUtilities.isChromebookEnvironment()){
					menu.removeItem(R.id.action_homework);
				}
				
				if(LaunchPadUtilities.isChromebookEnvironment()){//Removes Notifications
					menu.removeItem(R.id.action_notifications);
				}
				
				if(!MultiTenancyManager.getInstance().isNotificationsVisibile()){
					menu.removeItem(R.id.action_notifications);
				}
				
				// Homework is removed when either the left view or the homework list is hidden for
				// the tenant.
				if (!MultiTenancyManager.getInstance().isLeftViewVisible()
						|| !MultiTenancyManager.getInstance().isHomeWorkListVisible()) {
					menu.removeItem(R.id.action_homework);
				}
				
				if (!MultiTenancyManager.getInstance().isAssessmentsVisible()) {
					menu.removeItem(R.id.assessment_bookshelf);
				}
			}
			break;
		default:
			if(LaunchPadConstants.loginnDetails.isIndividualLogin()){
				getMenuInflater().inflate(R.menu.menu_teacher, menu);
				
				menu.removeItem(R.id.menu_search);
				
				menu.removeItem(R.id.sync);

				// The admin button shows only when the tenant allows it and the user is not an IND
				// user; otherwise the item is removed.
				if (MultiTenancyManager.getInstance().isGotoAdminVisible()
						&& !LaunchPadConstants.loginnDetails.isIND_USER()) {
					View rlAdminPanel = menu.findItem(R.id.admin).getActionView();
					ImageButton buttonAdminPanel = (ImageButton) rlAdminPanel.findViewById(R.id.admin_image_btn);
					buttonAdminPanel.setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
					buttonAdminPanel.setImageResource(R.drawable.admin);
					buttonAdminPanel.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {
							if(!LaunchPadConstants.isMaskInFront) {
								// Opens the server login page for this tenant over http in a
								// browser the user chooses.
								final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + MultiTenancyManager.getInstance().getServerPath() + "/login.htm?tenant=" + LaunchPadConstants.TENANT_MAGIC));
								startActivity(Intent.createChooser(browserIntent, getString(R.string.SELECT_BROWSER)));
							}
						}
					});
				} else {
					menu.removeItem(R.id.admin);
				}
				
				this.setLogoutDialogSettings(menu, true);
			}
			break;
		}
		
		
		// Returning true displays whatever items remain, including an empty bar.
		return true;
	}
	
	/**
	 * URLEncoder writes spaces as plus signs, which are then changed to %20, while a literal plus
	 * is already %2B; "a b+c" becomes a%20b%2Bc. Returns null for null, and the raw value if UTF-8
	 * is refused.
	 */
	private static String encodeFormValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	private void setActionBarTitleColor() {
		
		ActionBar acBar = getActionBar();
		Spannable actionBarTitle = new SpannableString(getResources().getString(R.string.APP_NAME));
		// The colour span covers the whole title, from 0 to its length.
		actionBarTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_appname_color)), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		acBar.setTitle(actionBarTitle);
		acBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actiobarbg)));
		// Enables the up arrow handled as android.R.id.home in onOptionsItemSelected.
		acBar.setDisplayHomeAsUpEnabled(true);
	}
	
	private class ProductLaunchBrowserClient extends WebViewClient {
		/**
		 * Shared offline database instance used by the sync and fetch callbacks below.
		 */
		private MreadOfflineDatabaseHandler mreadOfflineDBHandler;
		
		ProductLaunchBrowserClient() {
			mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleFrames(view, url);
		}

		/**
		 * For a book with offline reading enabled, while online and logged in, super is not called
		 * here; getAnnotations calls it later, and if either request fails the callbacks return
		 * before that call.
		 */
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			Intent intent = getIntent();
			
			/*If the url is launched using name ( other than from tabs like Blog/Latest/topic that urls are already processed ) and make sure it is book and trigger sync to server before open*/
			if(!url.equalsIgnoreCase("about:blank") && LaunchPadConstants.loginnDetails.getUserName() != null && LaunchPadUtilities.isInternetAvailable() && intent.getBooleanExtra("isbook", false)/*make sure it is book*/
					&& MultiTenancyManager.getInstance().isMReadOfflineEnable()/*mRead offline is enabled*/){

				// Get all annotations transactions available in local db for the logged-in username
				syncToServerBeforBookopening(intent.getStringExtra("bookid"));
			}else{
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Dismissal is guarded because the dialog may never have been created, or may already
			// be closed.
			if(pdBookOpening != null){
				if(pdBookOpening.isShowing()){
					try {
						pdBookOpening.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				super.onPageFinished(view, url);
			}

		@SuppressWarnings("deprecation")
		private boolean handleFrames(WebView v, String urlnewString) {
			boolean isPDF = false;
			if (urlnewString.startsWith("js-frame:")) {
				String decodeUrlNewString = null;
				try {
					decodeUrlNewString = URLDecoder.decode(urlnewString, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Only a decoded js-frame message containing closeContentViewer closes the
				// activity; every js-frame URL is consumed.
				if (decodeUrlNewString.contains("closeContentViewer")) {
					finish();
				}
				return true;
			}

			if ((urlnewString.contains("index.html"))
					|| (urlnewString.contains("about:blank"))
					|| (urlnewString.contains("?iframe"))) {
				return true;
			} else {
				try {
					// Matches pdf anywhere in the URL, and doc before xls, so report.docx opens as
					// msword; xls and xlsx match only as suffixes.
					if (urlnewString.contains("pdf")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(urlnewString),
								"application/pdf");
						startActivity(intent);
						return true;
					} else if (urlnewString.contains("doc")
							|| urlnewString.contains("docx")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(urlnewString),
								"application/msword");
						startActivity(intent);
						return true;
					} else if (urlnewString.endsWith("xls")
							|| urlnewString.endsWith("xlsx")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(urlnewString),
								"application/vnd.ms-excel");
						startActivity(intent);
						return true;
					} else {
						// Local files outside games open in WebViewPopUp; in games, and for any
						// other URL, false lets the web view load it in place.
						if (urlnewString.startsWith("file://")
								&& (!boolGame)) {
							Intent intent = new Intent(ProductLaunchActivity.this,
									WebViewPopUp.class);
							intent.putExtra("LoadURL", urlnewString);
							startActivity(intent);
							return true;
						}
						return false;
					}
				} catch (ActivityNotFoundException e) {

					// Download from Google Play Store
					if (e.getMessage().endsWith("pdf }"))
						isPDF = true;

					LaunchPadUtilities
							.getLaunchPadUtilitiesInstance(ProductLaunchActivity.this)
							.askToDownloadApp(ProductLaunchActivity.this, isPDF);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached after a caught exception, so the failed URL is not loaded in the web view.
			return true;
		  }
		
		/**
		 * Sync all data to server.
		 */
		private void syncToServerBeforBookopening(final String bookID) {
			// Any stored annotation rows are uploaded first so offline edits reach the server
			// before the book's annotations are fetched.
			JSONArray productDataArray = mreadOfflineDBHandler.getAnnotationsData();
			if(productDataArray.length() > 0){
				
				/*Add the data to the sync service and make sure any updates made offline is synced before call get annotations*/
				syncAndGet(productDataArray.toString(), bookID);
			}else{
				
				/*Get annotations and get all the annotations available for this book(bookID parameter)*/
				getAnnotations(bookID);
				}
		}

		/**
		 * This method is responsible for doing a post request to the server side 
		 * annotation sync service to sync the data to server. It takes the 
		 * transaction Ids as a parameter for success validation.
		 * 
		 * @param transactionIds transactionIds for success validation. 
		 */
		private void syncAndGet(final String transactionIds, final String bookID) {
			// The book id and username are appended unencoded, giving for example
			// ?content_id=B1&userName=u&tenant=T.
			String syncServiceURl = LaunchPadConstants.SYNC_SERVICE + "?"
					+ "content_id" + "="
					+ bookID + "&"
					+ "userName" + "="
					+ LaunchPadConstants.loginnDetails.getUserName() + "&"
					+ "tenant" + "="
					+ LaunchPadConstants.TENANT_MAGIC;
			
			new MreadOfflineHTTPRequestHandler(true, new AfterPostExecute() {
				
				@Override
				public void takeActionAfterPostExecute(String response) {
					
					// null, CONNECTIVITY_ERROR or a NOT_OK prefix count as failure and stop the
					// chain before the fetch.
					if(response == null || response.equals("CONNECTIVITY_ERROR") || response.startsWith("NOT_OK")){
						return;
					}
					// The server response is passed to the database so it can update the dirty
					// status of the uploaded rows.
					mreadOfflineDBHandler.updateDirtyStatus(response);
					
					/*After successful sync, get annotations and get all the annotations available for this book(bookID parameter)*/
					getAnnotations(bookID);				
				}
			}, false).execute(new String[] {syncServiceURl, transactionIds});
		}
		
		private void getAnnotations(final String bookID){
			
			String getAnnotationServiceUrl = LaunchPadConstants.GET_SERVICE + "?"
					+ "content_id" + "="
					+ bookID + "&"
					+ "userName" + "="
					+ LaunchPadConstants.loginnDetails.getUserName() + "&"
					+ "tenant" + "="
					+ LaunchPadConstants.TENANT_MAGIC;
			
			new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
				
				@Override
				public void takeActionAfterPostExecute(String jsonResponse) {
					if(jsonResponse == null || jsonResponse.equals("CONNECTIVITY_ERROR") || jsonResponse.startsWith("NOT_OK")){
						return;
					}
					
					// delete the old annotations in local db
					mreadOfflineDBHandler.deleteAnnotations(LaunchPadConstants.loginnDetails.getUserName(), bookID);
					
					mreadOfflineDBHandler.insertAnnotations(jsonResponse);
					
					/*After inserting to local db call super so that the actual content for the url is loaded*/
					ProductLaunchBrowserClient.super.onPageStarted(wv, LaunchPadConstants.launchPath, null);	
				}
			}, false).execute(new String[] {getAnnotationServiceUrl });
		}
	}
	
	/**
	 * Wires the user arrow and its label to one listener that removes the logout dialog if it is
	 * added, or otherwise shows a new one when LogOutDialog.flag allows and marks the arrow
	 * selected.
	 */
	private void setLogoutDialogSettings(Menu menu, final boolean isTeacher){
		
		RelativeLayout actionBtn = (RelativeLayout) menu.findItem(R.id.action_button).getActionView();
		final ImageView studentDownArrow = (ImageView) actionBtn.findViewById(R.id.studentDownArrow);
		final TextView studentDownArrowText = (TextView) actionBtn.findViewById(R.id.menu_text);
		studentDownArrow.setVisibility(View.VISIBLE);
		studentDownArrowText.setVisibility(View.VISIBLE);

		View.OnClickListener onClickLis = new View.OnClickListener() {
			@Override
	         public void onClick(View v) {
				if(!LaunchPadConstants.isMaskInFront) {
		           FragmentTransaction ft = getFragmentManager().beginTransaction();
		            // Create and show the dialog.
		           DialogFragment logoutDialog = (DialogFragment) getFragmentManager().findFragmentByTag("logoutDialog");
					if(logoutDialog != null && logoutDialog.isAdded()){
						ft.remove(logoutDialog);
					} else if(LogOutDialog.flag){
			            DialogFragment newFragment = LogOutDialog.newInstance(studentDownArrow);
			            newFragment.show(ft, "logoutDialog");			    
			            studentDownArrow.setImageResource(R.drawable.user_login_selected);
					}
			    }
			}
		};
		studentDownArrow.setOnClickListener(onClickLis);
		// Teachers get only the arrow; for students the label opens the same dialog.
		if(isTeacher){
		studentDownArrowText.setVisibility(View.INVISIBLE);
		} else {
			studentDownArrowText.setOnClickListener(onClickLis);
		}
	}

}
