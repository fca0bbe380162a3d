/*
 * Stand-in for the framework's service exception, written for the Content Server build.
 */
package com.selsaren.fwk.services;

/**
 * The service failed (HTTP 500).
 */
public class InternalServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/** HTTP status code */
	public static final int CODE = 500;

	public InternalServiceException(String message) {
		this(message, null);
	}

	public InternalServiceException(Throwable cause) {
		this(String.valueOf(cause), cause);
	}

	public InternalServiceException(String message, Throwable cause) {
		super(CODE, message, cause);
	}

}
