package com.prirara.reader.smil;

/**
 * This class represents actual audio tag in smil file. This tag has details for
 * audio file to be played and begin and end time.
 */
public class AudioTag implements SMILElementTimeControl {

	/* audio tag start time */
	private int beginTime;
	/* audio tag end time */
	private int endTime;
	/* audio tag type */
	private byte type;
	/* audio file path */
	private String path;

	/**
	 * boolean value whether to stop the audio after this tag is played. If
	 * false the next audio tag continues with the same audio.
	 */
	private boolean isToStopAudio = true;

	/** {@inheritDoc} */
	@Override
	public void setBegin(String value) {

		// Clock values are accepted with or without a trailing "s". Seconds are turned into
		// milliseconds, dropping any fraction: "1.2345s" gives 1234. A value that is not a number
		// throws NumberFormatException.
		String beginValue = value.trim();
		if (beginValue.endsWith("s")) {
			beginValue = beginValue.substring(0, beginValue.length() - 1);
		}
		float localBeginTime = Float.parseFloat(beginValue);
		this.beginTime = (int) (localBeginTime * 1000);

	}

	/**
	 * This method represents a end audio tag time
	 * 
	 * @param value
	 *            endTime audio tag end time
	 */
	@Override
	public void setEnd(String value) {
		// Same parsing as setBegin: "5.5s" or "5.5" both give 5500.
		String endValue = value.trim();
		if (endValue.endsWith("s")) {
			endValue = endValue.substring(0, endValue.length() - 1);
		}
		float localEndTime = Float.parseFloat(endValue);
		this.endTime = (int) (localEndTime * 1000);

	}

	/**
	 * This method sets type for audio tags.
	 * 
	 * @param type
	 *            type for audio tag
	 */
	@Override
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * This method gives beginTime for audio tags.
	 * 
	 * @return int beginTime for audio tags
	 */
	public int getBeginTime() {
		return beginTime;
	}

	/**
	 * This method gives endTime for audio tags.
	 * 
	 * @return int end time for audio tags
	 */
	public int getEndTime() {
		return endTime;
	}

	/**
	 * This method gives type for audio tags.
	 * 
	 * @return byte type for audio tags
	 */
	@Override
	public byte getType() {
		return type;
	}

	/**
	 * Gets the path of actual audio file for this AudioTag.
	 * 
	 * @return the path of audio file
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the path for audio file.
	 * 
	 * @param value
	 *            the new path
	 */
	public void setPath(String value) {
		// Exactly one leading "../" is removed, so "../audio/p1.mp3" becomes "audio/p1.mp3", and
		// "../../a.mp3" becomes "../a.mp3". The result is later appended to a base URL and used as
		// a player map key.
		this.path = value.startsWith("../") ? value.substring(3, value.length())
				: value;

	}

	/**
	 * Checks if audio needs to stopped audio file associated to this audio tag
	 * after its playing complete.
	 * 
	 * @return true, if need to stop audio
	 */
	public boolean isToStopAudio() {
		return isToStopAudio;
	}

	/**
	 * Sets the boolean value whether to stop the audio file associated with
	 * this audio tag or not after this audio is played.
	 * 
	 * @param isToStopAudio
	 *            true if need to stop, false otherwise.
	 */
	public void setToStopAudio(boolean isToStopAudio) {
		this.isToStopAudio = isToStopAudio;
	}
}
