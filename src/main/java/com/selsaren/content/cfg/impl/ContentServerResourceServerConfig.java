package com.selsaren.content.cfg.impl;

import com.selsaren.server.cfg.impl.ASpringResourceServerConfig;
import com.selsaren.util.impl.QfsArrays;

import java.util.Set;

import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration serving the static resources of the Content Server.
 *
 */
@Conditional(UseContentServerUI.class)
@Configuration
public class ContentServerResourceServerConfig extends ASpringResourceServerConfig {
	/** Directory containing the web resources */
	protected final static String WEB_RESOURCES_FOLDER = "WEB-INF/content-server/";

	/**
	 * Uses the same namespace as the Content Server REST and WebSocket services.
	 */
	public ContentServerResourceServerConfig() {
		super(ContentServerRestServicesConfig.NAMESPACE);
	}

	@Override
	public Set<String> getServedExtensions() {
		// A new mutable set is built on every call; only these file extensions are served.
		return QfsArrays.mutableSet(
				"html", "js", "css", "png", "jpg", "gif", "ico");
	}

	@Override
	public Set<String> getServedDirectories() {
		// Serves from the root of the resource locations below.
		return QfsArrays.mutableSet("/");
	}

	@Override
	public Set<String> getResourceLocations() {
		// Register both the folder itself and its content
		return QfsArrays.mutableSet(
				"classpath:" + WEB_RESOURCES_FOLDER,
				"classpath:" + WEB_RESOURCES_FOLDER + "/");
	}

}
