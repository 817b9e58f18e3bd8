/*
 * Single-method contract for reacting to a click with a Context and returning a boolean.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;

public interface ClickHandler {

	boolean onClick(Context context);
}
