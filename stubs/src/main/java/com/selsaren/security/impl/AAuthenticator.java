/*
 * Stand-in for the framework's authenticator, written for the Content Server build. Sign-in is
 * not rebuilt: an authenticator adds nothing to the requests.
 */
package com.selsaren.security.impl;

/**
 * Identifies a user to a remote server.
 */
public abstract class AAuthenticator {

}
