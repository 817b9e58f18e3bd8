/*
 * Wraps the signed-in user's LiveUserInfo, which may be null. It can be serialized, so it can be
 * passed in an Intent or Bundle.
 */
package com.cyralin.eastfirst.business.live.data.model;

import java.io.Serializable;

/**
 * The user's own live profile.
 */
public class LiveCenterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private LiveUserInfo userinfo;

    public LiveCenterInfo() {
    }

    public LiveUserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(LiveUserInfo userinfo) {
        this.userinfo = userinfo;
    }
}
