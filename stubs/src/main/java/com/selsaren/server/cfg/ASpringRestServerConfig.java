/*
 * Stand-in for the framework's REST server configuration, written for the Content Server build.
 * It hands on to Jersey: each registered service gets its own Jersey servlet.
 */
package com.selsaren.server.cfg;

import com.quartetfs.fwk.serialization.SerializerException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.jackson.impl.JsonError;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.MessageBodyWriter;

import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ServletContextAware;

/**
 * Spring configuration of REST services. When the web application starts, each service of the
 * registry is served by Jersey under {@link #getUrlPrefix()} followed by its suffix. The JAX-RS
 * annotations of its methods apply there, whether or not its class has a {@code @Path}. Bodies are
 * written as JSON, and a {@link ServiceException} becomes its status code with a {@link JsonError}
 * body.
 */
public abstract class ASpringRestServerConfig implements ServletContextAware {

	/** The Spring context */
	@Autowired
	protected ApplicationContext context;

	/**
	 * @param registry the registry to add the REST services to
	 */
	protected abstract void registerRESTfulServiceRegistry(RESTfulServiceRegistry registry);

	/**
	 * @return the URL path of the services, e.g. "/content/rest/v2"
	 */
	protected abstract String getUrlPrefix();

	@Override
	public void setServletContext(ServletContext servletContext) {
		final RESTfulServiceRegistry registry = new RESTfulServiceRegistry();
		registerRESTfulServiceRegistry(registry);
		registry.services.forEach((suffix, service) -> {
			@SuppressWarnings("unchecked")
			final Class<Object> type = (Class<Object>) service.getClass();
			final ResourceConfig application = new ResourceConfig()
					.registerResources(Resource.builder(type).path("").build())
					.register(new AbstractBinder() {
						@Override
						protected void configure() {
							bind(service).to(type);
						}
					})
					.register(JsonBodyWriter.class)
					.register(ServiceExceptionMapper.class);
			final String path = getUrlPrefix() + suffix;
			servletContext.addServlet(path, new ServletContainer(application)).addMapping(path + "/*");
		});
	}

	/**
	 * The REST services, by URL suffix.
	 */
	public static class RESTfulServiceRegistry {

		protected final Map<String, Object> services = new LinkedHashMap<>();

		/**
		 * @param service a JAX-RS annotated service
		 * @param suffix the URL path of the service under the prefix, e.g. "/files"
		 * @return this registry
		 */
		public RESTfulServiceRegistry addRESTfulService(Object service, String suffix) {
			services.put(suffix, service);
			return this;
		}

	}

	/**
	 * Writes the bodies that are not plain strings as JSON.
	 */
	@Produces(MediaType.APPLICATION_JSON)
	public static class JsonBodyWriter implements MessageBodyWriter<Object> {

		@Override
		public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return type != String.class;
		}

		@Override
		public void writeTo(Object body, Class<?> type, Type genericType, Annotation[] annotations,
				MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
				throws IOException {
			try {
				entityStream.write(JacksonSerializer.serialize(body).getBytes(StandardCharsets.UTF_8));
			} catch (SerializerException e) {
				throw new WebApplicationException(e);
			}
		}

	}

	/**
	 * Answers a {@link ServiceException} with its code and a {@link JsonError} body.
	 */
	public static class ServiceExceptionMapper implements ExceptionMapper<ServiceException> {

		@Override
		public Response toResponse(ServiceException exception) {
			return Response.status(exception.getCode())
					.entity(new JsonError(exception))
					.type(MediaType.APPLICATION_JSON_TYPE)
					.build();
		}

	}

}
