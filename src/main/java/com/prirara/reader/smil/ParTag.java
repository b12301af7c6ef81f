package com.prirara.reader.smil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents actual parallel tag in smil file. This tag has details
 * for audio and text tags to be played in parallel.
 */
public class ParTag implements SMILElementTimeControl {

	/* par tag start time */
	private long beginTime;
	/* par tag end time */
	private long endTime;
	/* par tag type */
	private byte type;
	/* all AudioTag or TextTag list */
	private List<SMILElementTimeControl> eventList = new ArrayList<SMILElementTimeControl>();

	/**
	 * This method gives all TextTag and AudioTag smil elements.
	 * 
	 * @return List of SMILElementTimeControl(AudioTag and TextTag)
	 */
	public List<SMILElementTimeControl> getEventList() {
		// This returns the backing list itself, so changes made by callers change this tag.
		return eventList;
	}

	/**
	 * This method adds either new audio or text tags in event list.
	 * 
	 */
	public void addEvent(SMILElementTimeControl smilBaseElement) {
		// Insertion order is the order in which the controller walks the children.
		eventList.add(smilBaseElement);
	}

	/**
	 * This method represents a begin of par tag.
	 * 
	 * @param value
	 *            of begin time par tag
	 */
	@Override
	public void setBegin(String value) {
		// Seconds, whole or fractional, with an optional "s" suffix: "3" gives 3000 and
		// "2.5s" gives 2500. The result is computed as long milliseconds.
		this.beginTime = parseSeconds(value);
	}

	/**
	 * This method represents a end of par tag.
	 * 
	 * @param value
	 *            of end time par tag
	 */
	@Override
	public void setEnd(String value) {
		// Same rule as setBegin.
		this.endTime = parseSeconds(value);
	}

	private static long parseSeconds(String value) {
		String v = value.trim();
		if (v.endsWith("s")) {
			v = v.substring(0, v.length() - 1);
		}
		return Math.round(Double.parseDouble(v) * 1000);
	}

	/**
	 * This method sets type for par tag.
	 * 
	 * @param type
	 *            type for par tag
	 */
	@Override
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * This method gives beginTime for par tags.
	 * 
	 * @return long beginTime for par tags
	 */
	public long getBeginTime() {
		return beginTime;
	}

	/**
	 * This method gives endTime for par tags.
	 * 
	 * @return long end time for par tags
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * This method gives type for par tags.
	 * 
	 * @return byte type for par tags
	 */
	@Override
	public byte getType() {
		return type;
	}

}
