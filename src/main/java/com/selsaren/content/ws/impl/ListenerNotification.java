package com.selsaren.content.ws.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selsaren.content.service.ContentAction;
import com.selsaren.content.service.impl.ContentUpdate;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.jackson.impl.JsonError;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Bean designed to be serialized in JSON format and sent through the webSocket of an
 * active listener on an {@link IContentService} when a new event occurs.<br/>
 * Contains events send during the age of the registration when the instruction is
 * {@link NotificationEventType#Updated} or the error when the registration fails and the instruction is
 * {@link NotificationEventType#RegistrationFailed}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ListenerNotification {

	/** status code */
	protected final int statusCode;

	/** id of the active listener */
	protected final String id;

	/** instruction */
	protected final NotificationEventType instruction;

	/** The error */
	protected final JsonError error;

	/** Latest updates */
	protected final List<? extends ContentUpdate> updates;

	/**
	 * Constructor.
	 * 
	 * @param eventType
	 * @param id
	 * @param updates
	 */
	public ListenerNotification(
			NotificationEventType eventType,
			String id,
			List<? extends ContentUpdate> updates) {
		// The check has to follow the delegating call because this() must come first. Error
		// notifications must be built with the four-argument constructor.
		this(eventType, id, updates, null);
		if (NotificationEventType.Error == eventType) {
			throw new IllegalArgumentException("Invalid event type for this contructor: " + eventType.name());
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param eventType
	 * @param id
	 * @param updates
	 * @param error
	 */
	public ListenerNotification(
			NotificationEventType eventType,
			String id,
			List<? extends ContentUpdate> updates,
			ServiceException error) {
		this.id = id;
		this.instruction = eventType;
		this.updates = updates;

		// An error notification takes its status code from the exception. Otherwise the status is
		// 202 (ACCEPTED), including for RegistrationFailed built without an error.
		if (error != null) {
			// Status code
			this.error = new JsonError(error);
			this.statusCode = error.getCode();
		} else {
			this.error = null;
			this.statusCode = Response.Status.ACCEPTED.getStatusCode();
		}

	}

	/**
	 * Used by Jackson when reading JSON. The statusCode is taken as given with no default, so a
	 * missing property yields 0.
	 */
	@JsonCreator
	public ListenerNotification(
			@JsonProperty("instruction") NotificationEventType eventType,
			@JsonProperty("id") String id,
			@JsonProperty("updates") List<? extends ContentUpdate> updates,
			@JsonProperty("action") ContentAction action,
			@JsonProperty("error") JsonError error,
			@JsonProperty("statusCode") int statusCode) {
		this.id = id;
		this.instruction = eventType;
		this.updates = updates;

		this.error = error;
		this.statusCode = statusCode;
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @return the latest events
	 */
	public List<? extends ContentUpdate> getUpdates() {
		return updates;
	}

	/**
	 * @return the error
	 */
	public JsonError getError() {
		return error;
	}

	/**
	 * @return the instruction
	 */
	public NotificationEventType getInstruction() {
		return instruction;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ListenerNotification [id=");
		builder.append(id);
		builder.append(", instruction=");
		builder.append(instruction);
		builder.append(", updates=");
		builder.append(updates);
		builder.append(", error=");
		builder.append(error);
		builder.append("]");
		return builder.toString();
	}

}
