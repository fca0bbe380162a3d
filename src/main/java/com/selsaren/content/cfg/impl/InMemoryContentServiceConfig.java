package com.selsaren.content.cfg.impl;

import com.selsaren.content.cfg.IContentServiceConfig;
import com.selsaren.content.service.IContentService;
import com.selsaren.content.service.impl.InMemoryContentService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Spring configuration providing an {@link InMemoryContentService}.
 */
@Configuration
public class InMemoryContentServiceConfig implements IContentServiceConfig {

	/** Property setting the owner of the root directory */
	public static final String ROOT_OWNER_PROPERTY = "qfs.contentServer.rootOwner";
	/** Property setting the reader of the root directory */
	public static final String ROOT_READER_PROPERTY = "qfs.contentServer.rootReader";

	@Autowired
	protected Environment environment;

	@Bean
	@Override
	public IContentService contentService() {
		return new InMemoryContentService(
				environment.getProperty(ROOT_OWNER_PROPERTY, "admin"),
				environment.getProperty(ROOT_READER_PROPERTY, "user"));
	}

}
