package com.prirara.launchpad.assessments;

/**
 * One assessment hotspot of a book page, as sent by the assessment hotspot service. contentId is
 * the product id, object_id the page number, and objectJSON the whole entry as JSON text (the
 * HotspotData stored in AssessmentHotspotInfo).
 */
public class AssessmentVO {

	private String assessmentId;
	private String assignmentId;
	private String contentId;
	private String coord_x;
	private String coord_y;
	private String description;
	private String modifiedOn;
	private String object_id;
	private String status;
	private String tenant;
	private String title;
	private String transactionId;
	private String objectJSON;

	public AssessmentVO() {
	}

	public String getAssessmentId() {
		return assessmentId;
	}

	public void setAssessmentId(String assessmentId) {
		this.assessmentId = assessmentId;
	}

	public String getAssignmentId() {
		return assignmentId;
	}

	public void setAssignmentId(String assignmentId) {
		this.assignmentId = assignmentId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setCoord_x(String coord_x) {
		this.coord_x = coord_x;
	}

	public void setCoord_y(String coord_y) {
		this.coord_y = coord_y;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getObjectJSON() {
		return objectJSON;
	}

	public void setObjectJSON(String objectJSON) {
		this.objectJSON = objectJSON;
	}
}
