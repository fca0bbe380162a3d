/*
 * Tests ContentServiceSnapshotter between two in-memory services. The constructor fills source
 * with /ui/b.json, /ui/b/c.json (whose recursive put creates /ui/b with reader "secret") and
 * /ui.json. JUnit builds a new instance for each test, so every test starts from that state with
 * an empty target.
 */
package com.selsaren.content.snapshot.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.content.service.IContentService;
import com.selsaren.content.service.impl.InMemoryContentService;
import com.selsaren.fwk.services.BadArgumentException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentServiceSnapshotterTest {

	final IContentService source = new InMemoryContentService("admin", "user");
	final IContentService target = new InMemoryContentService("admin", "user");

	ContentServiceSnapshotterTest() {
		source.put("/ui/b.json", "1", "owner", "reader", true);
		source.put("/ui/b/c.json", "2", null, "secret", true);
		source.put("/ui.json", "3");
	}

	@Test
	void exportsSubtreeAndImportsItSafely(@TempDir Path directory) {
		final String json = new ContentServiceSnapshotter(source).exportToString("/ui");
		// Exporting a missing path gives "{}".
		assertEquals("{}", new ContentServiceSnapshotter(source).exportToString("/missing"));
		// The first import into the empty target succeeds. Only the /ui subtree is copied, with
		// content and permissions, and a second safe import of the same snapshot answers false.
		assertTrue(new ContentServiceSnapshotter(target).importSafely(json));
		assertEquals("1", target.get("/ui/b.json").getContent());
		assertEquals("owner", target.get("/ui/b.json").getOwner());
		assertEquals("2", target.get("/ui/b/c.json").getContent());
		assertEquals("secret", target.get("/ui/b").getReader());
		assertFalse(target.exists("/ui.json"));
		assertFalse(new ContentServiceSnapshotter(target).importSafely(json));

		final Path file = directory.resolve("snapshot.json");
		assertTrue(new ContentServiceSnapshotter(source).export("", file));
		// Export to a file answers false for a missing path. The whole-tree file written just
		// before is still there, since merging it still brings /ui.json.
		assertFalse(new ContentServiceSnapshotter(source).export("/missing", file));
		new ContentServiceSnapshotter(target).merge(file);
		assertEquals("3", target.get("/ui.json").getContent());
	}

	@Test
	void eraseAndImportDropsEntriesAbsentFromTheSnapshot() {
		final String json = new ContentServiceSnapshotter(source).exportToString("/ui");
		target.put("/ui/extra", "x", null, null, true);
		// Entries under /ui that are absent from the snapshot are erased before the import.
		new ContentServiceSnapshotter(target).eraseAndImport(json);
		assertFalse(target.exists("/ui/extra"));
		assertEquals("1", target.get("/ui/b.json").getContent());
	}

	@Test
	void mergeOverridesContentAndPermissions() {
		final String json = new ContentServiceSnapshotter(source).exportToString("/ui");
		target.put("/ui/b.json", "old", "someone", "else", true);
		target.put("/ui/kept", "x");
		// Merge overwrites the content, owner and reader of existing entries and keeps entries
		// absent from the snapshot.
		new ContentServiceSnapshotter(target).merge(json);
		assertEquals("1", target.get("/ui/b.json").getContent());
		assertEquals("owner", target.get("/ui/b.json").getOwner());
		assertEquals("reader", target.get("/ui/b.json").getReader());
		assertTrue(target.exists("/ui/kept"));
	}

	@Test
	void refusesMalformedJson() throws Exception {
		assertThrows(BadArgumentException.class, () -> new ContentServiceSnapshotter(target).merge("{not json"));
		// Unparsable JSON and a JSON array are both refused with BadArgumentException.
		assertThrows(BadArgumentException.class, () -> new ContentServiceSnapshotter(target).importSafely("[]"));
	}

}
