package com.cyralin.eastfirst.common.view;

import com.cyralin.eastfirst.common.domain.model.ChatMessage;

import java.util.List;

/**
 * 意见反馈聊天页面，接收 FeedbackChatPresenter 的结果
 */
public interface FeedbackChatView {

    /** 拉取历史消息的结果，失败时 messages 为 null */
    void onMessagesLoaded(List<ChatMessage> messages, boolean success);

    /** 发送问题的结果 */
    void onSendResult(boolean success);

    /** 轮询到的新回复，失败时为 null */
    void onNewMessages(List<ChatMessage> messages);
}
