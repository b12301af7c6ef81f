package com.prirara.epub_extratctor;

/**
 * One entry of a book's table of contents (a row of the TOC table of NativeReader.db). Parent1
 * holds the title of the entry above it (null at the top level); contentID is the id of the nav
 * document the entry comes from. Each field stays null until its setter runs.
 */
public class TOCDataBean {

	private String productID = null;
	private String contentID = null;
	private String href = null;
	private String title = null;
	private String parent1 = null;
	private String parent2 = null;

	public TOCDataBean() {
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParent1() {
		return parent1;
	}

	public void setParent1(String parent1) {
		this.parent1 = parent1;
	}

	public String getParent2() {
		return parent2;
	}

	public void setParent2(String parent2) {
		this.parent2 = parent2;
	}
}
