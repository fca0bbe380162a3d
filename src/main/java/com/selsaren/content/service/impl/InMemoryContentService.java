package com.selsaren.content.service.impl;

import com.selsaren.content.service.ContentAction;
import com.selsaren.content.service.IContentEntry;
import com.selsaren.content.service.IContentListener;
import com.selsaren.content.service.IContentService;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ConflictException;
import com.selsaren.fwk.services.NotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * {@link IContentService} keeping its tree in memory. Every operation holds the lock of the
 * service, and the listeners are told of its changes before it returns.
 * <p>
 * Sign-in is not rebuilt: every caller has full rights.
 * <p>
 * An owner or reader left null on a new entry is taken from its parent directory.
 */
public class InMemoryContentService implements IContentService {

	/** logger */
	protected static final Logger LOGGER = Logger.getLogger(InMemoryContentService.class.getName());

	/** Entries by normalized path, the root included. A directory has no content. */
	protected final Map<String, ContentEntry> entries = new HashMap<>();

	/** Registered listeners by id, with the path they listen to */
	protected final Map<String, Map.Entry<String, IContentListener>> listeners = new LinkedHashMap<>();

	/** Last generated listener id */
	protected long lastListenerId;

	/**
	 * @param rootOwner the owner of the root directory
	 * @param rootReader the reader of the root directory
	 */
	public InMemoryContentService(String rootOwner, String rootReader) {
		entries.put(ROOT_DIRECTORY, newEntry(ROOT_DIRECTORY, null, rootOwner, rootReader));
	}

	@Override
	public IContentService withRootPrivileges() {
		return this;
	}

	@Override
	public synchronized IContentEntry get(String path) {
		return entries.get(ContentServiceHelper.normalizePath(path));
	}

	@Override
	public synchronized Map<String, IContentEntry> getFiles(String path) {
		final Map<String, IContentEntry> files = listDir(path, -1, true);
		files.values().removeIf(IContentEntry::isDirectory);
		return files;
	}

	@Override
	public synchronized Map<String, IContentEntry> listDir(String directory, int depth, boolean includeContent) {
		final String path = ContentServiceHelper.normalizePath(directory);
		final int level = ContentServiceHelper.split(path).length;
		final Map<String, IContentEntry> result = new HashMap<>();
		for (String entryPath : subtree(path)) {
			final ContentEntry e = entries.get(entryPath);
			if (depth < 0 || ContentServiceHelper.split(entryPath).length - level <= depth) {
				result.put(entryPath, includeContent || e.isDirectory() ? e : new ContentEntry(entryPath, null, false,
						e.getTimestamp(), e.getLastEditor(), e.getOwner(), e.getReader(), true, true));
			}
		}
		return result;
	}

	@Override
	public synchronized boolean exists(String path) {
		return entries.containsKey(ContentServiceHelper.normalizePath(path));
	}

	@Override
	public void put(String path, String content, String owner, String reader, boolean recursive) {
		change(updates -> put(ContentServiceHelper.normalizePath(path), content, owner, reader, recursive, updates));
	}

	@Override
	public void put(String path, String content) {
		put(path, content, null, null, false);
	}

	@Override
	public void putAll(Map<String, String> map, String owner, String reader, boolean recursive, boolean overwrite) {
		// Sorted so that the parents come before their children
		change(updates -> new TreeMap<>(map).forEach((path, content) -> {
			if (content != null && overwrite) {
				put(ContentServiceHelper.normalizePath(path), content, owner, reader, recursive, updates);
			} else {
				create(ContentServiceHelper.normalizePath(path), content, owner, reader, recursive, updates);
			}
		}));
	}

	@Override
	public void move(String originalPath, String targetPath) {
		change(updates -> move(ContentServiceHelper.normalizePath(originalPath),
				ContentServiceHelper.normalizePath(targetPath), updates));
	}

	@Override
	public void moveAll(Map<String, String> moveCommands) {
		change(updates -> moveCommands.forEach((from, to) -> move(ContentServiceHelper.normalizePath(from),
				ContentServiceHelper.normalizePath(to), updates)));
	}

	@Override
	public void remove(String path) {
		change(updates -> remove(ContentServiceHelper.normalizePath(path), false, updates));
	}

	@Override
	public void removeAll(List<String> entriesToDelete, List<String> directoriesToClean) {
		change(updates -> {
			if (entriesToDelete != null) {
				entriesToDelete.forEach(path -> remove(ContentServiceHelper.normalizePath(path), false, updates));
			}
			if (directoriesToClean != null) {
				directoriesToClean.forEach(path -> remove(ContentServiceHelper.normalizePath(path), true, updates));
			}
		});
	}

	@Override
	public void cleanDirectory(String path) {
		change(updates -> remove(ContentServiceHelper.normalizePath(path), true, updates));
	}

	@Override
	public void createDirectory(String path, String owner, String reader, boolean recursive) {
		createFile(path, null, owner, reader, recursive);
	}

	@Override
	public void createFile(String path, String content, String owner, String reader, boolean recursive) {
		change(updates -> create(ContentServiceHelper.normalizePath(path), content, owner, reader, recursive, updates));
	}

	@Override
	public void changePermissions(String path, String owner, String reader) {
		change(updates -> {
			final ContentEntry entry = getExisting(ContentServiceHelper.normalizePath(path));
			update(entry, entry.getContent(), owner, reader, updates);
		});
	}

	@Override
	public String createChildDirectory(String parent, String owner, String reader) {
		return createChildFile(parent, null, owner, reader);
	}

	@Override
	public String createChildFile(String parent, String content, String owner, String reader) {
		final String name = UUID.randomUUID().toString();
		change(updates -> create(ContentServiceHelper.append(parent, name), content, owner, reader, false, updates));
		return name;
	}

	@Override
	public synchronized String register(String path, String id, IContentListener listener) {
		final String listenedPath = ContentServiceHelper.normalizePath(path);
		getExisting(listenedPath);
		final String listenerId = id == null ? "content-listener-" + (++lastListenerId) : id;
		listeners.put(listenerId, Map.entry(listenedPath, listener));
		listener.onConnection(listenerId);
		return listenerId;
	}

	@Override
	public synchronized void unregister(String id, boolean force) {
		final Map.Entry<String, IContentListener> registration = listeners.remove(id);
		if (registration == null) {
			throw new BadArgumentException("No listener exists for ID " + id);
		}
		registration.getValue().onDisconnection();
	}

	@Override
	public synchronized void shutdown() {
		new ArrayList<>(listeners.keySet()).forEach(id -> unregister(id, true));
	}

	/**
	 * Runs a change under the lock of the service, then tells the listeners of its updates, those
	 * made before a failure included.
	 */
	protected synchronized void change(Consumer<List<ContentUpdate>> operation) {
		final List<ContentUpdate> updates = new ArrayList<>();
		try {
			operation.accept(updates);
		} finally {
			for (Map.Entry<String, IContentListener> registration : new ArrayList<>(listeners.values())) {
				final List<ContentUpdate> heard = updates.stream()
						.filter(update -> isUnder(update.getPath(), registration.getKey()))
						.collect(Collectors.toList());
				if (!heard.isEmpty()) {
					try {
						registration.getValue().onContentUpdates(heard);
					} catch (RuntimeException e) {
						LOGGER.log(Level.WARNING, "A listener failed to handle " + heard, e);
					}
				}
			}
		}
	}

	/**
	 * Creates an entry, a directory when the content is null, and its missing parents when
	 * recursive.
	 */
	protected void create(String path, String content, String owner, String reader, boolean recursive, List<ContentUpdate> updates) {
		if (entries.containsKey(path)) {
			throw new ConflictException("An entry already exists at " + path);
		}
		final String[] segments = ContentServiceHelper.split(path);
		final String parentPath = ContentServiceHelper.toPath(Arrays.copyOf(segments, segments.length - 1));
		if (!entries.containsKey(parentPath)) {
			if (!recursive) {
				throw new NotFoundException("No parent directory at " + parentPath);
			}
			create(parentPath, null, owner, reader, true, updates);
		}
		final ContentEntry parent = entries.get(parentPath);
		if (!parent.isDirectory()) {
			throw new BadArgumentException("The parent of " + path + " is a file");
		}
		entries.put(path, newEntry(path, content, owner != null ? owner : parent.getOwner(),
				reader != null ? reader : parent.getReader()));
		updates.add(new ContentUpdate(path, ContentAction.CREATED));
	}

	/**
	 * Creates a file or overwrites an existing one.
	 */
	protected void put(String path, String content, String owner, String reader, boolean recursive, List<ContentUpdate> updates) {
		final ContentEntry existing = entries.get(path);
		if (existing == null) {
			create(path, content, owner, reader, recursive, updates);
		} else if (existing.isDirectory()) {
			throw new BadArgumentException("A directory exists at " + path);
		} else {
			update(existing, content, owner, reader, updates);
		}
	}

	/**
	 * Replaces the content of an entry, and its owner and reader unless null.
	 */
	protected void update(ContentEntry entry, String content, String owner, String reader, List<ContentUpdate> updates) {
		entries.put(entry.getPath(), newEntry(entry.getPath(), content, owner != null ? owner : entry.getOwner(),
				reader != null ? reader : entry.getReader()));
		updates.add(new ContentUpdate(entry.getPath(), ContentAction.UPDATED));
	}

	/**
	 * Moves an entry and its subtree: created at the target, then deleted at the source.
	 */
	protected void move(String from, String to, List<ContentUpdate> updates) {
		getExisting(from);
		for (String path : subtree(from)) {
			final ContentEntry entry = entries.get(path);
			create(to + path.substring(from.length()), entry.getContent(), entry.getOwner(), entry.getReader(), false, updates);
		}
		remove(from, false, updates);
	}

	/**
	 * Removes an entry and its subtree, or only the subtree. The root directory itself stays.
	 */
	protected void remove(String path, boolean childrenOnly, List<ContentUpdate> updates) {
		getExisting(path);
		for (String removed : subtree(path)) {
			if (!removed.equals(ROOT_DIRECTORY) && !(childrenOnly && removed.equals(path))) {
				entries.remove(removed);
				updates.add(new ContentUpdate(removed, ContentAction.DELETED));
			}
		}
	}

	/**
	 * @return the entry at this normalized path
	 * @throws NotFoundException if there is none
	 */
	protected ContentEntry getExisting(String path) {
		final ContentEntry entry = entries.get(path);
		if (entry == null) {
			throw new NotFoundException("No entry at " + path);
		}
		return entry;
	}

	/**
	 * @return the sorted paths of the entry at this normalized path and of its descendants, parents first
	 */
	protected List<String> subtree(String path) {
		return entries.keySet().stream().filter(p -> isUnder(p, path)).sorted().collect(Collectors.toList());
	}

	/**
	 * @return true if the path is the ancestor or one of its descendants
	 */
	protected static boolean isUnder(String path, String ancestor) {
		return ROOT_DIRECTORY.equals(ancestor) || path.equals(ancestor) || path.startsWith(ancestor + ContentServiceHelper.SEPARATOR);
	}

	/**
	 * @return a new entry changed now, a directory when the content is null
	 */
	protected static ContentEntry newEntry(String path, String content, String owner, String reader) {
		return new ContentEntry(path, content, content == null, System.currentTimeMillis(), null, owner, reader, true, true);
	}

}
