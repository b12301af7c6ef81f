package com.prirara.epub_extratctor;

/**
 * A book's row of the BookInfo table of NativeReader.db. Every field stays null until its setter
 * runs, so a book without stored info gives null from every getter.
 */
public class BookInfoDataBean {

	private String productID = null;
	private String renderType = null;
	private String bookTitle = null;
	private String date = null;
	private String author = null;
	private String language = null;
	private String orientation = null;
	private String viewType = null;
	private String fontStyle = null;
	private String fontSize = null;
	private String pageViewType = null;
	private String contentImageType = null;

	public BookInfoDataBean() {
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	/**
	 * "true" for a reflowable book.
	 */
	public String getRenderType() {
		return renderType;
	}

	public void setRenderType(String renderType) {
		this.renderType = renderType;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * The page progression direction of the spine.
	 */
	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * The spread property (stored as BookInfo.SpreadType).
	 */
	public String getPageViewType() {
		return pageViewType;
	}

	public void setPageViewType(String pageViewType) {
		this.pageViewType = pageViewType;
	}

	/**
	 * The epub:content property (stored as BookInfo.ImageContent), "ImageBased" for image books.
	 */
	public String getContentImageType() {
		return contentImageType;
	}

	public void setContentImageType(String contentImageType) {
		this.contentImageType = contentImageType;
	}
}
