package com.prirara.reader;

/**
 * One entry of the reader's resource lists in the drawer (images, texts, videos, audio, web
 * links, documents, animations): the manifest item it opens and the page it belongs to.
 * Every field stays null until its setter runs.
 */
public class TeacherResourcesData {

	private String title = null;
	private String mimeType = null;
	private String hrefPath = null;
	private String contentId = null;
	private String spineId = null;

	public TeacherResourcesData() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * The manifest href of the resource, relative to the content folder.
	 */
	public String getHrefPath() {
		return hrefPath;
	}

	public void setHrefPath(String hrefPath) {
		this.hrefPath = hrefPath;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getSpineId() {
		return spineId;
	}

	public void setSpineId(String spineId) {
		this.spineId = spineId;
	}
}
