/*
 * Stand-in for the framework's JSON error body, written for the Content Server build.
 */
package com.selsaren.jackson.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selsaren.fwk.services.ServiceException;

/**
 * JSON body describing a {@link ServiceException}.
 */
public class JsonError {

	/** HTTP status code */
	protected final int status;

	/** Simple name of the exception class */
	protected final String error;

	/** Message of the exception */
	protected final String message;

	public JsonError(ServiceException exception) {
		this(exception.getCode(), exception.getClass().getSimpleName(), exception.getMessage());
	}

	@JsonCreator
	public JsonError(
			@JsonProperty("status") int status,
			@JsonProperty("error") String error,
			@JsonProperty("message") String message) {
		this.status = status;
		this.error = error;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return error + " (" + status + "): " + message;
	}

}
