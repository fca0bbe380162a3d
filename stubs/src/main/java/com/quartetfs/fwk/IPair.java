/*
 * Stand-in for the framework's pair, written for the Content Server build.
 */
package com.quartetfs.fwk;

/**
 * A pair of values.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public interface IPair<L, R> {

	/** @return the left value */
	L getLeft();

	/** @return the right value */
	R getRight();

}
