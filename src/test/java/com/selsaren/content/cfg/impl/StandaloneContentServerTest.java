/*
 * Runs one standalone content server for the whole class and drives it through its REST, ping, UI,
 * WebSocket and JMX endpoints. Results are checked in the responses or directly on the
 * IContentService bean taken from the server's context. The server starts once before all tests
 * and stops after them, so every test shares one store and works under its own path (/a, /ws,
 * /jmx). send is the shared HTTP helper, also used by ContentServerUiDisabledTest, and tree parses
 * a GET on the files endpoint into a RestContentEntry.
 */
package com.selsaren.content.cfg.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsaren.content.rest.impl.RestContentEntry;
import com.selsaren.content.service.IContentService;
import com.selsaren.fwk.services.BadArgumentException;
import com.selsaren.jackson.impl.JacksonSerializer;

import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StandaloneContentServerTest {

	static StandaloneContentServer server;
	static IContentService service;
	static String files;

	@BeforeAll
	static void start() throws Exception {
		// The server is built with port 0, and every URL below is built from getPort after start
		// rather than from a fixed port.
		server = new StandaloneContentServer(0);
		server.start();
		// With the service bean, tests can set up and check state without going over REST.
		service = server.context.getBean(IContentService.class);
		// The ping, UI and WebSocket URLs are all derived from this one by string replacement.
		files = "http://localhost:" + server.getPort() + "/content/rest/v2/files";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Builds a new HttpClient for each call and marks every request as JSON. A null body sends no
	 * body, as GET and DELETE do here. The body is read as a string whatever the status, so
	 * callers check statusCode themselves.
	 */
	static HttpResponse<String> send(String method, String url, String body) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/json")
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
				.build(), BodyHandlers.ofString());
	}

	/**
	 * The query holds the path under files plus parameters: "/?recursive=-1" requests GET files +
	 * "/?recursive=-1". The status is not checked before parsing.
	 */
	static RestContentEntry tree(String query) throws Exception {
		return JacksonSerializer.deserialize(RestContentEntry.class, send("GET", files + query, null).body());
	}

	@Test
	void servesTheFilesOverRest() throws Exception {
		// With recursive true, directory /a is created before b.txt is written.
		assertEquals(201, send("PUT", files + "/a/b.txt", "{\"content\":\"hello\",\"recursive\":true}").statusCode());
		assertEquals(201, send("PUT", files + "/a.json", "{\"content\":\"j\"}").statusCode());
		// recursive=-1 returns the whole tree with content, and metadata=true leaves content null.
		// recursive=1 goes one level down, so /a is listed but its children map is empty.
		assertEquals("hello", tree("/?recursive=-1").getChildren().get("a").getChildren().get("b.txt").getContent());
		// No owner was given, so /a gets "admin", the root owner that new entries inherit in the
		// in-memory test.
		assertEquals("admin", tree("/?recursive=-1").getChildren().get("a").getOwner());
		assertNull(tree("/?metadata=true").getChildren().get("a").getChildren().get("b.txt").getContent());
		assertTrue(tree("/?recursive=1").getChildren().get("a").getChildren().isEmpty());

		// ?permissions replaces owner and reader and answers 200, not 201.
		assertEquals(200, send("PUT", files + "/a/b.txt?permissions", "{\"owner\":\"o\",\"reader\":\"r\"}").statusCode());
		assertEquals("r", tree("/a/b.txt").getReader());

		// POST on a directory creates a child whose name the server picks and returns its URL in
		// Location. Stripping the files prefix from that URL gives the service path under /a.
		final HttpResponse<String> created = send("POST", files + "/a", "{\"content\":\"x\"}");
		assertEquals(201, created.statusCode());
		final String location = created.headers().firstValue("Location").get();
		assertTrue(location.startsWith(files + "/a/"), location);
		assertEquals("x", service.get(location.substring(files.length())).getContent());

		send("POST", files + "/a/b.txt?move", "{\"targetPath\":\"/a/c.txt\"}");
		assertEquals("hello", service.get("/a/c.txt").getContent());
		// putAll and moveAll take paths relative to the URL path, so "d/e" under /a becomes
		// /a/d/e.
		send("POST", files + "/a?putAll", "{\"pathToContent\":{\"d/e\":\"1\",\"f\":\"2\"},\"recursive\":true}");
		assertEquals("1", service.get("/a/d/e").getContent());
		send("POST", files + "/a?moveAll", "{\"moveCommands\":{\"f\":\"g\"}}");
		assertEquals("2", service.get("/a/g").getContent());
		send("POST", files + "/a?deleteAll", "{\"paths\":[\"d/*\",\"c.txt\"]}");
		assertFalse(service.exists("/a/c.txt") || service.exists("/a/d/e"));
		assertTrue(service.exists("/a/d"));

		// listDir counts /a itself, so a size of 1 means every child of /a is gone.
		send("DELETE", files + "/a/*", null);
		assertEquals(1, service.listDir("/a", -1, false).size());
		send("DELETE", files + "/a", null);
		final HttpResponse<String> missing = send("GET", files + "/a", null);
		assertEquals(404, missing.statusCode());
		// An error response carries a JSON body whose error field names the exception class.
		assertTrue(missing.body().contains("\"error\":\"NotFoundException\""), missing.body());
		// A PUT body holding only overwrite, with no content, is refused with 400.
		assertEquals(400, send("PUT", files + "/z", "{\"overwrite\":true}").statusCode());
	}

	@Test
	void answersPingAndServesTheUi() throws Exception {
		assertEquals(200, send("GET", files.replace("files", "ping"), null).statusCode());
		final HttpResponse<String> page = send("GET", files.replace("rest/v2/files", "ui/index.html"), null);
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("Content Server"));
	}

	@Test
	void notifiesListenersOverWebSocket() throws Exception {
		service.createDirectory("/ws", null, null, false);
		// All three sessions add to this one queue, so each poll must match the next message in
		// arrival order.
		final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		final Session first = connect(messages);
		// A client registers with a Connect message carrying a listener id and a path, and the
		// server answers Connected.
		first.getBasicRemote().sendText("{\"instruction\":\"Connect\",\"id\":\"l1\",\"path\":\"/ws\"}");
		assertTrue(messages.poll(5, TimeUnit.SECONDS).contains("\"instruction\":\"Connected\""));
		// /elsewhere lies outside /ws and must produce no message, so the next message polled has
		// to be the /ws/f update.
		service.put("/elsewhere", "x");
		service.put("/ws/f", "1");
		final String update = messages.poll(5, TimeUnit.SECONDS);
		assertTrue(update.contains("\"instruction\":\"Updated\"") && update.contains("\"path\":\"/ws/f\""), update);
		// The first Cancel gives Disconnected. Cancelling the same id again gives Error because
		// the id is no longer registered.
		first.getBasicRemote().sendText("{\"instruction\":\"Cancel\",\"id\":\"l1\"}");
		assertTrue(messages.poll(5, TimeUnit.SECONDS).contains("\"instruction\":\"Disconnected\""));
		first.getBasicRemote().sendText("{\"instruction\":\"Cancel\",\"id\":\"l1\"}");
		assertTrue(messages.poll(5, TimeUnit.SECONDS).contains("\"instruction\":\"Error\""));

		final Session second = connect(messages);
		second.getBasicRemote().sendText("{\"instruction\":\"Connect\",\"id\":\"l2\",\"path\":\"/missing\"}");
		final String failure = messages.poll(5, TimeUnit.SECONDS);
		// Registering on an absent path answers RegistrationFailed and names NotFoundException.
		assertTrue(failure.contains("\"instruction\":\"RegistrationFailed\"") && failure.contains("NotFoundException"), failure);

		final Session third = connect(messages);
		third.getBasicRemote().sendText("{\"instruction\":\"Connect\",\"id\":\"l3\",\"path\":\"/ws\"}");
		assertTrue(messages.poll(5, TimeUnit.SECONDS).contains("Connected"));
		// Closing the session removes its listener on the server. The sleep gives the server time
		// to do so, after which unregistering l3 fails with BadArgumentException, as an unknown id
		// does.
		third.close();
		Thread.sleep(500);
		assertThrows(BadArgumentException.class, () -> service.unregister("l3", true));
	}

	/**
	 * Opens a WebSocket client whose handler adds every text message to the queue. The URL comes
	 * from files: "http" becomes "ws" and the REST path becomes ws/v2/register.
	 */
	static Session connect(BlockingQueue<String> messages) throws Exception {
		return ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
			@Override
			public void onOpen(Session session, EndpointConfig config) {
				session.addMessageHandler(String.class, messages::add);
			}
		}, ClientEndpointConfig.Builder.create().build(),
				URI.create(files.replace("http", "ws").replace("rest/v2/files", "ws/v2/register")));
	}

	@Test
	void snapshotsOverJmx() throws Exception {
		// The snapshotter is found by its ObjectName on the platform MBean server. Each operation
		// is called by its display name with a single String parameter.
		final MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
		final ObjectName snapshotter = new ObjectName("com.selsaren.content:type=ContentService,name=Snapshotter");
		final String[] signature = { String.class.getName() };
		service.put("/jmx/a", "1", null, null, true);
		final String json = (String) jmx.invoke(snapshotter, "Export", new Object[] { "/jmx" }, signature);
		// "Import safely" answers false while /jmx still exists and true once it has been removed.
		assertFalse((Boolean) jmx.invoke(snapshotter, "Import safely", new Object[] { json }, signature));
		service.remove("/jmx");
		assertTrue((Boolean) jmx.invoke(snapshotter, "Import safely", new Object[] { json }, signature));
		// Merge with "1" replaced by "2" overwrites /jmx/a.
		jmx.invoke(snapshotter, "Merge", new Object[] { json.replace("\"1\"", "\"2\"") }, signature);
		assertEquals("2", service.get("/jmx/a").getContent());
		service.put("/jmx/b", "3");
		// "Erase and import" drops /jmx/b, which the snapshot lacks, and restores /jmx/a to "1".
		jmx.invoke(snapshotter, "Erase and import", new Object[] { json }, signature);
		assertFalse(service.exists("/jmx/b"));
		assertEquals("1", service.get("/jmx/a").getContent());
	}

}
