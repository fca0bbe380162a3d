/*
 * Stand-in for the framework's service exception, written for the Content Server build.
 */
package com.selsaren.fwk.services;

/**
 * The call conflicts with what exists (HTTP 409).
 */
public class ConflictException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/** HTTP status code */
	public static final int CODE = 409;

	public ConflictException(String message) {
		this(message, null);
	}

	public ConflictException(String message, Throwable cause) {
		super(CODE, message, cause);
	}

}
