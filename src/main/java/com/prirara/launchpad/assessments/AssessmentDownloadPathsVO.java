/*
 * Holds the strings for one downloadable assessment package: its id, archive URL, product,
 * modification date and a download flag. AssessmentJsonParser fills it, setting the flag to the
 * text "false" rather than a boolean.
 */
package com.prirara.launchpad.assessments;

public class AssessmentDownloadPathsVO {

	private String assessmentID;
	private String zipURL;
	private String productID;
	private String modifiedDate;
	/**
	 * Stored as text, so callers compare against strings such as "false".
	 */
	private String isDownloaded;

	public String getAssessmentID() {
		return assessmentID;
	}

	public void setAssessmentID(String assessmentID) {
		this.assessmentID = assessmentID;
	}

	public String getZipURL() {
		return zipURL;
	}

	public void setZipURL(String zipURL) {
		this.zipURL = zipURL;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getIsDownloaded() {
		return isDownloaded;
	}

	public void setIsDownloaded(String isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
}
