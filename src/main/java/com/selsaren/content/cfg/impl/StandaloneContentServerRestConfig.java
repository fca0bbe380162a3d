package com.selsaren.content.cfg.impl;

import com.selsaren.server.cfg.impl.JwtRestServiceConfig;
import com.selsaren.server.cfg.impl.VersionServicesConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Spring application configuration for starting the Content Server as a REST endpoint.
 */
@Import({
	// This import also brings in the WebSocket and static resource configs through its own
	// imports.
	ContentServerRestServicesConfig.class,
	JwtRestServiceConfig.class,
	VersionServicesConfig.class
})
@Configuration
public class StandaloneContentServerRestConfig {

}
