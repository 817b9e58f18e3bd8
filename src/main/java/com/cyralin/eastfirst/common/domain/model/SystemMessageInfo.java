package com.cyralin.eastfirst.common.domain.model;

/**
 * A message the server sends to every user (system notice).
 */
public class SystemMessageInfo extends MessageInfo {

    private static final long serialVersionUID = 1L;

    public SystemMessageInfo(String id, int notifyId, String title, String summary, boolean readed,
                             String createDate, String extra, String url) {
        super(id, notifyId, title, summary, readed, createDate, extra, url);
    }
}
