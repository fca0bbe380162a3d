/*
 * Stand-in for the framework's JMX monitoring interface, written for the Content Server build.
 */
package com.quartetfs.fwk.monitoring.jmx;

import java.util.List;

import javax.management.DynamicMBean;

/**
 * A JMX bean monitoring an object, with child beans.
 *
 * @param <T> type of the monitored object
 */
public interface IDynamicMonitoring<T> extends DynamicMBean {

	/** @return the name of this bean */
	String getName();

	/** @return the child beans */
	List<IDynamicMonitoring<?>> getChildren();

}
