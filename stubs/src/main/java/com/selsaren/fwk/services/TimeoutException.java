/*
 * Stand-in for the framework's service exception, written for the Content Server build.
 */
package com.selsaren.fwk.services;

/**
 * The call took too long (HTTP 408).
 */
public class TimeoutException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/** HTTP status code */
	public static final int CODE = 408;

	public TimeoutException(String message) {
		this(message, null);
	}

	public TimeoutException(String message, Throwable cause) {
		super(CODE, message, cause);
	}

}
