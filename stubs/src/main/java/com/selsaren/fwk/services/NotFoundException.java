/*
 * Stand-in for the framework's service exception, written for the Content Server build.
 */
package com.selsaren.fwk.services;

/**
 * The target of the call does not exist (HTTP 404).
 */
public class NotFoundException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/** HTTP status code */
	public static final int CODE = 404;

	public NotFoundException(String message) {
		this(message, null);
	}

	public NotFoundException(String message, Throwable cause) {
		super(CODE, message, cause);
	}

}
