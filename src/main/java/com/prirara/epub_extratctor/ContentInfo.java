package com.prirara.epub_extratctor;

/**
 * One manifest item of an EPUB package (a page, an image, a media file, the nav document...),
 * as read from the OPF by EpubExtratctor or from the ContentInfo table of NativeReader.db.
 * Every field stays null (0 for the numbers, false for the SMIL flag) until its setter runs.
 */
public class ContentInfo {

	private String productID = null;
	private String contentID = null;
	private String href = null;
	private String type = null;
	private String title = null;
	private String caption = null;
	private String data_visibilty = null;
	private String spineId = null;
	private String baseURL = null;
	private String bodyText = null;
	private String htmlContent = null;
	private String smilFileName = null;
	private boolean isSMILPresent = false;
	private int dataMultiplier = 0;
	private double pageHeight = 0;
	private double pageWidth = 0;

	public ContentInfo() {
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	/**
	 * The manifest item id.
	 */
	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	/**
	 * Path of the file relative to the OPS (or OEBPS) folder.
	 */
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * The manifest media-type, for example "application/xhtml+xml".
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * The item's data-visibilty attribute: "0" everyone, "1" teacher only.
	 */
	public String getData_visibilty() {
		return data_visibilty;
	}

	public void setData_visibilty(String data_visibilty) {
		this.data_visibilty = data_visibilty;
	}

	public String getSpineId() {
		return spineId;
	}

	public void setSpineId(String spineId) {
		this.spineId = spineId;
	}

	/**
	 * "file:///" URL of the folder holding the file, ending in "/".
	 */
	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	/**
	 * The page's (decrypted) XHTML, or null when it is not loaded or could not be decrypted.
	 */
	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	/**
	 * Href of the page's SMIL media overlay, relative to the content folder.
	 */
	public String getSmilFileName() {
		return smilFileName;
	}

	public void setSmilFileName(String smilFileName) {
		this.smilFileName = smilFileName;
	}

	public void setSMILPresent(boolean isSMILPresent) {
		this.isSMILPresent = isSMILPresent;
	}

	/**
	 * The page's data-scalemultiplier; 0 until the page is parsed.
	 */
	public int getDataMultiplier() {
		return dataMultiplier;
	}

	public void setDataMultiplier(int dataMultiplier) {
		this.dataMultiplier = dataMultiplier;
	}

	/**
	 * Page height from the page's viewport meta tag.
	 */
	public double getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(double pageHeight) {
		this.pageHeight = pageHeight;
	}

	/**
	 * Page width from the page's viewport meta tag.
	 */
	public double getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(double pageWidth) {
		this.pageWidth = pageWidth;
	}
}
