/*
 * Holds the reply listing a room's visitors. Each VisiterInfo entry has id, nickname, avatar and
 * whether the visitor has no account. isEffective tells whether the list can be used.
 */
package com.cyralin.eastfirst.business.live.data.model;

import java.util.List;

/**
 * Reply of the room's visitor list.
 */
public class LiveVisiterInfo {

    private String stat;
    private List<VisiterInfo> data;

    /**
     * True only when stat is the string "0" and the list is present. An empty list still counts as
     * effective.
     */
    public boolean isEffective() {
        return "0".equals(stat) && data != null;
    }

    public List<VisiterInfo> getData() {
        return data;
    }

    public static class VisiterInfo {

        private String accid;
        private String nickname;
        private String headpic;
        /** 1 for a visitor without an account. */
        private int istemp;

        /**
         * Only istemp equal to 1 counts. Zero, the default when the field is absent, and any other
         * value count as an account holder.
         */
        public boolean isTempVisiter() {
            return istemp == 1;
        }

        public String getAccid() {
            return accid;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
