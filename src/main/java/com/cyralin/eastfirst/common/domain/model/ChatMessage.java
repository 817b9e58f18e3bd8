package com.cyralin.eastfirst.common.domain.model;

/**
 * One message of the feedback chat.
 */
public class ChatMessage {

    /** Position key of the message, used to page. */
    private String col;
    private String content;
    /** Who wrote it: the user or the service. */
    private String type;
    private String time;

    public String getCol() {
        return col;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }
}
