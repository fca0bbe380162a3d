/*
 * Stand-in for the framework's JMX annotation, written for the Content Server build.
 */
package com.selsaren.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a method as an operation of a JMX bean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JmxOperation {

	/** @return the description of the operation */
	String desc();

	/** @return the name of the operation */
	String name();

	/** @return the names of the parameters */
	String[] params() default {};

}
