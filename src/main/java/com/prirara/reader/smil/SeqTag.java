/*
 * Container for the children of a SMIL seq element, kept in document order in eventList, plus
 * begin and end times in scaled units.
 */
package com.prirara.reader.smil;

import java.util.ArrayList;
import java.util.List;

public class SeqTag implements SMILElementTimeControl
{
	private byte type;
	private long beginTime;
	private long endTime;
	/**
	 * Created with the object so addEvent works at once; getEventList hands out this same list,
	 * not a copy.
	 */
	private List<SMILElementTimeControl> eventList = new ArrayList<SMILElementTimeControl>();
	public List<SMILElementTimeControl> getEventList() {
		return eventList;
	}
	public void addEvent(SMILElementTimeControl folderName) {
		eventList.add(folderName);
	}
	
	@Override
	public void setBegin(String begin) 
	{
		// Expects a whole number such as "12", stored as 12000; text like "1.5s" or an empty
		// string throws NumberFormatException.
		beginTime = Integer.parseInt(begin)*1000;
	}

	@Override
	public void setEnd(String end) 
	{
		endTime = Integer.parseInt(end)*1000;
	}

	@Override
	public void setType(byte type) 
	{
		this.type = type;
	}

	
	public long getBeginTime() {
		return beginTime;
	}
	public long getEndTime() {
		return endTime;
	}
	@Override
	public byte getType() 
	{
		return type;
	}
}
