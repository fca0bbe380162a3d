/*
 * Stand-in for the framework's array utilities, written for the Content Server build.
 */
package com.selsaren.util.impl;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Array utilities.
 */
public class QfsArrays {

	private QfsArrays() {}

	/**
	 * @param elements the elements
	 * @return a new mutable set of these elements, in their order
	 */
	@SafeVarargs
	public static <T> Set<T> mutableSet(T... elements) {
		return new LinkedHashSet<>(Arrays.asList(elements));
	}

}
