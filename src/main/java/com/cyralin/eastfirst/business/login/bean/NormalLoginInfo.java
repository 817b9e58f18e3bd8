/*
 * Holds the reply of the account login endpoints as private fields with getters only: stat, msg
 * and a list of Data entries, one per bound login, each with account id, names, sex, avatar
 * address, email, bind date, bonus and login count. No setters or constructors exist, so the
 * fields are filled only by field-based deserialization such as the Gson mapping used by the other
 * beans. The field names double as reply keys and must not be renamed.
 */
package com.cyralin.eastfirst.business.login.bean;

import java.util.List;

/**
 * Reply of the account login endpoints: stat 0 is success, data has one entry per bound login.
 */
public class NormalLoginInfo {

    private int stat;
    private String msg;
    /**
     * Null when the reply has no data key, so check it before iterating.
     */
    private List<Data> data;

    public int getStat() {
        return stat;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String accid;
        private int usertype;
        private String loginname;
        private String nickname;
        private int sex;
        private String figureurl;
        private String email;
        private String binddate;
        private int bonus;
        private int logincnt;

        public String getAccid() {
            return accid;
        }

        public int getUsertype() {
            return usertype;
        }

        public String getLoginname() {
            return loginname;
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

        public int getBonus() {
            return bonus;
        }

        public int getLogincnt() {
            return logincnt;
        }
    }
}
