/*
 * Mutable pair of a reader theme ID and version, held as Integer objects so either one may be null
 * until set.
 */
package com.prirara.launchpad.dao;

public class ReaderThemeParamDAO {
	private Integer readerThemeID;
	private Integer readerThemeVersion;
	public Integer getReaderThemeID() {
		return readerThemeID;
	}
	public void setReaderThemeID(Integer readerThemeID) {
		this.readerThemeID = readerThemeID;
	}
	public Integer getReaderThemeVersion() {
		return readerThemeVersion;
	}
	public void setReaderThemeVersion(Integer readerThemeVersion) {
		this.readerThemeVersion = readerThemeVersion;
	}
	
}
