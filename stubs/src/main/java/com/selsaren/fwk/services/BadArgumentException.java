/*
 * Stand-in for the framework's service exception, written for the Content Server build.
 */
package com.selsaren.fwk.services;

/**
 * An argument of the call is invalid (HTTP 400).
 */
public class BadArgumentException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/** HTTP status code */
	public static final int CODE = 400;

	public BadArgumentException(String message) {
		this(message, null);
	}

	public BadArgumentException(Throwable cause) {
		this(String.valueOf(cause), cause);
	}

	public BadArgumentException(String message, Throwable cause) {
		super(CODE, message, cause);
	}

}
