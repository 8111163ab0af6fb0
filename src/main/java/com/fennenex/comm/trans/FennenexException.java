/*
 * Unchecked exception type that the helpers in this package throw for bad input, failed transfers
 * and remote service errors.
 */
package com.fennenex.comm.trans;

public class FennenexException extends RuntimeException {

	public FennenexException() {
		super();
	}

	public FennenexException(String message, Throwable cause) {
		super(message, cause);
	}

	public FennenexException(String message) {
		super(message);
	}

	public FennenexException(Throwable cause) {
		super(cause);
	}
}
