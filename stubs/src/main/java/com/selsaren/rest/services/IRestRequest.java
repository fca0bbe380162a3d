/*
 * Stand-in for the framework's REST request, written for the Content Server build.
 */
package com.selsaren.rest.services;

import java.io.Closeable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.ws.rs.client.Entity;

/**
 * A request to a REST service. An error status fails the call with the
 * {@link com.selsaren.fwk.services.ServiceException} of that code.
 */
public interface IRestRequest extends Closeable {

	/**
	 * @param name the name of a query parameter
	 * @param value its value
	 * @return this request
	 */
	IRestRequest queryParam(String name, Object value);

	/**
	 * @param name the name of a query parameter sent with no value, a flag
	 * @return this request
	 */
	IRestRequest queryParam(String name);

	IRestResponse get();

	IRestResponse put(Entity<?> entity);

	IRestResponse post(Entity<?> entity);

	IRestResponse delete();

	/**
	 * @return the URL of the request
	 * @throws MalformedURLException if it is not a valid URL
	 */
	URL getUrl() throws MalformedURLException;

}
