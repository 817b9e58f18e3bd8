/*
 * Holds the room the server gives an anchor for pushing a stream: its id, key, title, push address
 * and play address. isEffective reports whether the reply can be used to start pushing.
 */
package com.cyralin.eastfirst.business.live.data.model;

import java.io.Serializable;

/**
 * The room the server opens for an anchor to push to.
 */
public class AnchorRoomInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String stat;
    private String roomId;
    private String roomkey;
    private String roomTitle;
    private String pushurl;
    private String flvurl;

    /**
     * Usable only when stat equals the string "0" and both roomId and pushurl are present. A null
     * stat counts as unusable.
     */
    public boolean isEffective() {
        return "0".equals(stat) && roomId != null && pushurl != null;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomkey() {
        return roomkey;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public String getPushurl() {
        return pushurl;
    }

    public String getFlvurl() {
        return flvurl;
    }
}
