/*
 * Holds one node of a content tree, with its nested children, in a form Jackson can write and read
 * back. A snapshot is built either from a REST entry, whose children are converted recursively, or
 * by Jackson through the annotated constructor. Both paths end in the same constructor, which ties
 * the presence of children to the directory flag. Equality extends the parent check with the
 * children map.
 */
package com.selsaren.content.snapshot.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selsaren.content.rest.impl.RestContentEntry;
import com.selsaren.content.service.impl.ContentEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An extension of ContentEntry for transferring and serializing content server entries.
 * This extension:
 * <ul>
 *     <li>Exposes the children of the entry directly as a map of entries.</li>
 *     <li>Excludes the {@code timestamp}, {@code lastEditor}, {@code canRead} and {@code canWrite} fields, never to
 *     be written or expected at merge time.</li>
 * </ul>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties({"timestamp", "lastEditor", "canRead", "canWrite"})
public class SnapshotContentEntry extends ContentEntry {
    // Non-null only for directories, where it may be empty, and null for files, so with NON_NULL
    // inclusion a file is serialized without a children field.
    protected final Map<String, SnapshotContentEntry> children;

    @JsonCreator
    public SnapshotContentEntry(
            @JsonProperty("path") String path,
            @JsonProperty("content") String content,
            @JsonProperty("isDirectory") boolean isDirectory,
            @JsonProperty("owner") String owner,
            @JsonProperty("reader") String reader,
            @JsonProperty("children") Map<String, SnapshotContentEntry> children) {
        super(path, content, isDirectory, owner, reader);

        // A directory with no children map gets an empty one, so callers such as the recursive
        // import can iterate without a null check. A file given a non-empty map is rejected, while
        // a file given an empty map is accepted and stored as null.
        if (isDirectory) {
            this.children = children == null ? Collections.emptyMap() : Collections.unmodifiableMap(children);
        } else if (children != null && !children.isEmpty()) {
            throw new IllegalArgumentException("Children given at " + path + " but entry is not a directory");
        } else {
            this.children = null;
        }
    }

    public SnapshotContentEntry(RestContentEntry restEntry) {
        this(
                restEntry.getPath(),
                restEntry.getContent(),
                restEntry.isDirectory(),
                restEntry.getOwner(),
                restEntry.getReader(),
                restEntry.isDirectory() ?
                        childrenFromRestToSnapshot(restEntry.getChildren()) :
                        null
        );
    }

    // Fixes the serialized name to match the constructor's isDirectory parameter so the flag
    // survives a round trip.
    @Override
    @JsonProperty("isDirectory")
    public boolean isDirectory() {
        return super.isDirectory();
    }

    public Map<String, SnapshotContentEntry> getChildren() {
        return children;
    }

    // Each child goes through the REST constructor, which calls back here for nested directories.
    // A null map yields an empty map, which the constructor then wraps unmodifiable.
    protected static Map<String, SnapshotContentEntry> childrenFromRestToSnapshot(Map<String, RestContentEntry> restChildren) {
        HashMap<String, SnapshotContentEntry> snapshotChildren = new HashMap<>();
        if (restChildren != null) {
            restChildren.forEach((key, restEntry) -> snapshotChildren.put(key, new SnapshotContentEntry(restEntry)));
        }
        return snapshotChildren;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SnapshotContentEntry that = (SnapshotContentEntry) o;

        // Two files both hold null children and compare equal on this field, while a directory,
        // whose map is never null, never matches a file.
        return children != null ? children.equals(that.children) : that.children == null;
    }
}
