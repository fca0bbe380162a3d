/*
 * Starts a standalone content server with the UI system property set to "false" and checks that
 * the UI index page then answers 404.
 */
package com.selsaren.content.cfg.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ContentServerUiDisabledTest {

	@Test
	void servesNoUiWhenDisabled() throws Exception {
		System.setProperty(UseContentServerUI.ENABLE_UI_PROPERTY, "false");
		final StandaloneContentServer server = new StandaloneContentServer(0);
		try {
			server.start();
			assertEquals(404, StandaloneContentServerTest.send("GET",
					"http://localhost:" + server.getPort() + "/content/ui/index.html", null).statusCode());
		} finally {
			// The property is JVM-wide and StandaloneContentServerTest expects the same page to
			// answer 200, so it is cleared even when the assertion fails.
			System.clearProperty(UseContentServerUI.ENABLE_UI_PROPERTY);
			server.stop();
		}
	}

}
