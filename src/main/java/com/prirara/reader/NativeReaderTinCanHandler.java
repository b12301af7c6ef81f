/*
 * Records reading analytics by driving a hidden web view that loads a local TinCan page and
 * calling its AnalyticsManager JavaScript functions. One constructor builds the page URL from
 * device and user details. The other builds it from the current book, and only that one sets the
 * activity, which the resource and statement methods read. Both create the web view only when
 * TinCan is enabled, so every reporting path checks webView for null. Time tracking uses
 * mapTimeSpendTracker: the page timer sits under a fixed key, and each open resource sits under
 * its path. The page script posts statements back through insertTinCanStatement, which stores them
 * in the offline database.
 */
package com.prirara.reader;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.MagicBoxWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeReaderTinCanHandler {

	private final String PAGE_TIME_SPEND = "PAGE_TIME_SPEND";
	private ReaderLaunchActivity activity;
	private MagicBoxWebView webView;
	/**
	 * Holds start timestamps in milliseconds. PAGE_TIME_SPEND holds the current page timer, and
	 * every other key is a resource path with backslashes stripped.
	 */
	private Map<String,Long> mapTimeSpendTracker = new HashMap<String, Long>();

	public NativeReaderTinCanHandler(Activity mActivity, String userType, String ipAddress, String deviceID, String actionType, String appName,String deviceType) {
		if (MultiTenancyManager.getInstance().isTinCanEnable()) {
			webView = new MagicBoxWebView(mActivity, null);
			try {
				// Colons and dots are replaced with word markers before being put into the query
				// string.
				deviceID = deviceID.replace(":", "COLON");

				String tinCanUrl = "file:///android_asset/tincan/index.html?userType="+userType+"&ipAddress="+ipAddress.replace(".", "DOT")+"&deviceID="+deviceID+"&actionType="+actionType+"&appName="+appName+""
						+ "&deviceType="+ deviceType+"&userName="+LaunchPadConstants.loginnDetails.getUserName()+""
								+ "&isNative=true&url="+LaunchPadConstants.ActivateProduct+"&tenant="+LaunchPadConstants.TENANT_MAGIC+""
										+ "&deviceName="+LaunchPadConstants.DEVICE_NAME+"&OsVersion="+LaunchPadConstants.OS_VERSION+""
												+ "&appVersion="+mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;

				webView.loadUrl(tinCanUrl);
				// Registers this object as JS_INTERFACE so the loaded page can call
				// insertTinCanStatement.
				webView.addJavascriptInterface(NativeReaderTinCanHandler.this, "JS_INTERFACE");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public NativeReaderTinCanHandler(ReaderLaunchActivity currentActivity) {
		this.activity = currentActivity;
		if (MultiTenancyManager.getInstance().isTinCanEnable()) {
			webView = new MagicBoxWebView(currentActivity, null);
			String tinCanUrl = null;
			BookData bd = LaunchPadConstants.dataDict.get(activity.productID);
			try {
				String catType = bd.bookType;
				// The book types "ebook", "Books" and "ePub" are reported as "epub" in any letter
				// case. Other types pass through unchanged.
				if (catType.equalsIgnoreCase("ebook") || catType.equalsIgnoreCase("Books") || catType.equalsIgnoreCase("ePub")){
					catType = "epub";
				}
				tinCanUrl = LaunchPadUtilities.getTinCanHTMLURL(catType, activity.productID, bd.bookName, LaunchPadUtilities.wifiIpAddress(currentActivity), currentActivity);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			System.out.println("---tincan--- loading tincan url " + tinCanUrl);
			webView.loadUrl(tinCanUrl);
			webView.addJavascriptInterface(NativeReaderTinCanHandler.this, "JS_INTERFACE");
		}
	}

	@JavascriptInterface
	public void insertTinCanStatement(String tinCanStatement) {
		try {
			// The page sends the statement URL-encoded, so it is decoded as UTF-8 before being
			// parsed as JSON.
			String decodedTinCanStatement = URLDecoder.decode(tinCanStatement,"UTF-8");
			System.out.println("-----TINCAN statementTINCAN statement--------" + decodedTinCanStatement);
			// Parsing checks that the statement is valid JSON and supplies its id. Invalid JSON
			// skips the insert.
			JSONObject jsonObj = new JSONObject(decodedTinCanStatement);
			// Quotes in the statement id are doubled so they cannot break out of the SQL literal
			MreadOfflineDatabaseHandler.getInstance(activity).insertInTincan("insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('','" + jsonObj.optString("id").replace("'", "''") + "','"
					+ LaunchPadUtilities.getDBOptimizedString(decodedTinCanStatement) + "')");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before the first setTimeSpendOnpage. The page timer's previous value is
	 * unboxed there and must already exist.
	 */
	public void setProductLaunchTime() {
		mapTimeSpendTracker.put(PAGE_TIME_SPEND, System.currentTimeMillis());
	}

	public void setTimeSpendOnpage(String pageNum) {
		// The timer is reset on every call, even when too little time has passed to report.
		int timeSpent = getAndResetPageTurnTimeSpendInSecs();

		// Page visits under 5 seconds are not sent. For example, 12,300 ms reports 12, while 4,900
		// ms truncates to 4 and is dropped.
		if (timeSpent >= 5 && webView != null) {
			webView.loadUrl("javascript:AnalyticsManager.setPageData('" + pageNum + "','" + pageNum + "','" + timeSpent + "')");
		}
	}

	private int getAndResetPageTurnTimeSpendInSecs() {
		long currentTimestamp = System.currentTimeMillis();
		// put returns the previous start time and stores now as the next page's start.
		Long lastTsObject = mapTimeSpendTracker.put(PAGE_TIME_SPEND, currentTimestamp);
		long tsDiff = currentTimestamp - lastTsObject;
		return (int) (tsDiff / 1000);
	}

	public void setProductResourceAttempt(String itemId, String productResource) {
		// The activity is read here, so this needs the ReaderLaunchActivity constructor.
		String pathAfterOPS = LaunchPadUtilities.getPathAfterOPS(activity.isOPSFolder, productResource);

		// Document files are not tracked for time spent
		if (!pathAfterOPS.endsWith(".pdf") && !pathAfterOPS.endsWith(".doc") &&
				!pathAfterOPS.endsWith(".docx") && !pathAfterOPS.endsWith(".xls") &&
				!pathAfterOPS.endsWith(".xlsx")) {
			// The key is normalized the same way as in the two time-spend methods, so their
			// lookups find it.
			pathAfterOPS = pathAfterOPS.replaceAll("\\\\", "");
			mapTimeSpendTracker.put(pathAfterOPS, System.currentTimeMillis());
		}

		// An attempt is reported for every resource, including documents, which are not timed.
		if (webView != null)
			webView.loadUrl("javascript:AnalyticsManager.setProductResourceAttemptData('','" + itemId + "','" + pathAfterOPS + "')");
	}

	public void setProductResourceTimeSpend(String itemId, String productResource) {
		productResource = LaunchPadUtilities.getPathAfterOPS(activity.isOPSFolder, productResource).replaceAll("\\\\", "");

		if (mapTimeSpendTracker.containsKey(productResource)) {
			int timeSpent = getProductResourceTimeSpendInSecs(productResource);

			if (timeSpent >= 5 && webView != null) {
				webView.loadUrl("javascript:AnalyticsManager.setProductResourceTimeSpentData('" + itemId + "','" + timeSpent + "','" + productResource + "')");
				// The entry is removed only after a report is sent. A shorter visit keeps its
				// original start time, so a later call measures from the first attempt.
				mapTimeSpendTracker.remove(productResource);
			}
		}
	}
	
	public void setSMILTimeSpend(String itemId, String productResource) {
		productResource = LaunchPadUtilities.getPathAfterOPS(activity.isOPSFolder, productResource).replaceAll("\\\\", "");

		if (mapTimeSpendTracker.containsKey(productResource)) {
			int timeSpent = getProductResourceTimeSpendInSecs(productResource);
			// SMIL timing uses a 2-second threshold instead of 5. Visits below it are only logged,
			// and their start time is kept.
			if (timeSpent < 2) {
			Log.e("SMIL Time spent tincan","SMIL Time is less then 2 seconds");
			} else if (webView != null) {
				Log.e("SMIL event","SMIL Time Spend logging :: Timespent "+timeSpent+"  ::  Page  ::  "+productResource);
				webView.loadUrl("javascript:AnalyticsManager.setProductResourceTimeSpentData('" + itemId + "','" + timeSpent + "','" + productResource + "')");
				mapTimeSpendTracker.remove(productResource);
			}
			
		}
	}

	private int getProductResourceTimeSpendInSecs(String resourcePath) {
		long currentTimestamp = System.currentTimeMillis();
		// Callers check containsKey first, because the stored Long is unboxed. Integer division
		// truncates, so 1,999 ms gives 1 second.
		long assetTimeSpent = currentTimestamp - mapTimeSpendTracker.get(resourcePath);
		return (int) (assetTimeSpent / 1000);
	}
}
