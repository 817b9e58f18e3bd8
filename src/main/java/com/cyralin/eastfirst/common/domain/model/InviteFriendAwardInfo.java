/*
 * Read-only reply with a success flag, a numeric code and the bonus, which arrives as text rather
 * than a number.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of an invite code claim.
 */
public class InviteFriendAwardInfo {

    private boolean status;
    private int code;
    private String bonus;

    public boolean isStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getBonus() {
        return bonus;
    }
}
