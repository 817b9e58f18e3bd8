/*
 * Holds the seven string parameters that DspAdTag.report passes, in field order, to
 * AdModel.postStatistToServer for the show and click statistic posts. A tag that has no instance
 * set skips those posts entirely.
 */
package com.cyralin.eastfirst.business.newdspad.bean;

public class DspAdStatistToServerParams implements Cloneable {

    /**
     * 这些信息是上报的参数
     */
    String fr_url;
    /**
     * The fields are package-private, so code in this package can set them without the setters.
     */
    String gg_url;
    String gg_id;
    String accurateurl;
    String pgtype;
    String adpgnum;
    String adidx;


    public String getFr_url() {
        return fr_url;
    }

    public void setFr_url(String fr_url) {
        this.fr_url = fr_url;
    }

    public String getGg_url() {
        return gg_url;
    }

    public void setGg_url(String gg_url) {
        this.gg_url = gg_url;
    }

    public String getGg_id() {
        return gg_id;
    }

    public void setGg_id(String gg_id) {
        this.gg_id = gg_id;
    }

    public String getAccurateurl() {
        return accurateurl;
    }

    public void setAccurateurl(String accurateurl) {
        this.accurateurl = accurateurl;
    }

    public String getPgtype() {
        return pgtype;
    }

    public void setPgtype(String pgtype) {
        this.pgtype = pgtype;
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


    /**
     * Object.clone copies each field by reference, which is enough here because every field is an
     * immutable String. The class implements Cloneable, so the catch is not expected to run; if it
     * did, the method would return null.
     */
    @Override
    protected Object clone() {
        DspAdStatistToServerParams dspAdStatistToServerParams = null;
        try {
            dspAdStatistToServerParams = (DspAdStatistToServerParams) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return dspAdStatistToServerParams;
    }
}
