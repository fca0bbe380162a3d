/*
 * Stand-in for the framework's WebSocket configuration, written for the Content Server build. It
 * hands on to Spring's WebSocket support.
 */
package com.selsaren.websocket.server.cfg.impl;

import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * Spring configuration of WebSocket handlers served under {@link #getUrlPrefix()}.
 */
public abstract class AWebSocketServiceConfig implements WebSocketConfigurer {

	/**
	 * @param configurer the configurer to add the handlers to
	 */
	protected abstract void registerWebSocketHandlers(WebSocketHandlerRegistryConfigurer configurer);

	/**
	 * @return the URL path of the handlers, e.g. "/content/ws/v2"
	 */
	protected abstract String getUrlPrefix();

	@Override
	public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
		registerWebSocketHandlers(new WebSocketHandlerRegistryConfigurer(registry, getUrlPrefix()));
	}

	/**
	 * Adds handlers under the URL prefix.
	 */
	public static class WebSocketHandlerRegistryConfigurer {

		protected final WebSocketHandlerRegistry registry;
		protected final String prefix;

		public WebSocketHandlerRegistryConfigurer(WebSocketHandlerRegistry registry, String prefix) {
			this.registry = registry;
			this.prefix = prefix;
		}

		/**
		 * @param handler the handler
		 * @param path its path under the prefix
		 * @return this configurer
		 */
		public WebSocketHandlerRegistryConfigurer addHandler(WebSocketHandler handler, String path) {
			registry.addHandler(handler, prefix + "/" + path);
			return this;
		}

	}

}
