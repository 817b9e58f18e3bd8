/*
 * Holds a live user's or anchor's profile: ids, names, avatar, introduction, sex, age, address and
 * follow data. It is serializable, so it can travel inside LiveCenterInfo or an Intent. Most
 * fields have a getter and a setter. ismodifyname, followcnt and followedcnt have only getters, so
 * the app can read them but not change them here.
 */
package com.cyralin.eastfirst.business.live.data.model;

import java.io.Serializable;

/**
 * A live user's (anchor's) profile.
 */
public class LiveUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accid;
    private String accountname;
    private String nickname;
    private String headpic;
    private String introduce;
    private String sex;
    private String age;
    private String address;
    /**
     * Kept as the server's string, not converted to a boolean. Callers compare it as text.
     */
    private String followstatus;
    /**
     * An int flag that has only a getter, so the app cannot change it through this class.
     */
    private int ismodifyname;
    /**
     * The follow counts are strings, not numbers. Callers must parse them before doing arithmetic.
     */
    private String followcnt;
    private String followedcnt;

    public LiveUserInfo() {
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFollowstatus() {
        return followstatus;
    }

    public void setFollowstatus(String followstatus) {
        this.followstatus = followstatus;
    }

    public int getIsmodifyname() {
        return ismodifyname;
    }

    public String getFollowcnt() {
        return followcnt;
    }

    public String getFollowedcnt() {
        return followedcnt;
    }
}
