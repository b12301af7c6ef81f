/*
 * Holds one assignment's data as mutable fields that callers fill through setters and read back
 * through getters. Nearly every value is a plain string, including dates, scores and IDs, and no
 * setter parses or checks what it is given. An assignment also carries a list of teacher responses
 * and a list of attachment details, each built from the sibling data classes. Nothing is set at
 * construction, so every getter returns null until its setter has been called, the two lists
 * included. The only logic is in two setters that turn a boolean into the strings "TRUE" or
 * "FALSE".
 */
package com.prirara.launchpad.dao;

import java.util.ArrayList;

public class AssignmentsDAO {
	private String assignmentId;
	private String description;
	private String dueDate;
	private String assignmentCode;
	private String assignmentTimeStampData;
	private String assignmentStoredOn;
	private String responseText;
	private String assignmentStatus;
	private String teacherUserName;
	private String teacherFirstName;
	private String teacherProfileImagePath;
	/**
	 * Only ever null, "TRUE" or "FALSE", because its one setter takes a boolean and stores the
	 * matching string.
	 */
	private String TeacherProfileImageAdded;
	/**
	 * Same rule as the field above: null until set, then "TRUE" or "FALSE".
	 */
	private String DueStatus;
	/**
	 * Held apart from dueDate, and each is set on its own; nothing here derives one from the
	 * other.
	 */
	private String dueDateString;
	private String productID;
	private String submittedDate;
	private String hasAttachment;
	private String title;
	private String transactionID;
	private String tincanObject;
	/**
	 * Score and maximum score are stored as text, so a caller that compares or sums them must
	 * parse them first.
	 */
	private String score;
	private String maxAssignmentScore;
	private String grade;
	private String learnerGUID;
	
	
	/**
	 * Both lists stay null until set. Each setter stores the reference it is given, so later
	 * changes the caller makes to that list show up through the getter.
	 */
	private ArrayList<TeacherResponseDAO> teacherResponseDAOArrayList;
	private ArrayList<AttachmentDetailsDAO> attachmentDetailsDAOArrayList;
	
	/**
	 * A Boolean object rather than a primitive, so the getter returns null when unset, and
	 * unboxing that result into a boolean would throw a NullPointerException.
	 */
	private Boolean isPromptType;
	public Boolean getIsPromptType() {
		return isPromptType;
	}
	public void setIsPromptType(Boolean isPromptType) {
		this.isPromptType = isPromptType;
	}
	public String getLearnerGUID() {
		return learnerGUID;
	}
	public void setLearnerGUID(String learnerGUID) {
		this.learnerGUID = learnerGUID;
	}
	public ArrayList<AttachmentDetailsDAO> getAttachmentDetailsDAOArrayList() {
		return attachmentDetailsDAOArrayList;
	}
	public void setAttachmentDetailsDAOArrayList(
			ArrayList<AttachmentDetailsDAO> attachmentDetailsDAOArrayList) {
		this.attachmentDetailsDAOArrayList = attachmentDetailsDAOArrayList;
	}
	public ArrayList<TeacherResponseDAO> getTeacherResponseDAOArrayList() {
		return teacherResponseDAOArrayList;
	}
	public void setTeacherResponseDAOArrayList(
			ArrayList<TeacherResponseDAO> teacherResponseDAOArrayList) {
		this.teacherResponseDAOArrayList = teacherResponseDAOArrayList;
	}
	public String getResponseText() {
		return responseText;
	}
	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
	public String getAssignmentStatus() {
		return assignmentStatus;
	}
	public void setAssignmentStatus(String assignmentStatus) {
		this.assignmentStatus = assignmentStatus;
	}
	public String getAssignmentStoredOn() {
		return assignmentStoredOn;
	}
	public void setAssignmentStoredOn(String assignmentStoredOn) {
		this.assignmentStoredOn = assignmentStoredOn;
	}
	
	public String getAssignmentTimeStampData() {
		return assignmentTimeStampData;
	}
	public void setAssignmentTimeStampData(String assignmentTimeStampData) {
		this.assignmentTimeStampData = assignmentTimeStampData;
	}
	public String getAssignmentCode() {
		return assignmentCode;
	}
	public void setAssignmentCode(String assignmentCode) {
		this.assignmentCode = assignmentCode;
	}
	public String getAssignmentId() {
		return assignmentId;
	}
	public void setAssignmentId(String assignmentId) {
		this.assignmentId = assignmentId;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public String getTeacherUserName() {
		return teacherUserName;
	}
	public String getTeacherFirstName() {
		return teacherFirstName;
	}
	public String getTeacherProfileImagePath() {
		return teacherProfileImagePath;
	}
	public String getTeacherProfileImageAdded() {
		return TeacherProfileImageAdded;
	}
	public String getDueStatus() {
		return DueStatus;
	}
	public void setTeacherUserName(String teacherUserName) {
		this.teacherUserName = teacherUserName;
	}
	public void setTeacherFirstName(String teacherFirstName) {
		this.teacherFirstName = teacherFirstName;
	}
	public void setTeacherProfileImagePath(String teacherProfileImagePath) {
		this.teacherProfileImagePath = teacherProfileImagePath;
	}
	/**
	 * Takes a boolean but stores a string, so the getter returns text. For example, passing true
	 * makes getTeacherProfileImageAdded() return "TRUE".
	 */
	public void setTeacherProfileImageAdded(boolean teacherProfileImageAdded) {
		if(teacherProfileImageAdded){
			this.TeacherProfileImageAdded = "TRUE";
		} else {
			this.TeacherProfileImageAdded = "FALSE";
		}
	}
	/**
	 * Works like the profile-image setter above: false stores "FALSE", so getDueStatus() returns
	 * that string and never a boolean.
	 */
	public void setDueStatus(boolean dueStatus) {
		if(dueStatus){
			this.DueStatus = "TRUE";
		} else {
			this.DueStatus = "FALSE";
		}
	}
	public String getDueDateString() {
		return dueDateString;
	}
	public void setDueDateString(String dueDateString) {
		this.dueDateString = dueDateString;
	}
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getSubmittedDate() {
		return submittedDate;
	}
	public void setSubmittedDate(String submittedDate) {
		this.submittedDate = submittedDate;
	}
	public String getHasAttachment() {
		return hasAttachment;
	}
	/**
	 * Unlike the two flags above, this value is stored exactly as given and is not normalised to
	 * "TRUE" or "FALSE".
	 */
	public void setHasAttachment(String hasAttachment) {
		this.hasAttachment = hasAttachment;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	public String getTincanObject() {
		return tincanObject;
	}
	public void setTincanObject(String tincanObject) {
		this.tincanObject = tincanObject;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getMaxAssignmentScore() {
		return maxAssignmentScore;
	}
	public void setMaxAssignmentScore(String maxAssignmentScore) {
		this.maxAssignmentScore = maxAssignmentScore;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
}
