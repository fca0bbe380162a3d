/*
 * Stand-in for the framework's JSON writer, written for the Content Server build.
 */
package com.selsaren.rest.server.impl;

/**
 * Constants of the JSON bodies written by the REST services.
 */
public class JsonWriterInterceptor {

	/** An empty JSON body */
	public static final String EMPTY_RESPONSE = "{}";

	private JsonWriterInterceptor() {}

}
