/*
 * Unit tests for InMemoryContentService, built with "admin" and "user". JUnit creates a new test
 * instance for each test, so each test starts from an empty store. The tests cover creation rules,
 * inheritance of permissions, listing depth, moves and removals, and listener notifications.
 */
package com.selsaren.content.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.fwk.services.ConflictException;
import com.selsaren.fwk.services.NotFoundException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class InMemoryContentServiceTest {

	final InMemoryContentService service = new InMemoryContentService("admin", "user");

	@Test
	void createsParentsOnlyWhenRecursiveAndRefusesExistingPaths() {
		// Without recursive, a missing parent gives NotFoundException. With recursive, /a is
		// created, and "a//b.txt/" is stored as /a/b.txt, so the missing leading slash, the
		// doubled slash and the trailing slash are all normalised.
		assertThrows(NotFoundException.class, () -> service.createFile("/a/b.txt", "x", null, null, false));
		service.createFile("a//b.txt/", "x", "owner", null, true);
		assertTrue(service.get("/a").isDirectory());
		assertEquals("x", service.get("/a/b.txt").getContent());
		// An existing path gives ConflictException. Using a file as a parent, or putting content
		// on a directory, gives BadArgumentException.
		assertThrows(ConflictException.class, () -> service.createDirectory("/a", null, null, false));
		assertThrows(BadArgumentException.class, () -> service.createFile("/a/b.txt/c", "y", null, null, false));
		assertThrows(BadArgumentException.class, () -> service.put("/a", "y"));
	}

	@Test
	void inheritsOwnerAndReaderFromParent() {
		service.createDirectory("/a", "owner", "reader", false);
		service.put("/a/b", "x");
		assertEquals("owner", service.get("/a/b").getOwner());
		assertEquals("reader", service.get("/a/b").getReader());
		// The root's owner is "admin", the first constructor argument.
		assertEquals("admin", service.get("/").getOwner());
		// A null owner leaves the owner unchanged.
		service.changePermissions("/a/b", null, "other");
		assertEquals("owner", service.get("/a/b").getOwner());
		assertEquals("other", service.get("/a/b").getReader());
	}

	@Test
	void listsDownToTheDepth() {
		service.put("/a/b/c", "x", null, null, true);
		// /a holds b, and b holds c. Depth 0 lists /a alone and depth 1 adds /a/b, so a listing
		// includes its starting path.
		assertEquals(1, service.listDir("/a", 0, true).size());
		assertEquals(2, service.listDir("/a", 1, true).size());
		// listDir without content leaves content null, while getFiles keys files by full path and
		// includes content. A missing path lists as an empty map rather than throwing.
		assertNull(service.listDir("/", -1, false).get("/a/b/c").getContent());
		assertEquals("x", service.getFiles("/").get("/a/b/c").getContent());
		assertTrue(service.listDir("/missing", -1, true).isEmpty());
	}

	@Test
	void movesAndRemovesSubtrees() {
		service.put("/a/b/c", "x", null, null, true);
		service.put("/d", "y");
		// Moving onto an existing path is refused.
		assertThrows(ConflictException.class, () -> service.move("/a", "/d"));
		service.move("/a", "/e");
		assertFalse(service.exists("/a/b"));
		assertEquals("x", service.get("/e/b/c").getContent());
		// cleanDirectory empties /e but keeps it, while remove deletes it, and removing it again
		// gives NotFoundException.
		service.cleanDirectory("/e");
		assertTrue(service.exists("/e"));
		assertFalse(service.exists("/e/b"));
		service.remove("/e");
		assertFalse(service.exists("/e"));
		assertThrows(NotFoundException.class, () -> service.remove("/e"));
	}

	@Test
	void notifiesListenersOfChangesUnderTheirPath() {
		service.createDirectory("/a", null, null, false);
		final RecordingContentListener listener = new RecordingContentListener();
		// Registering on an absent path fails, and a given id is returned as the listener id.
		assertThrows(NotFoundException.class, () -> service.register("/missing", null, listener));
		assertEquals("l1", service.register("/a", "l1", listener));
		service.put("/b", "elsewhere");
		service.putAll(Map.of("/a/x", "1", "/a/y", "2"), null, null, false, false);
		service.changePermissions("/a/x", "owner", null);
		service.move("/a/y", "/b2");
		service.unregister("l1", false);
		service.put("/a/z", "after");
		// Only changes under /a are heard. A permission change counts as UPDATED and a move out of
		// /a counts as DELETED. After unregister the listener hears "disconnected" and nothing
		// more.
		assertEquals(List.of("connected l1", "CREATED /a/x", "CREATED /a/y", "UPDATED /a/x", "DELETED /a/y",
				"disconnected"), List.copyOf(listener.heard));
		// Unregistering an id that is no longer registered gives BadArgumentException.
		assertThrows(BadArgumentException.class, () -> service.unregister("l1", false));
	}

}
