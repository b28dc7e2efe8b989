package com.calmevia.error;

/**
 * <p>
 * ClasssException
 * </p>
 * 
 * This is a basic exception.
 */

public class ClasssException extends Exception {
	private static final long serialVersionUID = 1L;
	private String mExtra;

	public ClasssException(String message) {
		super(message);
	}

	public ClasssException(String message, String extra) {
		super(message);
		mExtra = extra;
	}

	/**
	 * Null unless the two-argument constructor was used.
	 */
	public String getExtra() {
		return mExtra;
	}
}
