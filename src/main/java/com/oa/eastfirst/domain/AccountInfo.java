package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.Map;

/**
 * The account as an older version saved it; AccountManager converts it at start.
 */
public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Integer, LoginInfo> accountMap;
    private boolean onLine;
    private int curPlatform;
    private String accid;

    public Map<Integer, LoginInfo> getAccountMap() {
        return accountMap;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public int getCurPlatform() {
        return curPlatform;
    }

    public String getAccid() {
        return accid;
    }
}
