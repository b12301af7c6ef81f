/*
 * Describes a reader by name and version, chooses a storage path for it, and uses toString to
 * build the JSON body of a download request.
 */
package com.prirara.launchpad.dao;

import com.prirara.launchpad.constants.LaunchPadConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderData {

	private String readerName;
	private String readerVesion;
	
	public ReaderData(String readerName, String readerVersion) {
		// A name equal to "readerseparated", ignoring case, is stored as "classic", and that
		// stored name is what getReaderName and the JSON report.
		this.readerName = ("readerseparated".equalsIgnoreCase(readerName)) ? "classic" : readerName;
		this.readerVesion = readerVersion;
	}
	
	/**
	 * "mread" in any case adds "reader" to the base data path, and any name that matches no branch
	 * returns the base path unchanged.
	 */
	public String getSDcardLocation() {
		String location = LaunchPadConstants.BOOK_SHELF_DATA_PATH;
		if(readerName.equalsIgnoreCase("mread")){
			location = location + "reader";
		} else if(readerName.equalsIgnoreCase("readerseparated")){
			location = location + "classicdroid";
		}
		return location;
	}
	

	/**
	 * Builds {"downloadSrvArg":{readerVersion, deviceVersion "android", readerType, tenant}},
	 * prints it and returns the text. It returns null if building the JSON throws.
	 */
	public String toString() {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject().
				put("downloadSrvArg",
					new JSONObject().
						put("readerVersion", readerVesion).
						put("deviceVersion","android").
						put("readerType",readerName).
						put("tenant",LaunchPadConstants.TENANT_MAGIC));
			System.out.println("------------>>>>>>>>>>>>> POST JSON"+ jObject.toString());
			return jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getReaderName() {
		return readerName;
	}
	
}
