/*
 * Holds one recording's values between the code that fills it and the code that reads it. No
 * method checks, converts or copies a value: each setter stores exactly the text it is given, null
 * included, and the matching getter returns it unchanged.
 */
package com.prirara.reader;

/**
 * One audio recording of a book page: a student's page recording (resourceType "1") or a
 * teacher recording on a content-note hotspot (resourceType "2"), as kept in
 * AnnotationFilesData.db and exchanged with the audio services. objectID is the page number,
 * pageTitle the page's spine id. isDirty and isSubmitted hold "true"/"false" as text. Every field
 * stays null until its setter runs.
 */
public class ContentAudioPageDataBean {

	private String userID = null;
	private String productID = null;
	private String objectID = null;
	private String transactionID = null;
	private String pageTitle = null;
	private String hotspotId = null;
	private String resourceName = null;
	/**
	 * The download and local paths are separate fields set on their own, so one can hold a value
	 * while the other is still null.
	 */
	private String fileDownloadPath = null;
	private String fileLocalPath = null;
	/**
	 * Kept only as text; nothing here compares it with a file, so any check against the recording
	 * is left to the code that reads it.
	 */
	private String fileChecksum = null;
	private String actionType = null;
	private String resourceType = null;
	private String status = null;
	private String isSubmitted = null;
	private String isDirty = null;

	public ContentAudioPageDataBean() {
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getObjectID() {
		return objectID;
	}

	/**
	 * The page number is stored as text, so callers that sort or compare it as a string would put
	 * "10" before "9" unless they parse it first.
	 */
	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getHotspotId() {
		return hotspotId;
	}

	public void setHotspotId(String hotspotId) {
		this.hotspotId = hotspotId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getFileDownloadPath() {
		return fileDownloadPath;
	}

	public void setFileDownloadPath(String fileDownloadPath) {
		this.fileDownloadPath = fileDownloadPath;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public String getFileChecksum() {
		return fileChecksum;
	}

	public void setFileChecksum(String fileChecksum) {
		this.fileChecksum = fileChecksum;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getResourceType() {
		return resourceType;
	}

	/**
	 * Stored as given, with no check against the two known types; any other text is kept as it is.
	 */
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIsSubmitted(String isSubmitted) {
		this.isSubmitted = isSubmitted;
	}

	public String getIsDirty() {
		return isDirty;
	}

	/**
	 * Stored as given, with no normalising: "TRUE" or "yes" stays as written, so a reader
	 * comparing with "true" only matches that exact text.
	 */
	public void setIsDirty(String isDirty) {
		this.isDirty = isDirty;
	}
}
