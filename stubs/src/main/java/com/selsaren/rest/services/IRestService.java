/*
 * Stand-in for the framework's REST service client, written for the Content Server build.
 */
package com.selsaren.rest.services;

/**
 * Client of a REST service under a root URL.
 */
public interface IRestService {

	/**
	 * @param path a path under the root URL
	 * @return a request on that path
	 */
	IRestRequest path(String path);

	/** @return the root URL */
	String getRootUrl();

}
