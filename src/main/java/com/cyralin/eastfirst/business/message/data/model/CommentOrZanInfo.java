/*
 * Holds a page of comment or like messages as delivered to the presenters' Retrofit callbacks: a
 * status flag, an is_last string and a list of Data items. Data is a getter/setter record of
 * string fields, made Serializable, whose equals treats two items as the same message when they
 * share a non-empty act_unique_id.
 */
package com.cyralin.eastfirst.business.message.data.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class CommentOrZanInfo {

    private static final long serialVersionUID = 1L;

    /**
     * These three fields are reached only through getters and setters; nothing here checks or
     * derives them, and data stays null if it is never set.
     */
    private boolean status;
    /**
     * Kept as a string rather than a boolean, so callers compare its text themselves.
     */
    private String is_last;
    private List<Data> data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getIs_last() {
        return is_last;
    }

    public void setIs_last(String is_last) {
        this.is_last = is_last;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Per-message record; every field is a string, time and is_real_user included, so no parsing
     * or validation happens here.
     */
    public static class Data implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized Data readable across builds as long as its
         * fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private String id;
        private String act_accid;
        private String get_pinglun_content;
        private String time;
        private String news_img;
        private String news_key;
        private String news_content;
        private String act_pinglun_content;
        private String get_pinglun_id;
        private String act_unique_id;
        private String get_accid;
        private String act_name;
        private String act_img;
        private String get_name;
        private String get_img;
        private String news_url;
        private String is_real_user;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAct_accid() {
            return act_accid;
        }

        public void setAct_accid(String act_accid) {
            this.act_accid = act_accid;
        }

        public String getGet_pinglun_content() {
            return get_pinglun_content;
        }

        public void setGet_pinglun_content(String get_pinglun_content) {
            this.get_pinglun_content = get_pinglun_content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getNews_img() {
            return news_img;
        }

        public void setNews_img(String news_img) {
            this.news_img = news_img;
        }

        public String getNews_key() {
            return news_key;
        }

        public void setNews_key(String news_key) {
            this.news_key = news_key;
        }

        public String getNews_content() {
            return news_content;
        }

        public void setNews_content(String news_content) {
            this.news_content = news_content;
        }

        public String getAct_pinglun_content() {
            return act_pinglun_content;
        }

        public void setAct_pinglun_content(String act_pinglun_content) {
            this.act_pinglun_content = act_pinglun_content;
        }

        public String getGet_pinglun_id() {
            return get_pinglun_id;
        }

        public void setGet_pinglun_id(String get_pinglun_id) {
            this.get_pinglun_id = get_pinglun_id;
        }

        public String getAct_unique_id() {
            return act_unique_id;
        }

        public void setAct_unique_id(String act_unique_id) {
            this.act_unique_id = act_unique_id;
        }

        public String getGet_img() {
            return get_img;
        }

        public void setGet_img(String get_img) {
            this.get_img = get_img;
        }

        public String getGet_name() {
            return get_name;
        }

        public void setGet_name(String get_name) {
            this.get_name = get_name;
        }

        public String getGet_accid() {
            return get_accid;
        }

        public void setGet_accid(String get_accid) {
            this.get_accid = get_accid;
        }

        public String getAct_img() {
            return act_img;
        }

        public void setAct_img(String act_img) {
            this.act_img = act_img;
        }

        public String getAct_name() {
            return act_name;
        }

        public void setAct_name(String act_name) {
            this.act_name = act_name;
        }

        public String getNews_url() {
            return news_url;
        }

        public void setNews_url(String news_url) {
            this.news_url = news_url;
        }

        public String getIs_real_user() {
            return is_real_user;
        }

        public void setIs_real_user(String is_real_user) {
            this.is_real_user = is_real_user;
        }

        /**
         * Equality rests only on act_unique_id, so list operations that use equals, such as
         * contains or remove, match messages by that id whatever the other fields hold. The
         * argument's id must be non-empty: "a1" against "a1" gives true, while two items with
         * empty or null ids are unequal unless they are the same object.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj != null && obj instanceof Data) {
                Data info = (Data) obj;
                // Calls equals on the argument's id, so a null act_unique_id on this object
                // compares unequal instead of throwing.
                if (!TextUtils.isEmpty(info.getAct_unique_id())) {
                    return info.getAct_unique_id().equals(this.act_unique_id);
                } else {
                    return false;
                }

            } else {
                return false;
            }
        }
    }
}
