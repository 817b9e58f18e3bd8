package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the server time.
 */
public class TimestampInfo {

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
