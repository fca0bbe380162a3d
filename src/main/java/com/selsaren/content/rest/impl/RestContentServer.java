package com.selsaren.content.rest.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selsaren.content.service.IContentEntry;
import com.selsaren.content.service.IContentService;
import com.selsaren.content.service.impl.ContentEntry;
import com.selsaren.content.service.impl.ContentServiceHelper;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ForbiddenAccessException;
import com.selsaren.fwk.services.NotFoundException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.rest.server.impl.JsonWriterInterceptor;
import com.quartetfs.fwk.serialization.SerializerException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

/**
 * <p>REST/JSON server for the {@link IContentService}.</p>
 * 
 * <p>
 * Parameters:
 * <ul>
 * <li>'recursive' (-1 by default): recursion limit of the listing, if negative, then there is no limit.
 * <li>'metadata' (false by default): discards the file contents of the listing.
 * <li>'permissions': enables the modification of the permisions of the file/directory.
 * </ul>
 * </p>
 * 
 * <p>
 * Command examples:
 * <ul>
 * <li>HTTP GET '' returns all the available files.
 * <li>HTTP GET ?recursive=1 returns all the available files and directories at depth 1.
 * <li>HTTP POST '' {"content":"(Hello world!)", "owner": "foo", "reader": "bar"}  creates a new file and its content.
 * </ul>
 * </p>
 */
public class RestContentServer {

	public static final String VERSION = "2";

	public static final String PARAM_PATH = "path";
	public static final String PARAM_RECURSIVE = "recursive";
	public static final String PARAM_METADATA = "metadata";
	public static final String PARAM_PERMISSIONS = "permissions";

	/** HTTP Post command parameter to move a file. */
	public static final String PARAM_MOVE = "move";
	/** HTTP Post command parameter to put a list of files into a directory. */
	public static final String PARAM_PUT_ALL = "putAll";
	/** HTTP Post command parameter to delete a list of files of a directory. */
	public static final String PARAM_DELETE_ALL = "deleteAll";
	/** HTTP Post command parameter to move a list of files within the specified directory. */
	public static final String PARAM_MOVE_ALL = "moveAll";
	/** HTTP default parameter to indicate that this is actually not used. */
	public static final String PARAM_IGNORED_VALUE = "ignored";
	
	
	/** The service used. */ 
	protected final IContentService service;

	/**
	 * Constructor.
	 * 
	 * @param service The content service.
	 */
	public RestContentServer(IContentService service) {
		this.service = service;
	}

	@Produces(MediaType.APPLICATION_JSON)
	@GET
	@Path("{path : .*}")
	/**
	 * <p>File listing and metadata reading.</p>
	 * 
	 * <p>
	 * Can be used to get files or just to get metadata of contained files/directories.
	 * </p>
	 * 
	 * @param path Path to read.
	 * @param recursiveParam String that can be empty or a number (recursion limit, no limit if negative).
	 * @param metadataOnlyParam True to discard file contents in the result.
	 * @return Directory's metadata.
	 * @throws ServiceException if something goes wrong.
	 * @throws NotFoundException  if the path doesn't exist.
	 * @throws ForbiddenAccessException if there is access restrictions on this operation.
	 * @throws BadArgumentException if an argument is invalid.
	 */
	public Response getFiles(
			@PathParam(PARAM_PATH) String path,
			@QueryParam(PARAM_RECURSIVE) @DefaultValue("-1") String recursiveParam,
			@QueryParam(PARAM_METADATA) @DefaultValue("false") String metadataOnlyParam
	) throws ServiceException, NotFoundException, ForbiddenAccessException, BadArgumentException {
		
		path = ContentServiceHelper.normalizePath(path);
		// An empty value means no depth limit, like the default -1.
		int depth;
		try {
			depth = recursiveParam.isEmpty() ? -1 : Integer.valueOf(recursiveParam);
		} catch (NumberFormatException e) {
			throw new BadArgumentException(e);
		}
		boolean metadataOnly = toBoolean(metadataOnlyParam);
		// File contents are requested only when metadata-only mode is off.
		Map<String,IContentEntry> map = service.listDir(path, depth, !metadataOnly);

		// An empty listing is reported as a missing path.
		if(map.isEmpty()) {
			throw new NotFoundException(path);
		}
		
		// Sort the results, segment by segment, so that a directory is followed by its own entries
		TreeMap<String, IContentEntry> sortedMap = new TreeMap<>(Comparator.comparing((String p) -> p.replace('/', '\0')));
		sortedMap.putAll(map);
		
		// Create the result
		RestContentEntry result;
		boolean ignoreEntry;
		// In sorted order the requested path comes first whenever the service returned it.
		IContentEntry first = sortedMap.firstEntry().getValue();
		
		// The 'path' argument itself may be returned by the service: it then becomes the root of the result
		if(path.equals(first.getPath())) {
			result = new RestContentEntry(first);
			ignoreEntry = true;
		}	
		else {
			// Placeholder root with zero timestamp and no rights, used when the listing does not
			// contain the requested path itself.
			result = new RestContentEntry(new ContentEntry(path, 0l, null, null, null, false, false));
			ignoreEntry = false;
		}
		
		// Linking the entries together (tree format)
		Deque<RestContentEntry> parentsStack = new LinkedList<>();
		parentsStack.push(result);
		
		for(Entry<String, IContentEntry> entry: sortedMap.entrySet()) {
			// Ignoring the 'path' argument is returned by the service (see comments above)
			if(ignoreEntry) {
				ignoreEntry = false;
				continue;
			}
			
			String currentEntryPath = entry.getKey();
			
			// Finding the right parent
			RestContentEntry parent;
			// Pops ancestors of the previous entry until one is a prefix of the current entry; the
			// root directory stops the popping since it contains every entry.
			do {
				parent = parentsStack.pop();
				assert parent.getPath().equals(ContentServiceHelper.normalizePath(parent.getPath())) : parent.getPath();
			} while (!currentEntryPath.startsWith(parent.getPath() + '/') && !parent.getPath().equals(IContentService.ROOT_DIRECTORY));

			// Extend the hierarchy if needed
			String[] parentPath = ContentServiceHelper.split(parent.getPath());
			String[] currentPath = ContentServiceHelper.split(currentEntryPath);
			
			// Adds placeholder directories for levels missing from the listing. With parent "/a"
			// and entry "/a/b/c/d", "/a/b" and "/a/b/c" are created. Each parent is pushed before
			// descending, so the stack keeps the whole branch.
			for(int i = parentPath.length; i < currentPath.length - 1; i++) {
				parentsStack.push(parent);
				RestContentEntry parent2 = new RestContentEntry(
						new ContentEntry(ContentServiceHelper.toPath(Arrays.copyOf(currentPath, i+1)), 0l, null, null, null, false, false)
				);
				parent.putChild(currentPath[i], parent2);
				parent = parent2;
			}

			// Adding the metadata
			IContentEntry ce = entry.getValue();
			RestContentEntry child = new RestContentEntry(
					currentEntryPath,
					(metadataOnly || ce.isDirectory()) ? null : ce.getContent(),
					ce.isDirectory(),
					Long.valueOf(ce.getTimestamp()),
					ce.getLastEditor(),
					ce.getOwner(),
					ce.getReader(),
					ce.canRead(),
					ce.canWrite()
			);
			parent.putChild(currentPath[currentPath.length - 1], child);
			// The parent was popped above and is pushed back, since later entries may still belong
			// to it.
			parentsStack.push(parent);
			
			// Only directories can receive children, so files are never pushed.
			if(child.isDirectory()) {
				parentsStack.push(child);
			}
		}
		
		return ok(result).build();
	}
	
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@DELETE
	@Path("{path : .*}")
	/**
	 * Deletes a file, or cleans a directory when the path is a wildcard path.
	 * 
	 * @param path Path to delete or clean.
	 * @return Nothing.
	 * @throws ServiceException if something goes wrong.
	 */
	public Response deleteMethod(@PathParam(PARAM_PATH) String path) throws ServiceException {
		
		// Normalized first so the wildcard test sees the canonical form.
		path = ContentServiceHelper.normalizePath(path);
		
		// A wildcard path empties the directory named by the path without the wildcard; any other
		// path removes that entry.
		if(ContentServiceHelper.isWildcardPath(path)) {
			path = ContentServiceHelper.removeWildcardPath(path);
			service.cleanDirectory(path);
		} else {
			service.remove(path);
		}
		
		return ok().build();
	}
	
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@PUT
	@Path("{path : .*}")
	/**
	 * Creates or overwrites a file or a directory.
	 * Or updates the permissions of a file.
	 * 
	 * @param path Path to create.
	 * @param permissionsParam Indicates if the call is used to update permissions or not.
	 * @param paramJson Json {@link PutFileJsonParam input} or Json {@link UpdatePermissionsJsonParam input}
	 * @return Nothing.
	 * @throws ServiceException if something goes wrong.
	 */
	public Response putMethod(
			@PathParam(PARAM_PATH) String path,
			@QueryParam(PARAM_PERMISSIONS) @DefaultValue(PARAM_IGNORED_VALUE) String permissionsParam,
			String paramJson
	) throws ServiceException {
		
		try {
			// "?permissions" with no value, or "=true", selects the permission update; when absent
			// the default value parses as false.
			if(toBoolean(permissionsParam)) {
				UpdatePermissionsJsonParam param = UpdatePermissionsJsonParam.fromJson(paramJson);
				return updateFilePermissions(path, param);
			} else {
				PutFileJsonParam param = PutFileJsonParam.fromJson(paramJson);
				return putFile(path, param);
			}
		} catch (SerializerException e) {
			// Bad input JSON is reported as a server error with the raw body in the message.
			throw ServiceException.create(
					Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
					"Unexpected error when deserializing the input: " + paramJson, 
					e
			);
		}
	}
	
	protected Response updateFilePermissions(String path, UpdatePermissionsJsonParam params) throws ServiceException {
		
		service.changePermissions(
				path, 
				params.owner, 
				params.reader
		);
		
		return ok().build();
	}

	protected Response putFile(String path, PutFileJsonParam param) throws ServiceException {
		
		// Overwriting file with a directory is forbidden
		if(param.overwrite) {
			// A null content means a directory, and overwriting is only allowed with a file
			// content.
			if(param.content == null) {
				throw new BadArgumentException("It is forbidden to overwrite a directory. The 'overwrite' field must be false if the content field is null.");
			}
			
			service.put(
					path, 
					param.content, 
					param.owner, 
					param.reader, 
					param.recursive
			);
		}
		
		else if(param.content == null) {
			service.createDirectory(
					path, 
					param.owner, 
					param.reader, 
					param.recursive
			);
		} else {
			service.createFile(
					path, 
					param.content, 
					param.owner, 
					param.reader, 
					param.recursive
			);
		}
		
		// HTTP 201
		return Response.status(Response.Status.CREATED).entity(JsonWriterInterceptor.EMPTY_RESPONSE).build();
	}

	
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@POST
	@Path("{path : .*}")
	/**
	 * Posts a file (creation of a child file or directory), or runs one of the move/putAll/deleteAll/moveAll commands.
	 * 
	 * @param target Target directory (or file path for the move).
	 * @param moveCommand If not ignored: moves the file at 'target' to the 'targetPath' value of the JSON input.
  	 * @param putAllCommand If not ignored: creates or overwrites a file list in the specified directory (e.g. '/targetDirectory').
 	 * @param deleteAllCommand If not ignored: delete the list of files specified in the JSON input (an array of paths: [path1, path2, ...]).
	 * @param moveAllCommand If not ignored: moves the files specified in the JSON input within the specified directory.
	 * @param paramJson Json {@link PostFileJsonParam input}, Json {@link PutAllFileJsonParam input}, Json {@link MoveAllFilesJsonParam input}, Json {@link DeleteAllFileJsonParam input}
	 * @return Nothing
	 * @throws ServiceException if something goes wrong.
	 */
	public Response postMethod(
			@PathParam(PARAM_PATH) String target,
			@QueryParam(PARAM_MOVE) @DefaultValue(PARAM_IGNORED_VALUE) String moveCommand,
			@QueryParam(PARAM_PUT_ALL) @DefaultValue(PARAM_IGNORED_VALUE) String putAllCommand,
			@QueryParam(PARAM_DELETE_ALL) @DefaultValue(PARAM_IGNORED_VALUE) String deleteAllCommand,
			@QueryParam(PARAM_MOVE_ALL) @DefaultValue(PARAM_IGNORED_VALUE) String moveAllCommand,
			String paramJson
	) throws ServiceException {
		
		// Commands are tested in a fixed order (move, putAll, deleteAll, moveAll); the first one
		// enabled wins and the others are ignored. With none, a child is created.
		try {
			
			if(toBoolean(moveCommand)) {
				MoveFileJsonParam param = MoveFileJsonParam.fromJson(paramJson);
				return moveFile(target, param);
			}
			
			if(toBoolean(putAllCommand)) {
				PutAllFileJsonParam param = PutAllFileJsonParam.fromJson(paramJson);
				return putAllFiles(target, param);
			}
			
			if(toBoolean(deleteAllCommand)) {
				DeleteAllFileJsonParam param = DeleteAllFileJsonParam.fromJson(paramJson);
				return deleteAllFiles(target, param);
			}
			
			if(toBoolean(moveAllCommand)) {
				MoveAllFilesJsonParam param = MoveAllFilesJsonParam.fromJson(paramJson);
				return moveAllFiles(target, param);
			}
			
			// Create a child directory or file
			PostFileJsonParam params = PostFileJsonParam.fromJson(paramJson);
			return postFile(
					target, 
					params.content, 
					params.owner, 
					params.reader
			);
			
		} catch (SerializerException e) {
			throw ServiceException.create(
					Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), 
					"Unexpected error when deserializing the input: " + paramJson, 
					e
			);
		}
	}
	
	protected Response moveFile(String path, MoveFileJsonParam param) {
		service.move(path, param.getTargetPath());
		return ok().build();
	}

	protected Response putAllFiles(String path, PutAllFileJsonParam param) {
		
		path = ContentServiceHelper.normalizePath(path);
		
		// That's forbidden to overwrite a directory
		if(param.overwrite) {
			// Every entry is checked before any write, so one null content rejects the whole
			// batch.
			for(Entry<String, String> entry: param.pathToContent.entrySet()) {
				if(entry.getValue() == null) {
					throw new BadArgumentException("It is forbidden to overwrite a directory (path=" + entry.getKey() + "). The 'overwrite' field must be false if one the content is null.");
				}
			}
		}
		
		Map<String, String> prefixedPathToContent;
		
		// Add the prefix in the path
		if(!IContentService.ROOT_DIRECTORY.equals(path)) {
			prefixedPathToContent = new HashMap<>(param.pathToContent.size());
			
			for(Entry<String, String> entry: param.pathToContent.entrySet()) {
				String entryPath = ContentServiceHelper.append(path, entry.getKey());
				prefixedPathToContent.put(entryPath, entry.getValue());
			}
		}
		else {
			prefixedPathToContent = param.pathToContent;
		}
		
		service.putAll(
				prefixedPathToContent, 
				param.owner, 
				param.reader, 
				param.recursive,
				param.overwrite
		);
		
		return ok().build();
	}

	protected Response deleteAllFiles(String path, DeleteAllFileJsonParam param) {
		
		path = ContentServiceHelper.normalizePath(path);
		boolean isRootPath = IContentService.ROOT_DIRECTORY.equals(path);
		
		List<String> toDelete = new ArrayList<>();
		List<String> toClean = new ArrayList<>();
		
		// Wildcard paths are cleaned and the others removed, all in one removeAll call. Each path
		// is relative to the target directory unless that is the root.
		for(String filePath: param.paths) {
			filePath = ContentServiceHelper.normalizePath(filePath);
			
			if(ContentServiceHelper.isWildcardPath(filePath)) {
				filePath = ContentServiceHelper.removeWildcardPath(filePath);
				toClean.add(!isRootPath ? ContentServiceHelper.append(path, filePath) : filePath);
			} else {
				toDelete.add(!isRootPath ? ContentServiceHelper.append(path, filePath) : filePath);
			}
		}
		
		service.removeAll(toDelete, toClean);
		
		return ok().build();
	}

	protected Response moveAllFiles(String path, MoveAllFilesJsonParam param) {
		
		path = ContentServiceHelper.normalizePath(path);
		Map<String, String> moveCommands = param.moveCommands;
		
		// Prepending the directory specified by 'path' in the moveCommands map
		if(!IContentService.ROOT_DIRECTORY.equals(path) && !(path == null || path.isEmpty())) {
			moveCommands = new HashMap<>(param.moveCommands.size());
			
			for(Entry<String, String> entry: param.moveCommands.entrySet()) {
				String from = ContentServiceHelper.append(path, ContentServiceHelper.normalizePath(entry.getKey()));
				String to = ContentServiceHelper.append(path, ContentServiceHelper.normalizePath(entry.getValue()));				
				moveCommands.put(from, to);
			}			
		}
		
		service.moveAll(moveCommands);
		
		return ok().build();
	}

	protected Response postFile(String parent, String content, String owner, String reader) throws ServiceException {
		
		parent = ContentServiceHelper.normalizePath(parent);
		String name;
		
		// Creation of a child directory
		if(content == null) {
			// The service chooses the child's name and returns it.
			name = service.createChildDirectory(parent, owner, reader);
		} 
		
		// Creation of a child file
		else { 
			name = service.createChildFile(parent, content, owner, reader);
		}
		
		// Computing the path
		StringBuilder fullPath = new StringBuilder().append(parent);
		// No separator is added after the root directory.
		if(!IContentService.ROOT_DIRECTORY.equals(parent)) {
			fullPath.append('/');
		}
		fullPath.append(name);
		
		// HTTP 201. Relative to the base URI of this service, which JAX-RS resolves the Location against.
		return Response.created(URI.create(fullPath.substring(1))).entity(JsonWriterInterceptor.EMPTY_RESPONSE).build();
	}
	
	
	protected ResponseBuilder ok() { 
		return ok(JsonWriterInterceptor.EMPTY_RESPONSE); 
	}
	
	protected ResponseBuilder ok(Object o) {
		// A null body is replaced by the empty JSON response.
		if(o == null) {
			return ok();
		}
		return Response.ok(o);
	}

	/**
	 * An empty value counts as true, so "?move" with no value enables the command. Otherwise only
	 * "true", in any case, counts; the "ignored" default is false.
	 */
	protected static final boolean toBoolean(String param) {
		return param.isEmpty() || Boolean.parseBoolean(param);
	}

	/*
	 * Classes just to handle the Json to Java conversion (mapping JSON to Java POJO).
	 */
	
	@JsonInclude(Include.NON_NULL)
	public static class PostFileJsonParam extends AJsonParam {
	
		protected final String content;
		protected final String owner;
		protected final String reader;

		@JsonCreator
		public PostFileJsonParam(
				@JsonProperty("content") String content,
				@JsonProperty("owner") String owner, 
				@JsonProperty("reader") String reader) {
			this.content = content;
			this.owner = owner;
			this.reader = reader;
		}

		public String getContent() {
			return content;
		}

		public String getOwner() {
			return owner;
		}

		public String getReader() {
			return reader;
		}

		public static PostFileJsonParam fromJson(String json) throws SerializerException {
			return JacksonSerializer.deserialize(PostFileJsonParam.class, json);
		}

	}
	
	@JsonInclude(Include.NON_NULL)
	public static class MoveFileJsonParam extends AJsonParam {
		
		protected final String targetPath;

		@JsonCreator
		public MoveFileJsonParam(@JsonProperty("targetPath") String targetPath) {
			this.targetPath = targetPath;
		}

		public String getTargetPath() {
			return targetPath;
		}

		public static MoveFileJsonParam fromJson(String json) throws SerializerException {
			return JacksonSerializer.deserialize(MoveFileJsonParam.class, json);
		}
	}

	@JsonInclude(Include.NON_NULL)
	public static class MoveAllFilesJsonParam extends AJsonParam {
		
		protected final Map<String, String> moveCommands;

		@JsonCreator
		public MoveAllFilesJsonParam(@JsonProperty("moveCommands") Map<String, String> moveCommands) {
			this.moveCommands = moveCommands;
		}

		/**
		 * Map associating a moved file path with its new path.<br/>
		 * Examples of mapping in the map: [path: newPath, path2: newPathOfPath2.txt, ...]
		 * 
		 * @return Move commands.
		 */
		public Map<String, String> getMoveCommands() {
			return moveCommands;
		}

		public static MoveAllFilesJsonParam fromJson(String json) throws SerializerException {
			return JacksonSerializer.deserialize(MoveAllFilesJsonParam.class, json);
		}
	}
	
	@JsonInclude(Include.NON_NULL)
	public static class PutAllFileJsonParam extends AJsonParam {
		
		protected final Map<String, String> pathToContent;
		protected final String owner;
		protected final String reader;
		protected final boolean overwrite;
		protected final boolean recursive;

		@JsonCreator
		public PutAllFileJsonParam(
				@JsonProperty("pathToContent") Map<String, String> pathToContent,
				@JsonProperty("owner") String owner, 
				@JsonProperty("reader") String reader,
				@JsonProperty("overwrite") @DefaultValue("false") boolean overwrite,
				@JsonProperty("recursive") @DefaultValue("false") boolean recursive
		) {
			this.pathToContent = pathToContent;
			this.owner = owner;
			this.reader = reader;
			this.overwrite = overwrite;
			this.recursive = recursive;
		}


		/**
		 * Map associating a created file path with its content.<br/>
		 * Examples of mapping in the map: [path: someContent, path2: someOtherContent, ...]
		 * 
		 * @return Path to content map.
		 */
		public Map<String, String> getPathToContent() {
			return pathToContent;
		}

		public String getOwner() {
			return owner;
		}

		public String getReader() {
			return reader;
		}



		@JsonProperty("overwrite")
		public boolean overwrite() {
			return overwrite;
		}

		@JsonProperty("recursive")
		public boolean recursive() {
			return recursive;
		}

		public static PutAllFileJsonParam fromJson(String json) throws SerializerException {
			return JacksonSerializer.deserialize(PutAllFileJsonParam.class, json);
		}
		
	}

	@JsonInclude(Include.NON_NULL)
	public static class DeleteAllFileJsonParam extends AJsonParam {
		
		protected final List<String> paths;

		@JsonCreator
		public DeleteAllFileJsonParam(@JsonProperty("paths") List<String> paths) {
			this.paths = paths;
		}

		/**
		 * List of the paths to delete; a wildcard path designates a directory to clean.<br/>
		 * Example: [path1, path2, ...]
		 * 
		 * @return Paths to delete.
		 */
		public List<String> getPaths() {
			return paths;
		}

		public static DeleteAllFileJsonParam fromJson(String json) throws SerializerException {
			return JacksonSerializer.deserialize(DeleteAllFileJsonParam.class, json);
		}
	}

	@JsonInclude(Include.NON_NULL)
	public static class PutFileJsonParam extends AJsonParam {
		
		protected final String content;
		protected final String owner;
		protected final String reader;
		protected final boolean overwrite;
		protected final boolean recursive;

		@JsonCreator
		public PutFileJsonParam(
				@JsonProperty("content") String content,
				@JsonProperty("owner") String owner, 
				@JsonProperty("reader") String reader,
				@JsonProperty("overwrite") @DefaultValue("false") boolean overwrite,
				@JsonProperty("recursive") @DefaultValue("false") boolean recursive
		) {
			this.content = content;
			this.owner = owner;
			this.reader = reader;
			this.overwrite = overwrite;
			this.recursive = recursive;
		}

		public String getContent() {
			return content;
		}

		public String getOwner() {
			return owner;
		}

		public String getReader() {
			return reader;
		}

		@JsonProperty("overwrite")
		public boolean overwrite() {
			return overwrite;
		}
		
		@JsonProperty("recursive")
		public boolean recursive() {
			return recursive;
		}
		
		public static PutFileJsonParam fromJson(String json) throws SerializerException {
			return JacksonSerializer.deserialize(PutFileJsonParam.class, json);
		}

	}
	
	@JsonInclude(Include.NON_NULL)
	public static class UpdatePermissionsJsonParam extends AJsonParam {
		
		protected final String owner;
		protected final String reader;

		@JsonCreator
		public UpdatePermissionsJsonParam(
				@JsonProperty("owner") String owner, 
				@JsonProperty("reader") String reader
		) {
			this.owner = owner;
			this.reader = reader;
		}

		public String getOwner() {
			return owner;
		}

		public String getReader() {
			return reader;
		}
		
		public static UpdatePermissionsJsonParam fromJson(String json) throws SerializerException {
			return JacksonSerializer.deserialize(UpdatePermissionsJsonParam.class, json);
		}

	}

	/**
	 * Serializes the parameters so a client can send them as the request body.
	 */
	protected abstract static class AJsonParam {
		public String toJson() throws SerializerException {
			return JacksonSerializer.serialize(this);
		}

		public Entity<String> asJsonEntity() throws SerializerException {
			return Entity.entity(toJson(), MediaType.APPLICATION_JSON);
		}
		
	}

}
