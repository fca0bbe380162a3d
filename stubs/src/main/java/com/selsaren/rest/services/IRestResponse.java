/*
 * Stand-in for the framework's REST response, written for the Content Server build.
 */
package com.selsaren.rest.services;

import com.quartetfs.fwk.serialization.SerializerException;

import javax.ws.rs.core.Response;

/**
 * The successful response to an {@link IRestRequest}.
 */
public interface IRestResponse extends AutoCloseable {

	/**
	 * @param type the type of the JSON body
	 * @return the body read as that type
	 * @throws SerializerException if the body is not such JSON
	 */
	<T> T as(Class<T> type) throws SerializerException;

	/** @return the JAX-RS response */
	Response getResponse();

	@Override
	void close();

}
