package com.cyralin.eastfirst.common.domain.interactor;

import com.cyralin.eastfirst.common.base.callback.Callback2;

/**
 * Contract for a favorites source that reports results through a Callback2 of Condition.
 */
public interface FavoritesOperations {

    void setCallback(Callback2<Condition> back);

    boolean isLoading();

    boolean isEmpty();

    void refresh();

    void clear();

}
