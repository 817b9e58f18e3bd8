/*
 * Holds the stored fields of one login and exposes them only through getters. No constructor or
 * setter assigns them, so values arrive only by deserialization or reflection.
 */
package com.oa.eastfirst.domain;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.Serializable;

/**
 * One login as an older version saved it, inside its AccountInfo.
 */
public class LoginInfo implements Serializable {

    /**
     * Fixed at 1L. A stream written with a different serialVersionUID fails to deserialize, so
     * changing it breaks reading logins already saved.
     */
    private static final long serialVersionUID = 1L;

    private String msg;
    private String account;
    private String nickname;
    private String password;
    private boolean remPwd;
    private int sex;
    private String email;
    private String figureurl;
    private String stat;
    private String accid;
    private int platform;
    /**
     * transient: Java serialization neither writes nor restores this field. After deserialization
     * getToken returns null, and any token has to be obtained some other way.
     */
    private transient Oauth2AccessToken token;
    private String regDate;
    private String birthday;
    private int bonus;

    public String getMsg() {
        return msg;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public boolean isRemPwd() {
        return remPwd;
    }

    public int getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getFigureurl() {
        return figureurl;
    }

    public String getStat() {
        return stat;
    }

    public String getAccid() {
        return accid;
    }

    public int getPlatform() {
        return platform;
    }

    public Oauth2AccessToken getToken() {
        return token;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getBonus() {
        return bonus;
    }
}
