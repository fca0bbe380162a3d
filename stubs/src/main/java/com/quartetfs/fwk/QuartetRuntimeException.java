/*
 * Stand-in for the framework's runtime exception, written for the Content Server build.
 */
package com.quartetfs.fwk;

/**
 * Unchecked exception wrapping an unexpected failure.
 */
public class QuartetRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public QuartetRuntimeException(Throwable cause) {
		super(cause);
	}

	public QuartetRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
