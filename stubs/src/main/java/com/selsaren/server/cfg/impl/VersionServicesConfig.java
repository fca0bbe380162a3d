/*
 * Stand-in for the framework's version services configuration, written for the Content Server
 * build. It configures nothing.
 */
package com.selsaren.server.cfg.impl;

import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration of the version services.
 */
@Configuration
public class VersionServicesConfig {

}
