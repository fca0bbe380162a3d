package com.selsaren.content.service;

import java.util.List;
import java.util.Map;

/**
 * A tree of files and directories under {@link #ROOT_DIRECTORY}. Each entry has an owner role, who
 * may write it, and a reader role. Listeners are told of the changes made under their path.
 */
public interface IContentService {

	/** The root directory, which contains every path and always exists */
	String ROOT_DIRECTORY = "/";

	/**
	 * @return a service doing the same operations with root privileges
	 */
	IContentService withRootPrivileges();

	/**
	 * @param path the path of the entry
	 * @return the entry with its content, or null if there is none
	 */
	IContentEntry get(String path);

	/**
	 * @param path a path
	 * @return the files at or under this path, with their content, by path
	 */
	Map<String, IContentEntry> getFiles(String path);

	/**
	 * @param directory the path to list
	 * @param depth how many levels below the path are listed, no limit if negative, the entry alone if 0
	 * @param includeContent true to include the content of the files
	 * @return the entry at this path and its descendants down to the depth, by path; empty if the path does not exist
	 */
	Map<String, IContentEntry> listDir(String directory, int depth, boolean includeContent);

	/**
	 * Creates a file, or overwrites the content and permissions of an existing one.
	 *
	 * @param path the path of the file
	 * @param content its content
	 * @param owner its owner, null for the owner of its parent (or to keep the current one)
	 * @param reader its reader, null for the reader of its parent (or to keep the current one)
	 * @param recursive true to create the missing parent directories
	 */
	void put(String path, String content, String owner, String reader, boolean recursive);

	/**
	 * Same as {@link #put(String, String, String, String, boolean)} with no owner nor reader, not recursive.
	 */
	void put(String path, String content);

	/**
	 * @param map the content of each path, null for a directory
	 * @param owner the owner of the entries
	 * @param reader the reader of the entries
	 * @param recursive true to create the missing parent directories
	 * @param overwrite true to overwrite the existing files
	 */
	void putAll(Map<String, String> map, String owner, String reader, boolean recursive, boolean overwrite);

	/**
	 * Moves an entry and its subtree.
	 *
	 * @param originalPath the path of the entry
	 * @param targetPath its new path, which must not exist
	 */
	void move(String originalPath, String targetPath);

	/**
	 * @param moveCommands the new path of each moved path
	 */
	void moveAll(Map<String, String> moveCommands);

	/**
	 * Removes an entry and its subtree.
	 *
	 * @param path the path of the entry
	 */
	void remove(String path);

	/**
	 * @param entriesToDelete the entries to remove, may be null
	 * @param directoriesToClean the directories to empty, may be null
	 */
	void removeAll(List<String> entriesToDelete, List<String> directoriesToClean);

	/**
	 * Removes the children of a directory.
	 *
	 * @param path the path of the directory
	 */
	void cleanDirectory(String path);

	/**
	 * @param path a path
	 * @return true if an entry exists at this path
	 */
	boolean exists(String path);

	/**
	 * @param path the path of the directory
	 * @param owner its owner, null for the owner of its parent
	 * @param reader its reader, null for the reader of its parent
	 * @param recursive true to create the missing parent directories
	 */
	void createDirectory(String path, String owner, String reader, boolean recursive);

	/**
	 * @param path the path of the file
	 * @param content its content, null to create a directory
	 * @param owner its owner, null for the owner of its parent
	 * @param reader its reader, null for the reader of its parent
	 * @param recursive true to create the missing parent directories
	 */
	void createFile(String path, String content, String owner, String reader, boolean recursive);

	/**
	 * @param path the path of the entry
	 * @param owner its new owner, null to keep the current one
	 * @param reader its new reader, null to keep the current one
	 */
	void changePermissions(String path, String owner, String reader);

	/**
	 * @param parent the path of an existing directory
	 * @param owner the owner of the new directory
	 * @param reader the reader of the new directory
	 * @return the generated name of the new directory
	 */
	String createChildDirectory(String parent, String owner, String reader);

	/**
	 * @param parent the path of an existing directory
	 * @param content the content of the new file
	 * @param owner the owner of the new file
	 * @param reader the reader of the new file
	 * @return the generated name of the new file
	 */
	String createChildFile(String parent, String content, String owner, String reader);

	/**
	 * @param path the path whose changes the listener receives
	 * @param id the identifier of the listener, null to generate one
	 * @param listener the listener
	 * @return the identifier of the listener
	 */
	String register(String path, String id, IContentListener listener);

	/**
	 * @param id the identifier of the listener
	 * @param force true to drop the notifications not yet sent
	 */
	void unregister(String id, boolean force);

	/**
	 * Releases the resources of the service.
	 */
	void shutdown();

}
