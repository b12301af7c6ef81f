/*
 * Holds five string values for one entry (spine index, page reference, body text, bookmark id and
 * spine reference), each with its own getter and setter. Every field starts as null, and setters
 * store whatever they are given, null included, without any checks.
 */
package com.prirara.epub_extratctor;

public class SearchDATFileDataBean {

	private String spineIndex = null;
	private String pageRef = null;
	private String bodyText = null;
	private String bookMarkId = null;
	private String spineRef = null;

	public String getSpineIndex() {
		return spineIndex;
	}

	public void setSpineIndex(String spineIndex) {
		this.spineIndex = spineIndex;
	}

	public String getPageRef() {
		return pageRef;
	}

	public void setPageRef(String pageRef) {
		this.pageRef = pageRef;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getBookMarkId() {
		return bookMarkId;
	}

	public void setBookMarkId(String bookMarkId) {
		this.bookMarkId = bookMarkId;
	}

	public String getSpineRef() {
		return spineRef;
	}

	public void setSpineRef(String spineRef) {
		this.spineRef = spineRef;
	}
}
