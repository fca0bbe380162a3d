/*
 * Stand-in for the framework's service exception, written for the Content Server build.
 */
package com.selsaren.fwk.services;

/**
 * The caller may not do this (HTTP 403).
 */
public class ForbiddenAccessException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/** HTTP status code */
	public static final int CODE = 403;

	public ForbiddenAccessException(String message, Throwable cause) {
		super(CODE, message, cause);
	}

}
