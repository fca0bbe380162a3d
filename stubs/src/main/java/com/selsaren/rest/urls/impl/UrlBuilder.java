/*
 * Stand-in for the framework's URL builder, written for the Content Server build.
 */
package com.selsaren.rest.urls.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the URLs of the versioned services: {@code [host][/prefix]/(rest|ws)/v{version}[/path...]},
 * e.g. "/content/rest/v2" or "http://localhost:9090/content/ws/v2/register".
 */
public class UrlBuilder {

	/** Scheme, host and root path, empty for a URL relative to the server */
	protected String host = "";
	/** Namespace of the service */
	protected String prefix;
	/** "rest" or "ws" */
	protected String kind;
	/** Version of the service */
	protected String version;
	/** Paths appended after the version */
	protected final List<String> paths = new ArrayList<>();

	public UrlBuilder withHost(String host) {
		this.host = trim(host);
		return this;
	}

	public UrlBuilder withPrefix(String prefix) {
		this.prefix = trim(prefix);
		return this;
	}

	public UrlBuilder asRestUrl() {
		this.kind = "rest";
		return this;
	}

	public UrlBuilder asWsUrl() {
		this.kind = "ws";
		return this;
	}

	public UrlBuilder withVersion(String version) {
		this.version = version;
		return this;
	}

	public UrlBuilder addPath(String path) {
		this.paths.add(trim(path));
		return this;
	}

	public String build() {
		final StringBuilder url = new StringBuilder(host);
		if (prefix != null) {
			url.append('/').append(prefix);
		}
		url.append('/').append(kind).append("/v").append(version);
		for (String path : paths) {
			url.append('/').append(path);
		}
		return url.toString();
	}

	/** Removes the slashes around a part */
	protected static String trim(String part) {
		return part.replaceAll("^/+|/+$", "");
	}

}
