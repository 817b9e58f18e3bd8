package com.cyralin.eastfirst.common.domain.model;

/**
 * State of the news tab icon sent to the main screen.
 */
public class TabNewsIcon {

    private int statusCode;
    private boolean changsIconAnim;

    public TabNewsIcon() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isChangsIconAnim() {
        return changsIconAnim;
    }

    public void setChangsIconAnim(boolean changsIconAnim) {
        this.changsIconAnim = changsIconAnim;
    }
}
