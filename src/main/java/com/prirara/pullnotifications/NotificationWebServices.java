package com.prirara.pullnotifications;

import android.app.Activity;
import android.view.View;

import com.evderex.R;
import com.prirara.launchpad.ApplicationLaunchpad;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.C_RESPONSE_CODES;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.LaunchPadSqliteHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationWebServices implements C_RESPONSE_CODES{

	static int WSType =0;
	static String notificationId;
	public static boolean isNotificationsFeedsAvailable = true;
	public static boolean internalServerError = false;
	
	public static void fetchNotificationsFromWebServer(HomeActivity homeAct, boolean isNotificationSync){
		System.out.println("============= Start fetching student notifications =============");
		WSType = 0;
		if(!isNotificationSync){
			((ApplicationLaunchpad) homeAct.getApplication()).getNotificationManager().deleteAllNotifications();
		}
		
		new NotifTask(homeAct, isNotificationSync).execute(new String[] { "http://"+ LaunchPadConstants.SERVER_BASE_URL + LaunchPadConstants.notifFetchWS
				+ LaunchPadConstants.loginnDetails.getUserName() + "&token="
				+ LaunchPadConstants.loginnDetails.getToken() + "&version=1.0" });
	}
	
	public static void updateNotificationStatusAtServer(String notifyID, NotificationDialog notificationDialog){
		WSType = 1;
		notificationId = notifyID;
		new NotifTask(notificationDialog, false).execute(new String[] { "http://"
				+ LaunchPadConstants.SERVER_BASE_URL
				+ LaunchPadConstants.notifUpdateWS + "?token="
				+ LaunchPadConstants.loginnDetails.getToken()});
	}
	
    public static void markNotificationAsRead(String id, Activity homeAct){
    	ArrayList<JSONObject> jsonObjectsList = new ArrayList<JSONObject>();
    	
    	try {
			String notificationsData = SharedPreferenceAutoLoginUtils.getNotificationsData(homeAct);

			JSONObject responseObj = new JSONObject(notificationsData).getJSONObject("object");
			
			JSONArray jsonArray;
			
			int objectID = 0;
			Object obj = responseObj.get("notifications");
			if(obj instanceof JSONArray){
				jsonArray = (JSONArray) obj;
			}else{
				jsonArray = new JSONArray();
				jsonArray.put(obj);
			}
			
			for(int i=0; i<jsonArray.length(); i++){
				jsonObjectsList.add(jsonArray.getJSONObject(i));
				if (jsonArray.getJSONObject(i).optString("notificationId").equals(id)) {
					objectID = i;
				}
			}
			JSONObject notificationJson = jsonObjectsList.get(objectID);
			JSONObject updatedNotificationJson = new JSONObject();
			updatedNotificationJson.put("createdOn", notificationJson.optString("createdOn"));
			updatedNotificationJson.put("creatorUserName", notificationJson.optString("creatorUserName"));
			updatedNotificationJson.put("description", notificationJson.optString("description"));
			updatedNotificationJson.put("entityAction", notificationJson.optJSONObject("entityAction"));
			updatedNotificationJson.put("entityDetail", notificationJson.optJSONObject("entityDetail"));
			updatedNotificationJson.put("isread", "true");
			updatedNotificationJson.put("learnerUserName", notificationJson.optString("learnerUserName"));
			updatedNotificationJson.put("message", notificationJson.optString("message"));
			updatedNotificationJson.put("notificationCategory", notificationJson.optString("notificationCategory"));
			updatedNotificationJson.put("notificationGroup", notificationJson.optString("notificationGroup"));
			updatedNotificationJson.put("notificationId", notificationJson.optString("notificationId"));
			updatedNotificationJson.put("notificationType", notificationJson.optString("notificationType"));
			updatedNotificationJson.put("title", notificationJson.optString("title"));
			
			
			jsonObjectsList.remove(objectID);
			jsonObjectsList.add(objectID, updatedNotificationJson);

			responseObj.remove("notifications");
			JSONArray updatedJsonArray = new JSONArray(jsonObjectsList);
			responseObj.put("notifications", updatedJsonArray);
			
			String count = responseObj.getString("readUnreadCount");
			responseObj.remove("readUnreadCount");
			
			responseObj.put("readUnreadCount", (Integer.parseInt(count)-1) + "");
			
			JSONObject parentJsonObject = new JSONObject(); 
			parentJsonObject.put("object", responseObj);
			
			SharedPreferenceAutoLoginUtils.resetNotificationsData(homeAct);
			SharedPreferenceAutoLoginUtils.saveNotificationsData(homeAct, parentJsonObject.toString(), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    
    }
	
	public static void processWSResponse(String serverResponse, Activity homeAct, boolean storeNotificationsFlag, boolean isNotiSync){

		LaunchPadUtilities.longInfo(serverResponse);
		
		if(storeNotificationsFlag)
		{
			if(WSType == 0)
			{
				SharedPreferenceAutoLoginUtils.saveNotificationsData(homeAct, serverResponse, isNotiSync);
			}
		}
		else WSType = 0;
		
		switch (WSType) 
		{
		case 0:
			// notification
			if(serverResponse != null) {
				try {
					
					if(isNotiSync && (serverResponse.equals("CONNECTION_ERROR") || serverResponse.startsWith("NOT_OK"))){
						if(NotificationDialog.notificationDialog != null){
							NotificationDialog.notificationDialog.internalServerErrorTextView.setVisibility(View.GONE);
							NotificationDialog.notificationDialog.notificationErrorTextView.setVisibility(View.GONE);
						}
						return;
					}
					
					if(serverResponse.equals("CONNECTION_ERROR")) {
						internalServerError = true;
						System.out.println("NOTIFICATION CONNECTION_ERROR");
							
						if(NotificationDialog.notificationDialog != null){
							NotificationDialog.notificationDialog.internalServerErrorTextView.setVisibility(View.VISIBLE);
							NotificationDialog.notificationDialog.internalServerErrorTextView.setText(homeAct.getString(R.string.ID_DEFAULT_SERVER_ERROR_MESSAGE));
							NotificationDialog.notificationDialog.notificationErrorTextView.setVisibility(View.GONE);
						}
					}else{
						JSONObject responseObj = new JSONObject(serverResponse)
								.getJSONObject("object");
						
						int responseCode = responseObj.optInt("code");

						if(!storeNotificationsFlag)
							responseCode = 200;
						
						System.out.println("responseCode "+ responseCode);
						
						switch (responseCode) {
						case 200:
							// notification fetch successful
							isNotificationsFeedsAvailable = true;
							internalServerError = false;
							
							if(NotificationDialog.notificationDialog != null){
								NotificationDialog.notificationDialog.internalServerErrorTextView.setVisibility(View.GONE);
								NotificationDialog.notificationDialog.notificationErrorTextView.setVisibility(View.GONE);
							}
							
							NotificationsManager notificationManager = ((ApplicationLaunchpad) homeAct.getApplication()).getNotificationManager();
								
							Object obj = responseObj.get("notifications");
							
							JSONArray jsonArray;
							if(obj instanceof JSONArray){
								jsonArray = (JSONArray) obj;
							}else{
								jsonArray = new JSONArray();
								jsonArray.put(obj);
							}
									
								
							System.out.println("-->>>>>><<<<<<<jsonArray response "+ jsonArray);
							if(jsonArray.length()>0)
							{
								//clear already existing notification details
								if(notificationManager!=null)
									notificationManager.deleteAllNotifications();
								
								for (int i = 0; i < jsonArray.length(); i++) {
									try {
										if(notificationManager==null)
											notificationManager = ((ApplicationLaunchpad) homeAct.getApplication()).getNotificationManager();
										
										notificationManager.addNotification(new Notifications(jsonArray.getJSONObject(i)));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if(storeNotificationsFlag)
								{
									LaunchPadSqliteHandler.getInstance(homeAct)
										.insertNotifications(notificationManager);
								}
							}
						
							notificationManager.setUnreadNotifications(responseObj.optInt("readUnreadCount"));
							
							try {
								ApplicationLaunchpad applicationLaunchpad = (ApplicationLaunchpad) homeAct.getApplication();
								if (notificationManager.getUnreadNotificationsCount() == 0) {
									applicationLaunchpad.getTvNotificationLayout().setVisibility(View.INVISIBLE);
									applicationLaunchpad.getImageButton().setImageResource(R.drawable.notification);

								} else {
									applicationLaunchpad.getTvNotificationLayout().setVisibility(View.VISIBLE);
									
									if (notificationManager.getUnreadNotificationsCount() > 99) {
										applicationLaunchpad.getTvNotificationLayout().setTextSize(8);
										applicationLaunchpad.getTvNotificationLayout().setText("99+");
									} else {
										applicationLaunchpad.getTvNotificationLayout().setText(notificationManager.getUnreadNotificationsCount() + "");
									}
										applicationLaunchpad.getImageButton().setImageResource(R.drawable.notification_count);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case 2019:
							isNotificationsFeedsAvailable = false;
						break;
						
						case 500:
							if(NotificationDialog.notificationDialog != null && !isNotiSync){
								NotificationDialog.notificationDialog.notificationErrorTextView.setVisibility(View.VISIBLE);
								NotificationDialog.notificationDialog.notificationErrorTextView.setText(homeAct.getString(R.string.ID_NO_CONTENT));
							}
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
			
		case 1:
			//Update notification ReadStatus WS(1)
			if(serverResponse != null) {
				try {
					JSONObject responseObj = new JSONObject(serverResponse)
					.getJSONObject("object");
					
					int responseCode = responseObj.optInt("code");
					switch (responseCode) {
					case 200:
						try {
							NotificationsManager notificationManager = ((ApplicationLaunchpad) homeAct.getApplication()).getNotificationManager();
							notificationManager.reduceUnreadNotificationsCount();
							try {
								ApplicationLaunchpad applicationLaunchpad = (ApplicationLaunchpad) homeAct.getApplication();
								if (notificationManager.getUnreadNotificationsCount() == 0) {
									applicationLaunchpad.getTvNotificationLayout().setVisibility(View.INVISIBLE);
									applicationLaunchpad.getImageButton().setImageResource(R.drawable.notification);
	
								} else {
									applicationLaunchpad.getTvNotificationLayout().setVisibility(View.VISIBLE);
									
									if (notificationManager.getUnreadNotificationsCount() > 99) {
										applicationLaunchpad.getTvNotificationLayout().setTextSize(8);
										applicationLaunchpad.getTvNotificationLayout().setText("99+");
									} else {
										applicationLaunchpad.getTvNotificationLayout().setText(notificationManager.getUnreadNotificationsCount() + "");
									}
										applicationLaunchpad.getImageButton().setImageResource(R.drawable.notification_count);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						NotificationDialog.notificationDialog.notification.setRead(true);
						NotificationDialog.notificationDialog.notificationListViewAdapter.notifyDataSetChanged();
					break;
					case 403:
						
					break;
					
					
					case 2019:
					
					break;
					case 2020:
						
					break;
					
					default:
						break;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		case 2:// unreadcount
			if(serverResponse != null)
			{
				try 
				{
					JSONObject responseObj = new JSONObject(serverResponse)
					.getJSONObject("object");
					 int responseCode = responseObj.optInt("code");
					 
					switch (responseCode) 
					{
						case 200:
						    NotificationsManager notificationManager = ((ApplicationLaunchpad) homeAct.getApplication()).getNotificationManager();
							
							notificationManager.setUnreadNotifications(responseObj.optInt("unreadCount"));
						break;
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			break;
			
		case 3:
			if(serverResponse != null) {
				try {
					JSONObject responseObj = new JSONObject(serverResponse)
					.getJSONObject("object");
					
					int responseCode = responseObj.optInt("code");
					switch (responseCode) {
					
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
}
