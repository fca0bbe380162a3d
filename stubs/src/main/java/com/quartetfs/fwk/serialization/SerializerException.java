/*
 * Stand-in for the framework's serialization exception, written for the Content Server build.
 */
package com.quartetfs.fwk.serialization;

/**
 * Checked exception raised when an object cannot be serialized or deserialized.
 */
public class SerializerException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerializerException(Throwable cause) {
		super(cause);
	}

}
