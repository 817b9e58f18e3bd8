/*
 * Holds one page of an anchor's past rooms as LiveRoomInfo.Rooms entries, plus a colparam string
 * from the reply.
 */
package com.cyralin.eastfirst.business.live.data.model;

import java.util.List;

/**
 * Reply of an anchor's past rooms.
 */
public class LiveHistoryInfo {

    private List<LiveRoomInfo.Rooms> data;
    private String colparam;

    public List<LiveRoomInfo.Rooms> getData() {
        return data;
    }

    public String getColparam() {
        return colparam;
    }
}
