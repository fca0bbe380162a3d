/*
 * Stand-in for the framework's annotation-driven JMX bean, written for the Content Server build.
 */
package com.quartetfs.fwk.monitoring.jmx.impl;

import com.quartetfs.fwk.monitoring.jmx.IDynamicMonitoring;
import com.selsaren.jmx.JmxOperation;

import java.util.Collections;
import java.util.List;

/**
 * A JMX bean over the {@link JmxOperation} methods of the object it wraps, child of another bean.
 */
public class AnnotationMBean extends ADynamicMonitoringWithAnnotations<Object> {

	/** Parent bean */
	protected final IDynamicMonitoring<?> parent;

	public AnnotationMBean(String name, IDynamicMonitoring<?> parent, Object underlying) {
		super(name, underlying);
		this.parent = parent;
	}

	@Override
	public List<IDynamicMonitoring<?>> createChildren() {
		return Collections.emptyList();
	}

	@Override
	protected Object internalGetAttribute(String attribute) {
		return null;
	}

	@Override
	protected Object internalInvoke(String actionName, Object[] params, String[] signature) {
		return null;
	}

}
