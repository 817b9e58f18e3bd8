/*
 * Plain mutable bean describing where an SDK ad request is made. Every field is a String that
 * stays null until its setter is called, and no value is checked or converted.
 */
package com.cyralin.eastfirst.common.domain.model;

/**
 * Where an SDK ad is asked for: page type, news type, page, channel, page number and slot.
 */
public class BaiDuAdStatisticsInfo {

    private String pgtype;
    private String newstype;
    private String url;
    private String position;
    /**
     * adpgnum and adidx share their names with the adpgnum and adidx arguments of
     * AdModel.postStatistToServer, the page number and slot index of a reported ad.
     */
    private String adpgnum;
    private String adidx;

    public BaiDuAdStatisticsInfo() {
    }

    public String getPgtype() {
        return pgtype;
    }

    public void setPgtype(String pgtype) {
        this.pgtype = pgtype;
    }

    public String getNewstype() {
        return newstype;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAdpgnum() {
        return adpgnum;
    }

    public void setAdpgnum(String adpgnum) {
        this.adpgnum = adpgnum;
    }

    public String getAdidx() {
        return adidx;
    }

    public void setAdidx(String adidx) {
        this.adidx = adidx;
    }
}
