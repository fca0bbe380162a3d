package com.selsaren.content.ws.impl;

/**
 * Instruction sent from the client to register,unregister to a given content in the content server.
 */
public enum RegistrationInstruction {
	
	/** Register */
	Connect,
	
	/** Unregister */
	Cancel,
	
	/** Force Unregister */
	ForceCancel
}
