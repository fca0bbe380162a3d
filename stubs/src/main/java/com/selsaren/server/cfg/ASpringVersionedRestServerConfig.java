/*
 * Stand-in for the framework's versioned REST server configuration, written for the Content
 * Server build.
 */
package com.selsaren.server.cfg;

import com.selsaren.rest.urls.impl.UrlBuilder;

/**
 * Spring configuration of REST services served under "/{namespace}/rest/v{version}".
 */
public abstract class ASpringVersionedRestServerConfig extends ASpringRestServerConfig {

	/** @return the namespace of the services */
	public abstract String getNamespace();

	/** @return the version of the services */
	public abstract String getVersion();

	@Override
	protected String getUrlPrefix() {
		return new UrlBuilder().withPrefix(getNamespace()).asRestUrl().withVersion(getVersion()).build();
	}

}
