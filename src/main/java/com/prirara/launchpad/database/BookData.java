/*
 * Plain holder for one book's download paths and flags, thumbnails, catalog metadata, subscription
 * dates, content and reader-theme versions, and display details. Almost every field is public and
 * read or written directly. The only private field is the product-extracted flag, which is set
 * from a string and read through its getter. toString prints just the identifiers, type, name,
 * metadata and thumbnail paths.
 */
package com.prirara.launchpad.database;

import android.graphics.Bitmap;

import java.util.Date;

import org.json.JSONArray;

public class BookData {

	public String zipDownloadPath;
	public String eBookPath;
	public String gridThumbnailPath;
	public String listThumbnailPath;
	public String bookName;
	public String bookID;
	public String bookType;
	public String listTagName;
	public String metaData;

	public Boolean isBookDownload;
	/**
	 * New instances start archived, with the value true, until a caller sets otherwise.
	 */
	public Boolean isArchived = true;
	public Boolean isBookThumbnailDownload;

	public Bitmap gridImage;
	public Bitmap listImage;
	public int totalSize;
	/**
	 * Starts at -1, so a value of 0 or more shows that progress has been set.
	 */
	public int progress = -1;

	public String isbn10;
	public String isbn13;
	public String readingLevel;
	public String subject;
	public String subject2;

	public JSONArray filterArray;

	public String UDID;
	public String SYSDate;
	public String SUBStartDate;
	public String SUBExpiryDate;

	public Date lastModified;

	public int totalContent;
	public int tracker;

	public int readerThemeId;
	public int readerThemeVersion;
	public int readerThemeNewVersion;
	public String contentVersion;
	public String newContentVersion;
    public int productOrder;

	public String description;
	public String authorName;
	public int thumbnailImgHgt;

	public int thumbnailImgWdt;
	public String price;

	public int theme;
	public String contentAesKey;

    public String forceUpdate;
    public String supportedOrientations;
    public String ageFrom;
    public String ageTo;
    public String gradeFrom;
    public String gradeTo;

	private boolean isProductExtracted;

	@Override
	public String toString() {

		// Only the identifying and thumbnail fields are printed; fields that are not set appear as
		// "null".
		return ("Book ID :: " + bookID + "\nBook Type :: " + bookType
				+ "\nMeta Data :: " + metaData + "\nBook Name :: " + bookName
				+ "\nISBN 10 :: " + isbn10 + "\nISBN 13 :: " + isbn13
				+ "\nReading Level :: " + readingLevel
				+ "\nGrid Thumbnail :: " + gridThumbnailPath
				+ "\nList Thumbnail :: " + listThumbnailPath);

	}

	public BookData() {
	}

	public boolean isProductExtracted() {
		return isProductExtracted;
	}

	/**
	 * Only a case-insensitive "TRUE" sets the flag, so "true" and "True" count as extracted and
	 * any other text clears it; a null argument throws NullPointerException.
	 */
	public void setProductExtracted(String productExtracted) {
		this.isProductExtracted = productExtracted.equalsIgnoreCase("TRUE");
	}
}
