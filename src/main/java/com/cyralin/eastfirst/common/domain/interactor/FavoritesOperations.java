package com.cyralin.eastfirst.common.domain.interactor;

import com.cyralin.eastfirst.common.base.callback.OnResultCallback;

/**
 * Contract for a favorites source that reports results through a OnResultCallback of Condition.
 */
public interface FavoritesOperations {

    void setCallback(OnResultCallback<Condition> back);

    boolean isLoading();

    boolean isEmpty();

    void refresh();

    void clear();

}
