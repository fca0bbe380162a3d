/*
 * Exposes the content service over a WebSocket endpoint that reuses the REST configuration's
 * namespace and version, so both APIs are versioned together. The autowired IContentService is
 * handed to a ContentServerWebSocketHandler, which is wrapped in a SecurityContextWebSocketHandler
 * and published as a bean. registerWebSocketHandlers then mounts that bean under the register
 * path.
 */
package com.selsaren.content.cfg.impl;

import com.selsaren.content.service.IContentService;
import com.selsaren.content.ws.impl.ContentServerWebSocketHandler;
import com.selsaren.rest.urls.impl.UrlBuilder;
import com.selsaren.websocket.server.cfg.impl.AVersionedWebSocketServiceConfig;
import com.selsaren.websocket.server.cfg.impl.AWebSocketServiceConfig;
import com.selsaren.websocket.server.impl.SecurityContextWebSocketHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocket;

/**
 * Configuration for Web Socket APIs.
 *
 */
@Configuration
@EnableWebSocket
public class ContentServerWebSocketServicesConfig extends AVersionedWebSocketServiceConfig {

	public static final String REGISTER_NAMESPACE = "register";
	/**
	 * Adds the register path to the same namespace and version, so it names the endpoint that
	 * registerWebSocketHandlers mounts.
	 */
	public static final String CONTENT_ENDPOINT = new UrlBuilder().withPrefix(ContentServerRestServicesConfig.NAMESPACE).asWsUrl()
			.withVersion(ContentServerRestServicesConfig.VERSION)
			.addPath(REGISTER_NAMESPACE)
			.build();

	/**
	 * Must be injected before notificationWebSocketHandler runs, since the handler captures this
	 * reference when it is built.
	 */
	@Autowired
	protected IContentService contentService;

	@Override
	public String getNamespace() {
		return ContentServerRestServicesConfig.NAMESPACE;
	}

	@Override
	public String getVersion() {
		return ContentServerRestServicesConfig.VERSION;
	}

	@Bean
	public WebSocketHandler notificationWebSocketHandler() {
		// The content handler is only reachable through the SecurityContextWebSocketHandler that
		// wraps it.
		return new SecurityContextWebSocketHandler(new ContentServerWebSocketHandler(contentService));
	}

	@Override
	protected void registerWebSocketHandlers(AWebSocketServiceConfig.WebSocketHandlerRegistryConfigurer configurer) {
		// Calling the @Bean method inside a Spring @Configuration class returns the container's
		// singleton handler rather than building a second one.
		configurer.addHandler(
				notificationWebSocketHandler(),
				REGISTER_NAMESPACE);
	}

}
