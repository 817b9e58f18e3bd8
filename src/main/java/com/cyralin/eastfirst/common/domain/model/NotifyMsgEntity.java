/*
 * Mutable message with an int code, an untyped data object and optional text; the two-argument
 * constructor leaves content null. Receivers choose the cast for data from the code, so a sender
 * has to pair each code with the type the receivers of that code expect.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * A message posted through NotifyCenter: its code says what happened, data carries the object.
 */
public class NotifyMsgEntity {

    private int code;
    private Object data;
    private String content;

    public NotifyMsgEntity() {
    }

    public NotifyMsgEntity(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
