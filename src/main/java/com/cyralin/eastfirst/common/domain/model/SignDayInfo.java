/*
 * Read-only day record filled by deserialization: its date as text, several int flags, and
 * is_luckly as a boolean whose getter, is_luckly(), keeps the raw name.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * One day of the sign-in calendar.
 */
public class SignDayInfo {

    private String sign_date;
    private int is_today;
    private boolean is_luckly;
    /**
     * An int, apart from the boolean is_luckly.
     */
    private int lucklyState;
    private int get_bonus;
    private int is_libao;

    public String getSign_date() {
        return sign_date;
    }

    public int getIs_today() {
        return is_today;
    }

    public boolean is_luckly() {
        return is_luckly;
    }

    public int getLucklyState() {
        return lucklyState;
    }

    public int getGet_bonus() {
        return get_bonus;
    }

    public int getIs_libao() {
        return is_libao;
    }
}
