/*
 * Stand-in for the framework's security context decorator, written for the Content Server build.
 * Sign-in is not rebuilt: it passes every call on.
 */
package com.selsaren.websocket.server.impl;

import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.handler.WebSocketHandlerDecorator;

/**
 * Runs a WebSocket handler in the security context of the connected user.
 */
public class SecurityContextWebSocketHandler extends WebSocketHandlerDecorator {

	public SecurityContextWebSocketHandler(WebSocketHandler delegate) {
		super(delegate);
	}

}
