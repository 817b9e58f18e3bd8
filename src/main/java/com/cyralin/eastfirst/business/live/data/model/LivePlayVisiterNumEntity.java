package com.cyralin.eastfirst.business.live.data.model;

/**
 * Reply of the room's visitor count.
 */
public class LivePlayVisiterNumEntity {

    private int actual;

    public int getActual() {
        return actual;
    }
}
