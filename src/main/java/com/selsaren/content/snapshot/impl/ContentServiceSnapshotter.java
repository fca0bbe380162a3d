package com.selsaren.content.snapshot.impl;

import com.selsaren.content.rest.impl.RestContentEntry;
import com.selsaren.content.rest.impl.RestContentServer;
import com.selsaren.content.service.IContentService;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.jmx.JmxOperation;
import com.quartetfs.fwk.serialization.SerializerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * <p>
 * A content server state snapshotter. It allows one to export / import the state of any subtree from/to a Content
 * Service.
 * </p>
 * <p>
 * It also supports exporting a subtree into a JSON file and then importing it to other servers for
 * backups and transfers (e.g., restoring dev backups on a preprod server after tests).
 * </p>
 * <p>
 * Importing is done though standard calls to the Content Service (put/remove), i.e., there isn't any brute-force data-folder copy or whatever.
 * This means importing a snapshot will trigger events on the server in the same way that if the user had done the same ops without the snapshotter.
 * Clearly it isn't meant to export / import millions of files.
 * </p>
 * <p>
 * A typical workflow could be:
 * </p>
 * <p>
 * 1. On your local machine, import a snapshot from the parent-dev content server (only a few % of all folders as you don't need the full contents):
 * >> contentServiceSnapshotter.importSafely(path-to-dev-snapshot.json)
 * 1.2 --> Sequentially insert in the content server everything from path-to-dev-snapshot.json
 * </p>
 * <p>
 * 2. On your local machine, do whatever changes you need.
 * </p>
 * <p>
 * 3. On your local machine, export the subtree you want to update, e.g., domains/blue/metadata:
 * >> contentServiceSnapshotter.export("domains/blue/metadata", dev-path-to-snapshot.json)
 * 3.2 --> Sequentially take everything starting at domains/blue/metadata and write it to dev-path-to-snapshot.json
 * </p>
 * <p>
 * 4. On the parent-dev content server, merge (deeply overriding every sub folder if ended up existing) this subtree with what's already on the server:
 * >> contentServiceSnapshotter.merge(dev-path-to-snapshot.json)
 * 4.2 --> Sequentially insert in the content server everything from dev-path-to-snapshot.json with overriding existing content.
 * </p>
 */
public class ContentServiceSnapshotter {
    private static final Logger LOGGER = Logger.getLogger(ContentServiceSnapshotter.class.getName());
    /**
     * Every import and export goes through this service's public operations, so events fire as for
     * ordinary edits.
     */
    protected final IContentService service;

    /**
     * Constructor.
     * @param service the Content Service we are snapshotting.
     */
    public ContentServiceSnapshotter(IContentService service) {
        this.service = service;
    }

    /**
     * @return the Content Service we are snapshotting
     */
    public IContentService getContentService() {
        return this.service;
    }

    /**
     * Takes the subtree starting at this entry path (it can be an empty string for the entire server contents)
     * and writes it it to the specified file (overriding its content if not empty).
     *
     * @param entryPath the path of the entry to export to the file
     * @param filePath the path to the file where the subtree at this entry path will be written
     * @return false if this entry does not exist
     */
    public boolean export(String entryPath, Path filePath) {
        // Build the snapshot tree first, then write it to the file.
        final Optional<SnapshotContentEntry> entry = export(entryPath);
        if (!entry.isPresent()) {
            return false;
        }
        writeEntryToJsonFile(entry.get(), filePath);
        return true;
    }

    /**
     * Takes the subtree starting at this entry path (it can be an empty string for the entire server contents)
     * and returns it as a JSON string.
     *
     * @param entryPath the path of the entry to export as a JSON string
     * @return an empty JSON ("{}") if this entry does not exist
     */
    @JmxOperation(
            desc = "Exports the subtree starting at entryPath as a JSON string.",
            name = "Export",
            params = "entryPath"
    )
    public String exportToString(String entryPath) {
        // Build the snapshot tree first, then serialize it.
        final Optional<SnapshotContentEntry> entry = export(entryPath);
        if (!entry.isPresent()) {
            // A missing entry gives "{}" instead of an exception, so JMX callers always receive a
            // JSON string.
            return "{}";
        }
        try {
            return JacksonSerializer.serialize(entry.get());
        } catch (SerializerException e) {
            // Serialization failures reach the caller as a bad-argument error, not as a
            // SerializerException.
            throw new BadArgumentException(e);
        }
    }

    /**
     * Takes the subtree starting at this entry path (it can be an empty string for the entire server contents)
     * and exports it to a {@link SnapshotContentEntry} that encapsulates all the nested subtree (just as a
     * parent-children tree).
     *
     * @param entryPath the path of the entry to export
     * @return an empty optional if this entry does not exist
     */
    public Optional<SnapshotContentEntry> export(String entryPath) {
        // Check existence first so that a missing path returns an empty result instead of reaching
        // the REST layer.
        if (!service.exists(entryPath)) {
            LOGGER.info("No entry at " + entryPath);
            return Optional.empty();
        }
        RestContentServer restService = new RestContentServer(service);
        // The entity is cast to RestContentEntry below, so any other entity type ends in a
        // ClassCastException.
        final Object entry = restService.getFiles(entryPath, "-1", "false").getEntity();
        LOGGER.info("Successfully exported the subtree starting");
        return Optional.of(new SnapshotContentEntry((RestContentEntry) entry));
    }

    /**
     * @see #importSafely(SnapshotContentEntry)
     *
     * @param entryFilePath path to the file containing the snapshot data to import (written with
     *                      {@link ContentServiceSnapshotter#export(String, Path)}).
     * @return true if the smooth import was successful
     */
    public boolean importSafely(Path entryFilePath) {
        return importSafely(jsonFileToEntry(entryFilePath));
    }

    /**
     * @see #importSafely(SnapshotContentEntry)
     *
     * @param serializedEntry the serialization of the snapshot data to import (written with
     *                        {@link ContentServiceSnapshotter#exportToString(String)}).
     * @return true if the smooth import was successful
     */
    @JmxOperation(
            desc = "Safely imports the subtree contained in serializedEntry. Abort, if the Content Server already has an entry with the same path than the root node of the given subtree.",
            name = "Import safely",
            params = "serializedEntry"
    )
    public boolean importSafely(String serializedEntry) {
        try {
            // Malformed JSON is reported as a bad argument before anything is written to the
            // service.
            return importSafely(JacksonSerializer.deserialize(SnapshotContentEntry.class, serializedEntry));
        } catch (SerializerException e) {
            throw new BadArgumentException(e);
        }
    }

    /**
     * Recursively imports the subtree in parameter into the current Content Server,
     * only if an entry with the same path does not already exist.
     *
     * @param entry the root entry of the subtree to import safely.
     * @return true if the smooth import was successful
     */
    public boolean importSafely(SnapshotContentEntry entry) {
        // Only the root path is checked. Once it is absent, the whole subtree goes through the
        // same code path as merge.
        if (service.exists(entry.getPath())) {
            LOGGER.info("Entry already existing at " + entry.getPath() + ". Aborting safe import.");
            return false;
        }
        // A failure part way through leaves the entries written so far in place, and true is not
        // returned.
        merge(entry);
        return true;
    }

    /**
     * @see #eraseAndImport(SnapshotContentEntry)
     *
     * @param entryFilePath path to the file containing the snapshot data to import (written with
     *                      {@link ContentServiceSnapshotter#export(String, Path)}).
     * @return the imported entry
     */
    public SnapshotContentEntry eraseAndImport(Path entryFilePath) {
        // The parsed entry is returned so callers can inspect what was imported.
        final SnapshotContentEntry entry = jsonFileToEntry(entryFilePath);
        eraseAndImport(entry);
        return entry;
    }

    /**
     * @see #eraseAndImport(SnapshotContentEntry)
     *
     * @param serializedEntry the serialization of the snapshot data to import (written with
     *                        {@link ContentServiceSnapshotter#exportToString(String)}).
     */
    @JmxOperation(
            desc = "Deletes the whole subtree in the current Content Server which root node is the same as the one contained in " +
                    "serializedEntry and then import everything from serializedEntry.",
            name = "Erase and import",
            params = "serializedEntry"
    )
    public void eraseAndImport(String serializedEntry) {
        try {
            eraseAndImport(JacksonSerializer.deserialize(SnapshotContentEntry.class, serializedEntry));
        } catch (SerializerException e) {
            throw new BadArgumentException(e);
        }
    }

    /**
     * First removes the current subtree that starts at the path of this entry, if any, and then recursively import
     * the subtree in parameter into the current Content Server.
     *
     * @param entry the root entry of the subtree to import.
     */
    public void eraseAndImport(SnapshotContentEntry entry) {
        // Removing first makes the result exactly the snapshot. Merge alone never deletes entries
        // missing from the snapshot. The existence check keeps remove from being called on an
        // absent path.
        if (service.exists(entry.getPath())) {
            service.remove(entry.getPath());
        }
        merge(entry);
    }

    /**
     * @see #merge(SnapshotContentEntry)
     *
     * @param entryFilePath path to the file containing the snapshot data to import (written with
     *                      {@link ContentServiceSnapshotter#export(String, Path)}).
     * @return the imported entry
     */
    public SnapshotContentEntry merge(Path entryFilePath) {
        final SnapshotContentEntry entry = jsonFileToEntry(entryFilePath);
        merge(entry);
        return entry;
    }

    /**
     * Deeply merges the existing subtree by this one:
     * <ul>
     *     <li>If an entry does not exist yet, it will be created.</li>
     *     <li>If an entry already exists, its content and permissions will be override by the ones in the snapshot.</li>
     * </ul>
     * Note: current entries that do not appear in the snapshot (i.e., if a leaf has more children than in the snapshot,
     * or if a folder is not at the same level) will not be removed, i.e., the import is really about merging, not
     * overriding entirely.
     *
     * @param serializedEntry the serialization of the root entry of the subtree to import.
     */
    @JmxOperation(
            desc = "Deeply merges the existing subtree by the one contained in serializedEntry:\n" +
                    " - If an entry does not exist yet, it will be created.\n" +
                    " - If an entry already exists, its content and permissions will be overridden by the ones in serializedEntry.",
            name = "Merge",
            params = "serializedEntry"
    )
    public void merge(String serializedEntry) {
        try {
            merge(JacksonSerializer.deserialize(SnapshotContentEntry.class, serializedEntry));
        } catch (SerializerException e) {
            throw new BadArgumentException(e);
        }
    }

    /**
     * Deeply merges the existing subtree by this one:
     * <ul>
     *     <li>If an entry does not exist yet, it will be created.</li>
     *     <li>If an entry already exists, its content and permissions will be override by the ones in the snapshot.</li>
     * </ul>
     * Note: current entries that do not appear in the snapshot (i.e., if a leaf has more children than in the snapshot,
     * or if a folder is not at the same level) will not be removed, i.e., the import is really about merging, not
     * overriding entirely.
     *
     * @param entry the root entry of the subtree to import.
     */
    public void merge(SnapshotContentEntry entry) {
        // Entries are written one by one with no rollback. If a service call throws, the entries
        // already put stay on the server.
        putRecursively(entry);
        LOGGER.info("Successfully imported subtree at " + entry.getPath());
    }

    /**
     * Reads an entry from a JSON file, i.e., transforms a serialized JSON string into a {@link SnapshotContentEntry}.
     *
     * @param filePath the path to the file to deserialize.
     * @return the created entry
     */
    protected static SnapshotContentEntry jsonFileToEntry(Path filePath) {
        // Try-with-resources closes the stream on every path. Bad JSON becomes a bad-argument
        // error, and a missing or unreadable file becomes an internal error.
        try (final InputStream inputStream = Files.newInputStream(filePath, StandardOpenOption.READ)){
            return JacksonSerializer.deserialize(SnapshotContentEntry.class, inputStream);
        } catch (SerializerException e) {
            throw new BadArgumentException(e);
        } catch (IOException e) {
            throw new InternalServiceException(e);
        }
    }

    /**
     * Writes an entry in a JSON file.
     *
     * @param entry the entry to write to a JSON file.
     * @param filePath the path to the file to create/overwrite.
     */
    protected static void writeEntryToJsonFile(SnapshotContentEntry entry, Path filePath) {
        try {
            // The stream below is opened with WRITE and without CREATE, which throws
            // NoSuchFileException on a missing file. The file is therefore created here first.
            if (!Files.exists(filePath)) {
                Files.createFile(filePath);
            }
            // TRUNCATE_EXISTING drops the old bytes, so a shorter snapshot does not leave stale
            // JSON trailing after the new content.
            try (final OutputStream outputStream = Files.newOutputStream(filePath, StandardOpenOption.WRITE,
                    StandardOpenOption.TRUNCATE_EXISTING)) {
                JacksonSerializer.serialize(entry, outputStream);
            } catch (SerializerException e) {
                throw new BadArgumentException(e);
            }
        } catch (IOException e) {
            throw new InternalServiceException(e);
        }
    }

    /**
     * Deeply put all contents of the entry in parameter in the Content Server,
     * i.e., recursively update or create its subtree.
     *
     * @param entry the entry whose subtree will be imported into the Content Service.
     */
    protected void putRecursively(SnapshotContentEntry entry) {
        LOGGER.fine(() -> "Creating or updating entry " + entry.getPath());
        // A file is always written with put, which updates an existing file or creates a missing
        // one with the snapshot's content and permissions.
        if (!entry.isDirectory()) {
            // This is a file content.
            service.put(
                    entry.getPath(),
                    entry.getContent(),
                    entry.getOwner(),
                    entry.getReader(),
                    false);
        } else {
            // This is a folder.
            if (service.exists(entry.getPath())) {
                // The folder already exists, so we just need to update its permissions.
                service.changePermissions(entry.getPath(), entry.getOwner(), entry.getReader());
            } else {
                // Otherwise the folder is new.
                service.createFile(entry.getPath(), null, entry.getOwner(), entry.getReader(), false);
            }
            // Then import all children if any are registered within this folder
            entry.getChildren().values().forEach(this::putRecursively);
        }
    }
}
