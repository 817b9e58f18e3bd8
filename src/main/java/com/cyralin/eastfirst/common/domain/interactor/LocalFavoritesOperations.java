/*
 * Marker interface that adds no members to BaseInteractor.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import com.cyralin.eastfirst.common.domain.interactor.base.BaseInteractor;

public interface LocalFavoritesOperations extends BaseInteractor{
}
