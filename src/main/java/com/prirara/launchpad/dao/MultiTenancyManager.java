/*
 * Keeps one process-wide set of tenant settings: six trimmed strings for app identity and server
 * paths, plus boolean feature and visibility flags. Callers get the single instance through
 * getInstance. setValues must then be called with the tenancy map before the getters mean
 * anything; until then the strings are null and the flags false. Each call to setValues overwrites
 * every field from the map, and the getters only read what it stored.
 */
package com.prirara.launchpad.dao;

import java.util.Map;

public class MultiTenancyManager {
	private String appName;
	private String tenant;
	private String deviceType;
	private String appID;
	private String serverPath;
	private String contentServerPath;
	
	//Visibilities....
	private boolean isLeftViewVisible;
	private boolean isPollViewVisible;
	private boolean isHomeWorkListVisible;
	private boolean isFiltersVisible;
	private boolean isGradeFiltersVisible;
	private boolean isSubjectFiltersVisible;
	private boolean isProductTypeFiltersVisible;
	private boolean isDownloadFiltersVisible;
	
	private boolean isSortingsVisible;
	private boolean isNotificationsVisibile;
	private boolean isGotoAdminVisible;
	private boolean isSearchVisibile;
	private boolean isSettingsVisible;
	private boolean isInkPadVisible;
	private boolean isToDoLogin;
	
	//Sortings visibilities
	private boolean isRecentSortingVisible;
	private boolean isTitleSortingVisible;
	private boolean isLexileSortingVisible;
	
	private boolean isTinCanEnable;
	private boolean isMReadOfflineEnable;
	private boolean isProfilePicVisible;
	private boolean isPrivacyPolicyVisible;
	private boolean isProductOrderSortAvailable;
	private boolean isDrawingAvailable;
	private boolean isForgotPasswordAvailable;
	private boolean isRegisterLinkAvailable;
	private boolean isAudioRecordingAvailable;
	private boolean isTeacherRecordingAvailable;
	private boolean isReaderThumbnailVisible;
	private boolean isAssessmentsVisible;
	private boolean isCollaborationVisible;
	private boolean isCleverButtonVisible;

	
	/**
	 * The shared instance, created on the first getInstance call and reused after that.
	 */
	private static MultiTenancyManager multiTenancyManager;
	/**
	 * A private constructor, so the only way to get an instance is through getInstance.
	 */
	private MultiTenancyManager() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * settings loaded once through setValues are seen by all callers.
	 */
	public static MultiTenancyManager getInstance() {
		if(multiTenancyManager == null) {
			multiTenancyManager = new MultiTenancyManager();
		}
		return multiTenancyManager;
	}
	
	/**
	 * Every key read here must be present. A missing string key, or a value that is not a String,
	 * throws before trim. A missing boolean key throws when the null is unboxed. Fields are
	 * assigned in order, so an exception partway through leaves the earlier fields updated and the
	 * later ones holding their previous values.
	 */
	public void setValues(Map<String, Object> tenancyValues) {
		// Surrounding whitespace is removed, so an entry of " Demo " is stored as "Demo".
		appName = ((String)tenancyValues.get("AppName")).trim();
		tenant = ((String)tenancyValues.get("Tenant")).trim();
		deviceType = ((String)tenancyValues.get("DeviceType")).trim();
		appID = ((String)tenancyValues.get("AppID")).trim();
		serverPath = ((String)tenancyValues.get("ServerURLPath")).trim();
		contentServerPath = ((String)tenancyValues.get("ContentServerInitial")).trim();
		
		// Each Boolean value is unboxed into a primitive field, so the map entry must be a
		// non-null Boolean.
		isLeftViewVisible = (Boolean)tenancyValues.get("LeftViewVisibilty");
		isPollViewVisible = (Boolean)tenancyValues.get("PollViewVisibility");
		isHomeWorkListVisible = (Boolean)tenancyValues.get("HomeworkListVisibilty");
		isFiltersVisible = (Boolean)tenancyValues.get("FiltersVisibilty");
		isGradeFiltersVisible = (Boolean)tenancyValues.get("GradeFiltersVisibilty");
		isSubjectFiltersVisible = (Boolean)tenancyValues.get("SubjectFiltersVisibilty");
		isProductTypeFiltersVisible = (Boolean)tenancyValues.get("ProductTypeFiltersVisibilty");
		isDownloadFiltersVisible = (Boolean)tenancyValues.get("DownloadFiltersVisibilty");		
		isSortingsVisible = (Boolean)tenancyValues.get("SortingsVisibilty");
		isNotificationsVisibile = (Boolean)tenancyValues.get("NotificationsVisibilty");
		isGotoAdminVisible = (Boolean)tenancyValues.get("GotoAdminVisibilty");
		isSearchVisibile = (Boolean)tenancyValues.get("SearchVisibilty");
		isSettingsVisible = (Boolean)tenancyValues.get("SettingsVisibilty");
		// Lookups are case-sensitive and use the keys exactly as written here, such as lowercase
		// "inkpad", "Login" for the login flag and "LexicalSorting" for the lexile flag.
		isInkPadVisible = (Boolean)tenancyValues.get("inkpad");
		isToDoLogin = (Boolean)tenancyValues.get("Login");
		isRecentSortingVisible = (Boolean)tenancyValues.get("RecentSorting");
		isTitleSortingVisible = (Boolean)tenancyValues.get("TitleSorting");
		isLexileSortingVisible = (Boolean)tenancyValues.get("LexicalSorting");
		isTinCanEnable = (Boolean)tenancyValues.get("isTinCanEnable");
		isMReadOfflineEnable = (Boolean)tenancyValues.get("isMReadOfflineEnable");
		isProfilePicVisible = (Boolean)tenancyValues.get("isProfilePicVisible");
		isPrivacyPolicyVisible = (Boolean)tenancyValues.get("isPrivacyPolicyVisible");
		// The map key, the field and the getter are spelled differently. This value is read back
		// through isDrawingToolAvaliable.
		isDrawingAvailable = (Boolean)tenancyValues.get("DrawingToolVisibility");
		isProductOrderSortAvailable = (Boolean)tenancyValues.get("ProductOrderSortVisibilty");
		isForgotPasswordAvailable = (Boolean)tenancyValues.get("ForgotPasswordVisibility");
		isRegisterLinkAvailable = (Boolean)tenancyValues.get("RegisterLinkVisibility");
		isAudioRecordingAvailable = (Boolean)tenancyValues.get("AudioRecordingVisibility");
		isTeacherRecordingAvailable = (Boolean)tenancyValues.get("TeacherAudioRecordingVisibility");
		isReaderThumbnailVisible = (Boolean)tenancyValues.get("ReaderThumbailVisibility");
		isAssessmentsVisible = (Boolean)tenancyValues.get("AssessmentsVisibility");
		isCollaborationVisible = (Boolean)tenancyValues.get("CollaborationVisibility");
		isCleverButtonVisible = (Boolean)tenancyValues.get("CleverButtonVisibility");
	}
	
	public boolean isPrivacyPolicyVisible() {
		return isPrivacyPolicyVisible;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public String getTenant() {
		return tenant;
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	
	
	public String getAppID() {
		return appID;
	}
	
	public String getServerPath() {
		return serverPath;
	}
	
	public String getContentServerPath() {
		return contentServerPath;
	}
	
	public boolean isFiltersVisible() {
		return isFiltersVisible;
	}
	
	public boolean isGradeFiltersVisible() {
		return isGradeFiltersVisible;
	}
	
	public boolean isSubjectFiltersVisible() {
		return isSubjectFiltersVisible;
	}
	
	public boolean isProductTypeFiltersVisible() {
		return isProductTypeFiltersVisible;
	}
	
	public boolean isDownloadFiltersVisible() {
		return isDownloadFiltersVisible;
	}
	
	public boolean isLeftViewVisible() {
		return isLeftViewVisible;
	}
	
	public boolean isPollViewVisible() {
		return isPollViewVisible;
	}
	
	public boolean isProfilePicVisible() {
		return isProfilePicVisible;
	}
	
	public boolean isSortingsVisible() {
		return isSortingsVisible;
	}
	
	public boolean isNotificationsVisibile() {
		return isNotificationsVisibile;
	}
	
	public boolean isGotoAdminVisible() {
		return isGotoAdminVisible;
	}
	
	public boolean isSearchVisibile() {
		return isSearchVisibile;
	}
	
	public boolean isSettingsVisible() {
		return isSettingsVisible;
	}
	
	public boolean isInkPadVisible() {
		return isInkPadVisible;
	}
	
	public boolean isToDoLogin() {
		return isToDoLogin;
	}
	
	public boolean isRecentSortingVisible() {
		return isRecentSortingVisible;
	}
	
	public boolean isTitleSortingVisible() {
		return isTitleSortingVisible;
	}

	public boolean isHomeWorkListVisible() {
		return isHomeWorkListVisible;
	}
	
	public boolean isLexileSortingVisible() {
		return isLexileSortingVisible;
	}
	
	public boolean isTinCanEnable() {
		return isTinCanEnable;
	}
	
	public boolean isMReadOfflineEnable() {
		return isMReadOfflineEnable;
	}
	
	/**
	 * Returns the flag that setValues loaded from the "ProductOrderSortVisibilty" key.
	 */
	public boolean isproductOrderSortVisible() {
		return isProductOrderSortAvailable;
	}
	
	public boolean isDrawingToolAvaliable() {
		return isDrawingAvailable;
	}
	public boolean isForgotPasswordAvailable(){
		return isForgotPasswordAvailable;
	}
	
	public boolean isRegisterLinkAvailable(){
		return isRegisterLinkAvailable;
	}
	/**
	 * Backed by the "AudioRecordingVisibility" key, while the teacher variant below reads
	 * "TeacherAudioRecordingVisibility".
	 */
	public boolean isAudioRecordingFeatureAvailable(){
		return isAudioRecordingAvailable;
	}
	
	public boolean isTeacherAudioRecordingFeatureAvailable(){
		return isTeacherRecordingAvailable;
	}
	
	public boolean isReaderThumbnailVisible(){
		return isReaderThumbnailVisible;
	}
	
	public boolean isAssessmentsVisible(){
		return isAssessmentsVisible;
	}
	
	public boolean isCollaborationVisible(){
		return isCollaborationVisible;
	}
	
	public boolean isCleverButtonVisible(){
		return isCleverButtonVisible;
	}

}
