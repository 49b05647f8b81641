/*
 * Stand-in for the core library's checked exception; the real library is not served by any registry.
 */
package org.zaltaza.core.exception;

/**
 * A checked failure of a WebLab component.
 */
public class WebLabCheckedException extends Exception {

	/**
	 * The serial version of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Builds an exception with a message.
	 * 
	 * @param message
	 *            what went wrong.
	 */
	public WebLabCheckedException(final String message) {
		super(message);
	}

	/**
	 * Builds an exception with a message and its cause.
	 * 
	 * @param message
	 *            what went wrong.
	 * @param cause
	 *            the failure that caused it.
	 */
	public WebLabCheckedException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
