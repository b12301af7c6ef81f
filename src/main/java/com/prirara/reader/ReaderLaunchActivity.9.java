package com.prirara.reader;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import com.evderex.R;
import com.prirara.epub_extratctor.SearchDATFileDataBean;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.smil.SMILController;
import com.prirara.reader.theme.ReaderThemeParser;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * Reader screen that hosts search, go-to-page and sync of page and teacher audio recordings;
 * closing the book goes through the upload and delete chain before finish().
 */
public class ReaderLaunchActivity extends FragmentActivity implements TextWatcher {

	public String actualPageNumber;
	
	public PopupWindow sortPopupWindow;
	private MenuItem menuItem;
	public SearchView searchView;
	public String searchString;
	
	boolean isBookCorrupt;

	public DrawerLayout mDrawerLayout;
	public MenuListViewAdapter menuListViewAdapter;
	public LinearLayout searchLinearLayout;
	private Menu aMenu;
	
	public ImageButton action_more_optionsImageButton;
	public String productID;
	public NativeReaderTinCanHandler nativeReaderTinCanHandler;
	
	public String PAGE_AUDIO_REC;
	public String TEACHER_AUDIO_REC;
	
	public ArrayList<String> audioPageDataBeansArrayList;
	public TextView searchUserText;
	
	public ReaderThemeParser readerThemeParser;
	
	public int audioFileDeleteUpdateValue;
	public int audioFileTeacherDeleteUpdateValue;
	
	public SMILController smilController;
	public RelativeLayout smilButtonLayout;
	public ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<SearchDATFileDataBean>();
	Dialog goToPopupDialog;
	
	/**
	 * The view argument is never read, so callers such as onBackPressed may pass any view.
	 */
	public void exitReader(View v){
		
		smilButtonLayout.setVisibility(View.GONE);
		if(sortPopupWindow != null && sortPopupWindow.isShowing()){
			dismissMoreOptionsPopup();
		}
		
		// Time on the current page is recorded before any popup or upload work starts.
		if(nativeReaderTinCanHandler != null){
			nativeReaderTinCanHandler.setTimeSpendOnpage(actualPageNumber);
		}
		// Recording upload on close runs only for a readable book, while online, with the feature
		// enabled. Otherwise nothing is synced.
		if (!isBookCorrupt && LaunchPadUtilities.isInternetAvailable() && audioRecordingFeatureAvailable()) {
			// Each teardown step has its own catch so a failure in one still lets the upload
			// start.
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
		// finish() here depends only on the teacher-recording condition. When this branch runs,
		// closing is left to the upload chain, which ends in finish() from the delete poll.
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
	                    
		menuItem=menu.findItem(R.id.reader_search);
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.reader_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// Old results are cleared and the list refreshed before a new search starts, so
				// stale hits never show under the new query.
				searchResults.clear();
		    	menuListViewAdapter.notifyDataSetChanged();
		    	
		        ReaderMenuHelper.setSearchOption(ReaderLaunchActivity.this);
		        searchString = query;
		        
		        ReaderMenuHelper.startSearch(ReaderLaunchActivity.this);

		        searchUserText.setText("\"" + searchString + "\"");
		        // Returning false leaves the SearchView's default submit handling in place.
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
		
		
		// Both callbacks return true so the action view is allowed to expand and collapse.
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
	        @Override
	        public boolean onMenuItemActionCollapse(MenuItem item) {
				 searchLinearLayout.setVisibility(View.GONE);
	             return true; 
	        }

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Any playing SMIL read-aloud is reset when search opens.
				resetSMIL();
				return true;  // Return true to expand action view
			}
				
		});
		
		
		// The close button belongs to the platform SearchView layout and is found by its framework
		// resource name. If that id is absent, the lookup yields 0 and no view is found.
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
				
				// The results panel reopens only if an earlier search left results.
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

	/**
	 * Resets the query, hides the results panel, collapses the SearchView and drops stored
	 * results. Does nothing when search was never set up.
	 */
	public void cancelSearch() {
		
		try{
			if(searchView != null){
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
				 // The overflow button is returned to its non-pressed theme so it matches the
				 // closed popup.
				 readerThemeParser.setUpReaderImageButtonThemeForState(action_more_optionsImageButton, "Header_OverflowMenu", false);
			    }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void closeDrawer(){
		try{
			mDrawerLayout.closeDrawers();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	
	public void showGoToPagePopup(View v) {
		
		if(sortPopupWindow != null && sortPopupWindow.isShowing()){
			dismissMoreOptionsPopup();
		}
		
		// Read-aloud audio is stopped before the dialog opens.
		if(smilController != null){
			try{
				smilController.stopAudio(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// On Chromebook the dialog uses a translucent no-title theme and shows the in-layout title
		// text instead. Elsewhere the dialog title is used and that text is hidden.
		if(LaunchPadUtilities.isChromebookEnvironment()){
			goToPopupDialog = new Dialog(ReaderLaunchActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		}else{
			goToPopupDialog = new Dialog(ReaderLaunchActivity.this);
		}
    	goToPopupDialog.setContentView(R.layout.goto_page_popup);
    	goToPopupDialog.setTitle(R.string.goto_page);																				   	
    	
    	// Fixed width of 325 dp converted to pixels; height follows the content.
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
				
				// Input is trimmed; blank input closes the dialog without navigating.
				String pageNumber = userInput.getText().toString().trim();
				if(!pageNumber.equals("")){
					ReaderMenuHelper.setGoToOption(ReaderLaunchActivity.this, pageNumber);
				}
			}
		});
    	
    	userInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both a hardware Enter key and the keyboard's Done action confirm the page
				// number.
				if(( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) || actionId == EditorInfo.IME_ACTION_DONE){
					goToPopupDialog.dismiss();
					
					String pageNumber = userInput.getText().toString().trim();
					if(!pageNumber.equals("")){
						ReaderMenuHelper.setGoToOption(ReaderLaunchActivity.this, pageNumber);
					}
				}
				return false;
			}
    	});
    	
    	goToPopupDialog.show();
	}
	

	public void uploadAudioFilesForBookPath(final boolean isBookCloseCall){
    	showMaskWithMessage(getResources().getString(R.string.audio_file_sync));
    	
    	// Delay before reading the upload queue: 2000 ms when online, 100 ms when offline.
    	int i;
    	if(LaunchPadUtilities.isInternetAvailable()){
    		i = 2000; 
    	}else{
    		i = 100; 
    	}
    	
    	// The Handler posts to the looper of the calling thread, so the database read in run()
    	// happens there.
    	final Handler audioDataUpdateHandler = new Handler();
    	audioDataUpdateHandler.postDelayed(new Runnable() {
    		
    		@Override
			public void run() {
    			
    			final ArrayList<ContentAudioPageDataBean> uploadAudioFilesOnServerArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioFilesDataToUpload(productID);
    			
    			// With no pending uploads, the chain continues directly: on close to server
    			// deletes, on launch to fetching download URLs. Otherwise the uploader task gets
    			// isBookCloseCall to decide the next step.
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
    			
    			final ArrayList<ContentAudioPageDataBean> uploadAudioFilesOnServerArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getTeacherRecordingAudioFilesDataToUpload(productID);
    			final ArrayList<ContentAudioPageDataBean> updateFileStatusServerArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getTeacherRecordingAudioFilesForUpdateStatus(productID);
    			
    			// Status updates for teacher recordings are sent before any new teacher files are
    			// uploaded.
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
		
		final ArrayList<ContentAudioPageDataBean> allAudioFilesDataToDelete = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAllAudioFilesDataToDelete(productID); 
		
		// polls until every delete call has reported back, then closes the reader
		final Timer timer = new Timer();
		// First check after 1000 ms, then every 1500 ms. With an empty delete list, size 0 matches
		// a counter of 0 on the first tick, so the reader closes after about one second.
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	// Going offline stops polling and closes at once, without waiting for pending
		    	// deletes or hiding the mask.
		    	if(!LaunchPadUtilities.isInternetAvailable()){
		    		timer.cancel();
		    		finish();	
		    	}
		    	else if(audioFileDeleteUpdateValue == allAudioFilesDataToDelete.size()){
		    		// TimerTask runs on the timer's own thread, so hiding the mask and finishing
		    		// are posted to the UI thread.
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
		
		// Deletes are started after the timer, so the poll is already waiting while results come
		// in.
		for(int i=0; i<allAudioFilesDataToDelete.size();i++){
			 new ReaderDeleteAudioFilesAnnotationData(productID, allAudioFilesDataToDelete.get(i).getObjectID(), allAudioFilesDataToDelete.get(i).getPageTitle(), ReaderLaunchActivity.this).callDeleteFileService();
		}	
	}
	public void updateDeleteTeacherRecServerCall(){
		
		final ArrayList<ContentAudioPageDataBean> allTeacherRecAudioFilesDataToDelete = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAllTeacherAudioFilesDataToDelete(productID); 
		
		// polls until every delete call has reported back, then closes the reader
		final Timer timer = new Timer();
		// Same polling as the page-audio delete, but counted against
		// audioFileTeacherDeleteUpdateValue.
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
		// Back goes through the same sync-and-close path as the exit button.
		exitReader(new View(this));
	}

	
	/**
	 * bookID is not read; the sync uses the productID field.
	 */
	private void syncAudioRecordingsOnBookLaunch(final String bookID){
		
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
		
		// Null, empty or offline means there is nothing to download, so the sync mask is hidden
		// here.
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
		
			// Download-URL fetch. Every branch ends either in hideMask() or in a download that
			// takes over the mask.
			new MreadOfflineHTTPRequestHandler(false,new AfterPostExecute(){
				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					
					if(jsonStr == null){
						hideMask();
					}
					else if(!jsonStr.equals("CONNECTIVITY_ERROR") || !jsonStr.startsWith("NOT_OK")){
						JSONObject jsonResponse = null;
		                
		                try {
		                	jsonResponse = new JSONObject(jsonStr);
		                	
		                	JSONObject jsonObj = (JSONObject) jsonResponse.get("audio");
		                	System.out.println("AUDIO GET SERVICE RESPONSE  "+jsonObj	);
		                	
		                	// Code 200: download server files not held locally, and remove local
		                	// recordings the server no longer has.
		                	if(jsonObj.optInt("code")==200){
		                		
		                		ArrayList<ContentAudioPageDataBean> allAudioFilesData = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAllAudioFilesData(productID);
		                		ArrayList<ContentAudioPageDataBean> parseAudioDownloadServiceResponce = parseAudioDownloadServiceResponce(jsonObj,PAGE_AUDIO_REC);
		                		ArrayList<ContentAudioPageDataBean> allAudioURLToDownload = getAllAudioURLToDownload(parseAudioDownloadServiceResponce,allAudioFilesData);

		                		// local recordings that no longer exist on the server are removed
		                		ArrayList<ContentAudioPageDataBean> deleteAllUnexistedAudioFilesForUser = deleteAllUnexistedAudioFilesForUser(parseAudioDownloadServiceResponce,allAudioFilesData);
		                		
		                		for(int i=0; i<deleteAllUnexistedAudioFilesForUser.size();i++){
			                		// A failure deleting one record is logged and does not stop
			                		// the rest.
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
		              	} 
					}
				}
		   }, false).execute(LaunchPadConstants.DOWNLOAD_AUDIO_FILE_SERVICE_PATH+productID+"&token="+LaunchPadConstants.loginnDetails.getToken());
		}
		else{
			// Posted to the UI thread so this method may be called from a background callback.
			runOnUiThread(new Runnable() {
    			
				@Override
				public void run() {
					hideMask();
				}
			});
		}
	}
}
