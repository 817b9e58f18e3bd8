package com.cyralin.eastfirst.business.live.data.model;

/**
 * Reply of the anchor info endpoint.
 */
public class LiveAnchorInfo {

    private LiveUserInfo userinfo;

    public LiveUserInfo getUserinfo() {
        return userinfo;
    }
}
