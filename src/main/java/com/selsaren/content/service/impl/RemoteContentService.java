package com.selsaren.content.service.impl;

import com.selsaren.content.cfg.impl.ContentServerRestServicesConfig;
import com.selsaren.content.cfg.impl.ContentServerWebSocketServicesConfig;
import com.selsaren.content.rest.impl.RestContentEntry;
import com.selsaren.content.rest.impl.RestContentServer;
import com.selsaren.content.service.IContentEntry;
import com.selsaren.content.service.IContentListener;
import com.selsaren.content.service.IContentService;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ConflictException;
import com.selsaren.fwk.services.ForbiddenAccessException;
import com.selsaren.fwk.services.NotFoundException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.rest.client.impl.ABasicAuthenticator;
import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.services.IRestRequest;
import com.selsaren.rest.services.IRestService;
import com.selsaren.rest.services.impl.JsonRestService;
import com.selsaren.rest.urls.impl.UrlBuilder;
import com.selsaren.security.impl.AAuthenticator;
import com.quartetfs.fwk.IPair;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.serialization.SerializerException;
import com.quartetfs.fwk.util.impl.QfsCollections;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * {@link RemoteContentService} is a content service client that is able to connect to an integration content service instance.
 *
 * It is built on top of a {@link JsonRestService}. The constructor parameter is the URL to connect to.
 */
public class RemoteContentService implements IContentService {

	/** The {@link JsonRestService} used to connect to the content service. */
	protected final IRestService restService;

	/** If not <code>null</code>, this is the authenticator to provide when you have root permissions. Null disables it. */
	protected final AAuthenticator rootAuthenticator;

	/**
	 * Websocket client, used to register and notify to content change events.
	 */
	protected final ContentServerWebSocketClient notificationService;

	/** Action to run when shutting down this content service, everything that should be closed at shutdown */
	protected final Runnable shutdownAction;

	/**
	 * {@link RemoteContentService} is a content service client that is able to connect to an integration content service instance.
	 *
	 * @param apiRootUri The URI to connect to
	 * @param authenticator If not null, {@link AAuthenticator} to use to identify the currently logged in user.<br/>Forbids action if the provided {@link AAuthenticator} can't authenticate a user.
	 * @param rootAuthenticator If not null, {@link AAuthenticator} to use to execute privileged operations.
	 */
	public RemoteContentService(String apiRootUri, AAuthenticator authenticator, AAuthenticator rootAuthenticator) {
		// Java requires this(...) to come first, so the suffix check below runs only after the
		// pool and the websocket client have been built, and shuts them down when it fails. Both URLs
		// are derived from the same root; only the scheme is changed for the websocket one.
		this(
			new UrlBuilder().withHost(apiRootUri).asRestUrl().withVersion(ContentServerRestServicesConfig.VERSION).addPath(ContentServerRestServicesConfig.FILES_SUFFIX).build(),
			new UrlBuilder().withHost(toWebsocketProtocol(apiRootUri)).asWsUrl().withVersion(ContentServerRestServicesConfig.VERSION).addPath(ContentServerWebSocketServicesConfig.REGISTER_NAMESPACE).build(),
			authenticator,
			rootAuthenticator
		);

		if(!apiRootUri.matches(".+/content/?$")) {
			shutdown();
			throw new IllegalArgumentException("Provided API URI must end with content. Got: " + apiRootUri);
		}
	}

	/**
	 * {@link RemoteContentService} is a content service client that is able to connect to an integration content service instance.
	 *
	 * @param restUrl The url to connect to to issue rest requests. Should include protocol (http or https)
	 * @param websocketUrl The url to connect to to receive websocket notifications. Should include ws or wss protocol
	 * @param authenticator If not null, {@link AAuthenticator} to use to identify the currently logged in user.<br/>Forbids action if the provided {@link AAuthenticator} can't authenticate a user.
	 * @param rootAuthenticator If not null, {@link AAuthenticator} to use to execute privileged operations.
	 */
	protected RemoteContentService(String restUrl, String websocketUrl, AAuthenticator authenticator, AAuthenticator rootAuthenticator) {
		// withRootPrivileges() comes back through this constructor with the rest service's root
		// URL, so that URL must also start with "http".
		if(!restUrl.startsWith("http")) {
			throw new IllegalArgumentException("restUrl " + restUrl + " does not specify the procotol to use (http or https)");
		}

		// Without an authenticator, an empty array is passed in its place.
		ClientPool pool = new ClientPool(10, authenticator != null ? authenticator : new Object[0]);

		final ContentServerWebSocketClient notifications = new ContentServerWebSocketClient(websocketUrl, authenticator, rootAuthenticator);
		// This instance owns the pool and the websocket client it created, so shutdown() closes the
		// pool and the connection of every listener still registered.
		this.shutdownAction = () -> {
			pool.close();
			notifications.sessions.keySet().forEach(id -> notifications.unregister(id, true));
		};
		this.restService = new JsonRestService(restUrl, pool);
		this.rootAuthenticator = rootAuthenticator;
		this.notificationService = notifications;
	}

	/**
	 * {@link RemoteContentService} is a content service client that is able to connect to an integration content service instance.
	 *
	 * @param restService Rest service to use to issue rest requests
	 * @param rootAuthenticator If not null, {@link AAuthenticator} to use to execute privileged operations.
	 * @param notificationService Notification service, in charge of receiving websocket notifications
	 */
	protected RemoteContentService(IRestService restService, ABasicAuthenticator rootAuthenticator, ContentServerWebSocketClient notificationService) {
		this.restService = restService;
		this.rootAuthenticator = rootAuthenticator;
		this.notificationService = notificationService;
		// The rest and notification services are injected here and are not owned, so shutdown()
		// does nothing to them.
		this.shutdownAction = () -> {};
	}

	/** Static utility. Removes protocol out of the provided uri */
	protected static String cleanUri(String uri) {
		Pattern protocolPattern = Pattern.compile(".*://");
		return protocolPattern.matcher(uri).replaceFirst("");
	}

	/**
	 * In: provided http(s) rest api uri
	 * Out: ws(s) uri. This can be built on a provided http(s) uri, but also on a simple host & path
	 */
	protected static String toWebsocketProtocol(String uri) {
		Pattern protocolPattern = Pattern.compile("http(s?://)");
		Matcher matcher = protocolPattern.matcher(uri);
		if(matcher.find()) {
			return matcher.replaceFirst("ws$1");
		}
		else if(Pattern.compile("\\w+://.*").matcher(uri).matches()){
			throw new IllegalArgumentException("Provided an uri with unsupported protocol: " + uri);
		}

		// should be host&path only. Default to insecure.
		return "ws://" + uri;
	}

	@Override
	public IContentService withRootPrivileges() {
		if(null == rootAuthenticator) {
			throw new UnsupportedOperationException("No root authenticator. See contructor's javadoc.");
		}

		// Each call builds a new instance with its own pool. Its shutdown() must be called
		// separately. The root authenticator serves both as user and as root.
		return new RemoteContentService(
			this.restService.getRootUrl(),
			this.notificationService.getUrl(),
			rootAuthenticator,
			rootAuthenticator
		);
	}

	@Override
	public IContentEntry get(String path) {
		// Map keys are entry paths, so the lookup key must be normalized the same way.
		path = ContentServiceHelper.normalizePath(path);
		// Depth 0 with folders included returns the entry itself. The result is null when the path
		// is absent or is a file whose content came back null.
		return getFiles(path, 0, true).get(path);
	}

	@Override
	public Map<String, IContentEntry> getFiles(String path) {
		return getFiles(path, -1, false);
	}

	@SuppressWarnings("serial")
	protected Map<String, IContentEntry> getFiles(String path, int depth, boolean includeFolder) {
		// The accumulator map travels in the pair's right side and is filled in place. The
		// function always returns null.
		return QfsCollections.reduce(listDir(path, depth, true).values(), new Function<IPair<IContentEntry, Map<String, IContentEntry>>, Void>() {
			@Override
			public Void apply(IPair<IContentEntry, Map<String, IContentEntry>> p) {
				final IContentEntry entry = p.getLeft();
				// Directories are kept only when includeFolder is set. Files are kept only when
				// content is present.
				if (entry.isDirectory()) {
					if (!includeFolder) {
						return null;
					}
				} else {
					if (entry.getContent() == null) {
						return null;
					}
				}
				p.getRight().put(entry.getPath(), entry);
				return null;
			}
		}, new HashMap<String, IContentEntry>());
	}

	@Override
	public Map<String, IContentEntry> listDir(String directory, int depth, boolean includeContent) {
		final RestContentEntry rootEntry;
		try {
			// A null directory is sent as the empty path. "metadata" is the negation of
			// includeContent.
			rootEntry = restService.path(directory == null ? "" : directory)
					.queryParam("recursive", depth)
					.queryParam("metadata", !includeContent)
					.get()
					.as(RestContentEntry.class);
		} catch(ServiceException e) {
			// A 404 yields an empty map instead of an exception. Every other ServiceException code
			// propagates.
			if(e.getCode() == Response.Status.NOT_FOUND.getStatusCode()) {
				return Collections.emptyMap();
			}
			else {
				throw e;
			}
		} catch (SerializerException e) {
			throw new QuartetRuntimeException(e);
		}

		if (null != rootEntry) {
			Map<String, IContentEntry> result = new HashMap<String, IContentEntry>();

			// An entry enters the map only if its owner is non-null. This also decides what
			// exists() reports.
			if(rootEntry.getOwner() != null) {
				result.put(rootEntry.getPath(), rootEntry);
			}

			// Children are walked even when the root itself was left out.
			populateMap(result, rootEntry);

			return result;
		} else {
			return Collections.emptyMap();
		}
	}

	protected void put(String path, String content, String owner, String reader, boolean overwrite, boolean recursive) {
		try {
			restService
				.path(path)
				.put(Entity.entity(JacksonSerializer.serialize(new RestContentServer.PutFileJsonParam(
					content,
					owner,
					reader,
					overwrite,
					recursive
				)), MediaType.APPLICATION_JSON_TYPE))
				.close();
		} catch (SerializerException e) {
			throw new IllegalStateException("PutFileJsonParam is a core object, its serialization should never fail.", e);
		}
	}
	/**
	 * Returns the Location header with the request URL removed. With request URL U and Location U
	 * + "/x", the result is "/x". replace() removes every occurrence, not only a prefix.
	 */
	protected String post(String parent, String content, String owner, String reader) {
		IRestRequest request = restService.path(parent);
		Response response = null;
		try {
			response = request.post(Entity.entity(JacksonSerializer.serialize(
				new RestContentServer.PostFileJsonParam(content, owner, reader)
			), MediaType.APPLICATION_JSON_TYPE)).getResponse();
		} catch (SerializerException e) {
			throw new IllegalStateException("PostFileJsonParam is a core object, its serialization should never fail.", e);
		}

		try {
			// Should return Location header containing new element's path.
			return response.getHeaderString("Location")
					// Strip up front part to only keep relative path
					.replace(request.getUrl().toString(), "");
		} catch (MalformedURLException mue) {
			throw new QuartetRuntimeException("Bad URL to request", mue);
		} finally {
			// The response and the request are both closed whatever the outcome. An IOException
			// while closing the request is rethrown unchecked.
			response.close();
			try {
				request.close();
			} catch(IOException e) {
				throw new QuartetRuntimeException(e);
			}
		}
	}
	protected void remove(String path, boolean childrenOnly) throws ServiceException {
		if(childrenOnly) {
			path = ContentServiceHelper.append(ContentServiceHelper.normalizePath(path), "/*");
		}

		restService
			.path(path)
			.delete()
			.close();
	}

	@Override
	public void put(String path, String content, String owner, String reader, boolean recursive) throws ForbiddenAccessException, BadArgumentException {
		// Overwrite is true exactly when content is non-null. A directory put, which has null
		// content, never overwrites.
		put(path, content, owner, reader, (content != null), recursive);
	}

	@Override
	public void put(String path, String content) {
		// Neither owner nor reader is set, and the put is not recursive.
		put(path, content, null, null, false);
	}

	@Override
	public void putAll(Map<String, String> map, String owner, String reader, boolean recursive, boolean overwrite) throws ForbiddenAccessException, BadArgumentException {
		try {
			restService
				.path("")
				.queryParam("putAll")
				.post(new RestContentServer.PutAllFileJsonParam(map, owner, reader, overwrite, recursive).asJsonEntity())
				.close();
		} catch (SerializerException e) {
			throw new IllegalStateException("PutAllFileJsonParam is a core object, its serialization should never fail.", e);
		}
	}

	@Override
	public void move(String originalPath, String targetPath) throws NotFoundException, BadArgumentException, ForbiddenAccessException {
		try {
			restService
				.path(originalPath)
				.queryParam("move")
				.post(new RestContentServer.MoveFileJsonParam(targetPath).asJsonEntity())
				.close();
		} catch (SerializerException e) {
			throw new IllegalStateException("MoveFileJsonParam is a core object, its serialization should never fail.", e);
		}
	}

	@Override
	public void moveAll(Map<String, String> moveCommands) throws NotFoundException, BadArgumentException, ForbiddenAccessException {
		try {
			restService
				.path("")
				.queryParam("moveAll")
				.post(new RestContentServer.MoveAllFilesJsonParam(moveCommands).asJsonEntity())
				.close();
		} catch (SerializerException e) {
			throw new IllegalStateException("MoveAllFileJsonParam is a core object, its serialization should never fail.", e);
		}
	}

	@Override
	public void remove(String path) {
		remove(path, false);
	}

	@Override
	public void removeAll(List<String> entriesToDelete, List<String> directoriesToClean) throws NotFoundException, BadArgumentException, ForbiddenAccessException {
		// Either list may be null. Entries come first, then directories, and all of them go in a
		// single request, even when both lists are empty.
		List<String> paths = new ArrayList<String>();

		if(entriesToDelete != null) {
			for (String e : entriesToDelete) {
				paths.add(ContentServiceHelper.normalizePath(e));
			}
		}

		if(directoriesToClean != null) {
			for (String d : directoriesToClean) {
				// Directories to clean are sent as the normalized path with "*" appended.
				paths.add(ContentServiceHelper.append(ContentServiceHelper.normalizePath(d), "*"));
			}
		}

		try {
			restService
				.path("")
				.queryParam("deleteAll")
				.post(new RestContentServer.DeleteAllFileJsonParam(paths).asJsonEntity())
				.close();
		} catch (SerializerException e) {
			throw new IllegalStateException("DeleteAllFileJsonParam is a core object, its serialization should never fail.", e);
		}
	}

	@Override
	public void cleanDirectory(String path) {
		remove(path, true);
	}

	@Override
	public boolean exists(String path) {
		path = ContentServiceHelper.normalizePath(path);

		// Always true
		if(ROOT_DIRECTORY.equals(path)) {
			return true;
		}

		try {
			// listDir already turns a 404 into an empty map, so that case returns false here.
			return listDir(path, 0, false).containsKey(path);
		} catch(ServiceException e) {
			// Rest endpoint returns 404 or 403 if folder can't be found/read
			if(e.getCode() == Response.Status.NOT_FOUND.getStatusCode()) {
				return false;
			}
			else if(e.getCode() == Response.Status.FORBIDDEN.getStatusCode()) {
				// A folder that cannot be read (403) is still reported as existing.
				return true;
			}
			else {
				throw e;
			}
		}
	}

	@Override
	public void createDirectory(String path, String owner, String reader, boolean recursive) {
		// Null content marks a directory, and overwrite is false.
		put(path, null, owner, reader, false, recursive);
	}

	@Override
	public void createFile(String path, String content, String owner, String reader, boolean recursive) throws ForbiddenAccessException, BadArgumentException, ConflictException {
		// Unlike put(path, content, ...), this never sets overwrite.
		put(path, content, owner, reader, false, recursive);
	}

	@Override
	public void changePermissions(String path, String owner, String reader) {
		try {
			restService
				.path(path)
				.queryParam("permissions")
				.put(Entity.entity(JacksonSerializer.serialize(
					new RestContentServer.UpdatePermissionsJsonParam(owner, reader)
				), MediaType.APPLICATION_JSON_TYPE))
				.close();
		} catch (SerializerException e) {
			throw new IllegalStateException("PutFileJsonParam is a core object, its serialization should never fail.", e);
		}
	}

	@Override
	public String createChildDirectory(String parent, String owner, String reader) {
		return post(parent, null, owner, reader);
	}

	@Override
	public String createChildFile(String parent, String content, String owner, String reader) {
		return post(parent, content, owner, reader);
	}

	/**
	 * From the sub-tree under the current entry, populates the given entries map. Does not write down current entry.
	 *
	 * @param entries Map to fill up
	 * @param entry entry whose child will be written in the map
	 */
	protected void populateMap(Map<String, IContentEntry> entries, RestContentEntry entry) {
		final Map<String, RestContentEntry> children = entry.getChildren();
		// A null children map ends the recursion. The recursion is as deep as the returned tree.
		if (children == null) {
			return;
		}

		for (Map.Entry<String, RestContentEntry> child : children.entrySet()) {
			final RestContentEntry c = child.getValue();
			if(c.getOwner() != null) {
				// Entries are keyed by path, so a repeated path keeps the last one visited.
				entries.put(c.getPath(), c);
			}

			// Recurse on child
			populateMap(entries, c);
		}
	}

	@Override
	public String register(String path, String id, IContentListener listener) {
		return this.notificationService.register(path, id, listener);
	}

	@Override
	public void unregister(String id, boolean force) {
		this.notificationService.unregister(id, force);
	}

	@Override
	public void shutdown() {
		this.shutdownAction.run();
	}
}
