/*
 * Mutable bean for one teacher response, holding response text, a score and a timestamp as strings
 * exactly as set. AssignmentsDAO holds a list of these for each assignment.
 */
package com.prirara.launchpad.dao;

public class TeacherResponseDAO {
	private String responseText;
	private String score;
	private String timeStampData;
	
	public String getResponseText() {
		return responseText;
	}
	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getTimeStampData() {
		return timeStampData;
	}
	public void setTimeStampData(String timeStampData) {
		this.timeStampData = timeStampData;
	}
}
