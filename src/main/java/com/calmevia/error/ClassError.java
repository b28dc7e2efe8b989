package com.calmevia.error;

/**
 * <p>
 * ClassError
 * </p>
 * 
 * This is a catch error with some meaning.
 */
public class ClassError extends ClasssException {
	/**
	 * Thrown for request-level failures; it carries only a message.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The message must not be null.
	 */
	public ClassError(String error) {
		super(error);
	}
}
