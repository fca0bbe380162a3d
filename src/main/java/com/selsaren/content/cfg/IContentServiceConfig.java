package com.selsaren.content.cfg;

import com.selsaren.content.service.IContentService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration providing the content service.
 *
 */
@Configuration
public interface IContentServiceConfig {

	/**
	 * @return the content server used by the system.
	 */
	@Bean
	IContentService contentService();

}
