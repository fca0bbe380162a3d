/*
 * Registers the Content Server REST services under the content namespace at version 2, and imports
 * the WebSocket and static-resource configurations so that one import brings in all three. When
 * registerRESTfulServiceRegistry runs, it binds a file-content service and a ping service to their
 * suffixes. The file service wraps the IContentService taken from whichever IContentServiceConfig
 * bean the application context holds, so such a bean must be available by then.
 */
package com.selsaren.content.cfg.impl;

import com.selsaren.content.cfg.IContentServiceConfig;
import com.selsaren.content.rest.impl.RestContentServer;
import com.selsaren.rest.services.ping.IPingRestService;
import com.selsaren.rest.services.ping.impl.PingRestService;
import com.selsaren.rest.urls.impl.UrlBuilder;
import com.selsaren.server.cfg.ASpringRestServerConfig;
import com.selsaren.server.cfg.ASpringVersionedRestServerConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configures Content Server REST APIs with Spring.
 */
@Import({
	ContentServerWebSocketServicesConfig.class,
	ContentServerResourceServerConfig.class
})
@Configuration
public class ContentServerRestServicesConfig extends ASpringVersionedRestServerConfig {

	public static final String VERSION = "2";
	public static final String NAMESPACE = "content";
	// Built once, when the class is initialised, from the same NAMESPACE and VERSION that
	// getNamespace and getVersion return, so the prefix and the reported version stay in step.
	public static final String REST_API_URL_PREFIX = new UrlBuilder().withPrefix(NAMESPACE).asRestUrl().withVersion(VERSION).build();
	public static final String FILES_SUFFIX = "/files";
	public static final String PING_SUFFIX = "/ping";

	@Override
	public final String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	protected void registerRESTfulServiceRegistry(ASpringRestServerConfig.RESTfulServiceRegistry registry) {
		// Each service is bound to its suffix under this configuration's versioned prefix, so
		// files and ping are reached as two sibling paths.
		registry
			.addRESTfulService(restContentServer(), FILES_SUFFIX)
			.addRESTfulService(pingRestService(), PING_SUFFIX);
	}

	protected RestContentServer restContentServer() {
		// The content service is looked up from the context at call time rather than injected, and
		// each call builds a new RestContentServer around it.
		IContentServiceConfig contentServiceConfig = context.getBean(IContentServiceConfig.class);
		return new RestContentServer(contentServiceConfig.contentService());
	}

	protected IPingRestService pingRestService() {
		return new PingRestService();
	}
}
