package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the live authority check.
 */
public class LiveAuthorityInfo {

    private boolean stat;

    public boolean isStat() {
        return stat;
    }
}
