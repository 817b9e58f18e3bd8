package com.cyralin.eastfirst.common.domain.model;

import java.util.List;

/**
 * Reply of the feedback chat message fetch.
 */
public class GetNewChatMessageResponse {

    private List<ChatMessage> data;

    public List<ChatMessage> getData() {
        return data;
    }
}
