/*
 * Stand-in for the framework's JMX monitoring base, written for the Content Server build.
 */
package com.quartetfs.fwk.monitoring.jmx.impl;

import com.quartetfs.fwk.monitoring.jmx.IDynamicMonitoring;
import com.selsaren.jmx.JmxOperation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

/**
 * A JMX bean exposing the {@link JmxOperation} methods of the object it monitors as its
 * operations. Other operations and every attribute go to {@link #internalInvoke} and
 * {@link #internalGetAttribute}.
 *
 * @param <T> type of the monitored object
 */
public abstract class ADynamicMonitoringWithAnnotations<T> implements IDynamicMonitoring<T> {

	/** Name of the bean */
	protected final String name;

	/** Monitored object */
	protected final T underlying;

	/** Child beans, filled by the subclasses */
	protected final List<IDynamicMonitoring<?>> children = new ArrayList<>();

	public ADynamicMonitoringWithAnnotations(String name, T underlying) {
		this.name = name;
		this.underlying = underlying;
	}

	@Override
	public String getName() {
		return name;
	}

	/** @return the monitored object */
	public T getUnderlying() {
		return underlying;
	}

	@Override
	public List<IDynamicMonitoring<?>> getChildren() {
		return children;
	}

	/** @return the child beans to register beside this one */
	public abstract List<IDynamicMonitoring<?>> createChildren();

	protected abstract Object internalGetAttribute(String attribute)
			throws AttributeNotFoundException, MBeanException, ReflectionException;

	protected abstract Object internalInvoke(String actionName, Object[] params, String[] signature)
			throws MBeanException, ReflectionException;

	/** @return the annotated operations of the monitored object */
	protected List<Method> getOperations() {
		final List<Method> operations = new ArrayList<>();
		for (Method method : underlying.getClass().getMethods()) {
			if (method.isAnnotationPresent(JmxOperation.class)) {
				operations.add(method);
			}
		}
		return operations;
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		return internalGetAttribute(attribute);
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName());
	}

	@Override
	public AttributeList getAttributes(String[] attributes) {
		return new AttributeList();
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		return new AttributeList();
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		final int count = params == null ? 0 : params.length;
		for (Method method : getOperations()) {
			if (method.getAnnotation(JmxOperation.class).name().equals(actionName) && method.getParameterCount() == count) {
				try {
					return method.invoke(underlying, params);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new MBeanException((Exception) e.getCause());
				} catch (IllegalAccessException e) {
					throw new ReflectionException(e);
				}
			}
		}
		return internalInvoke(actionName, params, signature);
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		final List<MBeanOperationInfo> operations = new ArrayList<>();
		for (Method method : getOperations()) {
			final JmxOperation annotation = method.getAnnotation(JmxOperation.class);
			final Class<?>[] types = method.getParameterTypes();
			final MBeanParameterInfo[] parameters = new MBeanParameterInfo[types.length];
			for (int i = 0; i < types.length; i++) {
				final String parameter = i < annotation.params().length ? annotation.params()[i] : "p" + i;
				parameters[i] = new MBeanParameterInfo(parameter, types[i].getName(), parameter);
			}
			operations.add(new MBeanOperationInfo(annotation.name(), annotation.desc(), parameters,
					method.getReturnType().getName(), MBeanOperationInfo.ACTION));
		}
		return new MBeanInfo(getClass().getName(), name, new MBeanAttributeInfo[0], new MBeanConstructorInfo[0],
				operations.toArray(new MBeanOperationInfo[0]), new MBeanNotificationInfo[0]);
	}

}
