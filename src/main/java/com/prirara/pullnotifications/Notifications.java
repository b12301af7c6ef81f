package com.prirara.pullnotifications;

import com.prirara.launchpad.constants.LaunchPadConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifications {

	private String createdOn;

	private String creatorUserName;

	private String description;

	protected EntityAction entityAction;

	protected EntityDetails entityDetails;

	private String learnerUserName;

	private String message;

	private String notificationCategory;

	private String notificationGroup;

	private String notificationType;

	private String title;

	private boolean isRead;

	private int notificationId;

	

	@SuppressWarnings("serial")
	private class EntityAction {
		private String actionName;
		private String actionURL;

		protected EntityAction(JSONObject jsonObj) throws JSONException {
			if (jsonObj == null) {
				jsonObj = new JSONObject();
			}
			actionName = jsonObj.optString("actionName");
			actionURL = jsonObj.optString("actionURL");
		}
	}
	
	@SuppressWarnings("serial")
	private class EntityDetails
	{
		private String title;
		private String description;
		private String entityTitle ;
		private String entityType;
		private String imgURL;
		private String entityDescription;
		private String entityAuthor;
		private int id;
		private int object_id;
		private int entityId;
		private JSONObject jsonEntityAddInfo;
		
		protected EntityDetails(JSONObject jsonObj) throws JSONException {
			
			if (jsonObj == null) {
				jsonObj = new JSONObject();
			}
			
			title = jsonObj.optString("title");
			description = jsonObj.optString("description");
			entityTitle = jsonObj.optString("entityTitle");
			entityType = jsonObj.optString("entityType");
			
			imgURL = jsonObj.optString("imgURL");
			entityDescription = jsonObj.optString("entityDescription");
			entityAuthor = jsonObj.optString("entityAuthor");
			id = jsonObj.optInt("id");
			
			object_id = jsonObj.optInt("object_id",-1);
			entityId = jsonObj.optInt("entityId");
		
			jsonEntityAddInfo = jsonObj.optJSONObject("entityAddInfo");
		}
		
	}
	
	


	public Notifications(JSONObject jsonObj) throws JSONException {

		entityAction = new EntityAction(jsonObj.optJSONObject("entityAction"));
		entityDetails = new EntityDetails(jsonObj.optJSONObject("entityDetail") );
		createdOn = getFormattedDateforNotification(jsonObj.optString("createdOn"));
		creatorUserName = jsonObj.optString("creatorUserName");
		description = jsonObj.optString("description");
		learnerUserName = jsonObj.optString("learnerUserName");
		notificationCategory = jsonObj.optString("notificationCategory");
		notificationGroup = jsonObj.optString("notificationGroup");
		
		
		notificationType = jsonObj.optString("notificationType");
		
		
		title = jsonObj.optString("title");
		isRead = jsonObj.optBoolean("isread");
		notificationId = jsonObj.optInt("notificationId");
		message = jsonObj.optString("message");
	}
	
	public String getCreatedOn() {
		return createdOn;
	}

	public String getCreatorUserName() {
		return creatorUserName;
	}

	public String getDescription() {
		return description;
	}
	public String getMessage() {
		return message;
	}
	public String getLearnerUseName() {
		return learnerUserName;
	}

	public String getNotificationCategory() {
		return notificationCategory;
	}

	public String getNotificationGroup() {
		return notificationGroup;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public String getTitle() {
		return title;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public boolean isRead() {
		return isRead;
	}
	
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getEntityActionActionName() {
		return entityAction.actionName;
	}


	public String getEntityActionActionURL() {
		return entityAction.actionURL;
	}
	public int getEntityDetailObjectID(){
		return entityDetails.object_id;
	}
	
	public int getObjectID(){
		return entityDetails.object_id;
	}
	
	public String getEntityDetailsTitle()
	{
		return entityDetails.title;
	}
	public String getEntityDetailsDescription()
	{
		return entityDetails.description;
	}
	public String getEntityDetailsEntityTitle()
	{
		return entityDetails.entityTitle;
	}
	public String getEntityDetailsType()
	{
		return entityDetails.entityType;
	}
	protected String getEntityDetailsImgURL()
	{
		return entityDetails.imgURL;
	}
	public String getEntityDetailsEntityDescription()
	{
		return entityDetails.entityDescription;
	}
	public String getEntityDetailsEntityAuthor()
	{
		return entityDetails.entityAuthor;
	}
	protected JSONObject getEntityDetailsAddInfo()
	{
		return entityDetails.jsonEntityAddInfo;
	}
	public int getEntityDetailsId()
	{
		return entityDetails.id;
	}
	public int getEntityDetailsEntityId()
	{
		return entityDetails.entityId;
	}

	
	private String getFormattedDateforNotification(String dt)
	{
		return LaunchPadConstants.launchUtils.getPresentableDateTime(dt);
	}
	
	
}
