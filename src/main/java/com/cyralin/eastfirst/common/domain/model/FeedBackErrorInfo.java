/*
 * Pairs the text of a choice with its checked state; the checked getter is named getChecked rather
 * than isChecked.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * One choice of the error feedback list.
 */
public class FeedBackErrorInfo {

    private String content;
    /**
     * Starts false, so a new choice is unticked until setChecked(true).
     */
    private boolean checked;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
