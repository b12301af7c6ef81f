package com.prirara.launchpad.mreadoffline;

/**
 * Interface used for performing Action after a background call has taken place.
 */
public interface AfterPostExecute {
	/**
	 * This method is used for taking an action after a post execution call happens.
	 * 
	 * @param result - String result returned after calling the server.
	 */
	void takeActionAfterPostExecute(String result);
}
