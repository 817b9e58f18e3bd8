/*
 * Holds one page of followed anchors. Each Data entry has server fields plus a local hasCancel
 * flag that the list screen flips when the user unfollows.
 */
package com.cyralin.eastfirst.business.live.data.model;

import java.util.List;

/**
 * Reply of the follow list.
 */
public class LiveFanInfo {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String hostid;
        private String headpic;
        private String nickname;
        private String introduce;
        /** Set when the user unfollowed it in the list. */
        private boolean hasCancel;

        public String getHostid() {
            return hostid;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIntroduce() {
            return introduce;
        }

        public boolean isHasCancel() {
            return hasCancel;
        }

        /**
         * This is the only setter on Data, so hasCancel is the one field the app changes after the
         * reply arrives.
         */
        public void setHasCancel(boolean hasCancel) {
            this.hasCancel = hasCancel;
        }
    }
}
