/*
 * Runs as a timer task that, when the device is online, uploads locally pending annotation records
 * to the sync service and then reloads this user's annotations for the book from the get service
 * into the local database. Each network step continues in the AfterPostExecute callback of an
 * MreadOfflineHTTPRequestHandler, so the later steps run only after a response that counts as
 * success. The reader-screen constructor sets isBookClosed to false, which lets those callbacks
 * also refresh the reader's bookmarks and move it to the last-read page. The home-screen
 * constructor sets it to true, so only database work is done. updateCurrentPage separately redraws
 * the current page's highlights and notes from the database.
 */
package com.prirara.reader;

import android.util.Log;

import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderWorkerTimer extends TimerTask{

	/**
	 * Exactly one of readerActivity and homeActivity is set, depending on which constructor built
	 * the task.
	 */
	private ReaderLaunchActivity readerActivity;
	private HomeActivity homeActivity;
	
	private MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	String productID;
	/**
	 * Read by the callbacks: false means a reader screen is attached and may be updated; true
	 * means only the database is touched.
	 */
	Boolean isBookClosed;
	
	
	public ReaderWorkerTimer(ReaderLaunchActivity act, String productId) {
		this.readerActivity = act;
		mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(readerActivity);
		this.productID = productId;
		isBookClosed = false;
	}
	
	public ReaderWorkerTimer(HomeActivity act, String productId) {
		this.homeActivity = act;
		mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(homeActivity);
		this.productID = productId;
		isBookClosed = true;
	}

	/**
	 * Runs on the Timer's thread; everything after the initial database read continues inside the
	 * HTTP handler's callbacks.
	 */
	@Override
	public void run() {

		System.out.println("============================");

		syncToServerBeforBookopening();
		
	}
	
	/**
	 * Does nothing when offline. Pending records go up first, and the fetch starts only from the
	 * sync callback. For example, 3 pending records lead to syncAndGet, while 0 lead straight to
	 * getAnnotations.
	 */
	public void syncToServerBeforBookopening() {
		// Sync to server then get annotations
		if (LaunchPadUtilities.isInternetAvailable()) {
			JSONArray productDataArray = mreadOfflineDBHandler.getAnnotationsData();
				if (productDataArray.length() > 0) {
					syncAndGet(productDataArray.toString(), productID);
				}
				else {
					getAnnotations(productID);
				}
		}
		
	}
	
	/**
	 * transactionIds is the JSON text of the pending records, sent as the second execute argument.
	 * A null response, "CONNECTIVITY_ERROR" or any "NOT_OK…" reply counts as failure. On failure,
	 * no fetch follows and the records stay pending for the next run.
	 */
	private void syncAndGet(String transactionIds, final String bookID) {
		new MreadOfflineHTTPRequestHandler(true, new AfterPostExecute() {
			
			@Override
			public void takeActionAfterPostExecute(String jsonStr) {
				if (jsonStr != null && !jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr.startsWith("NOT_OK")) {
					//update all annotation status to "false"
					mreadOfflineDBHandler.updateDirtyStatus(jsonStr);
					//get annotaions
					getAnnotations(bookID);
				}
			}
		}, false).execute(LaunchPadConstants.SYNC_SERVICE+ "?content_id=" + bookID + "&userName="+ LaunchPadConstants.loginnDetails.getUserName() + "&tenant=" + LaunchPadConstants.TENANT_MAGIC, transactionIds);
 	}
	
	/**
	 * On success, replaces the local annotations for this user and book with the server's. When a
	 * reader is attached, it then reloads its bookmark set and auto-bookmark and moves it to that
	 * page.
	 */
	private void getAnnotations(final String bookID) {
		new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
			
			@Override
			public void takeActionAfterPostExecute(String jsonStr) {
				if (jsonStr != null && !jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr.startsWith("NOT_OK")) {
					// Deleting before inserting makes the server copy replace the local rows
					// rather than sit beside them.
					mreadOfflineDBHandler.deleteAnnotations(LaunchPadConstants.loginnDetails.getUserName(), bookID);
						mreadOfflineDBHandler.insertAnnotations(jsonStr);
					
					if(!isBookClosed){
						
						readerActivity.bookmarksDict = mreadOfflineDBHandler.getBookMarksDataForProduct(productID, LaunchPadConstants.loginnDetails.getUserName(),0);
	
						readerActivity.rootPageAnno = mreadOfflineDBHandler.getAutoBookMarkForProductAndUser(productID, LaunchPadConstants.loginnDetails.getUserName());
					
						// Page numbers in "object_id" are 1-based
						int currentPageIndex = 0;
						// For example, object_id "12" gives index 11. A missing, empty or
						// non-numeric value leaves index 0, the first page.
						if(readerActivity.rootPageAnno != null && !readerActivity.rootPageAnno.optString("object_id","").equals("")){
							try {
								currentPageIndex = Integer.parseInt(readerActivity.rootPageAnno.optString("object_id")) - 1;
							} catch (Exception e) {
							}
						}
						// A collaboration launch keeps its own position, so the reader is not
						// moved.
						if(!readerActivity.isCollaborationLaunch){
							readerActivity.moveToRecentPage(currentPageIndex);
						}
					}
					
				}
			}
		}, false).execute(LaunchPadConstants.GET_SERVICE+ "?content_id=" + bookID + "&userName="+ LaunchPadConstants.loginnDetails.getUserName() + "&tenant=" + LaunchPadConstants.TENANT_MAGIC);
 }
	
	/**
	 * Only sends when online; the response is logged and nothing else is done with it.
	 */
	public void refreshNucleiDatabase() {
		if (LaunchPadUtilities.isInternetAvailable()) {
			String nucleiStr = getNucleiRefreshObject();
			new MreadOfflineHTTPRequestHandler(true,
					new AfterPostExecute() {

						@Override
						public void takeActionAfterPostExecute(String jsonStr) {

							Log.e(">>>>>>Nuclei", String.valueOf(jsonStr));

						}
					}, false).execute(
					"https://sync-staging.example/api/Domains/refresh",
					nucleiStr);
		}
	}

	/**
	 * If any put throws, the partly filled object is still returned. Because productId is built by
	 * concatenating with an empty string, a null becomes the text "null".
	 */
	private String getNucleiRefreshObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("productId", "" + readerActivity.productID);
			jsonObj.put("breadcrumb", "BREADCRUMB_PLACEHOLDER");
			jsonObj.put("realm", "magic");
			jsonObj.put("username", LaunchPadConstants.loginnDetails.getUserName());
			jsonObj.put("domain", MultiTenancyManager.getInstance().getServerPath());
			jsonObj.put("tenant", MultiTenancyManager.getInstance().getTenant());
			jsonObj.put("token", LaunchPadConstants.loginnDetails.getToken());
			
		} catch (Exception e) {

		}
		return jsonObj.toString();
	}
	
	/**
	 * Upload-only counterpart of syncToServerBeforBookopening. If the book is still open after a
	 * successful sync, that method runs again. It re-reads the pending records and, when none
	 * remain, goes straight to the fetch.
	 */
	public void syncToServerAfterBookclosing() {
		// Sync to server then get annotations
		if (LaunchPadUtilities.isInternetAvailable()) {
			JSONArray productDataArray = mreadOfflineDBHandler.getAnnotationsData();
			if (productDataArray.length() > 0) {
				new MreadOfflineHTTPRequestHandler(true, new AfterPostExecute() {
							
								@Override
									public void takeActionAfterPostExecute(String jsonStr) {
										if (jsonStr != null && !jsonStr.equals("CONNECTIVITY_ERROR") && !jsonStr.startsWith("NOT_OK")) {
										//update all annotation status to "false"
											mreadOfflineDBHandler.updateDirtyStatus(jsonStr);
											//get annotations if book is opened 
											if(!isBookClosed){
												syncToServerBeforBookopening();
											}
										}
									}
				}, false).execute(LaunchPadConstants.SYNC_SERVICE + "?content_id=" + productID + "&userName=" + LaunchPadConstants.loginnDetails.getUserName() + "&tenant=" + LaunchPadConstants.TENANT_MAGIC, productDataArray.toString());
			}
		}
		
	}

	/**
	 * Reconciles the current page with the database by transactionId. For example, if the fragment
	 * shows A and B and the query returns A (edited), B (delete) and C (new), A is removed and
	 * redrawn, B is removed, and C is added, all in one loadAnnotations([A', C]) call. Any
	 * exception, such as there being no current fragment, ends the method and leaves earlier steps
	 * in effect.
	 */
	public void updateCurrentPage(){
		try {
			ReaderFragment readerFragment = readerActivity.getCurrentFragment();
			
			JSONArray highlightsArray = mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(productID, LaunchPadConstants.loginnDetails.getUserName(), readerFragment.pageIndex, true);
			JSONArray newHighlightArray = new JSONArray();
			for (int i = 0; i < highlightsArray.length(); i++) {
				
				JSONObject newObj = highlightsArray.getJSONObject(i);
				boolean matched = false;
				for(int j=0; j<readerFragment.highlightsArray.length() ; j++){
					JSONObject oldObj = readerFragment.highlightsArray.getJSONObject(j);
					if(newObj.getString("transactionId").equals(oldObj.getString("transactionId"))){
						matched = true;
						if(newObj.optString("action").equals("delete")) {
							readerFragment.readerWebView.removeHighlightFor(oldObj);
						} else {
							readerFragment.readerWebView.removeHighlightFor(oldObj);
							newHighlightArray.put(newObj);
						}
					}
				}
				// Deletes with no drawn counterpart are skipped; other unmatched highlights are
				// new.
				if(!matched && !newObj.optString("action").equals("delete")) {
					newHighlightArray.put(newObj);
				}
				
			}
			if(newHighlightArray.length() > 0){
				// The array's JSON text is passed directly as a JavaScript literal, so the whole
				// batch is drawn in one call.
				readerFragment.readerWebView.loadUrl("javascript:loadAnnotations(" + newHighlightArray + ");");
			}
			
			JSONArray notesArray = mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(productID, LaunchPadConstants.loginnDetails.getUserName(), readerFragment.pageIndex, true);
				
			JSONArray newNoteArray = new JSONArray();
			for (int i = 0; i < notesArray.length(); i++) {
				JSONObject newObj = notesArray.getJSONObject(i);
				boolean matched = false;
				for(int j=0; j<readerFragment.notesArray.length() ; j++){
					JSONObject oldObj = readerFragment.notesArray.getJSONObject(j);
					// Unlike highlights, a matched note that is not a delete is left as already
					// drawn.
					if(newObj.getString("transactionId").equals(oldObj.getString("transactionId")) ){
						matched = true;
						if(newObj.optString("action").equals("delete")) {
							readerFragment.readerWebView.removeHighlightFor(oldObj);
						}
					}
				}
				if(!matched && !newObj.optString("action").equals("delete")) {
					newNoteArray.put(newObj);
				}
			}
			
			if(newNoteArray.length() > 0){
				readerFragment.readerWebView.loadUrl("javascript:loadAnnotations(" + newNoteArray + ");");
			}
			
			// The fragment's lists are replaced with the query run with its last argument false,
			// so the next reconciliation compares against them.
			readerFragment.highlightsArray = mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(productID, LaunchPadConstants.loginnDetails.getUserName(), readerFragment.pageIndex, false);
			readerFragment.notesArray = mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(productID, LaunchPadConstants.loginnDetails.getUserName(), readerFragment.pageIndex, false);
			readerFragment.setBookMarkStatusForPage();

			
		} catch (Exception e) {
			System.out.print("Book Closed");
		}
		
	}
	
}
