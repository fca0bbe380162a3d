package com.selsaren.content.service.impl;

import com.selsaren.content.service.IContentListener;
import com.selsaren.content.ws.impl.ListenerNotification;
import com.selsaren.content.ws.impl.ListenerRegistration;
import com.selsaren.content.ws.impl.RegistrationInstruction;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.fwk.services.TimeoutException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.jackson.impl.JsonError;
import com.selsaren.security.impl.AAuthenticator;
import com.selsaren.websocket.client.AuthenticatedClientEndPointConfig;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.serialization.SerializerException;
import com.sun.istack.logging.Logger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;
import javax.ws.rs.core.Response;

/**
 * WebSocket client for registering a {@link IContentListener} to a
 * {@link com.selsaren.content.service.IContentService} that is exposed remotely.
 *
 */
public class ContentServerWebSocketClient {

	/** Default ID provider */
	protected static final AtomicLong ID_PROVIDER = new AtomicLong();
	protected static final Logger LOGGER = Logger.getLogger(ContentServerWebSocketClient.class);

	/** Web socket URL */
	protected final String url;
	/** Authenticator for all operations on registered listeners */
	protected final AAuthenticator authenticator;
	/** Optional super admin authenticator */
	protected final AAuthenticator rootAuthenticator;

	/** Connection open web sockets */
	protected final Map<String, Session> sessions = new ConcurrentHashMap<>();

	/**
	 * Create a new client.
	 *
	 * @param url the URL to access the content server remotely.
	 * @param authenticator the authenticator used by the client when registering
	 *  a listener.
	 * @param rootAuthenticator optional authenticator to perform "super admin"
	 *  operations, considering that the authenticator above does not have
	 *  enough privileges for such operations.
	 */
	public ContentServerWebSocketClient(final String url,
			final AAuthenticator authenticator,
			final AAuthenticator rootAuthenticator) {
		this.url = url;
		this.authenticator = authenticator;
		this.rootAuthenticator = rootAuthenticator;
	}

	/**
	 * @return the url used by this client.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Register the listener on the remote content server.
	 *
	 * @param dataPath the data path of interest
	 * @param idPrefix a unique identifier for the listener. Can be {@code null}
	 *  in which case an ID will be generated.
	 * @param listener the listener that needs to be called.
	 * @return the identifier of the listener.
	 */
	protected String register(
			final String dataPath,
			final String idPrefix,
			final IContentListener listener) {
		// Generated IDs come from a static counter shared by every client in the JVM, e.g.
		// "websocket-content-listener-1", then "-2". The ID returned is the one the server
		// confirms, not necessarily this one.
		final String listenerId = null == idPrefix ? "websocket-content-listener-" + ID_PROVIDER.incrementAndGet() : idPrefix;
		// Released by either Connected or RegistrationFailed; register blocks on it.
		final CountDownLatch connectionLatch = new CountDownLatch(1);
		// Written on the WebSocket message thread and read by the calling thread after the latch.
		final AtomicReference<String> id = new AtomicReference<>();
		final AtomicReference<ServiceException> failure = new AtomicReference<>();
		final Session session = openConnection(new Endpoint() {

			@Override
			public void onOpen(final Session session, final EndpointConfig config) {
				session.addMessageHandler(new MessageHandler.Whole<String>() {

					@Override
					public void onMessage(final String message) {
						final ListenerNotification update = getNotification(message);
						switch (update.getInstruction()) {
						case Connected:
							// register the listener
							sessions.put(update.getId(), session);
							id.set(update.getId());
							connectionLatch.countDown();
							break;
						case Disconnected:
							// remove the listener
							unregister(update.getId(), true);
							break;
						case Error:
							checkError(update);
							break;
						case RegistrationFailed:
							final JsonError error = update.getError();
							// Hand the failure to the caller of register, release it, then throw
							// it on the message thread too. id stays unset.
							failure.set(ServiceException.create(
									Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
									"The registration on path '" +
											dataPath +
											"' failed. Did you correctly setup the underlying Content Server? Reason: " +
											error.toString(), null));
							connectionLatch.countDown();
							throw failure.get();
						case Updated:
							// call the listener
							listener.onContentUpdates(update.getUpdates());
							break;
						default:
							throw new IllegalStateException(update.getInstruction().name());
						}
					}
				});

				// Send the subscription request, once the message handler is registered.
				send(session.getBasicRemote(), new ListenerRegistration(RegistrationInstruction.Connect, listenerId, dataPath));
			}

			@Override
			public void onClose(final Session session, final CloseReason closeReason) {
				// Only abnormal closures are logged. onDisconnection runs on every close,
				// including closes started by unregister.
				if (!CloseReason.CloseCodes.NORMAL_CLOSURE.equals(closeReason.getCloseCode())) {
					LOGGER.warning("Closing session for listener " + id + " with reason " + closeReason);
				}
				listener.onDisconnection();
			}

			@Override
			public void onError(final Session session, final Throwable thr) {
				LOGGER.warning("An error was encountered when with websocket session of listener " + id, thr);
			}
		});

		try {
			// Returns after Connected, throws after RegistrationFailed or five minutes without answer.
			awaitRegistration(connectionLatch);
			if (null != failure.get()) {
				throw failure.get();
			}
		} catch (final ServiceException e) {
			// The connection of a failed registration is not kept
			try {
				session.close();
			} catch (final IOException closeFailure) {
				e.addSuppressed(closeFailure);
			}
			throw e;
		}

		// Now that the listener is registered on remote server, call onConnection
		listener.onConnection(id.get());

		return id.get();
	}

	/**
	 * Blocks up to five minutes; running out of time or an interrupt is reported as a TimeoutException.
	 */
	protected void awaitRegistration(final CountDownLatch connectionLatch) {
		try {
			if (!connectionLatch.await(5, TimeUnit.MINUTES)) {
				throw new TimeoutException("Remote server took too long to register the listener. Aborting");
			}
		} catch (final InterruptedException e) {
			throw new TimeoutException("Remote server took too long to register the listener. Aborting");
		}
	}

	/**
	 * Unregister the listener on the remote content server.
	 *
	 * @param id the identifier of the listener to unregister.
	 * @param force if true, the listener is unregistered by closing its connection.
	 * Otherwise the remote server is explicitly asked, on that connection, to cancel the listener, and the connection
	 * is closed once the server confirms it.
	 */
	protected void unregister(final String id, final boolean force) {
		if (force) {
			// Simply remove and close the socket.
			final Session session = sessions.remove(id);
			// The ID is unknown or was already removed, e.g. by an earlier Disconnected message.
			if (session == null) {
				throw new BadArgumentException("No listener exist for ID " + id);
			}
			try {
				session.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, ""));
			} catch (IOException e) {
				throw new QuartetRuntimeException("Unable to unregister the listener " + id, e);
			}
		} else {
			// Notify the remote side on the listener's own connection, the one that registered it
			final Session s = sessions.get(id);
			// The session stays in the map until the Disconnected notification that the server
			// then sends on it removes and closes it.
			if (s == null) {
				throw new BadArgumentException("No listener exist for ID " + id);
			}
			// Cancel is sent with a null data path; only the ID identifies the listener.
			send(s.getBasicRemote(), new ListenerRegistration(RegistrationInstruction.Cancel, id, null));
		}
	}

	/**
	 * Send an object using the remote end point.
	 *
	 * @param remote the remote point.
	 * @param obj the object to send.
	 */
	protected void send(final RemoteEndpoint.Basic remote, final Object obj) {
		try {
			// Every message is sent as JSON text. Failures are rethrown unchecked, with the
			// object's string form as the message.
			remote.sendText(JacksonSerializer.serialize(obj));
		} catch (SerializerException | IOException ex) {
			throw new QuartetRuntimeException(String.valueOf(obj), ex);
		}
	}

	/**
	 * Open a new connection to a the remote server.
	 *
	 * @param endpoint the handler to manage the connection.
	 * @return a new session (to manage later interaction with the remote server).
	 */
	protected Session openConnection(final Endpoint endpoint) {
		try {
			// Every connection, including cancel ones, authenticates with this client's
			// authenticator. The root client passes rootAuthenticator here.
			final Session s = ContainerProvider.getWebSocketContainer().connectToServer(endpoint, new AuthenticatedClientEndPointConfig(authenticator), new URI(url));
			// A timeout of 0 means the session is never closed for inactivity, so long-lived
			// listener connections stay open.
			s.setMaxIdleTimeout(0);
			return s;
		} catch (DeploymentException | IOException | URISyntaxException ex) {
			throw new QuartetRuntimeException(ex);
		}
	}

	/**
	 * @param message a JSON message received from the remote server.
	 * @return the notification object.
	 */
	protected ListenerNotification getNotification(final String message) {
		try {
			// Parse failures are rethrown unchecked with the raw message attached.
			return JacksonSerializer.deserialize(ListenerNotification.class, message);
		} catch (SerializerException ex) {
			throw new QuartetRuntimeException(message, ex);
		}
	}

	/**
	 * Check an error notification from the remote server.
	 *
	 * @param update a remote message.
	 */
	protected void checkError(final ListenerNotification update) {
		final JsonError error = update.getError();
		// An Error notification that has no error body is ignored.
		if (error != null) {
			throw ServiceException.create(update.getStatusCode(), error.toString(), null);
		}
	}

	/**
	 * Create a new client with root privileges using the {@link #rootAuthenticator}.
	 *
	 * @return a new remote client.
	 *
	 * @throws UnsupportedOperationException if no root authenticator was provided in this class' constructor.
	 */
	public ContentServerWebSocketClient withRootPrivileges() {
		if (null == rootAuthenticator) {
			throw new UnsupportedOperationException("No root authenticator. See contructor's javadoc.");
		}

		// The root client uses rootAuthenticator for both roles, so calling withRootPrivileges on
		// it again still works.
		return new ContentServerWebSocketClient(url, rootAuthenticator, rootAuthenticator);
	}

}
