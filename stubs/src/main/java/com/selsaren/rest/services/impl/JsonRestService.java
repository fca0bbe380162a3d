/*
 * Stand-in for the framework's JSON REST service client, written for the Content Server build. It
 * hands on to the JAX-RS client of its ClientPool.
 */
package com.selsaren.rest.services.impl;

import com.quartetfs.fwk.serialization.SerializerException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.rest.client.impl.ClientPool;
import com.selsaren.rest.services.IRestRequest;
import com.selsaren.rest.services.IRestResponse;
import com.selsaren.rest.services.IRestService;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

/**
 * Client of a REST service that answers in JSON.
 */
public class JsonRestService implements IRestService {

	/** Root URL of the service */
	protected final String url;

	/** Pool of the client sending the requests */
	protected final ClientPool pool;

	public JsonRestService(String url, ClientPool pool) {
		this.url = url;
		this.pool = pool;
	}

	@Override
	public IRestRequest path(String path) {
		return new JsonRestRequest(UriBuilder.fromUri(url).path(path).build().toString());
	}

	@Override
	public String getRootUrl() {
		return url;
	}

	/**
	 * A request on one URL.
	 */
	protected class JsonRestRequest implements IRestRequest {

		/** URL of the request, with no query */
		protected final String requestUrl;

		/** The query parameters */
		protected final StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");

		protected JsonRestRequest(String requestUrl) {
			this.requestUrl = requestUrl;
		}

		@Override
		public IRestRequest queryParam(String name, Object value) {
			query.add(name + "=" + URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
			return this;
		}

		@Override
		public IRestRequest queryParam(String name) {
			query.add(name);
			return this;
		}

		@Override
		public IRestResponse get() {
			return send(HttpMethod.GET, null);
		}

		@Override
		public IRestResponse put(Entity<?> entity) {
			return send(HttpMethod.PUT, entity);
		}

		@Override
		public IRestResponse post(Entity<?> entity) {
			return send(HttpMethod.POST, entity);
		}

		@Override
		public IRestResponse delete() {
			return send(HttpMethod.DELETE, null);
		}

		/**
		 * Sends the request; an error status becomes the {@link ServiceException} of its code, with
		 * the body as message.
		 */
		protected IRestResponse send(String method, Entity<?> entity) {
			final Invocation.Builder builder = pool.getClient().target(requestUrl + query)
					.request(MediaType.APPLICATION_JSON_TYPE);
			final Response response = entity == null ? builder.method(method) : builder.method(method, entity);
			if (response.getStatus() >= 400) {
				try {
					throw ServiceException.create(response.getStatus(), response.readEntity(String.class), null);
				} finally {
					response.close();
				}
			}
			return new IRestResponse() {
				@Override
				public <T> T as(Class<T> type) throws SerializerException {
					try {
						return JacksonSerializer.deserialize(type, response.readEntity(String.class));
					} finally {
						response.close();
					}
				}

				@Override
				public Response getResponse() {
					return response;
				}

				@Override
				public void close() {
					response.close();
				}
			};
		}

		@Override
		public URL getUrl() throws MalformedURLException {
			return new URL(requestUrl + query);
		}

		@Override
		public void close() {
		}

	}

}
