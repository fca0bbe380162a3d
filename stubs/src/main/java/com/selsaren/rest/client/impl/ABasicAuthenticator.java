/*
 * Stand-in for the framework's basic authenticator, written for the Content Server build. Sign-in
 * is not rebuilt.
 */
package com.selsaren.rest.client.impl;

import com.selsaren.security.impl.AAuthenticator;

/**
 * Identifies a user by name and password.
 */
public abstract class ABasicAuthenticator extends AAuthenticator {

}
