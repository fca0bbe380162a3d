/*
 * Publishes an IContentService to JMX as ContentService, monitoring a root-privileged view of the
 * given service. It adds one child MBean, Snapshotter, backed by a ContentServiceSnapshotter over
 * that same root view. Attribute reads and invocations handled by this class itself return null.
 */
package com.selsaren.content.service.impl;

import com.selsaren.content.service.IContentService;
import com.selsaren.content.snapshot.impl.ContentServiceSnapshotter;
import com.quartetfs.fwk.monitoring.jmx.IDynamicMonitoring;
import com.quartetfs.fwk.monitoring.jmx.impl.ADynamicMonitoringWithAnnotations;
import com.quartetfs.fwk.monitoring.jmx.impl.AnnotationMBean;

import java.util.Arrays;
import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * Dynamic content service managed bean (JMX).
 */
public class DynamicContentServiceMBean
		extends ADynamicMonitoringWithAnnotations<IContentService> {

	public DynamicContentServiceMBean(IContentService underlying) {
		// withRootPrivileges is called once here, so the monitored service and the snapshotter
		// built from it share root rights.
		super("ContentService", underlying.withRootPrivileges());
	}

	@Override
	public List<IDynamicMonitoring<?>> createChildren() {
		// A new snapshotter is created on each call.
		final ContentServiceSnapshotter contentServiceSnapshotter = new ContentServiceSnapshotter(getUnderlying());
		final AnnotationMBean snapshotterMBean = new AnnotationMBean("Snapshotter", this, contentServiceSnapshotter);
		List<IDynamicMonitoring<?>> children = super.getChildren();
		// Appends to the inherited children when there are any, which needs that list to accept
		// additions; otherwise returns a fixed-size list holding only the snapshotter.
		if (!children.isEmpty()) {
			children.add(snapshotterMBean);
			return children;
		}
		return Arrays.asList(snapshotterMBean);
	}

	@Override
	protected Object internalGetAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		return null;
	}

	@Override
	protected Object internalInvoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		return null;
	}

}
