package com.cyralin.eastfirst.business.thirdplatform.bean;

/**
 * Reply of the third account check.
 */
public class VerifyThirdAccountInfo {

    private int stat;
    private String msg;

    public int getStat() {
        return stat;
    }
}
