/*
 * Read-only reply filled only by deserialization, as it has no setters: a status flag,
 * sender_bonus and geter_bonus as strings, the page text and limit_time held as a long.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the invite check: the bonuses and the page.
 */
public class InviteFriendCheckInfo {

    private boolean status;
    private String sender_bonus;
    private String geter_bonus;
    private String html_base64ed;
    private long limit_time;

    public boolean isStatus() {
        return status;
    }

    public String getSender_bonus() {
        return sender_bonus;
    }

    public String getGeter_bonus() {
        return geter_bonus;
    }

    public String getHtml_base64ed() {
        return html_base64ed;
    }

    public long getLimit_time() {
        return limit_time;
    }
}
