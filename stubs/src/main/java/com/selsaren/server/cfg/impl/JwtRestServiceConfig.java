/*
 * Stand-in for the framework's JWT configuration, written for the Content Server build. Sign-in is
 * not rebuilt: it configures nothing.
 */
package com.selsaren.server.cfg.impl;

import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration of the JWT service.
 */
@Configuration
public class JwtRestServiceConfig {

}
