package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the lucky bag status.
 */
public class LucklyBagStatusEntity {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
