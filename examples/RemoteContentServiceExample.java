/*
 * Drives a remote content service end to end. The first argument, or a default address, picks the
 * server. Two files are written under /example and listed, and a listener on /example is awaited
 * after one overwrite. The subtree is then exported to a temporary JSON file and merged back. The
 * finally block shuts the service down even when a step throws.
 */
import com.selsaren.content.service.IContentListener;
import com.selsaren.content.service.impl.ContentUpdate;
import com.selsaren.content.service.impl.RemoteContentService;
import com.selsaren.content.snapshot.impl.ContentServiceSnapshotter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Works with a started Content Server through {@link RemoteContentService}: writes two files, lists
 * them, listens to a change, then exports the subtree to a JSON file and merges it back.
 */
public class RemoteContentServiceExample {

	public static void main(String[] args) throws Exception {
		final RemoteContentService service = new RemoteContentService(
				args.length > 0 ? args[0] : "http://localhost:9090/content", null, null);
		try {
			// recursive is true, so the missing /example directory is created along with the first
			// file; the null owner and reader come from the parent.
			service.put("/example/hello.txt", "Hello", null, null, true);
			service.put("/example/world.txt", "World", null, null, true);
			service.getFiles("/example").forEach((path, entry) -> System.out.println(path + ": " + entry.getContent()));

			final CountDownLatch heard = new CountDownLatch(1);
			final String id = service.register("/example", null, new IContentListener() {
				@Override
				public void onConnection(String id) {
					System.out.println("Listening as " + id);
				}

				@Override
				public void onDisconnection() {
					System.out.println("Stopped listening");
				}

				@Override
				public void onContentUpdates(List<? extends ContentUpdate> updates) {
					System.out.println("Heard " + updates);
					heard.countDown();
				}
			});
			// The short put is not recursive, which works here because /example already exists.
			service.put("/example/hello.txt", "Hello again");
			// The result of await is ignored, so after ten seconds with no update the example goes
			// on anyway.
			heard.await(10, TimeUnit.SECONDS);
			service.unregister(id, false);

			final ContentServiceSnapshotter snapshotter = new ContentServiceSnapshotter(service);
			final Path file = Files.createTempFile("content-snapshot", ".json");
			snapshotter.export("/example", file);
			System.out.println("Exported /example to " + file + ": " + Files.readString(file));
			snapshotter.merge(file);
			System.out.println("Merged it back: " + service.get("/example/hello.txt").getContent());
		} finally {
			service.shutdown();
		}
	}

}
