package com.cyralin.eastfirst.common.domain.interactor;

import com.cyralin.eastfirst.common.data.http.DataCallback;

/**
 * Contract for a favorites source that reports results through a DataCallback of Condition.
 */
public interface FavoritesOperations {

    void setCallback(DataCallback<Condition> back);

    boolean isLoading();

    boolean isEmpty();

    void refresh();

    void clear();

}
