/*
 * Stand-in for the core library's unchecked URI syntax exception; the real library is not served by any registry.
 */
package org.zaltaza.core.exception;

/**
 * An unchecked failure raised when a WebLab URI cannot be built.
 */
public class WebLabRISyntaxException extends RuntimeException {

	/**
	 * The serial version of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Builds an exception from its cause.
	 * 
	 * @param cause
	 *            the syntax failure.
	 */
	public WebLabRISyntaxException(final Throwable cause) {
		super(cause);
	}
}
