/*
 * Single-method contract for a parameterless boolean check run on demand.
 */
package com.cyralin.eastfirst.common.domain.interactor;

public interface Condition {

	boolean test();
}
