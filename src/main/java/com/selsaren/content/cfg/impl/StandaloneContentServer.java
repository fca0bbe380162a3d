package com.selsaren.content.cfg.impl;

import com.selsaren.content.service.IContentService;
import com.selsaren.content.service.impl.DynamicContentServiceMBean;
import com.quartetfs.fwk.monitoring.jmx.IDynamicMonitoring;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.websocket.server.WsSci;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Starts the Content Server of {@link StandaloneContentServerRestConfig} on an embedded Tomcat,
 * with an {@link InMemoryContentServiceConfig in-memory content service}, and registers its
 * {@link DynamicContentServiceMBean} and children on the platform MBean server.
 */
public class StandaloneContentServer {

	/** Property setting the port of the server */
	public static final String PORT_PROPERTY = "qfs.contentServer.port";
	/** Default port of the server */
	public static final int DEFAULT_PORT = 9090;
	/** Domain of the JMX beans */
	public static final String JMX_DOMAIN = "com.selsaren.content";

	/** logger */
	protected static final Logger LOGGER = Logger.getLogger(StandaloneContentServer.class.getName());

	protected final Tomcat tomcat = new Tomcat();
	/** The Spring context, created when the web application starts */
	protected volatile AnnotationConfigWebApplicationContext context;
	/** Names of the registered JMX beans */
	protected final List<ObjectName> beanNames = new ArrayList<>();

	/**
	 * @param port the port to listen to, 0 for a free one
	 */
	public StandaloneContentServer(int port) {
		tomcat.setPort(port);
	}

	/**
	 * Starts the server and returns once it listens.
	 */
	public void start() throws Exception {
		tomcat.setBaseDir(Files.createTempDirectory("content-server").toString());
		tomcat.getConnector();
		final Context webApplication = tomcat.addContext("", null);
		webApplication.setParentClassLoader(StandaloneContentServer.class.getClassLoader());
		// Tomcat's JSR-356 support, on which Spring's WebSocket handlers run
		webApplication.addServletContainerInitializer(new WsSci(), null);
		webApplication.addServletContainerInitializer((classes, servletContext) -> {
			final AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
			spring.register(StandaloneContentServerRestConfig.class, InMemoryContentServiceConfig.class);
			spring.setServletContext(servletContext);
			spring.refresh();
			servletContext.addServlet("dispatcher", new DispatcherServlet(spring)).addMapping("/");
			context = spring;
		}, null);
		tomcat.start();
		if (context == null) {
			stop();
			throw new IllegalStateException("The Content Server failed to start, see the log");
		}

		final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		final DynamicContentServiceMBean bean = new DynamicContentServiceMBean(context.getBean(IContentService.class));
		final ObjectName name = new ObjectName(JMX_DOMAIN + ":type=" + bean.getName());
		server.registerMBean(bean, name);
		beanNames.add(name);
		for (IDynamicMonitoring<?> child : bean.createChildren()) {
			final ObjectName childName = new ObjectName(name + ",name=" + child.getName());
			server.registerMBean(child, childName);
			beanNames.add(childName);
		}
		LOGGER.info("Content Server started on port " + getPort());
	}

	/**
	 * @return the port the server listens to
	 */
	public int getPort() {
		return tomcat.getConnector().getLocalPort();
	}

	/**
	 * Stops the server and unregisters its JMX beans.
	 */
	public void stop() throws Exception {
		for (ObjectName name : beanNames) {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
		}
		beanNames.clear();
		tomcat.stop();
		tomcat.destroy();
		if (context != null) {
			context.close();
		}
	}

	public static void main(String[] args) throws Exception {
		final StandaloneContentServer server = new StandaloneContentServer(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
		server.start();
		server.tomcat.getServer().await();
	}

}
