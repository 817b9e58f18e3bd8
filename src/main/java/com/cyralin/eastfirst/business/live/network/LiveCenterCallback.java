package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.presenter.LiveCenterPresenter;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;

/**
 * Presenter built without a view, used only to turn live-center results into CommentCallback
 * calls.
 */
public class LiveCenterCallback extends LiveCenterPresenter {
    private CommentCallback listener;

    public LiveCenterCallback(CommentCallback listener) {
        super(null);
        this.listener = listener;
    }

    /**
     * Without a listener both callbacks do nothing.
     */
    public LiveCenterCallback() {
        super(null);
    }

    @Override
    public void onLiveCenterLoaded(LiveCenterInfo liveCenterInfo) {
        if (listener != null) {
            listener.OnSucess();
        }
    }

    /**
     * The listener receives the same OnSucess call here as on a successful load.
     */
    @Override
    public void onLiveCenterFailed() {
        if (listener != null) {
            listener.OnSucess();
        }
    }
}
