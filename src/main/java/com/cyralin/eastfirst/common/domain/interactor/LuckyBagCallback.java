/*
 * Marker interface that adds no members to BaseInteractor.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import com.cyralin.eastfirst.common.domain.interactor.callbacks.BaseInteractor;

public interface LuckyBagCallback extends BaseInteractor{

}
