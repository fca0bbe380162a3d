package com.selsaren.content.service;

/**
 * An entry of an {@link IContentService}: a file, which holds a content, or a directory.
 */
public interface IContentEntry {

	/**
	 * @return the normalized path of the entry, e.g. "/a/b"
	 */
	String getPath();

	/**
	 * @return the content of a file, null for a directory or when the content was not requested
	 */
	String getContent();

	/**
	 * @return true for a directory
	 */
	boolean isDirectory();

	/**
	 * @return the time of the last change of the entry, in milliseconds
	 */
	long getTimestamp();

	/**
	 * @return the user who changed the entry last, if known
	 */
	String getLastEditor();

	/**
	 * @return the role owning the entry, who may write it
	 */
	String getOwner();

	/**
	 * @return the role reading the entry
	 */
	String getReader();

	/**
	 * @return true if the current user may read the entry
	 */
	boolean canRead();

	/**
	 * @return true if the current user may write the entry
	 */
	boolean canWrite();

}
