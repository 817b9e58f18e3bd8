/*
 * Read-only holder of a WeChat user's nickname, avatar URL and sex as an int; nothing here sets
 * the fields.
 */
package com.cyralin.eastfirst.business.thirdplatform.bean;

/**
 * WeChat user info reply.
 */
public class WeChatInfo {

    private String nickname;
    private String headimgurl;
    private int sex;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getSex() {
        return sex;
    }
}
