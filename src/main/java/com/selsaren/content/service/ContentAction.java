package com.selsaren.content.service;

/**
 * Kind of change made to an entry of an {@link IContentService}.
 */
public enum ContentAction {

	/** The entry was created */
	CREATED,

	/** The content or the permissions of the entry changed */
	UPDATED,

	/** The entry was deleted */
	DELETED
}
