/*
 * Sorts a JSON array of annotations for display, either by object_id or by the modifyDate string
 * parsed with LaunchPadConstants.DATE_FORMAT_2, in ascending or descending order. sortAnnotations
 * copies the array into a list and sorts it with one of four fixed comparators, picked by the int
 * constant passed in.
 */
package com.prirara.reader;

import com.prirara.launchpad.constants.LaunchPadConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderSortingUtils {

	/**
	 * Values accepted by sortAnnotations; any other value makes it return null.
	 */
	public static final int PAGE_LAST_TO_FIRST = 4;
	public static final int PAGE_FIRST_TO_LAST = 3;
	public static final int DATE_FIRST_TO_LAST = 1;
	public static final int DATE_LAST_TO_FIRST = 2;
	
	/**
	 * Newest first. If either date is missing or fails to parse, the pair compares equal, because
	 * optString returns an empty string for a missing key and that fails to parse.
	 */
	private static final Comparator<JSONObject> COMPARATOR_DATE_LAST_TO_FIRST = new Comparator<JSONObject>() {
		public int compare(JSONObject obj1, JSONObject obj2) {

			// A formatter is built on every call, so the shared static comparator keeps no
			// SimpleDateFormat state between threads.
			SimpleDateFormat formatter = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2);
			try {
				Date date1 = formatter.parse(obj1.optString("modifyDate"));
				Date date2 = formatter.parse(obj2.optString("modifyDate"));
				if (date1 != null && date2 != null) {
					return date2.compareTo(date1);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return 0;
		}

	};
	
	private static final Comparator<JSONObject> COMPARATOR_PAGE_LAST_TO_FIRST = new Comparator<JSONObject>() {
		public int compare(JSONObject obj1, JSONObject obj2) {

			// A missing or non-numeric object_id reads as 0 through optInt. Example: ids 9 and 4
			// give 4 - 9 = -5, so 9 sorts ahead.
			int index1 = obj1.optInt("object_id");
			int index2 = obj2.optInt("object_id");
			return index2 - index1;
		}

	};
	
	private static final Comparator<JSONObject> COMPARATOR_PAGE_FIRST_TO_LAST = new Comparator<JSONObject>() {
		public int compare(JSONObject obj1, JSONObject obj2) {

			int index1 = obj1.optInt("object_id");
			int index2 = obj2.optInt("object_id");
			// Example: ids 5 and 2 give 3, so 2 sorts first.
			return index1 - index2;
		}

	};
	
	private static final Comparator<JSONObject> COMPARATOR_DATE_FIRST_TO_LAST = new Comparator<JSONObject>() {
		public int compare(JSONObject obj1, JSONObject obj2) {

			SimpleDateFormat formatter = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2);
			try {
				Date date1 = formatter.parse(obj1.optString("modifyDate"));
				Date date2 = formatter.parse(obj2.optString("modifyDate"));
				if (date1 != null && date2 != null) {
					return date1.compareTo(date2);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return 0;
		}

	};
	
	/**
	 * Collections.sort is stable, so entries that compare equal, including those with unparseable
	 * dates, keep their array order. Any exception is logged and makes the method return null, not
	 * a partial list. This covers the IllegalArgumentException for an unknown criterion and a
	 * JSONException for an entry that is not an object.
	 */
	public static List<JSONObject> sortAnnotations(final int sortingCriteria, JSONArray annoArray) {

		List<JSONObject> list = null;
		try {
			list = new ArrayList<JSONObject>();
			for (int i = 0; i < annoArray.length(); i++) {
				list.add(annoArray.getJSONObject(i));
			}
			switch (sortingCriteria) {
			case PAGE_FIRST_TO_LAST:
				Collections.sort(list, COMPARATOR_PAGE_FIRST_TO_LAST);
				break;
			case PAGE_LAST_TO_FIRST: 
				Collections.sort(list, COMPARATOR_PAGE_LAST_TO_FIRST);
				break;
			case DATE_FIRST_TO_LAST: 
				Collections.sort(list, COMPARATOR_DATE_FIRST_TO_LAST);
				break;
			case DATE_LAST_TO_FIRST: 
				Collections.sort(list, COMPARATOR_DATE_LAST_TO_FIRST);
				break;
				
			default:
				throw new IllegalArgumentException("Illegal sorting criteria");

			}

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
