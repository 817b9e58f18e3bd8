/*
 * Read-only status reply whose values beyond the flag, bonus and the two step values among them,
 * all stay strings.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * The plain status reply most report endpoints give.
 */
public class SimpleHttpResposeEntity {

    private boolean status;
    private String err_code;
    private String show_step;
    private String step;
    private String bonus;

    @Override
    public String toString() {
        // Lists all five fields; absent ones print as the text null, e.g. status=false,
        // err_code=null when the reply carried only the flag.
        return "SimpleHttpResposeEntity{status=" + status + ", err_code=" + err_code + ", show_step=" + show_step
                + ", step=" + step + ", bonus=" + bonus + "}";
    }

    public boolean isStatus() {
        return status;
    }

    public String getErr_code() {
        return err_code;
    }

    public String getShow_step() {
        return show_step;
    }

    public String getStep() {
        return step;
    }

    public String getBonus() {
        return bonus;
    }
}
