/*
 * Mutable bean for one attachment's metadata: content type, description, display text, URL, length
 * and a SHA-2 value, all kept as strings exactly as set.
 */
package com.prirara.launchpad.dao;

public class AttachmentDetailsDAO {
	private String contentType;
	private String attachmentDescription;
	private String display;
	private String fileUrl;
	/**
	 * Length is text, so any size arithmetic needs parsing by the caller.
	 */
	private String length;
	/**
	 * Stored as given; nothing here computes or verifies a hash against the file.
	 */
	private String sha2;
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getAttachmentDescription() {
		return attachmentDescription;
	}
	public void setAttachmentDescription(String attachmentDescription) {
		this.attachmentDescription = attachmentDescription;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public String getSha2() {
		return sha2;
	}
	public void setSha2(String sha2) {
		this.sha2 = sha2;
	}
	
}
