/*
 * Reversing the string order gives newest first because yyyy-MM-dd HH:mm:ss text sorts like time.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.util.Comparator;

/**
 * Orders messages newest first by their creation date.
 */
public class MessageComparator implements Comparator<MessageInfo> {

    public MessageComparator() {
    }

    @Override
    public int compare(MessageInfo lhs, MessageInfo rhs) {
        // A null date becomes "", which sorts after every dated message.
        String l = lhs.getCreateDate() == null ? "" : lhs.getCreateDate();
        String r = rhs.getCreateDate() == null ? "" : rhs.getCreateDate();
        return r.compareTo(l);
    }
}
