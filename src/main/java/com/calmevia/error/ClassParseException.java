package com.calmevia.error;

/**
 * <p>
 * ClassParseException
 * </p>
 * 
 * Catch a parser exception with some meaning.
 */
public class ClassParseException extends ClasssException {
	/**
	 * Wraps a parse failure met while reading a response body.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message of the original parse exception is kept.
	 */
	public ClassParseException(String error) {
		super(error);
	}
}
