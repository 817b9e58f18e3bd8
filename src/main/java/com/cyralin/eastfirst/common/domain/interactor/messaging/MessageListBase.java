/*
 * Keeps an in-memory list of MessageInfo records loaded from the MessageDeleter store, with a
 * count of unread entries, for subclasses to build on. The constructor loads at once, and
 * loadMessages() replaces the list and recounts from scratch. The save and update helpers write
 * through to the store without changing the in-memory list.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.content.Context;

import com.cyralin.eastfirst.common.data.local.db.dao.MessageDeleter;
import com.cyralin.eastfirst.common.domain.model.MessageComparator;
import com.cyralin.eastfirst.common.domain.model.MessageInfo;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

import java.util.Collections;
import java.util.List;

class MessageListBase {
    protected List<MessageInfo> messages;
    /**
     * Valid only as of the last loadMessages(); in this class, the save helpers do not update it.
     */
    protected int unreadCount = 0;
    protected Context context;

    MessageListBase(Context context) {
        this.context = context;
        loadMessages();
    }

    public void loadMessages() {
        // Replaces the list reference, so anything holding the old list keeps stale data.
        messages = MessageDeleter.getInstance(context).getAllMessages();

        // Reset before counting; a null or empty list leaves it at 0.
        unreadCount = 0;
        if (null != messages && messages.size() > 0) {
            for (MessageInfo info : messages) {
                if (!info.isReaded())
                    unreadCount++;
            }
        }
    }

    protected void sortMessages() {
        if (null != messages && messages.size() > 0) {
            // Sorts in place in the order defined by MessageComparator; null or empty lists are
            // skipped.
            Collections.sort(messages, new MessageComparator());
        }
    }

    protected void showNotification(int type) {
        NotifyCenter.getInstance().notifyObservers(type);
    }

    protected void saveMessages(List<MessageInfo> messageList){
        MessageDeleter.getInstance(context).saveMessages(messageList);
    }

    protected void saveMessage(MessageInfo message) {
        MessageDeleter.getInstance(context).saveMessage(message);
    }

    protected void updateMessages(List<MessageInfo> messages) {
        MessageDeleter.getInstance(context).updateMessages(messages);
    }
}
