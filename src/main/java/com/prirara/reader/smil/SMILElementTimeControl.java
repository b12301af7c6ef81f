/*
 * Common contract for parsed SMIL timing elements: a byte type from the constants below, begin and
 * end setters, and a type getter.
 */
package com.prirara.reader.smil;

public interface SMILElementTimeControl 
{
	public static final byte TYPE_PAR = 1;
	public static final byte TYPE_SEQ = 2;
	public static final byte TYPE_TEXT = 3;
	public static final byte TYPE_AUDIO = 4;
	public void setBegin(String begin);
	public void setEnd(String end);
	public void setType(byte type);
	public byte getType();
}
