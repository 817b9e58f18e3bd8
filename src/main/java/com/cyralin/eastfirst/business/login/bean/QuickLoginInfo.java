/*
 * Holds the reply of the SMS-code login: a status code, a message and a list of Data entries, each
 * with an auto-login token, a picture code and a list of bound user records. Only code and data
 * have getters; msg is parsed but never exposed. Field names, including the underscore ones,
 * mirror the reply keys, so renaming any of them stops that value from being read.
 */
package com.cyralin.eastfirst.business.login.bean;

import java.util.List;

/**
 * Reply of the SMS-code (quick) login.
 */
public class QuickLoginInfo {

    private int code;
    private String msg;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String auto_login_token;
        /** Base64 picture code. */
        private String img_code;
        private List<Userinfo> userinfo;

        public String getAuto_login_token() {
            return auto_login_token;
        }

        public String getImg_code() {
            return img_code;
        }

        public List<Userinfo> getUserinfo() {
            return userinfo;
        }

        /**
         * One record per bound account, with its own type and account fields plus profile fields;
         * any of them may be null or zero when the reply leaves them out.
         */
        public static class Userinfo {

            private String accid;
            private int othertype;
            private String otheraccount;
            private String nickname;
            private int sex;
            private String figureurl;
            private String email;
            private String binddate;

            public String getAccid() {
                return accid;
            }

            public int getOthertype() {
                return othertype;
            }

            public String getOtheraccount() {
                return otheraccount;
            }

            public String getNickname() {
                return nickname;
            }

            public int getSex() {
                return sex;
            }

            public String getFigureurl() {
                return figureurl;
            }

            public String getEmail() {
                return email;
            }

            public String getBinddate() {
                return binddate;
            }
        }
    }
}
