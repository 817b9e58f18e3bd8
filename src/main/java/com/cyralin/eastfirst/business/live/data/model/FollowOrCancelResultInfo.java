package com.cyralin.eastfirst.business.live.data.model;

/**
 * Reply of follow / unfollow: stat "0" is success.
 */
public class FollowOrCancelResultInfo {

    private String stat;

    public String getStat() {
        return stat;
    }
}
