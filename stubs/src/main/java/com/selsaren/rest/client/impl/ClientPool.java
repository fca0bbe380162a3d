/*
 * Stand-in for the framework's REST client pool, written for the Content Server build. It hands
 * on to one Jersey client, which is thread-safe, so the size is not used.
 */
package com.selsaren.rest.client.impl;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

/**
 * The JAX-RS client that REST services send their requests through.
 */
public class ClientPool {

	/** The client */
	protected final Client client = ClientBuilder.newClient();

	/**
	 * @param size the number of requests sent at once
	 * @param components the authenticators; sign-in is not rebuilt, so they are not used
	 */
	public ClientPool(int size, Object... components) {
	}

	/** @return the client */
	public Client getClient() {
		return client;
	}

	/** Closes the client */
	public void close() {
		client.close();
	}

}
