/*
 * Leaf for a SMIL text element: holds the span id that the parser takes from the src fragment, the
 * type byte, and begin and end times.
 */
package com.prirara.reader.smil;

public class TextTag implements SMILElementTimeControl
{
	/**
	 * Empty when the src had no '#' fragment.
	 */
	private String spanId;
	private byte type;
	private long beginTime;
	private long endTime;
	
	@Override
	public void setBegin(String begin) 
	{
		// Whole-number strings only, scaled by 1000, e.g. "3" gives 3000; the parser does not call
		// this, so both times stay 0 unless set elsewhere.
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

	public String getSpanId() {
		return spanId;
	}

	public void setSpanId(String spanId) {
		this.spanId = spanId;
	}
	
}
