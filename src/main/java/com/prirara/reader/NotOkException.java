/*
 * Checked exception that carries only a message.
 */
package com.prirara.reader;

class NotOkException extends Exception {

	private static final long serialVersionUID = 3747558622868105711L;

	public NotOkException(String mssg) {
		super(mssg);
	}

}
