package com.galmeren.eas.exception;

/**
 * 
 * It represents an EASException.
 * 
 * 
 */
public class EASException extends Exception {

	/**
	 * Serialization version identifier.
	 */
	public static final long serialVersionUID = -1;

	/**
	 * Constructs an EASException with the specified detail message.
	 * <p>
	 * A detail message is a String that describes this particular Exception.
	 * </p>
	 * 
	 * @param message
	 *            the detailed message
	 */
	public EASException(final String message) {
		// Callers compare getMessage() against ErrorMessages constants, so pass one of those
		// strings where a caller's retry logic depends on the text.
		super(message);
	}

	/**
	 * Constructs an EASException with the specified root cause.
	 * 
	 * @param throwable
	 *            The actual exception
	 */
	public EASException(final Throwable throwable) {
		// The message becomes the cause's toString(), or null for a null cause, so it will not
		// equal an ErrorMessages constant.
		super(throwable);
	}

	/**
	 * Constructs an EASException with the specified detail message and the root
	 * cause.
	 * 
	 * @param message
	 *            the detailed message
	 * @param throwable
	 *            The actual exception
	 */
	public EASException(final String message, final Throwable throwable) {
		super(message, throwable);
	}
}
