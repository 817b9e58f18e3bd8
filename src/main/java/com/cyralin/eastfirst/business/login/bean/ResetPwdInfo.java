package com.cyralin.eastfirst.business.login.bean;

/**
 * Reply of the password reset.
 */
public class ResetPwdInfo {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }
}
