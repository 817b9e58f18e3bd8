/*
 * Serializable account record: a map from platform number to LoginInfo, plus the online flag, the
 * current platform, the accid, an auto-login flag and the anchor profile. The constructors never
 * leave the map null, but setAccountMap accepts null, so putLoginInfo and removeLoginInfo check it
 * again.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account: its logins by platform and the platform in use.
 */
public class AccountInfo implements Serializable {

    /**
     * Fixed at 1 so that serialized copies stay readable while the fields change only in
     * compatible ways.
     */
    private static final long serialVersionUID = 1L;

    private Map<Integer, LoginInfo> accountMap;
    private boolean onLine;
    private int curPlatform;
    private String accid;
    private boolean needAutoLogin;
    /** The user's live (anchor) profile. */
    private LiveCenterInfo anchorInfo;

    public AccountInfo() {
        accountMap = new HashMap<Integer, LoginInfo>();
    }

    /**
     * accid and needAutoLogin are not set here, so they start as null and false until their
     * setters are called.
     */
    public AccountInfo(Map<Integer, LoginInfo> accountMap, boolean onLine, int curPlatform) {
        // A null map becomes an empty HashMap; a given map is kept by reference, not copied, so
        // the caller's later changes show up here.
        this.accountMap = accountMap == null ? new HashMap<Integer, LoginInfo>() : accountMap;
        this.onLine = onLine;
        this.curPlatform = curPlatform;
    }

    /** Adds the login under its platform, replacing the one stored there. */
    public void putLoginInfo(LoginInfo loginInfo) {
        if (accountMap == null) {
            accountMap = new HashMap<Integer, LoginInfo>();
        }
        // Throws NullPointerException when loginInfo is null, because the platform is read before
        // the map is touched.
        accountMap.put(loginInfo.getPlatform(), loginInfo);
    }

    public void removeLoginInfo(int platform) {
        if (accountMap != null) {
            accountMap.remove(platform);
        }
    }

    public Map<Integer, LoginInfo> getAccountMap() {
        // Returns the stored map itself, so callers that change it change this account.
        return accountMap;
    }

    public void setAccountMap(Map<Integer, LoginInfo> accountMap) {
        this.accountMap = accountMap;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public int getCurPlatform() {
        return curPlatform;
    }

    public void setCurPlatform(int curPlatform) {
        this.curPlatform = curPlatform;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public boolean isNeedAutoLogin() {
        return needAutoLogin;
    }

    public void setNeedAutoLogin(boolean needAutoLogin) {
        this.needAutoLogin = needAutoLogin;
    }

    public LiveCenterInfo getAnchorInfo() {
        return anchorInfo;
    }

    public void setAnchorInfo(LiveCenterInfo anchorInfo) {
        this.anchorInfo = anchorInfo;
    }
}
