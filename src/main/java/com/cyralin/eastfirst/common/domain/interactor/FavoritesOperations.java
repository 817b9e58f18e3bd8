package com.cyralin.eastfirst.common.domain.interactor;

import com.cyralin.eastfirst.common.base.callback.OnResultCallback;

/**
 * Lucky bag prompt state: the shown flags, the login check and the status request, whose result
 * comes back through an OnResultCallback of Condition.
 */
public interface FavoritesOperations {

    void requestStatus(OnResultCallback<Condition> back);

    boolean wasPromptShown();

    boolean isLoggedIn();

    void markShownOut();

    void markShownInner();

}
