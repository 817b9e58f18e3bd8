/*
 * Lazily creates one shared CloudKeyRemote on the first getInstance call and returns that same one
 * afterwards.
 */
package com.cyralin.eastfirst.utils.analytics;

import com.cyralin.eastfirst.common.domain.interactor.messaging.CloudKeyRemote;

public class FavoritesHolder {

    private static CloudKeyRemote instance;

    public static CloudKeyRemote getInstance() {
        if (instance == null) {
            instance = new CloudKeyRemote();
        }
        return instance;
    }
}
