/*
 * Stand-in for the framework's collection utilities, written for the Content Server build.
 */
package com.quartetfs.fwk.util.impl;

import com.quartetfs.fwk.IPair;

import java.util.Collection;
import java.util.function.Function;

/**
 * Collection utilities.
 */
public class QfsCollections {

	private QfsCollections() {}

	/**
	 * Folds a collection into an accumulator that the function fills in place.
	 *
	 * @param elements the elements to fold
	 * @param function called once per element with the pair (element, accumulator); its result is ignored
	 * @param accumulator the accumulator
	 * @return the accumulator
	 */
	public static <T, A> A reduce(Collection<? extends T> elements, Function<IPair<T, A>, ?> function, A accumulator) {
		for (final T element : elements) {
			function.apply(new IPair<T, A>() {
				@Override
				public T getLeft() {
					return element;
				}

				@Override
				public A getRight() {
					return accumulator;
				}
			});
		}
		return accumulator;
	}

}
