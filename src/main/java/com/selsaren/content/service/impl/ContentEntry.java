/*
 * Holds one immutable snapshot of a file or directory entry: path, content, directory flag,
 * timestamp, last editor, owner and reader roles, and the current user's read and write rights.
 * Only the full constructor assigns fields. The two shorter constructors delegate to it, passing a
 * null content for a directory, or zero, null and false for missing metadata. Equality and hashing
 * cover all nine fields, so entries differing only in timestamp are unequal.
 */
package com.selsaren.content.service.impl;

import com.selsaren.content.service.IContentEntry;

import java.util.Objects;

/**
 * Immutable {@link IContentEntry}.
 */
public class ContentEntry implements IContentEntry {

	protected final String path;
	protected final String content;
	protected final boolean directory;
	protected final long timestamp;
	protected final String lastEditor;
	protected final String owner;
	protected final String reader;
	protected final boolean canRead;
	protected final boolean canWrite;

	public ContentEntry(String path, String content, boolean isDirectory, Long timestamp, String lastEditor,
			String owner, String reader, boolean canRead, boolean canWrite) {
		this.path = path;
		this.content = content;
		this.directory = isDirectory;
		// The timestamp is boxed so callers may pass null, which is stored as 0 and never unboxed.
		this.timestamp = timestamp == null ? 0L : timestamp;
		this.lastEditor = lastEditor;
		this.owner = owner;
		this.reader = reader;
		this.canRead = canRead;
		this.canWrite = canWrite;
	}

	/**
	 * A directory.
	 */
	public ContentEntry(String path, long timestamp, String lastEditor, String owner, String reader,
			boolean canRead, boolean canWrite) {
		// A directory has a null content, matching InMemoryContentService, where an entry is a
		// directory exactly when its content is null.
		this(path, null, true, timestamp, lastEditor, owner, reader, canRead, canWrite);
	}

	/**
	 * An entry with no timestamp, last editor nor rights.
	 */
	public ContentEntry(String path, String content, boolean isDirectory, String owner, String reader) {
		// Both rights are false, so such an entry reports that the current user may neither read
		// nor write it.
		this(path, content, isDirectory, 0L, null, owner, reader, false, false);
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public boolean isDirectory() {
		return directory;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String getLastEditor() {
		return lastEditor;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public String getReader() {
		return reader;
	}

	@Override
	public boolean canRead() {
		return canRead;
	}

	@Override
	public boolean canWrite() {
		return canWrite;
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, content, directory, timestamp, lastEditor, owner, reader, canRead, canWrite);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ContentEntry other = (ContentEntry) obj;
		return Objects.equals(path, other.path) && Objects.equals(content, other.content)
				&& directory == other.directory && timestamp == other.timestamp
				&& Objects.equals(lastEditor, other.lastEditor) && Objects.equals(owner, other.owner)
				&& Objects.equals(reader, other.reader) && canRead == other.canRead && canWrite == other.canWrite;
	}

}
