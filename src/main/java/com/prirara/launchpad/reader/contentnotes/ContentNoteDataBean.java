/*
 * Holds the details of one content note and turns its textual type name into an integer code from
 * ContentNoteContants. The constructor takes every value at once, and no method changes them
 * later, so each instance stays as built. The other methods return stored values or give yes/no
 * answers from the path, caption and title strings.
 */
package com.prirara.launchpad.reader.contentnotes;

/**
 * Class with Getter methods required for accessing contentnote details
 * 
 * 
 */
public class ContentNoteDataBean {
	private int contentNoteType;
	private String contentNotePath, captionText;

	private boolean isAccessibleToStudent;
	private String transactionId, audioRecDuration, hotspotID, contentNoteTitle;

	public ContentNoteDataBean(String contentNoteTypeStr, String path,
			String captionTxt, boolean isVisibleToStudent, String transactioId,
			String audReordDuration, String htspotID, String contTitle) {
		this.contentNotePath = path;
		this.captionText = captionTxt;
		this.isAccessibleToStudent = isVisibleToStudent;
		this.transactionId = transactioId;
		this.audioRecDuration = audReordDuration;
		this.hotspotID = htspotID;
		this.contentNoteTitle = contTitle;

		// Names are compared ignoring case, so "Video" and "VIDEO" both give
		// CONTENT_NOTE_TYPE_VIDEO; an unmatched name leaves contentNoteType at the int default 0,
		// and a null name throws NullPointerException.
		if (contentNoteTypeStr.equalsIgnoreCase("text"))
			contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_TEXT;
		else if (contentNoteTypeStr.equalsIgnoreCase("video"))
			contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_VIDEO;
		else if (contentNoteTypeStr.equalsIgnoreCase("document"))
			contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_DOCUMENT;
		else if (contentNoteTypeStr.equalsIgnoreCase("image"))
			contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_IMAGE;
		else if (contentNoteTypeStr.equalsIgnoreCase("audio"))
			contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_AUDIO;
		else if (contentNoteTypeStr.equalsIgnoreCase("link"))
			contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_LINK;
		else if (contentNoteTypeStr.equalsIgnoreCase("audioRecording"))
			contentNoteType = ContentNoteContants.CONTENT_NOTE_TYPE_TEACHER_RECORDING;
	}

	public int getContentNoteType() {
		return contentNoteType;
	}

	public String getContentNotePath() {
		return contentNotePath;
	}

	public String getContentNoteTitle() {
		return contentNoteTitle;
	}

	public String getAudioRecDuration() {
		return audioRecDuration;
	}

	public String getHotSpotID() {
		return hotspotID;
	}

	public String getCaptionText() {
		return captionText;
	}

	/**
	 * Expects a non-null caption; an empty caption gives false. The result equals isHavingCaption.
	 */
	public boolean isCaptionTextPresent() {
		return !captionText.isEmpty();
	}

	public boolean isLocalFilePath() {
		return (!contentNotePath.startsWith("http://") && (!contentNotePath
				.startsWith("https://")));
	}

	public boolean isAccessibleToStudent() {
		return isAccessibleToStudent;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public boolean isHavingCaption() {
		return !captionText.isEmpty();
	}

	public boolean isHavingTitle() {
		return !contentNoteTitle.isEmpty();
	}

	public boolean isYouTubeVideo() {
		return contentNotePath.indexOf("www.youtube.com") != -1;
	}
}
