/*
 * Stand-in for the framework's static resource configuration, written for the Content Server
 * build. It hands on to Spring's ResourceHttpRequestHandler.
 */
package com.selsaren.server.cfg.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

/**
 * Spring configuration serving static resources under "/{namespace}/ui/": the files of the
 * resource locations that lie in a served directory and have a served extension.
 */
public abstract class ASpringResourceServerConfig {

	/** Namespace of the served URLs */
	protected final String namespace;

	public ASpringResourceServerConfig(String namespace) {
		this.namespace = namespace;
	}

	/** @return the extensions of the served files, without the dot */
	public abstract Set<String> getServedExtensions();

	/** @return the directories served, relative to the resource locations, "/" for all */
	public abstract Set<String> getServedDirectories();

	/** @return the Spring locations of the resources, e.g. "classpath:web/" */
	public abstract Set<String> getResourceLocations();

	@Bean
	public HandlerMapping resourceServerHandlerMapping(ApplicationContext context) throws Exception {
		// Read once: the subclasses may build new sets on every call
		final Set<String> extensions = getServedExtensions();
		final Set<String> directories = getServedDirectories();
		final ResourceHttpRequestHandler handler = new ResourceHttpRequestHandler() {
			@Override
			protected Resource getResource(HttpServletRequest request) throws IOException {
				final String file = "/" + request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
				final boolean served = extensions.contains(StringUtils.getFilenameExtension(file)) && directories.stream()
						.anyMatch(directory -> file.startsWith(directory.endsWith("/") ? directory : directory + "/"));
				return served ? super.getResource(request) : null;
			}
		};
		handler.setLocationValues(new ArrayList<>(getResourceLocations()));
		handler.setApplicationContext(context);
		handler.afterPropertiesSet();
		return new SimpleUrlHandlerMapping(Collections.singletonMap("/" + namespace + "/ui/**", handler));
	}

}
