/*
 * Static helpers that read and write several SharedPreferences files. The auto-login file, named
 * by a string resource, holds session fields, the login-present flag, assigned book ids, the
 * unread count, the version name and the clever key. Separate files hold notifications,
 * assignments, the profile image, saved credentials, the AES key and polls. Every setter writes
 * through its own editor and commit(), so values are on disk when it returns. The reset and clear
 * methods wipe a whole file, while removeLoginDetails nulls chosen fields and then drops the flag
 * that isLoginDetailsPresent reads.
 */
package com.prirara.launchpad.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*	
 * SharedPreferenceAutoLoginUtils will set / get the required details into / from the shared preference.
 */

public class SharedPreferenceAutoLoginUtils {
	/**
	 * Preference key for the string set of book ids written by setAssignedBookIds into the
	 * auto-login file.
	 */
	public final static String	ASSIGNED_BOOK_IDS		= "assigned_book_ids";
	/**
	 * Key of the boolean flag in the auto-login file. It is set through setLoginDetailsPresent and
	 * reads as false when absent.
	 */
	public final static String	LOGIN_DETAILS_PRESENT	= "login_details_present";
	

	/**
	 * Using this method we are setting login details into the shared preference.
	 * 
	 * @param loginDetails
	 * @param context
	 */
	public static void setLoginDetails(Map<String, Object> loginDetails, Context context) {
		// Each value is cast from the map, so each text field must be a String or null, or a
		// ClassCastException is thrown. tenantId must be a non-null Integer because putInt unboxes
		// it.
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("token", (String) loginDetails.get("token"))
				.putString("firstName", (String) loginDetails.get("firstName"))
				.putString("lastName", (String) loginDetails.get("lastName"))
				.putInt("tenantId", (Integer) loginDetails.get("tenantId"))
				.putString("tenantName", (String) loginDetails.get("tenantName"))
				.putString("title", (String) loginDetails.get("title"))
				.putString("guid", (String) loginDetails.get("guid"))
				.putString("userName", (String) loginDetails.get("userName"))
				.putString("userStatus", (String) loginDetails.get("userStatus"))
				.putString("type", (String) loginDetails.get("type"))
				.putString("deviceViewName", (String) loginDetails.get("deviceViewName"));
		// The version name goes into the same editor, so it is committed with the login fields in
		// one commit. This method does not set the login-present flag; callers do that through
		// setLoginDetailsPresent.
		persistVersionName(context, editor);
		editor.commit();
	}

	
	/**
	 * Looks up this app's own package info. If the lookup fails, the stack trace is printed and no
	 * versionName is written, so any earlier value stays in place.
	 */
	private static void persistVersionName(Context context, SharedPreferences.Editor editor) {
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pInfo != null)
			editor.putString("versionName", pInfo.versionName);
	}
	/**
	 * Returns the version name saved by the last setLoginDetails, or the fixed fallback string
	 * when none is stored, for example after resetCleverKey has cleared the file.
	 */
	public static String getPersistVersionName(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		return sharedPref.getString("versionName", "1.60");
	}
	
	

	/**
	 * Using this method we are removing login details from shared preference.
	 * 
	 * @param context
	 */
	public static void removeLoginDetails(Context context) {
		// Writing null for a string removes that key, and tenantId goes back to 0. deviceViewName,
		// versionName, assigned book ids and the unread count remain in the file.
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("token", null).putString("firstName", null)
				.putString("lastName", null).putInt("tenantId", 0)
				.putString("tenantName", null).putString("title", null)
				.putString("guid", null).putString("userName", null)
				.putString("userStatus", null).putString("type", null)
				.putString(LaunchPadConstants.KEY_FOR_CLEVER, null);
		editor.commit();
		// The flag is turned off in a separate commit after the fields, so isLoginDetailsPresent
		// returns false from this point on.
		SharedPreferenceAutoLoginUtils.setLoginDetailsPresent(context, false);
	}

	public static void setAssignedBookIds(List<String> assignedBookIds, Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The list is copied into a HashSet, so duplicate ids collapse into one and list order is
		// lost. getAssignedBookIds returns the ids in set order.
		editor.putStringSet(ASSIGNED_BOOK_IDS, new HashSet<String>(assignedBookIds));
		editor.commit();
	}

	/**
	 * Clears the stored AES encryption key preferences.
	 */
	public static void resetAESEncryptionKey(Context context) {
		// Clears the entire PREFERENCES file, which removes the publicKey written by
		// setAESEncryptionKey along with anything else stored there.
		SharedPreferences actPreference = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = actPreference.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Clears the auto-login preferences, including the clever key.
	 * 
	 * @param context
	 */
	public static void resetCleverKey(Context context) {
		// Clears the whole auto-login file, not just the clever key. The token and other session
		// fields, the login-present flag, assigned book ids, unread count and saved version name
		// are all removed.
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}
	
	public static void saveNotificationsData(Context context, String jsonResponse, boolean isSync) {
		// If it is Sync request and there is no internet, then do not overwrite the notifications with Connection error response...
		if(!(isSync && jsonResponse.equals("CONNECTION_ERROR"))){
			// When the skip does not apply, any response, including error text from a non-sync
			// call, replaces the single notif_data entry.
			SharedPreferences sharedPref = context.getSharedPreferences("NOTIFICATIONS_DATA", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("notif_data", jsonResponse);
			editor.commit();
		}
	}
	
	public static String getNotificationsData(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("NOTIFICATIONS_DATA", Context.MODE_PRIVATE);
		// Returns null when nothing has been saved or after resetNotificationsData.
		String notificationsData = sharedPref.getString("notif_data", null);
		return notificationsData;
	}
	
	public static void resetNotificationsData(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("NOTIFICATIONS_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}
	
	public static void saveAssignmentsData(Context context, String jsonResponse) {
		SharedPreferences sharedPref = context.getSharedPreferences("ASSIGNMENTS_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Within one editor, clear() is applied before the puts at commit time whatever the call
		// order. The file therefore ends up holding only assign_data.
		editor.clear();
		editor.putString("assign_data", jsonResponse);
		editor.commit();
	}
	
	public static String getAssignmentsData(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("ASSIGNMENTS_DATA", Context.MODE_PRIVATE);
		// Returns null when nothing has been saved or after resetAssignmentsData.
		return sharedPref.getString("assign_data", null);
	}
	public static void resetAssignmentsData(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("ASSIGNMENTS_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Images are saving here...
	 *  
	 * @param context
	 * @param userProfileImageBitmap
	 */
	public static void saveProfileImage(Context context,Bitmap userProfileImageBitmap) {
		SharedPreferences prefs= context.getSharedPreferences("USER_IMAGE", Context.MODE_PRIVATE);
		// The bitmap is stored as Base64 text because SharedPreferences holds only primitives and
		// strings. A null bitmap makes encodeTobase64 throw before anything is written.
		String imageEncoded = encodeTobase64(userProfileImageBitmap);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("imagePreferance", imageEncoded);
		editor.commit();
	}
	
	
	public static void clearProfileImage(Context context){
		SharedPreferences prefs= context.getSharedPreferences("USER_IMAGE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	public static String getProfileImage(Context context) {
		SharedPreferences prefs= context.getSharedPreferences("USER_IMAGE", Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no image is stored. Callers must decode the
		// Base64 text back into a bitmap themselves.
		String imageString = prefs.getString("imagePreferance", "");
		return imageString;
	}

	public static String encodeTobase64(Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// For PNG the quality value 100 has no effect, since PNG is lossless. The whole image is
		// kept at full resolution.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		// Base64.DEFAULT wraps the output into lines, so the stored text contains line breaks.
		String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
		return imageEncoded;
	}

	public static void  setUserLoginDetails(Context context,String userName,String passWord){
		// Both values are stored under the fixed keys userName and passWord. getUserLoginDetails
		// reads either one when given that key.
		SharedPreferences actPreference = context.getSharedPreferences("USER_LOGIN_DETAILS", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = actPreference.edit();
		editor.putString("userName", userName);
		editor.putString("passWord", passWord);
		editor.commit();
	}

	public static String getUserLoginDetails(Context context,String key){
		SharedPreferences actPreference = context.getSharedPreferences("USER_LOGIN_DETAILS", Context.MODE_PRIVATE);
		// Returns an empty string for a missing key, so callers cannot tell an absent value from a
		// stored empty one.
		return actPreference.getString(key, "");
	}

	public static void resetUserLoginDetails(Context context){
		SharedPreferences actPreference = context.getSharedPreferences("USER_LOGIN_DETAILS", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = actPreference.edit();
		editor.clear();
		editor.commit();
	}
	public static void  setAESEncryptionKey(Context context,String SERVER_AES_PUBLIC_KEY){
		SharedPreferences actPreference = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = actPreference.edit();
		// Overwrites publicKey in the PREFERENCES file; resetAESEncryptionKey clears it again.
		editor.putString("publicKey", SERVER_AES_PUBLIC_KEY);
		editor.commit();
	}

	public static String getAESEncryptionKey(Context context){
		SharedPreferences actPreference = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		// Returns an empty string when no key has been stored.
		String localAESPublicKey = actPreference.getString("publicKey", "");
		return localAESPublicKey;
	}

	/**
	 * reset poll data here...
	 * @param context
	 */
	public static void resetPollData(Context context){
		SharedPreferences prefs= context.getSharedPreferences("POLL_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * save poll data here....
	 * @param context
	 * @param pollData
	 */
	public static void savePollData(Context context,String pollData){
		SharedPreferences prefs= context.getSharedPreferences("POLL_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// As with assignments, clear() runs before the put at commit, so pollJSONResponse is the
		// only entry left.
		editor.clear();
		editor.putString("pollJSONResponse", pollData);
		editor.commit();
	}

	/**
	 * get poll data here...
	 * @param context
	 */
	public static String getPollsData(Context context){
		SharedPreferences prefs= context.getSharedPreferences("POLL_PREF", Context.MODE_PRIVATE);
		// Returns null when no poll data has been saved or after resetPollData.
		String jsonPollString= prefs.getString("pollJSONResponse", null);
		return jsonPollString;
	}

	/**
	 * Using this method we are getting login details from shared preference.
	 * 
	 * @param context
	 */
	public static Map<String, Object> getLoginDdetils(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		// A LinkedHashMap keeps this insertion order when the map is iterated. Missing text fields
		// come back as null, tenantId as 0, and deviceViewName as an empty string. versionName is
		// not included; read it with getPersistVersionName.
		Map<String, Object> loginDetails = new LinkedHashMap<String, Object>();
		loginDetails.put("token", sharedPref.getString("token", null));
		loginDetails.put("firstName", sharedPref.getString("firstName", null));
		loginDetails.put("lastName", sharedPref.getString("lastName", null));
		loginDetails.put("tenantId", sharedPref.getInt("tenantId", 0));
		loginDetails.put("tenantName", sharedPref.getString("tenantName", null));
		loginDetails.put("title", sharedPref.getString("title", null));
		loginDetails.put("type", sharedPref.getString("type", null));
		loginDetails.put("userName", sharedPref.getString("userName", null));
		loginDetails.put("userStatus", sharedPref.getString("userStatus", null));
		loginDetails.put("guid", sharedPref.getString("guid", null));
		loginDetails.put("deviceViewName", sharedPref.getString("deviceViewName",""));
		return loginDetails;
	}

	public static List<String> getAssignedBookIds(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		// setAssignedBookIds must have run first. A missing set gives null, and the ArrayList copy
		// needs a non-null collection.
		return new ArrayList<String>(sharedPref.getStringSet(ASSIGNED_BOOK_IDS, null));
	}

	public static boolean isLoginDetailsPresent(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		// Logs the flag to standard output, then reads it again to return it.
		System.out.println("--------isLoginDetailsPresent----------" + sharedPref.getBoolean(LOGIN_DETAILS_PRESENT, false));
		return sharedPref.getBoolean(LOGIN_DETAILS_PRESENT, false);
	}

	public static void setLoginDetailsPresent(Context context, boolean isLoginDetailsPresent) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(LOGIN_DETAILS_PRESENT, isLoginDetailsPresent);
		editor.commit();
	}

	public static String getUnreadCountData(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		// The key name comes from a string resource, so this getter and setUnreadCountData always
		// use the same key. Returns null when the count is unset.
		return sharedPref.getString(context.getString(R.string.unread_cound_key), null);
	}

	public static void setUnreadCountData(Context context, String string) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(context.getString(R.string.unread_cound_key), string);
		editor.commit();
	}
	 
	public static void  setCleverKey(Context context,String key_value) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The clever value lives in the auto-login file, so both removeLoginDetails and
		// resetCleverKey erase it.
		editor.putString(LaunchPadConstants.KEY_FOR_CLEVER, key_value);
		editor.commit();
	}

	public static String getCleverKey(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.sharedpreference_autologin),
				Context.MODE_PRIVATE);
		// Returns an empty string when unset. getCleverJSON then cannot split it and returns null.
		return sharedPref.getString(LaunchPadConstants.KEY_FOR_CLEVER, "");
	}
	
	/**
	 * Parses the stored clever value as a URL fragment. For x#a=1&b=c%20d, the text after '#' is
	 * split on '&', and each name and value is URL-decoded as UTF-8, giving {"a":"1","b":"c d"}.
	 */
	public static JSONObject getCleverJSON(Context context){
		JSONObject jsObj = new JSONObject();
		try{
			String cleverKey = getCleverKey(context);
			// Index 1 is the text after the first '#' and before any next '#'. With no '#', the
			// array has one element, and the ArrayIndexOutOfBoundsException is caught below,
			// giving null.
			String cleverStr = cleverKey.split("#")[1];
			for(String keyVal:cleverStr.split("&")){
				// Each pair is split at its first '=', so a value may itself contain '='. A pair
				// without '=' gives -1, substring throws, and the whole result is null. Repeated
				// names overwrite, so the last one wins.
				int position = keyVal.indexOf("=");
				jsObj.put(URLDecoder.decode(keyVal.substring(0, position),"UTF-8"),URLDecoder.decode(keyVal.substring(position+1),"UTF-8") );
			}
		} catch(Exception e){
			e.printStackTrace();
			// Any failure returns null instead of a partly filled object, so callers must check
			// for null.
			jsObj = null;
		}
		return jsObj;
	}
}
