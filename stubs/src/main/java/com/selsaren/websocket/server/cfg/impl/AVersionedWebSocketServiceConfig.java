/*
 * Stand-in for the framework's versioned WebSocket configuration, written for the Content Server
 * build.
 */
package com.selsaren.websocket.server.cfg.impl;

import com.selsaren.rest.urls.impl.UrlBuilder;

/**
 * Spring configuration of WebSocket handlers served under "/{namespace}/ws/v{version}".
 */
public abstract class AVersionedWebSocketServiceConfig extends AWebSocketServiceConfig {

	/** @return the namespace of the handlers */
	public abstract String getNamespace();

	/** @return the version of the handlers */
	public abstract String getVersion();

	@Override
	protected String getUrlPrefix() {
		return new UrlBuilder().withPrefix(getNamespace()).asWsUrl().withVersion(getVersion()).build();
	}

}
