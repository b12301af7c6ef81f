/*
 * Turns server JSON replies into lists of assessment records and of assessment download paths.
 * Both methods expect a top-level "object" holding a "code" and an array, and map each array entry
 * to a new value object. Results go into instance lists that are never cleared, so calling a
 * method again on the same parser appends to what earlier calls returned.
 */
package com.prirara.launchpad.assessments;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentJsonParser {

	/**
	 * Shared across calls and returned directly, so the caller gets this same list that later
	 * parses keep growing.
	 */
	ArrayList<AssessmentVO> assessmentVOArrayList = new ArrayList<AssessmentVO>();
	ArrayList<AssessmentDownloadPathsVO> assessmentDownloadPathsArrayList = new ArrayList<AssessmentDownloadPathsVO>();

	public ArrayList<AssessmentVO> parseServerResponse(String jsonResponse) {

		JSONObject jsonObj;
		try {
			// A missing "object" or "assessments" key throws JSONException, which skips to the
			// catch and returns whatever the list already holds.
			jsonObj = new JSONObject(jsonResponse).getJSONObject("object");

			String responsecode = jsonObj.optString("code");
			System.out.println("assessments response code : " + responsecode);

			JSONArray array = jsonObj.getJSONArray("assessments");

			for (int i = 0; i < array.length(); i++) {

				// a new instance per entry, so earlier entries are not overwritten
				AssessmentVO assessmentVO = new AssessmentVO();
				JSONObject e = (JSONObject) array.get(i);

				// optString with "" means absent keys become empty strings instead of failing the
				// whole entry.
				assessmentVO.setAssessmentId(e.optString("assessmentId", ""));
				assessmentVO.setAssignmentId(e.optString("assignmentId", ""));
				assessmentVO.setContentId(e.optString("contentId", ""));
				assessmentVO.setCoord_x(e.optString("coord_x", ""));
				assessmentVO.setCoord_y(e.optString("coord_y", ""));
				assessmentVO.setDescription(e.optString("description", ""));
				assessmentVO.setModifiedOn(e.optString("modifiedOn", ""));
				assessmentVO.setObject_id(e.optString("object_id", ""));
				assessmentVO.setStatus(e.optString("status", ""));
				assessmentVO.setTenant(e.optString("tenant", ""));
				assessmentVO.setTitle(e.optString("title", ""));
				assessmentVO.setTransactionId(e.optString("transactionId", ""));
				// The whole entry is also kept as raw JSON so fields not mapped above stay
				// available.
				assessmentVO.setObjectJSON(e.toString());
				assessmentVOArrayList.add(assessmentVO);

			}

		} catch (JSONException jsonRead) {
			jsonRead.printStackTrace();
		}
		// On a parse error part way through the array, entries already added are still returned.
		return assessmentVOArrayList;
	}

	public ArrayList<AssessmentDownloadPathsVO> parseDownloadURL(String jsonResponse) {

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonResponse).getJSONObject("object");

			String responsecode = jsonObj.optString("code");
			System.out.println("assessments response code : " + responsecode);

			JSONArray array = jsonObj.getJSONArray("assessmentDownloadPaths");

			for (int i = 0; i < array.length(); i++) {

				// a new instance per entry, so earlier entries are not overwritten
				AssessmentDownloadPathsVO assessmentVO = new AssessmentDownloadPathsVO();
				JSONObject e = (JSONObject) array.get(i);

				// The id is read from the "assignmentId" key of each download entry.
				assessmentVO.setAssessmentID(e.optString("assignmentId", ""));
				assessmentVO.setZipURL(e.optString("zipURL", ""));
				assessmentVO.setModifiedDate(e.optString("ModifiedDate", ""));
				// Every freshly parsed path starts as not downloaded; the flag is the string
				// "false".
				assessmentVO.setIsDownloaded("false");
				assessmentDownloadPathsArrayList.add(assessmentVO);
			}

		} catch (JSONException jsonRead) {
			jsonRead.printStackTrace();
		}
		return assessmentDownloadPathsArrayList;
	}
}
