package com.cyralin.eastfirst.business.login.bean;

import java.util.List;

/**
 * Reply of the SMS code request; data carries the picture code when one is asked for.
 */
public class QuickLoginSmsInfo {

    private int code;
    private String msg;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        /** Base64 picture code. */
        private String img_code;

        public String getImg_code() {
            return img_code;
        }
    }
}
