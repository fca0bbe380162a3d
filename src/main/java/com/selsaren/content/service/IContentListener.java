package com.selsaren.content.service;

import com.selsaren.content.service.impl.ContentUpdate;

import java.util.List;

/**
 * Listener of the changes made under a path of an {@link IContentService}.
 */
public interface IContentListener {

	/**
	 * Called once the listener is registered.
	 *
	 * @param id the identifier of the listener
	 */
	void onConnection(String id);

	/**
	 * Called once the listener is unregistered.
	 */
	void onDisconnection();

	/**
	 * Called after changes under the path of the listener.
	 *
	 * @param updates the changes, in the order they were made
	 */
	void onContentUpdates(List<? extends ContentUpdate> updates);

}
