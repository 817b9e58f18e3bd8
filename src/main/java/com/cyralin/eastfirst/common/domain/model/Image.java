package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * One picture of a news item: its address and size, as the news lists deliver it.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    private int imgwidth;
    private int imgheight;
    private String src;
    private String original_src;
    private String imgname;
    /** Set by the list when the image is not to be loaded. */
    private boolean showNoImage;

    public Image() {
    }

    public Image(int imgwidth, int imgheight, String src) {
        this.imgwidth = imgwidth;
        this.imgheight = imgheight;
        this.src = src;
    }

    public int getImgwidth() {
        return imgwidth;
    }

    public void setImgwidth(int imgwidth) {
        this.imgwidth = imgwidth;
    }

    public int getImgheight() {
        return imgheight;
    }

    public void setImgheight(int imgheight) {
        this.imgheight = imgheight;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOriginal_src() {
        return original_src;
    }

    public void setImgname(String imgname) {
        this.imgname = imgname;
    }

    public boolean isShowNoImage() {
        return showNoImage;
    }

    public void setShowNoImage(boolean showNoImage) {
        this.showNoImage = showNoImage;
    }
}
