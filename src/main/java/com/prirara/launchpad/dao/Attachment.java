/*
 * Immutable holder that ties an assignment ID and a login ID to a file path. All three are fixed
 * in the constructor, and there are no setters.
 */
package com.prirara.launchpad.dao;

public class Attachment {

	private String assignmentID;
	private String loginID;
	private String filePath;
	
	public Attachment(String assignmentID, String loginID, String filePath) {
		this.assignmentID = assignmentID;
		this.loginID = loginID;
		this.filePath = filePath;
	}
	
	public String getAssignmentID() {
		return assignmentID;
	}
	
	public String getLoginID() {
		return loginID;
	}
	
	public String getFilePath() {
		return filePath;
	}
 }
