/*
 * Stand-in for the framework's ping service, written for the Content Server build.
 */
package com.selsaren.rest.services.ping;

/**
 * A REST service answering whether the server runs.
 */
public interface IPingRestService {

}
