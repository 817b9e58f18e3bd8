/*
 * Immutable record: the constructor sets every field once, and afterwards the getters only read
 * them.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * One row of the bonus history: what it was for, when, and the signed amount.
 */
public class BonusDetailInfo {

    private String mem;
    private long dt;
    private int detailtype;
    private int actiontype;
    /**
     * The amount stays the server's string, so any sign or format is kept as text and not parsed
     * into a number.
     */
    private String bonus;
    private String mem02;

    /**
     * Arguments are taken in field order and none is checked, so null strings pass straight
     * through.
     */
    public BonusDetailInfo(String mem, long dt, int detailtype, int actiontype, String bonus, String mem02) {
        this.mem = mem;
        this.dt = dt;
        this.detailtype = detailtype;
        this.actiontype = actiontype;
        this.bonus = bonus;
        this.mem02 = mem02;
    }

    public String getMem() {
        return mem;
    }

    public long getDt() {
        return dt;
    }

    public int getDetailtype() {
        return detailtype;
    }

    public int getActiontype() {
        return actiontype;
    }

    public String getBonus() {
        return bonus;
    }

    public String getMem02() {
        return mem02;
    }
}
