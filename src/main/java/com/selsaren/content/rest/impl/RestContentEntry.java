/*
 * Holds one content entry as a JSON-mappable tree node. Jackson builds it through the annotated
 * constructor, or it is copied from any IContentEntry, and directory nodes collect named children
 * through putChild. Null fields, including a file's children, are left out of the JSON output.
 */
package com.selsaren.content.rest.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selsaren.content.service.IContentEntry;
import com.selsaren.content.service.impl.ContentEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(Include.NON_NULL)
public class RestContentEntry extends ContentEntry {

	/** Internal mapping between children elements' name and value. */
	protected final Map<String, RestContentEntry> children;
	
	@JsonCreator
	public RestContentEntry(
			@JsonProperty("path") String path,
			@JsonProperty("content") String content,
			@JsonProperty("isDirectory") boolean isDirectory,
			@JsonProperty("timestamp") Long timestamp,
			@JsonProperty("lastEditor") String lastEditor,
			@JsonProperty("owner") String owner,
			@JsonProperty("reader") String reader,
			@JsonProperty("canRead") boolean canRead,
			@JsonProperty("canWrite") boolean canWrite
	) {
		super(path, content, isDirectory, timestamp, lastEditor, owner, reader, canRead, canWrite);
		// Only directories get a child map, so calling putChild on a file entry throws
		// NullPointerException.
		this.children = isDirectory ? new HashMap<>() : null;
	}
	
	public RestContentEntry(IContentEntry ce) {
		// A directory's content is passed as null rather than copied, and the primitive timestamp
		// is boxed to fit the constructor.
		this(
				ce.getPath(),
				ce.isDirectory() ? null : ce.getContent(),
				ce.isDirectory(),
				Long.valueOf(ce.getTimestamp()),
				ce.getLastEditor(),
				ce.getOwner(),
				ce.getReader(),
				ce.canRead(),
				ce.canWrite()
		);
	}
	
	/**
	 * Pinning the JSON name keeps Jackson from deriving "directory" from isDirectory; canRead and
	 * canWrite are not getter-style names, so they need it to be written at all.
	 */
	@Override
	@JsonProperty("isDirectory")
	public boolean isDirectory() {
		return super.isDirectory();
	}
	
	@Override
	@JsonProperty("canRead")
	public boolean canRead() {
		return super.canRead();
	}
	
	@Override
	@JsonProperty("canWrite")
	public boolean canWrite() {
		return super.canWrite();
	}
	
	public void putChild(String childName, RestContentEntry child) {
		children.put(childName, child);
	}

	public Map<String, RestContentEntry> getChildren() {
		// Callers get a read-only view, or null for a file, which NON_NULL then omits.
		return children == null ? null : Collections.unmodifiableMap(children);
	}

}
