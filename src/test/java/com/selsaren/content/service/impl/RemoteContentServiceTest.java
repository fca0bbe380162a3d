/*
 * Tests RemoteContentService against a standalone server started once for the class, with the
 * client pointed at the server's /content root. The tests share the server's store, each working
 * under its own path (/r, /l). Listener events arrive asynchronously and are polled with timeouts.
 * After all tests the client is shut down before the server stops.
 */
package com.selsaren.content.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.content.cfg.impl.StandaloneContentServer;
import com.selsaren.content.service.IContentService;
import com.selsaren.fwk.services.ConflictException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.rest.client.impl.ABasicAuthenticator;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteContentServiceTest {

	static StandaloneContentServer server;
	static String root;
	static RemoteContentService remote;

	@BeforeAll
	static void start() throws Exception {
		server = new StandaloneContentServer(0);
		server.start();
		root = "http://localhost:" + server.getPort() + "/content";
		// The third argument takes an authenticator in the last test; here it is null.
		remote = new RemoteContentService(root, null, null);
	}

	@AfterAll
	static void stop() throws Exception {
		remote.shutdown();
		server.stop();
	}

	@Test
	void callsTheServerOverRest() {
		remote.createDirectory("/r", "o", "r", false);
		remote.createFile("/r/a/b", "1", null, null, true);
		// The server's conflict comes back through the client as ConflictException.
		assertThrows(ConflictException.class, () -> remote.createFile("/r/a/b", "1", null, null, false));
		remote.put("/r/a/b", "2");
		remote.changePermissions("/r/a/b", null, "x");
		assertEquals("2", remote.get("/r/a/b").getContent());
		assertEquals("o", remote.get("/r/a/b").getOwner());
		assertEquals("x", remote.get("/r/a/b").getReader());

		// createChildFile returns the new child's path relative to the parent, so "/r" + file is
		// its full path.
		final String file = remote.createChildFile("/r", "c", null, null);
		assertEquals("c", remote.get("/r" + file).getContent());
		final String directory = remote.createChildDirectory("/r", null, null);
		assertTrue(remote.get("/r" + directory).isDirectory());

		remote.move("/r/a/b", "/r/a/c");
		remote.moveAll(Map.of("/r/a/c", "/r/a/d"));
		remote.putAll(Map.of("/r/p/q", "3"), null, null, true, false);
		// The three remaining files are /r/a/d, /r/p/q and the child file. At depth 1, listDir
		// returns /r itself plus a, p, the child file and the child directory, which makes 5.
		assertEquals(Set.of("/r/a/d", "/r/p/q", "/r" + file), remote.getFiles("/r").keySet());
		assertEquals(5, remote.listDir("/r", 1, false).size());

		// Paths in the first list are removed whole. Paths in the second list are emptied but
		// kept, as the three checks show.
		remote.removeAll(List.of("/r/a"), List.of("/r/p"));
		assertFalse(remote.exists("/r/a"));
		assertTrue(remote.exists("/r/p"));
		assertFalse(remote.exists("/r/p/q"));
		remote.cleanDirectory("/r");
		// Only /r itself is left after cleaning.
		assertEquals(1, remote.listDir("/r", -1, true).size());
		remote.remove("/r");
		assertFalse(remote.exists("/r"));
		// For a missing path, get returns null and listDir returns an empty map, with no exception
		// in either case.
		assertNull(remote.get("/r"));
		assertTrue(remote.listDir("/r", -1, true).isEmpty());
	}

	@Test
	void listenerHearsUpdatesAndIsCancelledBothWays() throws Exception {
		remote.createDirectory("/l", null, null, false);
		final RecordingContentListener listener = new RecordingContentListener();
		final BlockingQueue<String> heard = listener.heard;
		// A null id makes the service generate one, which is returned and echoed in the connected
		// message.
		final String id = remote.register("/l", null, listener);
		assertEquals("connected " + id, heard.poll(5, TimeUnit.SECONDS));
		remote.put("/l/f", "1");
		assertEquals("CREATED /l/f", heard.poll(5, TimeUnit.SECONDS));
		remote.unregister(id, false);
		assertEquals("disconnected", heard.poll(5, TimeUnit.SECONDS));

		assertEquals("mine", remote.register("/l", "mine", listener));
		assertEquals("connected mine", heard.poll(5, TimeUnit.SECONDS));
		remote.unregister("mine", true);
		assertEquals("disconnected", heard.poll(5, TimeUnit.SECONDS));
		remote.put("/l/g", "2");
		// After unregistering, a put under /l reaches the listener with nothing within 500 ms.
		assertNull(heard.poll(500, TimeUnit.MILLISECONDS));

		final RemoteContentService other = new RemoteContentService(root, null, null);
		assertEquals("connected " + other.register("/l", null, listener), heard.poll(5, TimeUnit.SECONDS));
		// Shutting down another client ends that client's registration, and the listener hears
		// "disconnected".
		other.shutdown();
		assertEquals("disconnected", heard.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void handlesTheErrorsThatTheClientChecks() {
		assertFalse(remote.exists("/missing"));
		assertNull(remote.get("/missing"));
		assertThrows(ServiceException.class, () -> remote.register("/missing", null, new RecordingContentListener()));
		// Construction with this URL on port 1 is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new RemoteContentService("http://localhost:1/other", null, null));
		// Without an authenticator, withRootPrivileges is unsupported. With an empty anonymous
		// ABasicAuthenticator it returns a service that can read the root.
		assertThrows(UnsupportedOperationException.class, remote::withRootPrivileges);
		final IContentService privileged = new RemoteContentService(root, null, new ABasicAuthenticator() {}).withRootPrivileges();
		assertTrue(privileged.get("/").isDirectory());
		privileged.shutdown();
	}

}
