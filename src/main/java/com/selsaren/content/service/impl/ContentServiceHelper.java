package com.selsaren.content.service.impl;

import com.selsaren.content.service.IContentService;

/**
 * Helpers on the paths of an {@link IContentService}. A normalized path starts with '/', has no
 * empty segment and no trailing '/': "/a/b". The root is "/". A wildcard path, "/a/*", designates
 * the children of a directory.
 */
public class ContentServiceHelper {

	/** Separator of the segments of a path */
	public static final String SEPARATOR = "/";

	/** Suffix of a wildcard path */
	public static final String WILDCARD_SUFFIX = "/*";

	private ContentServiceHelper() {}

	/**
	 * @param path a path, null or empty for the root
	 * @return the normalized path
	 */
	public static String normalizePath(String path) {
		return toPath(split(path));
	}

	/**
	 * @param path a path
	 * @param child a relative path
	 * @return the normalized path of the child under the path
	 */
	public static String append(String path, String child) {
		return normalizePath(path + SEPARATOR + child);
	}

	/**
	 * @param path a path
	 * @return its non-empty segments, none for the root
	 */
	public static String[] split(String path) {
		final String trimmed = path == null ? "" : path.replaceAll("^/+|/+$", "");
		return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
	}

	/**
	 * @param segments the segments of a path
	 * @return the normalized path made of them
	 */
	public static String toPath(String[] segments) {
		return SEPARATOR + String.join(SEPARATOR, segments);
	}

	/**
	 * @param path a normalized path
	 * @return true if it designates the children of a directory
	 */
	public static boolean isWildcardPath(String path) {
		return path.endsWith(WILDCARD_SUFFIX);
	}

	/**
	 * @param path a normalized wildcard path
	 * @return the path of the directory
	 */
	public static String removeWildcardPath(String path) {
		return normalizePath(path.substring(0, path.length() - WILDCARD_SUFFIX.length()));
	}

}
