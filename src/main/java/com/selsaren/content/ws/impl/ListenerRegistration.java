package com.selsaren.content.ws.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Bean designed to be serialized in JSON format when registering or unregistering a
 * listener on an {@link IContentService}
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListenerRegistration {

	/** id */
	protected final String id;

	/** Path */
	protected final String path;

	/** instruction */
	protected final RegistrationInstruction instruction;

	/**
	 * Used by Jackson; absent properties become null. For Connect the id is client-chosen, while
	 * for Cancel and ForceCancel it must be the listener id returned at registration.
	 */
	@JsonCreator
	public ListenerRegistration(
			@JsonProperty("instruction") RegistrationInstruction instruction,
			@JsonProperty("id") String id,
			@JsonProperty("path") String path) {
		super();
		this.id = id;
		this.path = path;
		this.instruction = instruction;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the instruction
	 */
	public RegistrationInstruction getInstruction() {
		return instruction;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ListenerRegistration [id=");
		builder.append(id);
		builder.append(", path=");
		builder.append(path);
		builder.append(", instruction=");
		builder.append(instruction);
		builder.append("]");
		return builder.toString();
	}

}
