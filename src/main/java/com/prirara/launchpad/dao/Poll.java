/*
 * Immutable poll result holding a name, a type and the percentage answered correctly, with the
 * incorrect percentage derived in the constructor.
 */
package com.prirara.launchpad.dao;

public class Poll {
	
	private float pollPercentCorrect;
	private float pollPercentIncorrect;
	private String pollName;
	private PollType pollType;
	
	public enum PollType {
	    RADIO_BTN, CHECK_BOXES
	}

	/**
	 * The correct percentage arrives as a long and is stored as a float, and incorrect is 100
	 * minus correct: 72 gives 72.0 and 28.0. No range check is made, so 120 would give -20.0.
	 */
	public Poll(long pollPercentCorrect, String pollName, PollType pollType) {
		this.pollPercentCorrect = pollPercentCorrect;
		this.pollPercentIncorrect = (100 - pollPercentCorrect);
		this.pollName = pollName;
		this.pollType = pollType;
	}

	public float getPollPercentCorrect() {
		return pollPercentCorrect;
	}
	
	public float getPollPercentIncorrect() {
		return pollPercentIncorrect;
	}
	
	public String getPollName() {
		return pollName;
	}
	
	public PollType getPollType() {
		return pollType;
	}
 }
