/*
 * Stand-in for the framework's authenticated WebSocket client configuration, written for the
 * Content Server build. Sign-in is not rebuilt: it adds nothing to the handshake.
 */
package com.selsaren.websocket.client;

import com.selsaren.security.impl.AAuthenticator;

import java.util.List;
import java.util.Map;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.Decoder;
import javax.websocket.Encoder;
import javax.websocket.Extension;

/**
 * Configuration of a WebSocket client connection authenticated by an {@link AAuthenticator}.
 */
public class AuthenticatedClientEndPointConfig implements ClientEndpointConfig {

	/** The plain configuration */
	protected final ClientEndpointConfig config = ClientEndpointConfig.Builder.create().build();

	/**
	 * @param authenticator the authenticator of the user, may be null
	 */
	public AuthenticatedClientEndPointConfig(AAuthenticator authenticator) {
	}

	@Override
	public List<String> getPreferredSubprotocols() {
		return config.getPreferredSubprotocols();
	}

	@Override
	public List<Extension> getExtensions() {
		return config.getExtensions();
	}

	@Override
	public Configurator getConfigurator() {
		return config.getConfigurator();
	}

	@Override
	public List<Class<? extends Encoder>> getEncoders() {
		return config.getEncoders();
	}

	@Override
	public List<Class<? extends Decoder>> getDecoders() {
		return config.getDecoders();
	}

	@Override
	public Map<String, Object> getUserProperties() {
		return config.getUserProperties();
	}

}
