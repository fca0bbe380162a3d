package com.selsaren.content.service.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selsaren.content.service.ContentAction;
import com.selsaren.content.service.IContentListener;

/**
 * One change reported to an {@link IContentListener}.
 */
public class ContentUpdate {

	/** Path of the changed entry */
	protected final String path;

	/** What happened to it */
	protected final ContentAction action;

	@JsonCreator
	public ContentUpdate(
			@JsonProperty("path") String path,
			@JsonProperty("action") ContentAction action) {
		this.path = path;
		this.action = action;
	}

	public String getPath() {
		return path;
	}

	public ContentAction getAction() {
		return action;
	}

	@Override
	public String toString() {
		return action + " " + path;
	}

}
