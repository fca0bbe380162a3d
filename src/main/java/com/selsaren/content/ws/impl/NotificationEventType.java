package com.selsaren.content.ws.impl;

/**
 * Type of the notification sent to the client about a listener on a given content in the content server.
 */
public enum NotificationEventType {
	
	/** Listener connected */
	Connected,

	/** Content registration failed */
	RegistrationFailed,
	
	/** Content updated */
	Updated,
	
	/** Content listener disconnected */
	Disconnected,
	
	/** An error occurred */
	Error;
}
