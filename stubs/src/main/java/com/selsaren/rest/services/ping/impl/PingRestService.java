/*
 * Stand-in for the framework's ping service, written for the Content Server build.
 */
package com.selsaren.rest.services.ping.impl;

import com.selsaren.rest.services.ping.IPingRestService;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Answers "pong" to a GET.
 */
public class PingRestService implements IPingRestService {

	@GET
	@Produces(MediaType.TEXT_PLAIN)
	public String ping() {
		return "pong";
	}

}
