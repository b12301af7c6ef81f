/*
 * Shows one student assignment in a web view that loads a bundled HTML page with query parameters,
 * and connects that page to native features. The page sends commands by navigating to "js-frame:"
 * URLs. AssignmentBrowserClient intercepts these and dispatches them to save or submit details in
 * the offline database, open attachment pickers, record or play audio, open documents, or hand a
 * book ID back to the caller. Picker results come back through onActivityResult, which copies the
 * chosen file on a worker thread, records it in the database and reloads the page.
 * startAttachemntLoadControl must fill the fields assignmentID, userID, learnerText and
 * modifiedDate before a picker starts, because the result handlers read them later. The action bar
 * shows unread badges and notification, homework, assessment and account controls, each gated by
 * tenant settings.
 */
package com.prirara.launchpad;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.AssignmentsDAO;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.MagicBoxWebView;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.pullnotifications.NotificationDialog;
import com.prirara.pullnotifications.NotificationWebServices;
import com.prirara.student.AssignmentsLeftFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This activity is used to show the assignments details of a student 
 * 
 */
public class AssignmentsActivity extends Activity
{	

	/** The webview of assignments	 */
	private MagicBoxWebView assignmentWebView; 

	/** The assignment model	 */
	private AssignmentsDAO loadingAssignment;

	/** The blackmask to avoid interacting with assignments webview	 */
	public ImageView blackMaskImageView; 
	
	/** The doc chooser activity. */
	private static final int DOC_CHOOSER_ACTIVITY = 200;
	
	/** The media chooser activity for audio recording photos videos	 */
	private static final int MEDIA_CHOOSER_ACTIVITY = 5;
	
	/** The user id. */
	private String userID;
	
	/** The assignment id. */
	private String assignmentID;
	
	/** The learner text. */
	private String learnerText;
	
	/** The modified date. */
	private String modifiedDate;
	
	/** The btn_camera. */
	private Button btn_camera;
	
	/** The btn_gallery. */
	private Button btn_gallery;
	
	/**
	 * Read from the "isprompttype" extra in onCreate. When true and the assignment has a book,
	 * loadAssignmentsPage passes the product download status, ID and title to the page.
	 */
	private boolean isPromptTypeAssignment;
	
	/**
	 * File URI given to the image capture app as its output. On a MEDIA_CHOOSER_ACTIVITY result, a
	 * non-null value selects the camera path and null selects the gallery path. It is cleared on
	 * cancel and after each camera result is handled.
	 */
	Uri initialURI;
	
	/**
	 * Field to store the screen ON/OFF notitications
	 * 
	 */
	private BroadcastReceiver mReceiver; 
	
	
	/**
	 * Counts the seconds of the current audio recording through AudioTimer. It is created in
	 * startAudioRecording and cancelled by stopAudiorecording and by the audio dialog's onDismiss.
	 * It lives on the activity so the anonymous dialog's methods share one instance.
	 */
	private Timer audioRecTimer;
	
	/**
	 * Builds the screen from the launching intent. The extras must exist: "selectedAssignment" (an
	 * integer string used as an index into LaunchPadConstants.assignmentsDAOArrayList),
	 * "isprompttype", "bookID" and, for books, "bookTitle". A missing extras bundle or a
	 * non-numeric index throws before anything loads. When the shared assignment list is null, no
	 * page is loaded, but the listeners are still installed.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assignments);
	
		
		// Starts a crash-report session for this activity and attaches a map of extra key/value
		// pairs to later reports. onStart starts the session again, and onDestroy flushes and
		// closes it.
		BugSenseHandler.initAndStartSession(AssignmentsActivity.this, "YOUR_BUGSENSE_API_KEY");  
		HashMap<String, String> lMap = new HashMap<String, String>();
		lMap.put("level", "second level");
		lMap.put("difficulty", "impossibruuu");
		BugSenseHandler.addCrashExtraMap(lMap);
		// Stores this instance in a shared static so other code can reach the live activity.
		// onDestroy sets it back to null.
		LaunchPadConstants.assignmentActivity = this;
		
		//Register to intent for Screen Off or ON
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// ScreenReceiver gets screen-on, screen-off and user-present broadcasts. onDestroy
		// unregisters it and nulls the field, so unregistering happens only once.
		mReceiver = new ScreenReceiver(this);
		registerReceiver(mReceiver, filter);
		
		setActionBarTitleColor();
		
		// getExtras() and getString are used without null checks, so a missing
		// "selectedAssignment" extra fails here. Integer.parseInt then rejects anything that is
		// not a whole number.
		String index = getIntent().getExtras().getString("selectedAssignment");
		
		int selectedIndex = Integer.parseInt(index);
		isPromptTypeAssignment = getIntent().getExtras().getBoolean("isprompttype");
		
		// The same index is copied into the left list fragment. It is read back from
		// leftFragment.selectedIndex below when the product ID is looked up, so both places use
		// one index.
		AssignmentsLeftFragment leftFragment = (AssignmentsLeftFragment)getFragmentManager().findFragmentById(R.id.home_left_frag);
		leftFragment.selectedIndex = selectedIndex;
		
		assignmentWebView = (MagicBoxWebView)findViewById(R.id.assignmentsWebView);
		// Zoom is turned off here. The layout listener below also calls zoomOut when the view is
		// squeezed, which keeps the page at its smallest scale.
		assignmentWebView.setFitsSystemWindows(true);
		assignmentWebView.getSettings().setBuiltInZoomControls(false);
		assignmentWebView.getSettings().setSupportZoom(false);
		
		blackMaskImageView = (ImageView)findViewById(R.id.blackMask);
		// Passing true also clears the disk cache, so the bundled page and its scripts are read
		// fresh on every launch.
		assignmentWebView.clearCache(true);
		
		// The client that intercepts js-frame: commands is installed before loadAssignmentsPage
		// issues the first loadUrl, so the first navigation already goes through it.
		assignmentWebView.setWebViewClient(new AssignmentBrowserClient());
		
		// List.get throws IndexOutOfBoundsException if the parsed index is outside the shared
		// list. loadAssignmentsPage needs loadingAssignment to be set, so it is called only inside
		// this block.
		if(LaunchPadConstants.assignmentsDAOArrayList!=null)
		{
		loadingAssignment =  LaunchPadConstants.assignmentsDAOArrayList.get(selectedIndex);
		
		// A "bookID" of "0" means no product is linked. The page then gets
		// isCallForAssignment=true and empty product parameters. equals is called on the extra
		// directly, so it must be present.
		if(getIntent().getExtras().getString("bookID").equals("0"))
		{
			//If is-assignmenttype=false, then the product is not required
			loadAssignmentsPage(false,"","","");
		}
		else
		{
			
			// The boolean from checkForBookAvailable is turned into the string "true" or "false"
			// by concatenation. It is looked up in LaunchPadConstants.dataDict under the
			// assignment's product ID. For example, a book present in dataDict and available gives
			// productDownloadStatus=true in the URL.
			loadAssignmentsPage(isPromptTypeAssignment,ProductAccess.checkForBookAvailable(LaunchPadConstants.dataDict.get(LaunchPadConstants.assignmentsDAOArrayList.get(leftFragment.selectedIndex).getProductID()))+"",getIntent().getExtras().getString("bookID"),getIntent().getExtras().getString("bookTitle"));
		}
		
		
		
		}

		// Expose the native interface to the page's JavaScript
		assignmentWebView.addJavascriptInterface(new AssignmentJSInterface(this), "JS_INTERFACE");
		
		

		// Runs on every layout pass. It compares the root view height with the web view height.
		// When the difference is over 300 pixels, for example root 1200 and web view 700 giving
		// 500, it schedules a zoom-out one second later. Each qualifying pass schedules its own
		// runnable.
		assignmentWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				 
		           View view = assignmentWebView.getRootView();
		           int heightDiff = view.getHeight() - assignmentWebView.getHeight();
		           // The runnable calls zoomOut until it returns false, which leaves the page at
		           // its minimum zoom level.
		           if (heightDiff > 300) {
		        	    assignmentWebView.postDelayed(new Runnable() {   
						
						@Override
						public void run() {
							
							while (assignmentWebView.zoomOut());
							
						}
					}, 1000); 
		           }
		           
		           System.out.println("------------assignmentWebView.getRootView().getHeight()------------"+assignmentWebView.getRootView().getHeight());
		           System.out.println("----------assignmentWebView.getHeight()--------------"+assignmentWebView.getHeight());
				
			}
		});
		
		
		// Forwards the page's console messages to standard output, then returns the default
		// handling result.
		assignmentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

				System.out.println("---><><"+consoleMessage.message());

				return super.onConsoleMessage(consoleMessage);
			}

			});

		
		
	}

	/**
	 * Colours the action bar background and uses a span across the whole title length to colour
	 * the app name. It also turns on the Up arrow, which onOptionsItemSelected handles by
	 * finishing. getActionBar returns null when the theme has no action bar, and this code does
	 * not check for that.
	 */
	private void setActionBarTitleColor()
	{
		ActionBar acBar = getActionBar();
	    acBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actiobarbg)));
	    Spannable actionBarTitle = new SpannableString(this.getResources().getString(R.string.APP_NAME));
	    actionBarTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_appname_color)), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    acBar.setTitle(actionBarTitle);
	    acBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Starts the crash-report session again each time the activity becomes visible. It pairs with
	 * the flush and close in onDestroy.
	 */
	@Override
	protected void onStart() {
	  super.onStart();
	  BugSenseHandler.startSession(this);
	}
	
	@Override
	protected void onStop() {
	  super.onStop();

	 
	}
	
	/**
	 * Inflates the shared student menu and removes search and sync. It then wires the
	 * notification, assessment, homework and account action views, and finally removes the items
	 * that tenant settings hide. The assessment, homework and account items are dereferenced
	 * before those removals, so they must exist in the inflated menu. invalidateOptionsMenu calls
	 * this method again, which redraws the badges from fresh counts.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.menu_student, menu);
		menu.removeItem(R.id.menu_search);
		menu.removeItem(R.id.sync);
		
		// Removing the notification item here makes findItem return null. viewBtn is then null and
		// the notification wiring is skipped. Removing it again later does nothing more.
		if(!MultiTenancyManager.getInstance().isNotificationsVisibile())
		menu.removeItem(R.id.action_notifications);
		
		MenuItem notificationsItem = menu.findItem(R.id.action_notifications);
		RelativeLayout viewBtn = notificationsItem != null ? (RelativeLayout) notificationsItem.getActionView() : null;
		
		// Hands the notification badge text and button to the application object, where they are
		// shared beyond this activity.
		ApplicationLaunchpad applicationLaunchpad= (ApplicationLaunchpad)getApplication();
		if(viewBtn != null)
		{
		applicationLaunchpad.setTvNotificationLayout((TextView)viewBtn.findViewById(R.id.notification_layout_text));
		applicationLaunchpad.setImageButton((ImageButton)viewBtn.findViewById(R.id.notification_layout_btn)); 
		
		applicationLaunchpad.getImageButton().setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Taps are ignored while the shared mask flag is set.
				if(LaunchPadConstants.isMaskInFront)
					return;
				// Any existing "dialog" fragment is removed in the same transaction that shows the
				// new one, so at most one notification dialog is attached. Adding the transaction
				// to the back stack lets Back close it.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				
				Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null) 
					ft.remove(prev);
				
				ft.addToBackStack(null);
				DialogFragment newFragment = NotificationDialog.newInstance();
				newFragment.show(ft, "dialog");
			}
		});
		}
		
		
		// Both the assessment and homework badges use the same rule. A count over 99 shows "99+"
		// in 8sp text, 1 to 99 shows the number, and 0 or below hides the count and shows the
		// plain icon. For example, 150 shows "99+", 7 shows "7", and 0 hides the badge. The count
		// is fetched again for each test.
		UnreadCountManger unreadCountManager = UnreadCountManger.getInstance(this);
		RelativeLayout assessmentLayout = (RelativeLayout) menu.findItem(R.id.assessment_bookshelf).getActionView();
		ImageButton assessmentimageButton = (ImageButton) assessmentLayout.findViewById(R.id.assessment_layout_btn); 
		if(unreadCountManager.getUnreadAssessmentCount() > 99) {
			System.out.println("<---->-->getUnreadAssessmentCount() > 99");
			
			assessmentimageButton.setImageResource(R.drawable.assessment_count);
			TextView tvAssessmentcount = (TextView)assessmentLayout.findViewById(R.id.tv_assessment_count);
			tvAssessmentcount.setVisibility(View.VISIBLE);
			tvAssessmentcount.setTextSize(8);
			tvAssessmentcount.setText("99+");
		}else if(unreadCountManager.getUnreadAssessmentCount() > 0) {
			System.out.println("<---->-->getUnreadAssessmentCount() > 0");
			
			assessmentimageButton.setImageResource(R.drawable.assessment_count);
			TextView tvAssessmentcount = (TextView)assessmentLayout.findViewById(R.id.tv_assessment_count);
			tvAssessmentcount.setVisibility(View.VISIBLE);
			tvAssessmentcount.setText(unreadCountManager.getUnreadAssessmentCount()+"");
			
			
		}else {
			System.out.println("<---->-->getUnreadAssessmentCount() < 0");
			
			assessmentimageButton.setImageResource(R.drawable.assessment);

			TextView tvAssessmentCount = (TextView) assessmentLayout.findViewById(R.id.tv_assessment_count);
			tvAssessmentCount.setVisibility(View.INVISIBLE);
		}
		
		// Opens ProductLaunchActivity in assessment mode, allowing any orientation, and finishes
		// this activity, but only when internet is available. Otherwise it shows an alert and
		// stays.
		assessmentimageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LaunchPadUtilities.isInternetAvailable()){
					Intent intent = new Intent(AssignmentsActivity.this,ProductLaunchActivity.class);
					intent.putExtra("IsLandscapeOnly", false);
					intent.putExtra("isAssessment", true);
					startActivity(intent);
					finish();
				}else {
					LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),AssignmentsActivity.this );
				}
			}
		});
		


			      
		
		//Get the saved notifications data from the preferences
		String notificationsData = SharedPreferenceAutoLoginUtils.getNotificationsData(this);
		
		//Process the data to present it in our dialog
		if(notificationsData!=null)
		{
			// Saved notification data is processed each time the menu is built, so the
			// notification views wired above show the stored state.
			NotificationWebServices.processWSResponse(notificationsData,this,false,false);
		}
		
		
		// The homework badge follows the same thresholds as the assessment badge above.
		RelativeLayout rl_homework = (RelativeLayout) menu.findItem(R.id.action_homework).getActionView();
		ImageButton imgBtnHomework = (ImageButton) rl_homework.findViewById(R.id.homework_layout_btn); 
		if(unreadCountManager.getUnreadHomeworkCount() > 99) {
			System.out.println("<---->-->getUnreadHomeworkCount() > 99");
			
			imgBtnHomework.setImageResource(R.drawable.homework_count);
			TextView tvHomeWorkcount = (TextView)rl_homework.findViewById(R.id.tv_homework_count);
			tvHomeWorkcount.setVisibility(View.VISIBLE);
			tvHomeWorkcount.setTextSize(8);
			tvHomeWorkcount.setText("99+");
		}else if(unreadCountManager.getUnreadHomeworkCount() > 0) {
			System.out.println("<---->-->getUnreadHomeworkCount() > 0");
			
			imgBtnHomework.setImageResource(R.drawable.homework_count);
			TextView tvHomeWorkcount = (TextView)rl_homework.findViewById(R.id.tv_homework_count);
			tvHomeWorkcount.setVisibility(View.VISIBLE);
			tvHomeWorkcount.setText(unreadCountManager.getUnreadHomeworkCount()+"");
			
			
		}else {
			System.out.println("<---->-->getUnreadHomeworkCount() < 0");
			
			imgBtnHomework.setImageResource(R.drawable.homework);

			TextView tvHomeWorkcount = (TextView) rl_homework.findViewById(R.id.tv_homework_count);
			tvHomeWorkcount.setVisibility(View.INVISIBLE);
		}
		
		// The homework button is stored on the application object after its icon is chosen,
		// whether or not the item is removed later.
		applicationLaunchpad.setImageBtnHomework(imgBtnHomework);
		
		
		// The account arrow and its text are both made visible and share one click listener.
		RelativeLayout actionRel = (RelativeLayout) menu.findItem(R.id.action_button).getActionView();
		 final ImageView studentDownArrow = (ImageView) actionRel.findViewById(R.id.studentDownArrow);
		final TextView studentDownArrowText = (TextView) actionRel.findViewById(R.id.menu_text);
		
		studentDownArrow.setVisibility(View.VISIBLE);
		studentDownArrowText.setVisibility(View.VISIBLE);
		
		// When LaunchPadConstants.IS_ECOM_TYPE is set, the admin and pipe items are removed.
		if(LaunchPadConstants.IS_ECOM_TYPE)
		{
			menu.removeItem(R.id.admin);
			menu.removeItem(R.id.pipe);
		}
		// If a "logoutDialog" fragment is already added, this branch only schedules its removal on
		// the transaction. Otherwise, when LogOutDialog.flag is true, it shows a new dialog tied
		// to the arrow and switches the arrow to its selected image.
		View.OnClickListener onClickLis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				 DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("logoutDialog");
				 if (dialogFragment != null && dialogFragment.isAdded()) {
					 ft.remove(dialogFragment);
				 }
				 else {
					 if(LogOutDialog.flag){
						 DialogFragment newFragment = LogOutDialog.newInstance(studentDownArrow);
						 newFragment.show(ft, "logoutDialog");
						 studentDownArrow.setImageResource(R.drawable.user_login_selected);
					 }					
				 }
			}
		};
		studentDownArrow.setOnClickListener(onClickLis);
		studentDownArrowText.setOnClickListener(onClickLis);

		// In a Chromebook environment the notification item is removed no matter what the tenant
		// settings say.
		if(LaunchPadUtilities.isChromebookEnvironment())
		{
			menu.removeItem(R.id.action_notifications);
		}
		
		
		
		if(!MultiTenancyManager.getInstance().isNotificationsVisibile()) {
			menu.removeItem(R.id.action_notifications);
			
		}
		
		// Homework stays only when both the left view and the homework list are enabled. If either
		// is off, the item is removed.
		if(!(MultiTenancyManager.getInstance().isLeftViewVisible() && MultiTenancyManager.getInstance().isHomeWorkListVisible())) {
			menu.removeItem(R.id.action_homework);
			
		}
		
		if(!MultiTenancyManager.getInstance().isAssessmentsVisible()) {
			menu.removeItem(R.id.assessment_bookshelf);
			
		}

		return true;
	}
	
	
	/**
	 * Load Assignments index page.
	 */
	public void loadAssignmentsPage(boolean isPromptType, String downloadStatus,String productID,String productTitle)
	{
		// Builds the query string for the bundled assignment.html from the assignment, the login
		// details and shared constants. Values are concatenated as they are. For a non-prompt call
		// the URL ends with
		// "&isCallForAssignment=true&productDownloadStatus=&strProductId=&productTitle=".
		// loadingAssignment and LaunchPadConstants.loginnDetails must be non-null.
		String assignmentIndexFile = "file:///android_asset/Assignment/assignment.html?" + "assignmentID=" + loadingAssignment.getAssignmentId() + "&userName=" + LaunchPadConstants.loginnDetails.getUserName() + "&tenant=" + LaunchPadConstants.TENANT_MAGIC + "&url=" + LaunchPadConstants.ActivateProduct;
		
		assignmentIndexFile += "&assignmentURL="+LaunchPadConstants.ASSIGNMENT_URL;
		
		assignmentIndexFile += "&learnerGUID="+LaunchPadConstants.loginnDetails.getGuid();
		
		// A thumbnail path is given only for a real product ID. For example, ID 42 gives
		// BOOK_SHELF_DATA_PATH followed by "42_Grid.png". Null or "0" still sends the key, with an
		// empty value.
		if(loadingAssignment.getProductID()!=null && !loadingAssignment.getProductID().equals("0"))
		{
			assignmentIndexFile += "&thumbnailImagePath="+LaunchPadConstants.BOOK_SHELF_DATA_PATH + loadingAssignment.getProductID() + "_Grid.png";
		}
		else
		{
			assignmentIndexFile += "&thumbnailImagePath=";
		}
		
		// Prompt-type pages get isCallForAssignment=false plus the product's download status, ID
		// and title. Otherwise the three product parameters are sent empty and the method's last
		// three arguments are ignored.
		if(isPromptType)
		{
			assignmentIndexFile += "&isCallForAssignment=" + false;
			assignmentIndexFile += "&productDownloadStatus=" + downloadStatus;
			assignmentIndexFile += "&strProductId=" + productID;
			assignmentIndexFile += "&productTitle=" + productTitle;
			
		}
		else
		{
			assignmentIndexFile += "&isCallForAssignment=" + true;
			assignmentIndexFile += "&productDownloadStatus=" + "";
			assignmentIndexFile += "&strProductId=" + "" ;
			assignmentIndexFile += "&productTitle=" + "";
		}
		// Only spaces are percent-encoded here. Other characters in the values reach the page
		// unchanged.
		assignmentWebView.loadUrl(assignmentIndexFile.replace(" ", "%20"));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Clears the shared reference set in onCreate, so code outside no longer finds a destroyed
		// activity.
		LaunchPadConstants.assignmentActivity = null;
		// Loading a blank page replaces the assignment page and its scripts before the activity
		// goes away.
		assignmentWebView.loadUrl("about:blank");
		// The receiver field is nulled after unregistering, so this block runs at most once per
		// registration.
		if(mReceiver!=null)
		{
			unregisterReceiver(mReceiver);
			mReceiver=null;	
		}
		// Pending crash data is flushed before the session is closed.
		BugSenseHandler.flush(this);
		BugSenseHandler.closeSession(this);
	}
	
	/**
	 * Only the Up arrow is handled here, and it finishes the activity. Every other item goes to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Copy file.
	 *
	 * @param srcPath 	-		Source file path
	 * @param dstPath 	-		Destination file path
	 * @throws IOException 	-		File handling	
	 */
	public void copy(String srcPath,String dstPath) throws IOException{
		
		File f1 = new File(srcPath.replace("file:///", ""));
		File f2 = new File(dstPath.replace("file:///", ""));
		
		InputStream in = new FileInputStream(f1);

		OutputStream out = new FileOutputStream(f2);

		// Copies in 1 KB chunks until read reports end of stream. An IOException goes back to the
		// caller, whose worker thread sends failure code 1 to its handler.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.flush();
		out.close();
		in.close();

	}

	/**
	 * Handles three results. MEDIA_CHOOSER_ACTIVITY covers a camera photo, chosen when initialURI
	 * is set, or a gallery pick. Request 5000 is a recorded video, and DOC_CHOOSER_ACTIVITY is a
	 * document. Each successful path marks the assignment as a draft with an attachment, inserts
	 * the attachment row using the fields set by startAttachemntLoadControl, and reloads the page.
	 * Results that are not OK do nothing except clear initialURI.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Collapses the shared expanded menu item, if one is set, before handling any result.
		if (LaunchPadConstants.menuItem != null)
			LaunchPadConstants.menuItem.collapseActionView();

		// A cancelled camera or gallery pick clears initialURI. Otherwise a later OK gallery
		// result would be taken as camera output.
		if (resultCode != RESULT_OK && requestCode == MEDIA_CHOOSER_ACTIVITY)
			initialURI = null;

		if (resultCode == RESULT_OK && requestCode == MEDIA_CHOOSER_ACTIVITY) {

			// Camera case. The capture app has already written the file at initialURI, whose name
			// already follows the ASGN pattern, so no copy or size check is done.
			if (initialURI != null) {

				System.out.println("----- CASE OF RESOURCE FROM CAMERA -----");
				System.out.println("initialURI   " + initialURI);

				String selectedMediaPath = initialURI.toString();

				selectedMediaPath = selectedMediaPath.replace("file://", "");

				System.out.println("selectedMediaPath    " + selectedMediaPath);

				// Check if audio,video,image format is correct or not.
				if (selectedMediaPath.endsWith(".jpg") || selectedMediaPath.endsWith(".png") || selectedMediaPath.endsWith(".mp4") || selectedMediaPath.endsWith(".mp3") || selectedMediaPath.endsWith(".mov") || selectedMediaPath.endsWith(".jpeg") || selectedMediaPath.endsWith(".bmp")) {

					// Reached only for the listed extensions. endsWith is case-sensitive, so a
					// ".JPG" file falls into the unsupported-format alert.
					MreadOfflineDatabaseHandler dbHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
					String updateQuery = "UPDATE AssignmentDetails SET hasAttachment='true', Status='draft', LearnerResponseText='" + LaunchPadUtilities.getDBOptimizedString(learnerText) + "', ModifiedDate='" + LaunchPadUtilities.getDBOptimizedString(modifiedDate) + "' " + "where AssignmentID='" + assignmentID + "' " + "AND LoginID=" + "'" + LaunchPadUtilities.getDBOptimizedString(LaunchPadConstants.loginnDetails.getUserName()) + "'";
					dbHandler.upDateAssignmentDetails(updateQuery);
					// The attachment row points at the camera file where it was saved. initialURI
					// is then cleared so the next media result is not taken as camera output.
					dbHandler.insertAttachment(assignmentID, userID, selectedMediaPath);
					assignmentWebView.reload();
					initialURI = null;
				} else {
					LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ID_FILE_FORMAT_NOT_SUPPORTED_MSG), this);
					initialURI = null;
				}

			}

			else {
				System.out.println("----- CASE OF SELECTION FROM GALLERY -----");

				// Gallery case. The returned content URI is turned into a file path by getPath. A
				// null path shows the "action not completed" alert and stops there.
				Uri picUri = data.getData();
				final String selectedMediaPath = getPath(picUri);
				if (selectedMediaPath == null) {
					LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ACTION_NOT_COMPLETED), this);
					return;
				}

				// Check if audio,video,image format is correct or not.
				if (selectedMediaPath.endsWith(".jpg") || selectedMediaPath.endsWith(".png") || selectedMediaPath.endsWith(".mp4") || selectedMediaPath.endsWith(".mp3") || selectedMediaPath.endsWith(".mov") || selectedMediaPath.endsWith(".jpeg") || selectedMediaPath.endsWith(".bmp")) {

					// The copy keeps the source extension and directory but takes a generated
					// name. For example, "/sdcard/Pictures/cat.png" for assignment 17 and user
					// "user1" becomes "/sdcard/Pictures/ASGN-17_user1_<timestamp>.png".
					int lastIndexOfDot = selectedMediaPath.lastIndexOf(".");
					String fileExtension = selectedMediaPath.substring(lastIndexOfDot, selectedMediaPath.length());

					int lastIndexOfSlash = selectedMediaPath.lastIndexOf("/");
					String fileNameOfAttachment = "ASGN-" + assignmentID + "_" + LaunchPadConstants.loginnDetails.getUserName() + "_" + convertTimeStampToDate() + fileExtension;

					final String newCopyFilePath = selectedMediaPath.substring(0, lastIndexOfSlash) + "/" + fileNameOfAttachment;

					// Check file size.
					File filenew = new File(selectedMediaPath);
					// Size is in whole kilobytes because of integer division. For example,
					// 5,000,000 bytes becomes 4882.
					int file_size = Integer.parseInt(String.valueOf(filenew.length() / 1024));
					System.out.println("file_size   " + file_size);

					// Size limits in KB are 30720 for .mp4 and .mov, 10240 for .mp3, and 4096 for
					// images. For example, a 4882 KB .png is over 4096, so a centred toast is
					// shown and nothing is copied.
					if (selectedMediaPath.endsWith(".mp4") || selectedMediaPath.endsWith(".mov")) {
						if (file_size > 30720) {
							Toast makeText = Toast.makeText(this, getResources().getString(R.string.VIDEO_SIZE_30_MB), Toast.LENGTH_LONG);
							makeText.setGravity(Gravity.CENTER, 0, 0);
							makeText.show();
							return;
						}

					} else if (selectedMediaPath.endsWith(".mp3")) {
						if (file_size > 10240) {
							Toast makeText = Toast.makeText(this, getResources().getString(R.string.AUDIO_SIZE_10_MB), Toast.LENGTH_LONG);
							makeText.setGravity(Gravity.CENTER, 0, 0);
							makeText.show();
							return;
						}
					} else if (selectedMediaPath.endsWith(".jpg") || selectedMediaPath.endsWith(".png") || selectedMediaPath.endsWith(".bmp") || selectedMediaPath.endsWith(".jpeg")) {
						if (file_size > 4096) {
							Toast makeText = Toast.makeText(this, getResources().getString(R.string.IMAGE_SIZE_4_MB), Toast.LENGTH_LONG);
							makeText.setGravity(Gravity.CENTER, 0, 0);
							makeText.show();
							return;
						}
					}

					// The progress dialog stays up while a worker thread copies the file. The
					// handler below is created on the main thread, so handleMessage runs there and
					// can touch views and the web view.
					final ProgressDialog show = ProgressDialog.show(this, "", getResources().getString(R.string.PLEASE_WAIT));

					// Dismissal is wrapped in try because the dialog's window may already be gone
					// when the message arrives. Message code 0 means the copy succeeded, and any
					// other code shows the "action not completed" alert.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								if (show != null && show.isShowing())
									show.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// The database is written only after a successful copy, so the
							// attachment row always points at a file that was copied.
							if (msg.what != 0) {
								LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ACTION_NOT_COMPLETED), AssignmentsActivity.this);
								return;
							}
							if (newCopyFilePath.endsWith(".jpg") || newCopyFilePath.endsWith(".png") || newCopyFilePath.endsWith(".mp4") || newCopyFilePath.endsWith(".mp3") || newCopyFilePath.endsWith(".mov") || newCopyFilePath.endsWith(".jpeg") || newCopyFilePath.endsWith(".bmp")) {

							MreadOfflineDatabaseHandler dbHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
							String updateQuery = "UPDATE AssignmentDetails SET hasAttachment='true', Status='draft', LearnerResponseText='" + LaunchPadUtilities.getDBOptimizedString(learnerText) + "', ModifiedDate='" + LaunchPadUtilities.getDBOptimizedString(modifiedDate) + "' " + "where AssignmentID='" + assignmentID + "' " + "AND LoginID=" + "'" + LaunchPadUtilities.getDBOptimizedString(LaunchPadConstants.loginnDetails.getUserName()) + "'";
							dbHandler.upDateAssignmentDetails(updateQuery);
							dbHandler.insertAttachment(assignmentID, userID, newCopyFilePath);
							assignmentWebView.reload();
							
							} else {
								LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ID_FILE_FORMAT_NOT_SUPPORTED_MSG), AssignmentsActivity.this);
							}
							
						}
					};

					// The worker does only file I/O. It reports 0 on success and 1 on IOException,
					// and leaves all UI and database work to the main-thread handler.
					final Handler handlerFinal = handler;
					new Thread() {
						public void run() {
							try {
								copy(selectedMediaPath, newCopyFilePath);
								handlerFinal.sendEmptyMessage(0);
							} catch (IOException e) {
								e.printStackTrace();
								handlerFinal.sendEmptyMessage(1);
							}
						}

					}.start();

				} else {
					LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ID_FILE_FORMAT_NOT_SUPPORTED_MSG), this);
				}

			}

		} else if (requestCode == 5000 && resultCode == RESULT_OK) {
			// Video capture result, request 5000. The capture app chooses where to save, so its
			// URI is resolved to a path and copied into the camera folder on external storage
			// under a generated name.
			System.out.println("----- CASE OF CREATING VIDEO -----");
			Uri captureuri = data.getData();

			final String videoActualSDCardPath = getPath(captureuri);
			if (videoActualSDCardPath == null) {
				LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ACTION_NOT_COMPLETED), this);
				return;
			}

			// The name always ends in ".mp4", whatever the recorded file's own extension. The
			// handler's extension check reads this name.
			String fileName = "ASGN-" + assignmentID + "_" + LaunchPadConstants.loginnDetails.getUserName() + "_" + convertTimeStampToDate() + ".mp4";

			// The destination is under DCIM/Camera on external storage, not beside the source. The
			// code does not create that folder here.
			final File videoPath = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + fileName);

			// Same progress, worker and handler pattern as the gallery case. Success records the
			// copied video and reloads the page.
			final ProgressDialog videoCopyProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.PLEASE_WAIT));
			final Handler videoCopyHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						if (videoCopyProgressDialog != null && videoCopyProgressDialog.isShowing())
							videoCopyProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (msg.what != 0) {
						LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ACTION_NOT_COMPLETED), AssignmentsActivity.this);
						return;
					}
					if (videoPath.getAbsolutePath().endsWith(".mp4") || videoPath.getAbsolutePath().endsWith(".mov")) {
						MreadOfflineDatabaseHandler dbHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
						String updateQuery = "UPDATE AssignmentDetails SET hasAttachment='true', Status='draft', LearnerResponseText='" + LaunchPadUtilities.getDBOptimizedString(learnerText) + "', ModifiedDate='" + LaunchPadUtilities.getDBOptimizedString(modifiedDate) + "' " + "where AssignmentID='" + assignmentID + "' " + "AND LoginID=" + "'" + LaunchPadUtilities.getDBOptimizedString(LaunchPadConstants.loginnDetails.getUserName()) + "'";
						dbHandler.upDateAssignmentDetails(updateQuery);
						dbHandler.insertAttachment(assignmentID, userID, videoPath.getAbsolutePath());
						assignmentWebView.reload();
					} else {
						LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ID_FILE_FORMAT_NOT_SUPPORTED_MSG), AssignmentsActivity.this);
					}
				}
			};

			new Thread() {
				public void run() {
					try {
						copy(videoActualSDCardPath, videoPath.getAbsolutePath());
						videoCopyHandler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						videoCopyHandler.sendEmptyMessage(1);
					}
				}
			}.start();

		} else if (requestCode == DOC_CHOOSER_ACTIVITY && resultCode == RESULT_OK) {

			// Document case. There is no extension whitelist here, only the size limit below. The
			// handler records whatever file was chosen.
			System.out.println("----- CASE OF SELECTION FROM FILE EXPLORER -----");

			Uri picUri = data.getData();

			String tempPath = getPath(picUri);
			if (tempPath == null) {
				LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ACTION_NOT_COMPLETED), this);
				return;
			}

			final String selectedMediaPath = tempPath.replace("file://", "");

			// A path with no dot makes lastIndexOf return -1, and the substring below then throws.
			int lastIndexOfDot = selectedMediaPath.lastIndexOf(".");

			String fileExtension = selectedMediaPath.substring(lastIndexOfDot, selectedMediaPath.length());

			int lastIndexOfSlash = selectedMediaPath.lastIndexOf("/");
			String fileNameOfAttachment = "ASGN-" + assignmentID + "_" + LaunchPadConstants.loginnDetails.getUserName() + "_" + convertTimeStampToDate() + fileExtension;

			String copyFilePath = selectedMediaPath.substring(0, lastIndexOfSlash) + "/" + fileNameOfAttachment;
			final String newCopyFilePath = copyFilePath;
			File filenew = new File(selectedMediaPath);
			int file_size = Integer.parseInt(String.valueOf(filenew.length() / 1024));
			System.out.println("file_size   " + file_size);

			// The document limit is 50000 KB. For example, a 60,000,000-byte file is 58593 KB, so
			// it is rejected with a toast before any copy starts.
			if (file_size > 50000) {
				Toast makeText = Toast.makeText(this, getResources().getString(R.string.DOC_SIZE_50_MB), Toast.LENGTH_LONG);
				makeText.setGravity(Gravity.CENTER, 0, 0);
				makeText.show();
				return;
			}

			final ProgressDialog show = ProgressDialog.show(this, "", getResources().getString(R.string.PLEASE_WAIT));

			// Unlike the media handlers, this one skips the extension check and records the copied
			// path directly after a successful copy.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						if (show != null && show.isShowing())
							show.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (msg.what != 0) {
						LaunchPadUtilities.showMessageAlert(-1, getString(R.string.APP_NAME), getResources().getString(R.string.ACTION_NOT_COMPLETED), AssignmentsActivity.this);
						return;
					}
					MreadOfflineDatabaseHandler dbHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
					String updateQuery = "UPDATE AssignmentDetails SET hasAttachment='true', Status='draft', LearnerResponseText='" + LaunchPadUtilities.getDBOptimizedString(learnerText) + "', ModifiedDate='" + LaunchPadUtilities.getDBOptimizedString(modifiedDate) + "' " + "where AssignmentID='" + assignmentID + "' " + "AND LoginID=" + "'" + LaunchPadUtilities.getDBOptimizedString(LaunchPadConstants.loginnDetails.getUserName()) + "'";
					dbHandler.upDateAssignmentDetails(updateQuery);
					dbHandler.insertAttachment(assignmentID, userID, newCopyFilePath);
					assignmentWebView.reload();
				}
			};

			final Handler handlerFinal = handler;
			new Thread() {
				public void run() {
					try {
						copy(selectedMediaPath, newCopyFilePath);
						handlerFinal.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handlerFinal.sendEmptyMessage(1);
					}
				}

			}.start();

		}

	}

	
	/**
	 * Convert time stamp to date.
	 *
	 * @return the string
	 */
	public String convertTimeStampToDate() {
		// Builds the timestamp part of attachment file names from the current time, using
		// DATE_FORMAT_6 and the default locale.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_6, Locale.getDefault());
		// Colons are removed and spaces become underscores so the result can be used in a file
		// name. For example, "12:30:05 PM" becomes "123005_PM".
		String timestamp = sdf.format(date).replaceAll(":", "").replace(" ", "_");
		System.out.println("TIMESTAMP >>>>>> " + timestamp);
		return timestamp;
	}

	/**
	 * This method is used to return the absolute path of the file.
	 * 
	 * @param uri .
	 * @return absolute path of file.
	 */
	public String getPath(Uri uri) {
		String selectedImagePath = uri.toString();
		String str = "file://" + Environment.getExternalStorageDirectory().getPath();
		// The prefix test uses the full URI string, so a file URI outside external storage goes to
		// the content resolver query instead.
		if (selectedImagePath.startsWith(str)) {
			selectedImagePath = uri.getPath();
		} else {
			// The DATA column of the first row holds the path. A null cursor, a missing column or
			// an empty result all give null, which every caller treats as failure.
			String[] projection = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// moveToFirst is checked before reading, so an empty cursor gives null instead of
				// throwing.
				selectedImagePath = (column_index >= 0 && cursor.moveToFirst()) ? cursor.getString(column_index) : null;
			} else {
				selectedImagePath = null;
			}
		}

		return selectedImagePath;
	}
	@Override
	protected void onResume() {
		// Refreshes the shared language code (for example "en") and the language-country code (for
		// example "en-US") from the default locale each time the activity resumes.
		super.onResume();
		LaunchPadConstants.deviceLanguageCode  = Locale.getDefault().getLanguage();
		LaunchPadConstants.countryLanguageCode  = Locale.getDefault().getLanguage()+"-"+ Locale.getDefault().getCountry();
	}
	/**
	 * Replaces the assignment that the next loadAssignmentsPage call reads. It does not reload
	 * anything itself.
	 */
	public void setLoadingAssignment(AssignmentsDAO loadingAssignment) {
		this.loadingAssignment = loadingAssignment;
	}

	/**
	 * Refreshes the left list and calls the page's setAttributeAfterSent function. It then
	 * invalidates the options menu so onCreateOptionsMenu redraws the unread badges.
	 */
	public void refreshForSendingMessage() {

		// Reframe the fragment and refresh
		AssignmentsLeftFragment leftFragment = (AssignmentsLeftFragment)getFragmentManager().findFragmentById(R.id.home_left_frag);
		leftFragment.refreshListViewAssignment();
		
		// Runs as JavaScript in the page currently loaded, so that page must define
		// setAttributeAfterSent.
		assignmentWebView.loadUrl("javascript:setAttributeAfterSent()");
		invalidateOptionsMenu();


	}
	/**
	 * Returns the left fragment as a plain Fragment. The caller must cast it to use
	 * AssignmentsLeftFragment methods.
	 */
	public Fragment getAssignmentLeftFragment()
	{
	return getFragmentManager().findFragmentById(R.id.home_left_frag);
	}

	/** Web client that handles the js-frame: calls made by the assignment page. */
	private class AssignmentBrowserClient extends WebViewClient
	{
		
		/**
		 * Non-null while a recording is prepared or running. The record toggle uses null or
		 * non-null to choose between start and stop, and the blink task stops once it becomes
		 * null.
		 */
		private MediaRecorder mediaRecorder;
		
		/**
		 * Returns true for every URL, so the web view never navigates by itself. js-frame:
		 * commands are dispatched, bundled asset URLs are loaded into this same view, and any
		 * other URL goes to an external ACTION_VIEW activity.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String urlStr = null;

			if( url.startsWith("js-frame:") )
			{
				if(!isBundledPage(view))
				{
					return true;
				}
				String[] parts = null;
				try
				{
					// Commands are parsed from this decoded string, while the else-if tests below
					// match their markers on the raw url.
					urlStr = URLDecoder.decode(url, "UTF-8");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					BugSenseHandler.sendException(e);
				}

				// Expected shape is "js-frame:sendAssignmentDetails:<value>$$$$<statement JSON>".
				// The JSON needs object.id, verb.display["en-US"], result.response, id and
				// actor.name.
				if(urlStr.startsWith("js-frame:sendAssignmentDetails"))
				{
					JSONObject tinCanObj = null;
					String assignmentId = null;

					try {
						// Splits on the literal four-dollar separator. parts[0] is the command
						// prefix and parts[1] is the JSON text.
						parts = urlStr.split("\\$\\$\\$\\$");

						tinCanObj = new JSONObject(parts[1]);
						System.out.println("<<---tinCanObj--->>"+tinCanObj);
						// The assignment ID is the last "/" segment of object.id. For example,
						// "a/b/123" gives "123".
						assignmentId = tinCanObj.getJSONObject("object").getString("id").split( "/")[tinCanObj.getJSONObject("object").getString("id").split("/" ).length-1];

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Unsynced attachments for this assignment decide which branch runs: update
					// only, or update plus the statement insert.
					boolean hasAttachmentsToSync;
					MreadOfflineDatabaseHandler mreadOfflineDBhandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
					if(mreadOfflineDBhandler.getUnsyncedAttachments(assignmentId) > 0){
						hasAttachmentsToSync = true;
					} else {				
						hasAttachmentsToSync = false;
					}

					// ModifiedDate is the current time formatted with DATE_FORMAT_8.
					Date dNow = new Date();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_8);
					String dateInstance =  simpleDateFormat.format(dNow);

					// The SubmittedDate value is the third colon-separated field of the prefix.
					// For example, "js-frame:sendAssignmentDetails:X" gives "X", and anything
					// after a further colon is dropped. Status comes from the verb's "en-US" text,
					// and hasAttachment is whether the JSON has an "attachments" key.
					if(hasAttachmentsToSync){
						
						// If the record has attachments, then dont make it sync, notify to sync

						try {
							mreadOfflineDBhandler.upDateAssignmentDetails("update AssignmentDetails " +
									"set SubmittedDate = '" + parts[0].split(":")[2] + "' , " +
									"Status = '" +
									tinCanObj.getJSONObject("verb").getJSONObject("display").getString("en-US") +
									"' , LearnerResponseText = '" + LaunchPadUtilities.getDBOptimizedString(tinCanObj.getJSONObject("result").getString("response")) +
											"', ModifiedDate = '" + dateInstance +
									"', hasAttachment = '" + String.valueOf(tinCanObj.has("attachments")) +
									"', TransactionID = '" + tinCanObj.getString("id") + "', " +
									"TinCanObject = '" + LaunchPadUtilities.getDBOptimizedString(tinCanObj.toString()) + "' " + 
									",SyncStatus = 'Sending' WHERE AssignmentID = '" + assignmentId + 
									"' AND LoginID = '" + tinCanObj.getJSONObject("actor").getString("name") + "'");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						
						// If there are no attachments, then insert the data in database

						try {

							// The no-attachment branch leaves out the TinCanObject column.
							// Instead, the whole statement is stored as a separate
							// ProductTincanInformation row of type 'assignments', keyed by the
							// statement id.
							mreadOfflineDBhandler.upDateAssignmentDetails("update AssignmentDetails " +
									"set SubmittedDate = '" + parts[0].split(":")[2] + "' , " +
									"Status = '" +
									tinCanObj.getJSONObject("verb").getJSONObject("display").getString("en-US") +
									"' , LearnerResponseText = '" + LaunchPadUtilities.getDBOptimizedString(tinCanObj.getJSONObject("result").getString("response")) +
											"', ModifiedDate = '" + dateInstance +
									"', hasAttachment = '" + String.valueOf(tinCanObj.has("attachments")) +
									"', TransactionID = '" + tinCanObj.getString("id") + "' " + 
									",SyncStatus = 'Sending' WHERE AssignmentID = '" + assignmentId + 
									"' AND LoginID = '" + tinCanObj.getJSONObject("actor").getString("name") + "'");
							
							mreadOfflineDBhandler.insertInTincan("insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('assignments','"+tinCanObj.getString("id")+"','"+LaunchPadUtilities.getDBOptimizedString(tinCanObj.toString())+"')");
						
							} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					
					try {
						// Only a "submitted" verb updates the teacher response details for this
						// assignment and the actor.
						if(tinCanObj.getJSONObject("verb").getJSONObject("display").getString("en-US").equals("submitted"))
						{
							mreadOfflineDBhandler.updateTeacherResponseDetails(assignmentId, tinCanObj.getJSONObject("actor").getString("name").toString());
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The page is reloaded to show the updated database, the left list is
					// refreshed, and a centred toast says data is being sent.
					assignmentWebView.reload();
					// Reframe the fragment and refresh

					AssignmentsLeftFragment leftFragment = (AssignmentsLeftFragment)getFragmentManager().findFragmentById(R.id.home_left_frag);
					leftFragment.refreshListViewAssignment();
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.SENDING_DATA), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					assignmentWebView.reload();
				}			
				else if (url.contains(":addAttachment:"))
				{
					// Stores the attachment context in the activity fields and opens the matching
					// picker.
					startAttachemntLoadControl(urlStr);
				}
				else if (url.contains(":updateAssignmentDetails:"))
				{
					// Splits on the literal "$$|$$". The first part holds the command with the
					// statement after ":updateAssignmentDetails:", and the second is the
					// transaction type that chooses the message shown.
					String[] params=urlStr.split("\\$\\$\\|\\$\\$");
					updateAssignmentsTable(params[0],params[1]);
				}
				else if (url.contains(":deleteAttachmentData:"))
				{
					// Only the text before the first semicolon is passed on, and the statement
					// after ":deleteAttachmentData:" is taken from that text.
					updateAttachmentTable(urlStr.split(";")[0]);
				}
				else if (url.contains(":OpenAudioPlayer:"))
				{
					// Opens the audio dialog in play-only mode for the path after the marker.
					// userID and assignmentID are null because nothing is attached from this mode.
					recordPlayAudio(null,null,urlStr.split(":OpenAudioPlayer:")[1]);
				}
				else if(url.contains(":OpenOtherDocument:")) {
					// The path comes from the raw url. Any path containing "http" opens in the
					// hosted viewer when online. Otherwise it is treated as a local file, for
					// example "js-frame:OpenOtherDocument:/sdcard/a.pdf" opens "/sdcard/a.pdf".
					String path = url.replace("js-frame:OpenOtherDocument:", "");
					if(path.contains("http") && LaunchPadUtilities.isInternetAvailable()) {
						openWebDocument(path);
					}else {

						// Offline, an "http" path also reaches this branch and becomes a File
						// built from the URL text.
						File file = new File(path);

						//MIME type of file
						openAnotherDocument(file);

					}

				}
				else if(url.contains(":ShowAlertMessage:")) {
					showAlertPopUp(url);
				}else if(url.contains(":AccessProduct:")) {
					
					// The product ID after the marker is looked up in LaunchPadConstants.dataDict.
					// The book must be present there for the availability check.
					String[] params=urlStr.split(":AccessProduct:");
					BookData myBookData=LaunchPadConstants.dataDict.get(params[1]);
					
					if(ProductAccess.checkForBookAvailable(myBookData))
					{
						// An available book is returned to the starting activity with result code
						// 1000 and a "bookID" extra, and this activity finishes. An unavailable
						// book shows an alert and stays.
						Intent intent=new Intent().putExtra("bookID",myBookData.bookID);
					setResult(1000,intent);					
					finish();//finishing activity
					}
					else
					{
						LaunchPadUtilities.showMessageAlert(-1, AssignmentsActivity.this.getString(R.string.APP_NAME), myBookData.bookName + " "+getResources().getString(R.string.BOOK_NOT_DOWNLOADED), AssignmentsActivity.this);
					}
				}
			}
			else if (url.startsWith("file:///android_asset/"))
			{
				// Load bundled pages in the web view itself
				view.loadUrl(url);	
			}
			else
			{
				// Open other links outside the app
				try
				{
					// A URL with no handling app throws ActivityNotFoundException, which is logged
					// and ignored. The method still returns true.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}

			return true;
		}

		/** Returns whether the page currently shown in the view is one of the app's bundled asset pages. */
		private boolean isBundledPage(WebView view)
		{
			// getUrl is null before any page has loaded, which counts as not bundled.
			String currentUrl = view.getUrl();
			return currentUrl != null && currentUrl.startsWith("file:///android_asset/");
		}

		private void openAnotherDocument(File url) {

			File file = url;
			Uri uri = Uri.fromFile(file);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// ".docx" and ".pptx" already match their shorter ".doc" and ".ppt" tests, so the
			// longer checks never decide anything alone.
			if (url.toString().contains(".doc") || url.toString().contains(".docx") || url.toString().contains(".txt") || url.toString().contains(".rtf")) {
				//Word document
				intent.setDataAndType(uri, "application/msword");
			} else if(url.toString().contains(".pdf")) {
				//PDF file
				intent.setDataAndType(uri, "application/pdf");
			} else if(url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
				//Powerpoint file
				intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			} else if(url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
				//Excel file
				intent.setDataAndType(uri, "application/vnd.ms-excel");
			} else {
				//General MIME Type
				intent.setDataAndType(uri, "*/*");
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}

		/**
		 * Appends the remote path as the url parameter of a hosted viewer address.
		 * DocumentsWebViewActivity receives it in the "docpath" extra.
		 */
		private void openWebDocument(String path) {
			String doc = "http://docs.google.com/gview?embedded=true&url="+path;
			Intent j = new Intent(AssignmentsActivity.this, DocumentsWebViewActivity.class);
			j.putExtra("docpath", doc);
			startActivity(j); 
		}
		

		//showAlertPopUp
		private void showAlertPopUp(String url) {

			// Reads the value after ":ShowAlertMessage:" in the raw url. Only "EmptyAssignment"
			// shows an alert, and any other value does nothing.
			String params = url.split(":ShowAlertMessage:")[1];

			if(params.equals("EmptyAssignment")) {

				LaunchPadUtilities.showMessageAlert(-1, AssignmentsActivity.this.getString(R.string.APP_NAME), getResources().getString(R.string.ID_EMPTY_ASSIGNMENT), AssignmentsActivity.this);

			}

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			
		}
		/**
		 * Runs the statement that follows ":deleteAttachmentData:". The success result is ignored,
		 * so no message is shown either way.
		 */
		private void updateAttachmentTable(String urlStr)
		{
			
			String dbQuery=urlStr.split(":deleteAttachmentData:")[1];
			MreadOfflineDatabaseHandler dbHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
			dbHandler.upDateAssignmentDetails(dbQuery); 
			
			
		}

		/**
		 * Runs the statement that follows ":updateAssignmentDetails:". On success, a "draft" type
		 * in any letter case shows the saved message and every other type shows the submitted
		 * message. Failure shows "action not completed".
		 */
		private void updateAssignmentsTable(String urlStr,String transactionType) {
			
			String dbQuery=urlStr.split(":updateAssignmentDetails:")[1];
			MreadOfflineDatabaseHandler dbHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
			if(dbHandler.upDateAssignmentDetails(dbQuery))
			{
				
				if(transactionType.equalsIgnoreCase("draft"))
					LaunchPadUtilities.showMessageAlert(-1, AssignmentsActivity.this.getString(R.string.APP_NAME), getResources().getString(R.string.ID_ASSIGNMENT_SAVED_MSG), AssignmentsActivity.this);
				else
					LaunchPadUtilities.showMessageAlert(-1, AssignmentsActivity.this.getString(R.string.APP_NAME), getResources().getString(R.string.ID_ASSIGNMENT_SUBMITTED_MSG), AssignmentsActivity.this);

			} 
			else
			{
				LaunchPadUtilities.showMessageAlert(-1, AssignmentsActivity.this.getString(R.string.APP_NAME), getResources().getString(R.string.ACTION_NOT_COMPLETED), AssignmentsActivity.this);
			}
			
		}

		/**
		 * Types are compared ignoring case: "video", "audio" and "document" are handled, and
		 * anything else is treated as an image. For "document" it opens a file chooser at once and
		 * never shows the dialog. Photo, video and audio types show a dialog with gallery and
		 * camera buttons.
		 */
		private void showMediaDialog(String attachmentType) {
			
			final boolean isAttachmentTypeVideo = attachmentType.equalsIgnoreCase("video");
			
			final boolean isAttachmentTypeAudio = attachmentType.equalsIgnoreCase("audio");
			
			
			final Dialog mediafileSelectionDialog = new Dialog(AssignmentsActivity.this);
			mediafileSelectionDialog.setContentView(R.layout.video_select_dialog);


			// Titles are fixed English strings, while the button and prompt texts come from
			// resources.
			mediafileSelectionDialog.setTitle(isAttachmentTypeAudio?"Upload Audio":isAttachmentTypeVideo?"Upload Video":"Upload Image");
			mediafileSelectionDialog.setCanceledOnTouchOutside(true);

			// The two buttons are stored in activity fields and rebound each time a dialog is
			// built.
			btn_gallery = (Button) mediafileSelectionDialog.findViewById(R.id.button_gallery);
			btn_camera = (Button) mediafileSelectionDialog.findViewById(R.id.button_camera);
			
			
			if(isAttachmentTypeVideo)
			{
				btn_camera.setText(R.string.videousingcamera);
				btn_gallery.setText(R.string.videousinggallery);
				((TextView)mediafileSelectionDialog.findViewById(R.id.tv)).setText(R.string.videochooseroption);
			}
			
			else if(isAttachmentTypeAudio)
			{
				btn_camera.setText(R.string.audiorecording);
				btn_gallery.setText(R.string.audiousinggallery);
				((TextView)mediafileSelectionDialog.findViewById(R.id.tv)).setText(R.string.audiochooseroption);
			}
			
			else if(attachmentType.equalsIgnoreCase("document"))
			{
				// Let the user pick a document, starting from external storage
				Intent intent = new Intent();
				File sdCard = Environment.getExternalStorageDirectory();
				String SDCARD_DIRECTORY = sdCard.getAbsolutePath();
				String FOLDERS_DIRECTORY = SDCARD_DIRECTORY + "/";
				intent.setAction(Intent.ACTION_GET_CONTENT);
				File file = new File(FOLDERS_DIRECTORY);
				intent.setDataAndType(Uri.fromFile(file), "application/*");
				startActivityForResult(Intent.createChooser(intent, "Open folder"), DOC_CHOOSER_ACTIVITY);
			}
			
			else
			{
				btn_camera.setText(R.string.imageusingcamera);
				btn_gallery.setText(R.string.imageusinggallery);
				((TextView)mediafileSelectionDialog.findViewById(R.id.tv)).setText(R.string.imagechooseroption);
				
			}
			
			
			
			// The gallery pick returns as MEDIA_CHOOSER_ACTIVITY for every media type.
			// onActivityResult takes the gallery path only because initialURI is null at that
			// point.
			btn_gallery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					mediafileSelectionDialog.dismiss();
					
					final Intent intent = new Intent();
					intent.setType(isAttachmentTypeAudio?"audio/*": isAttachmentTypeVideo? "video/*" : "image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					
					startActivityForResult(Intent.createChooser(intent, isAttachmentTypeAudio?"Select Audio":isAttachmentTypeVideo?"Select Video":"Select Image"), MEDIA_CHOOSER_ACTIVITY);
					

				}
			});

			// For audio it opens the recording dialog with the current userID and assignmentID.
			// For video it starts a capture limited to 600 seconds under request 5000, and the
			// file is copied later. For an image it sets a known output file and stores its URI in
			// initialURI, so the result is handled as the camera case.
			btn_camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mediafileSelectionDialog.dismiss();

					try
					{
						// Audio never launches an external app, so the catch below only applies to
						// video and image capture.
						if(isAttachmentTypeAudio)
						{
							recordPlayAudio(userID,assignmentID,null);
						}
						else
						{
							Intent getCameraImage = new Intent(isAttachmentTypeVideo?MediaStore.ACTION_VIDEO_CAPTURE: MediaStore.ACTION_IMAGE_CAPTURE);

							if(attachmentType.equalsIgnoreCase("video"))
							{
								// Video uses its own intent, so the capture app chooses the output
								// location. onActivityResult later resolves the returned URI and
								// copies the file.
								Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 600);// Limit recording to 600 seconds.
								startActivityForResult(intent, 5000);

							}
							else if(attachmentType.equalsIgnoreCase("image"))
							{

								// The photo name uses the same ASGN pattern as copied attachments
								// and always ends in ".jpg". That extension passes the camera-case
								// check in onActivityResult.
								String fileName = "ASGN-" + assignmentID + "_" + LaunchPadConstants.loginnDetails.getUserName() + "_" + convertTimeStampToDate()+".jpg";

								File cameraFolder;

									/* Checking if the SDCard is present, else use the internal storage path. */
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
									cameraFolder = new File(Environment.getExternalStorageDirectory(),"DCIM/Camera/");
								else
									cameraFolder = AssignmentsActivity.this.getCacheDir();

								if(!cameraFolder.exists())
									cameraFolder.mkdirs();


								// The output file is always placed under DCIM/Camera on external
								// storage.
								File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + fileName);
								getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
								initialURI = Uri.fromFile(photo);
								startActivityForResult(getCameraImage, MEDIA_CHOOSER_ACTIVITY);


							}
						}
					}
					catch(ActivityNotFoundException anfe)
					{
						// No capture app is available. A toast is shown and the exception is sent
						// to crash reporting.
						StringBuilder sb=new StringBuilder("Your device doesn't support ");
						sb.append(isAttachmentTypeVideo?"capturing videos!":"capturing images!");
						Toast toast = Toast.makeText(AssignmentsActivity.this, sb.toString(), Toast.LENGTH_LONG);
						toast.show();
						BugSenseHandler.sendException(anfe);
					}


				}
			});

			// The dialog is shown for every type except "document", which already started its
			// chooser above.
			if( !attachmentType.equalsIgnoreCase("document"))
				mediafileSelectionDialog.show(); 

		}

		/**
		 * One dialog fragment serves both modes. With playURL null it records, and attach uses the
		 * userID and assignmentID arguments. With a playURL it only plays that file and starts
		 * playback at once. Inside the dialog, userID and assignmentID mean these parameters, not
		 * the activity fields of the same name.
		 */
		public void recordPlayAudio(final String userID,final String assignmentID,final String playURL)
		{
			DialogFragment dfAudioRecord = new DialogFragment()
			{	
				// A new player is created for each playback. onDismiss is the only place that sets
				// it back to null.
				private MediaPlayer mediaPlayer;
				// True from a successful prepare until the player is stopped and released. It
				// guards stop and release so they run only once per player.
				private boolean isHoldingResources;

				private LinearLayout llpausePlayStop;

				private LinearLayout llAfterRecordOptions;

				private Chronometer audioTimer;

				private String fileName;

				private TextView tvAudioRecordedPlay;
				
				private TextView tvAudioRecordedAttach;

				private TextView tvRecordAgain;

				private TextView tvPlayPause;

				private TextView tvStop;
				
				// Seconds counted by AudioTimer on its timer thread. It is reset to 0 when
				// recording stops and when the dialog is dismissed.
				private int timerCount;
				
				private final Resources res = AssignmentsActivity.this.getResources();

				private TextView tvToggleRecording;
				
				// Runs on natural end, on Stop, and when prepare fails. It releases the player,
				// hides the pause/stop row and shows Play again. Attach and record-again are
				// re-enabled only in recording mode.
				private MediaPlayer.OnCompletionListener onAudioCompletion = new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						stopAudioPlaying();
				
						llpausePlayStop.setVisibility(View.GONE);
						tvAudioRecordedPlay.setVisibility(View.VISIBLE);
						if(playURL == null)
						{
							tvAudioRecordedAttach.setEnabled(true);
							tvRecordAgain.setEnabled(true);
						}
					}
				};
				
				// Disables attach and record-again while playback runs, and onAudioCompletion
				// turns them back on. It also shows the pause/stop row with the "pause" label
				// before starting.
				View.OnClickListener playListener = new View.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						tvAudioRecordedAttach.setEnabled(false);
						tvRecordAgain.setEnabled(false);
						tvAudioRecordedPlay.setVisibility(View.GONE);
						llpausePlayStop.setVisibility(View.VISIBLE);
						tvPlayPause.setText(R.string.pause);
						
						startAudioPlaying();
					}
				};
				
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
				{
					// Passing null as the parent means the layout's root parameters are not
					// applied against a container.
					View v = inflater.inflate(R.layout.audiorecordingview, null);
					
					audioTimer = (Chronometer) v.findViewById(R.id.cmtimeaudiorecord);
					llAfterRecordOptions = (LinearLayout) v.findViewById(R.id.llafterrecordoptions);

					llpausePlayStop = (LinearLayout)llAfterRecordOptions.findViewById(R.id.llpauseplaystop);
					tvToggleRecording = (TextView)v.findViewById(R.id.tvtogglerecording);
					tvAudioRecordedPlay = (TextView)llAfterRecordOptions.findViewById(R.id.tvaudiorecordedplay);
					tvAudioRecordedAttach = (TextView)llAfterRecordOptions.findViewById(R.id.tvaudiorecordedattach);
					tvRecordAgain = (TextView)llAfterRecordOptions.findViewById(R.id.tvaudiorecordedrecordagain);
					tvPlayPause = (TextView)llpausePlayStop.findViewById(R.id.tvplaypause);
					tvStop = (TextView)llpausePlayStop.findViewById(R.id.tvstop);

					tvAudioRecordedPlay.setOnClickListener(playListener);

					// Starts as playURL, which is null in recording mode. startAudioRecording
					// replaces it with each new recording's path, and both attach and play use the
					// current value.
					fileName = playURL; 

					// Marks the assignment as a draft with an attachment, using the activity's
					// learnerText and modifiedDate. It inserts the recorded path, reloads the page
					// and dismisses the dialog, whose onDismiss releases the media objects.
					tvAudioRecordedAttach.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MreadOfflineDatabaseHandler dbHandler = MreadOfflineDatabaseHandler.getInstance(getApplicationContext());
							String updateQuery = "UPDATE AssignmentDetails SET hasAttachment='true', Status='draft', LearnerResponseText='" + LaunchPadUtilities.getDBOptimizedString(learnerText) + "', ModifiedDate='" + LaunchPadUtilities.getDBOptimizedString(modifiedDate) + "' " + "where AssignmentID='" + assignmentID + "' " + "AND LoginID = '" + LaunchPadUtilities.getDBOptimizedString(LaunchPadConstants.loginnDetails.getUserName()) + "'";
							dbHandler.upDateAssignmentDetails(updateQuery);
							dbHandler.insertAttachment(assignmentID, userID, fileName);
							assignmentWebView.reload();
							dismiss();
						}
					});

					// mediaPlayer is set at this point because this row becomes visible only after
					// playListener has started playback.
					tvPlayPause.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if(mediaPlayer.isPlaying())
							{
								mediaPlayer.pause();
								tvPlayPause.setText(R.string.play);
							}
							else
							{
								mediaPlayer.start();
								tvPlayPause.setText(R.string.pause);
							}

						}
					});

					// onAudioCompletion calls stopAudioPlaying again, but isHoldingResources is
					// already false, so the second call does nothing.
					tvStop.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							stopAudioPlaying();
							onAudioCompletion.onCompletion(mediaPlayer);

						}
					});



					// Only shows the recording controls again. Recording starts, with a new file
					// name, only when the toggle is tapped.
					tvRecordAgain.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

							llAfterRecordOptions.setVisibility(View.GONE);
							audioTimer.setVisibility(View.VISIBLE);
							tvToggleRecording.setVisibility(View.VISIBLE);
							tvToggleRecording.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.recordblinkdark), null, null, null);	
						}
					});

					// A null mediaRecorder means this tap starts recording. That starts a blink
					// timer that swaps the indicator image every second after a one-second delay,
					// and sets the stop label. A non-null recorder means this tap stops recording:
					// the timer is cancelled, the after-record options are shown and the recorder
					// is stopped.
					tvToggleRecording.setOnClickListener(new View.OnClickListener()
					{
						private boolean isRecording;

						// Drives the blinking record indicator
						private Timer timer;

						@Override
						public void onClick(View v)
						{
							// isRecording is recomputed on every tap from the shared recorder. It
							// is true when this tap should start a new recording.
							isRecording = mediaRecorder == null;
							if(isRecording)
							{
								if(timer!=null)
									timer.cancel();
								timer = new Timer();
								// The task keeps its own timer in a final local, so it can cancel
								// that exact timer even after the field has been replaced.
								final Timer blinkTimer = timer;
								timer.schedule(new TimerTask()
								{
									int bmpID = R.drawable.recordblinkdark;

									@Override
									public void run()
									{
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												if(mediaRecorder == null)
												{
													blinkTimer.cancel();
													return;
												}

												
												// The image alternates on each tick: dark, then
												// fade, then dark, and so on. The task cancels its
												// timer on the first tick after mediaRecorder
												// becomes null.
												bmpID = bmpID==R.drawable.recordblinkdark?R.drawable.recordblinkfade:R.drawable.recordblinkdark;
												
												tvToggleRecording.setCompoundDrawablesWithIntrinsicBounds(bmpID, 0, 0, 0);

											}
										});

									}
								}, 1000, 1000);
								tvToggleRecording.setText(res.getString(R.string.stoprecording));
								startAudioRecording();
							}
							else
							{

								if(timer!=null)
								{
									timer.cancel();
									timer = null;
								}

								tvToggleRecording.setText(res.getString(R.string.startrecording));

								audioTimer.setVisibility(View.GONE);
								tvToggleRecording.setVisibility(View.GONE);
								llAfterRecordOptions.setVisibility(View.VISIBLE);

								stopAudiorecording();
							}
						}
					});

					
					
					// Touching outside closes the dialog, and onDismiss then stops any recording
					// or playback.
					getDialog().setCanceledOnTouchOutside(true);
					
					// Play-only mode hides the recording controls and starts playback at once.
					// playListener ignores its view argument, so null is passed.
					if(playURL!=null)
					{
						audioTimer.setVisibility(View.GONE);
						tvToggleRecording.setVisibility(View.GONE);
						llAfterRecordOptions.setVisibility(View.VISIBLE);
						
						playListener.onClick(null);
					}
					
					return v;

				}
				
				// Writes to the app folder under Android/data on external storage, with the ASGN
				// name ending in ".mp3". If prepare fails, the recorder is released and nulled,
				// the start label comes back, and neither the chronometer nor the second counter
				// starts.
				private void startAudioRecording()
				{
					mediaRecorder = new MediaRecorder();
					fileName = Environment.getExternalStorageDirectory().getPath()
							+"/Android/data/" + LaunchPadConstants.APP_PACKAGE_NAME+"/"
							+"ASGN-" + assignmentID + "_" + LaunchPadConstants.loginnDetails.getUserName()
							+ "_" + convertTimeStampToDate()+".mp3";
					// MediaRecorder must be set up in this order: audio source, then output
					// format, then output file and encoder, and only then prepare.
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mediaRecorder.setOutputFile(fileName);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					try
					{
						// The recorder is nulled in both failure branches, so the toggle's next
						// tap tries to start again instead of stopping.
						mediaRecorder.prepare();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
						callBugSense(e);
						mediaRecorder.release();
						mediaRecorder = null;
						tvToggleRecording.setText(res.getString(R.string.startrecording));
						return;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						callBugSense(e);
						mediaRecorder.release();
						mediaRecorder = null;
						tvToggleRecording.setText(res.getString(R.string.startrecording));
						return;
					}
					// The chronometer is based at the current time so it shows time since the
					// recording started.
					audioTimer.setBase(SystemClock.elapsedRealtime());
					audioTimer.start();
					mediaRecorder.start();
					
					// This local name hides the Chronometer field only until the end of this
					// method. The counter runs at a fixed rate of once per second, starting
					// immediately.
					TimerTask audioTimer = new AudioTimer();
					audioRecTimer = new Timer();
					audioRecTimer.scheduleAtFixedRate(audioTimer, 0, 1000);

				}
				
				
				
				// Cancels the second counter, resets the count and the chronometer, and stops and
				// releases the recorder if one exists. Nulling the recorder also ends the blink
				// task on its next tick.
				public void stopAudiorecording()
				{
					if(audioRecTimer!=null)
						audioRecTimer.cancel();
					
					timerCount = 0;
					audioTimer.stop(); 
					audioTimer.setBase(SystemClock.elapsedRealtime());
					// The null check lets this run safely after onDismiss or a failed prepare has
					// already cleared the recorder.
					if (mediaRecorder != null)
					{
						mediaRecorder.stop();
						mediaRecorder.release();
						mediaRecorder = null;
					}
				}
				
				
				// The flag stays false if any of the four caught exceptions happens during setup.
				// Then the player is released and the completion handler resets the buttons
				// without starting playback.
				private void startAudioPlaying()
				{
					mediaPlayer = new MediaPlayer();
					
					mediaPlayer.setOnCompletionListener(onAudioCompletion);
					
					try
					{
						mediaPlayer.setDataSource(fileName);
						mediaPlayer.prepare();
						isHoldingResources = true;
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
						callBugSense(e);
					}
					catch (SecurityException e)
					{
						e.printStackTrace();
						callBugSense(e);
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
						callBugSense(e);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						callBugSense(e);
					}
					// Depends on isHoldingResources being false on entry. stopAudioPlaying and
					// onDismiss leave it that way.
					if (!isHoldingResources)
					{
						mediaPlayer.release();
						onAudioCompletion.onCompletion(mediaPlayer);
						return;
					}
					mediaPlayer.start();
				}

				
				
				// Does nothing unless a prepared player is still held. The reference is kept, and
				// onDismiss sets it to null.
				private void stopAudioPlaying()
				{
					if (mediaPlayer != null && isHoldingResources)
					{
						mediaPlayer.stop();
						mediaPlayer.release();
						isHoldingResources = false;
					}
				}
				
				
				private void callBugSense(Exception e)
				{
					BugSenseHandler.sendException(e);
				}

				// Runs on every dismissal: after attach, on an outside touch, or on Back. It stops
				// any recording, cancels the counter and releases a held player before the default
				// handling.
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if (mediaRecorder != null)
					{
						mediaRecorder.stop();
						mediaRecorder.release();
						mediaRecorder = null;
					}
					if(audioRecTimer!=null)
						audioRecTimer.cancel();
					
					timerCount = 0;
					if (mediaPlayer != null)
					{
						if (isHoldingResources)
						{
							mediaPlayer.stop();
							mediaPlayer.release();
						}
						mediaPlayer = null;
					}
					
					super.onDismiss(dialog);
				}
				
				
				/** Counts recording seconds and stops the recording after 300 of them. */
				class AudioTimer extends TimerTask
				{
					@Override
					public void run()
					{
						
						// Runs on the timer thread. The first tick is at time 0, so the count
						// reaches 300 at 299 seconds, and the UI change is then posted to the main
						// thread.
						timerCount = timerCount + 1;
						
						System.out.println("timerCount  "+timerCount);
						// Exactly 300 triggers the auto-stop. stopAudiorecording cancels the
						// timer, so no later tick gets past this count.
						if(timerCount==300)
						{
							runOnUiThread(new Runnable()
							{	
								@Override
								public void run()
								{
									try
									{
									
									// Sets the indicator to the fade image once, and the label
									// ends as "start recording". The toggle's blink timer is not
									// touched here, because it cancels itself once mediaRecorder
									// is null.
									int bmpID = R.drawable.recordblinkdark;
									
									
									tvToggleRecording.setText(res.getString(R.string.stoprecording));
									
									
									bmpID = bmpID==R.drawable.recordblinkdark?R.drawable.recordblinkfade:R.drawable.recordblinkdark;
									
									tvToggleRecording.setCompoundDrawablesWithIntrinsicBounds(bmpID, 0, 0, 0);

									tvToggleRecording.setText(res.getString(R.string.startrecording));
									
									audioTimer.setVisibility(View.GONE);
									tvToggleRecording.setVisibility(View.GONE);
									
									llAfterRecordOptions.setVisibility(View.VISIBLE);
									
									// Stops and releases the recorder after the after-record
									// options are shown, just as a manual stop does.
									stopAudiorecording();
									}
									catch(Resources.NotFoundException e)
									{
										e.printStackTrace();
									}								
								}
							});
							
						}
						
					}
				}

			};
			
			
			
			// The dialog has no frame, and it can be cancelled with Back or an outside touch.
			dfAudioRecord.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
			
			dfAudioRecord.setCancelable(true);
			dfAudioRecord.show(getFragmentManager(), "audiorecord");

		}


		/**
		 * Expects
		 * "js-frame:addAttachment:<assignmentID>$$<userID>$$<type>:learnerText:<text>:modifiedDate:<date>".
		 * For example, "js-frame:addAttachment:17$$55$$image:learnerText:hi:modifiedDate:D" stores
		 * assignment "17", user "55", text "hi", date "D" and opens the image dialog.
		 */
		private void startAttachemntLoadControl(String urlStr)
		{
			String[] components=urlStr.split(":addAttachment:");
			if(components.length>=2)
			{
				// The ":learnerText:" marker must be present, or infoComps[1] below throws.
				String[] infoComps=components[1].split(":learnerText:");

				String[] comps=infoComps[0].split("\\$\\$");

				// learnerText and modifiedDate are stored before the part-count check, so the
				// result handlers read these values later even if no dialog opens.
				String[] assignmentComps=infoComps[1].split(":modifiedDate:");
				learnerText = assignmentComps[0];
				modifiedDate = assignmentComps[1];


				// With fewer than three "$$" parts, the IDs keep their old values and no dialog
				// opens.
				if(comps.length>=3)
				{
					assignmentID=comps[0];

					userID=comps[1];

					String attachmentType=comps[2];
					showMediaDialog(attachmentType);
				}

			}
		}

	}

}
