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
		// Only whole seconds parse: "3" gives 3000, while "3s" or "2.5" throws
		// NumberFormatException. The multiply is done in int, so values above 2147483 overflow
		// before being widened to long.
		this.beginTime = Integer.parseInt(value) * 1000;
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
		this.endTime = Integer.parseInt(value) * 1000;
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
