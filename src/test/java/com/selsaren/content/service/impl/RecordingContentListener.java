/*
 * Records each listener callback as a line of text in a blocking queue, with updates in their
 * toString form such as "CREATED /a/x". Tests can compare the whole sequence, or poll with a
 * timeout when events arrive on other threads.
 */
package com.selsaren.content.service.impl;

import com.selsaren.content.service.IContentListener;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Listener recording what it hears, as text.
 */
class RecordingContentListener implements IContentListener {

	final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

	@Override
	public void onConnection(String id) {
		heard.add("connected " + id);
	}

	@Override
	public void onDisconnection() {
		heard.add("disconnected");
	}

	@Override
	public void onContentUpdates(List<? extends ContentUpdate> updates) {
		updates.forEach(update -> heard.add(update.toString()));
	}

}
