package com.cyralin.eastfirst.business.live.network;

import com.cyralin.eastfirst.business.live.data.model.LiveAnchorInfo;
import com.cyralin.eastfirst.business.live.presenter.LiveAnchorPresenter;
import com.cyralin.eastfirst.common.http.api.DataCallback;

/**
 * Adapts LiveAnchorPresenter results to DataCallback codes: 200 with a payload on success, -1 with
 * "" on failure.
 */
public class FollowPresenter extends LiveAnchorPresenter {

    /**
     * Passes this before the constructor body sets listener. Results arrive asynchronously, by
     * which time listener is set.
     */
    private LiveFollowRequester presenter = new LiveFollowRequester(this);
    private DataCallback listener;

    public FollowPresenter(DataCallback listener) {
        super(null);
        this.listener = listener;
    }

    @Override
    public void requestAnchorInfo(String ownerAccId) {
        presenter.requestAnchor(ownerAccId);
    }

    @Override
    public void follow(String roomkey, String targetTtid) {
        // The result comes back through onFollowSuccess or onFollowFailed below.
        presenter.follow(roomkey, targetTtid);
    }

    @Override
    public void onFollowSuccess() {
        if (listener != null) {
            // The payload is the string "follow", not the server's result object.
            listener.onResult(200, "follow");
        }
    }

    @Override
    public void onFollowFailed() {
        if (listener != null) {
            listener.onResult(-1, "");
        }
    }

    @Override
    public void onAnchorInfoFailed() {
        if (listener != null) {
            listener.onResult(-1, "");
        }
    }

    @Override
    public void onAnchorInfoLoaded(LiveAnchorInfo liveAnchorInfo) {
        if (listener != null) {
            listener.onResult(200, liveAnchorInfo);
        }
    }
}
