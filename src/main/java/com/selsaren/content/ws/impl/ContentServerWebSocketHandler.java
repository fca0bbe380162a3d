package com.selsaren.content.ws.impl;

import com.selsaren.content.service.IContentListener;
import com.selsaren.content.service.IContentService;
import com.selsaren.content.service.impl.ContentUpdate;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.serialization.SerializerException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Handles incoming webSocket connections by creating and managing listeners on a {@link IContentService}.
 */
public class ContentServerWebSocketHandler extends TextWebSocketHandler {

	/** logger */
	protected static final Logger LOGGER = Logger.getLogger(ContentServerWebSocketHandler.class.getName());

	/** contentService */
	protected final IContentService contentService;

	/** Map of id to session */
	protected final Map<String, WebSocketSessionHolder> listenerIdToSessionMap = new ConcurrentHashMap<>();

	/**
	 * This object will allow to synchronize operations applied to each session.
	 * <p>
	 * It solves synchronization issues caused by concurrent registrations, unregistrations or disconnections, from
	 * threads from the content service or the web server.
	 * <p>
	 * Put and removal operations from/into this map are thread safe due to the {@link ConcurrentHashMap}.
	 */
	protected final ConcurrentMap<String, Object> sessionLocks = new ConcurrentHashMap<>();

	/**
	 * Constructor.
	 * 
	 * @param contentService
	 */
	public ContentServerWebSocketHandler(IContentService contentService) {
		this.contentService = contentService;
	}

	@Override
	public void handleTextMessage(WebSocketSession session, TextMessage message) {

		// Deserialize the evt
		ListenerRegistration registration;
		try {
			// A payload that cannot be parsed is only logged and rethrown, because without a
			// registration id there is no listener to address an error notification to.
			registration = JacksonSerializer.deserialize(
					ListenerRegistration.class,
					message.getPayload());
		} catch (SerializerException e) {
			LOGGER.log(
					Level.SEVERE,
					"Impossible to deserialize the message " + message.getPayload(),
					e);
			throw new QuartetRuntimeException(e);
		}

		String path = registration.getPath();
		String registrationId = registration.getId();

		// Every failure below is reported to the client as a notification and then rethrown, so
		// the web socket framework also sees it.
		try {
			switch (registration.getInstruction()) {
				case ForceCancel:
					// The ownership check runs first so one session cannot cancel a listener
					// registered by another. An unknown id passes the check and is then rejected
					// by unregister.
					checkListenerSession(session, registrationId);
					unregister(registrationId, true);
					break;
				case Cancel:
					checkListenerSession(session, registrationId);
					unregister(registrationId, false);
					break;
				case Connect:
					register(session, path, registrationId);
					break;
				default:
					// A null instruction never reaches this branch: the switch throws
					// NullPointerException, and the catch below reports it as an Error
					// notification.
					throw new IllegalStateException(registration.getInstruction().name());
			}
		} catch (Exception e) {
			// We make sure we send the error to the listener through a message
			ServiceException e1;
			// Service exceptions keep their own code. Anything else is wrapped with its full stack
			// trace as the message text, which ends up in the notification sent to the client.
			if (e instanceof ServiceException) {
				e1 = (ServiceException) e;
			} else {
				final StringWriter sw = new StringWriter();
				final PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				e1 = new InternalServiceException("Error for action: " + registration.getInstruction() + ": " + sw.toString());
			}
			// Failed Connect requests are reported as RegistrationFailed and other instructions as
			// Error. Both use a throwaway holder because no registered holder exists yet for a
			// failed registration.
			if (registration.getInstruction() == RegistrationInstruction.Connect) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(
							Level.FINE,
							"Registration failed on path: '" + path + "'. Did you setup the underlying Content Server?",
							e);
				}
				WebSocketSessionHolder dummySessionHolder = new WebSocketSessionHolder(session);
				sendMessage(dummySessionHolder, new ListenerNotification(
						NotificationEventType.RegistrationFailed,
						registrationId,
						null,
						e1));
			} else {
				sendServiceError(session, registration, e1);
			}

			throw e1;
		}
	}

	@Override
	public void afterConnectionEstablished(WebSocketSession session) throws Exception {
		super.afterConnectionEstablished(session);
		// putIfAbsent creates the per-session lock atomically. A second establishment with the
		// same session id throws and keeps the existing lock.
		Object previousLock = sessionLocks.putIfAbsent(session.getId(), new Object());
		if (previousLock != null) {
			throw new IllegalStateException(String.format(
					"Session %s already registered. Session %s will not be registered",
					session.getId(),
					session));
		}
	}

	@Override
	public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
		// We should be able to acquire the lock, unless the registration on the listener is in progress.
		Object sessionLock = getSessionLock(session);
		// Holding the session lock means no register or unregister for this session can interleave
		// while its listeners are removed.
		synchronized (sessionLock) {
			// Removing entries while iterating is allowed here because ConcurrentHashMap iterators
			// are weakly consistent and do not throw ConcurrentModificationException.
			for (Map.Entry<String, WebSocketSessionHolder> entry : listenerIdToSessionMap.entrySet()) {
				WebSocketSessionHolder sessionHolder = entry.getValue();
				// The flag is set before unregistering, so any notification the content service
				// sends during the unregister call is dropped rather than written to the closing
				// session.
				if (sessionHolder.session.equals(session)) {
					// Invalidate the session holder so open session send threads stop.
					sessionHolder.sessionClosed = true;
					// Unregister the listener.
					unsafeUnregister(entry.getKey(), true, session);
				}
			}

			// Clean up the session objects
			sessionLocks.remove(session.getId());
		}
	}

	/**
	 * Get the lock associated to this session. Throws an exception if this session is not registered or is closed
	 * while performing an action.
	 * 
	 * @param session
	 * @return the lock.
	 * @throws InternalServiceException
	 */
	protected Object getSessionLock(WebSocketSession session) throws InternalServiceException {
		// Once afterConnectionClosed removes the lock, every later register or unregister for that
		// session fails here. This includes calls that were waiting on the old lock.
		Object lock = sessionLocks.get(session.getId());
		if (lock != null) {
			return lock;
		} else {
			throw new InternalServiceException("Session " + session.getId()
					+ " was never registered or was closed while processing this "
					+ "action");
		}
	}

	/**
	 * Register the listener
	 * 
	 * @param path
	 *            path to register to
	 * @param registrationId
	 *            Optional user-defined registration id used by the client in order to identify the registration
	 *            requests sent. It should be unique for the current websocket connection (no check is done server side).
	 */
	protected void register(WebSocketSession session, String path, String registrationId) {
		// We make sure that a given session is not registered twice.
		Object sessionLock = getSessionLock(session);
		synchronized (sessionLock) {
			// Since the lock can be acquired, the session is still open.
			if (session.isOpen()) {
				WebSocketContentListener listener = new WebSocketContentListener(session);
				// The map key is the id returned by the content service, not the client's
				// registrationId. Cancel requests must therefore carry that returned id. If
				// register throws, nothing is stored.
				String id = contentService.register(path, registrationId, listener);
				// When the session is already closed, the request is ignored without any
				// notification.
				listenerIdToSessionMap.put(id, listener.sessionHolder);
			}
		}
	}

	/**
	 * Unregister
	 * 
	 * @param id
	 *            internal listener id to unregister
	 * @param force
	 *            <code>true</code> if listeners with queued notifications should be unregistered, and those queued
	 *            notifications ignored
	 */
	protected void unregister(String id, boolean force) {
		WebSocketSessionHolder registeredSessionHolder = getSessionHolder(id);
		if (null != registeredSessionHolder) {
			unregister(id, force, registeredSessionHolder);
		} else {
			// The id is unknown, either because it was never registered or because it was already
			// unregistered.
			throw new BadArgumentException(id);
		}
	}

	/**
	 * Unregister
	 * 
	 * @param listenerId
	 *            internal listener id to unregister
	 * @param force
	 *            <code>true</code> if listeners with queued notifications should be unregistered, and those queued
	 *            notifications ignored
	 */
	protected void unregister(String listenerId, boolean force, WebSocketSessionHolder sessionHolder) {
		unregister(listenerId, force, sessionHolder.session);
	}

	/**
	 * Unregister
	 * 
	 * @param listenerId
	 *            internal listener id to unregister
	 * @param force
	 *            <code>true</code> if listeners with queued notifications should be unregistered, and those queued
	 *            notifications ignored
	 */
	protected void unregister(String listenerId, boolean force, WebSocketSession session) {
		// We make sure that unregistrations are performed atomically on a per session basis
		Object sessionLock = getSessionLock(session);
		synchronized (sessionLock) {
			unsafeUnregister(listenerId, force, session);
		}
	}

	/**
	 * Same as {@link #unregister(String, boolean, WebSocketSession)} except it should already be surrounded by a
	 * synchronized bloc on the session lock.
	 * 
	 * @param listenerId
	 * @param force
	 * @param session
	 */
	protected void unsafeUnregister(String listenerId, boolean force, WebSocketSession session) {
		// Skip listeners that were already unregistered, e.g. because their session was closed.
		if (listenerIdToSessionMap.containsKey(listenerId)) {
			// The containsKey check, the service call and the removal form one atomic step only
			// because callers hold the session lock. If the service call throws, the entry stays
			// in the map.
			contentService.unregister(listenerId, force);
			listenerIdToSessionMap.remove(listenerId);
		}
	}

	/**
	 * Makes sure that the given listener, if it exists, was registered through the given session.
	 * 
	 * @param session
	 * @param listenerId
	 */
	private void checkListenerSession(WebSocketSession session, String listenerId) {
		WebSocketSessionHolder holder = getSessionHolder(listenerId);
		// Sessions are compared with equals on the WebSocketSession itself.
		if (null != holder && !session.equals(holder.session)) {
			throw new BadArgumentException(listenerId);
		}
	}

	/**
	 * Get the session holder of the session associated to this listener
	 * 
	 * @param listenerId
	 * @return the holder.
	 */
	protected WebSocketSessionHolder getSessionHolder(String listenerId) {
		return listenerIdToSessionMap.get(listenerId);
	}

	/**
	 * Send a notification indicating an error.
	 * 
	 * @param session
	 * @param registration
	 * @param exception
	 */
	protected void sendServiceError(
			WebSocketSession session,
			ListenerRegistration registration,
			ServiceException exception) {
		if (LOGGER.isLoggable(Level.INFO)) {
			LOGGER.log(Level.INFO, registration.toString(), exception);
		}
		WebSocketSessionHolder dummySessionHolder = new WebSocketSessionHolder(session);
		sendMessage(dummySessionHolder, new ListenerNotification(
				NotificationEventType.Error,
				registration.getId(),
				null,
				exception));
	}

	/**
	 * Send a message to the registered session.
	 * 
	 * @param obj
	 *            The message to send.
	 */
	protected static void sendMessage(WebSocketSessionHolder sessionHolder, Object obj) {
		// Serialization happens before the open check, so a serialization failure throws even when
		// the session is closed.
		final TextMessage textMsg = new TextMessage(serialize(obj));

		if (sessionHolder.isSessionOpen()) {
			try {
				/*
				 * This method can be called concurrently. We synchronize to avoid sending two messages at the same
				 * time on the same session. We synchronize on the session object to manage only conflicting
				 * notifications (belonging to the same session) together.
				 */
				synchronized (sessionHolder.session) {
					sessionHolder.session.sendMessage(textMsg);
				}
			} catch (IOException ex) {
				// A send failure is rethrown only if the session still looks open. A failure
				// caused by a concurrent close is logged at FINE.
				if (sessionHolder.isSessionOpen()) {
					throw new QuartetRuntimeException("Could not send " + obj, ex);
				} else {
					// The send operation failed because the session was closed meanwhile.
					// We don't wan't to mess with the logs because of a normal sequence of operations.
					LOGGER.log(
							Level.FINE,
							"Could not send " + obj + " because the session " + sessionHolder.session + " is closed.",
							ex);
				}
			}
		} else {
			// The hypothetical send operation could not properly occur because the session is closed.
			// We don't want to throw. It may fail another subscription registration.
			LOGGER.log(
					Level.FINE,
					"Could not send " + obj + " because the session " + sessionHolder.session + " is closed.");
		}
	}

	/**
	 * Serialize an object.
	 * 
	 * @param obj
	 * @return the serialized object.
	 */
	protected static String serialize(Object obj) {
		try {
			return JacksonSerializer.serialize(obj);
		} catch (SerializerException ex) {
			throw new QuartetRuntimeException("Error while serializing the object", ex);
		}
	}

	/**
	 * Each listener owns its own holder, so the closed flag set in afterConnectionClosed reaches
	 * it through the holder stored in listenerIdToSessionMap.
	 */
	protected static class WebSocketContentListener implements IContentListener {

		protected final WebSocketSessionHolder sessionHolder;

		/**
		 * This stays null until onConnection runs. Notifications sent before that carry no id, and
		 * the null field is omitted from the JSON.
		 */
		protected String id;

		public WebSocketContentListener(WebSocketSession session) {
			this.sessionHolder = new WebSocketSessionHolder(session);
		}

		@Override
		public void onDisconnection() {
			sendMessage(
					sessionHolder,
					new ListenerNotification(
							NotificationEventType.Disconnected,
							id,
							null,
							null));
		}

		@Override
		public void onContentUpdates(List<? extends ContentUpdate> updates) {
			// The three-argument constructor is used here; it rejects only the Error type, so
			// Updated is accepted.
			sendMessage(sessionHolder, new ListenerNotification(NotificationEventType.Updated, id, updates));
		}

		@Override
		public void onConnection(String id) {
			this.id = id;
			sendMessage(
					sessionHolder,
					new ListenerNotification(NotificationEventType.Connected, id, null, null));
		}
	}

	/**
	 * Equality and hash depend on the session alone. Two holders of the same session are equal
	 * even when their closed flags differ.
	 */
	protected static class WebSocketSessionHolder {

		protected final WebSocketSession session;

		/**
		 * Volatile so that a close flagged on the web server thread is seen by content service
		 * threads sending notifications.
		 */
		protected volatile boolean sessionClosed = false;

		public WebSocketSessionHolder(WebSocketSession session) {
			this.session = session;
		}

		public boolean isSessionOpen() {
			return !sessionClosed && session.isOpen();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((session == null) ? 0 : session.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WebSocketSessionHolder other = (WebSocketSessionHolder) obj;
			if (session == null) {
				if (other.session != null)
					return false;
			} else if (!session.equals(other.session))
				return false;
			return true;
		}

	}

}
