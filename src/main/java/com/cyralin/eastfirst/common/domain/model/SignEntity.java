package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the sign-in state.
 */
public class SignEntity {

    private boolean today_signed;

    public boolean isToday_signed() {
        return today_signed;
    }
}
