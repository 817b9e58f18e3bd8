/*
 * Mutable holder for what a share sends, filled through setters after the no-argument constructor
 * leaves every field null or 0. In these files, ShareHelper and ShareParamsBundler read title,
 * subtitle, text, link, image link and from; imagePath and shareType can only be set.
 */
package com.cyralin.eastfirst.business.share.data.model;

/**
 * What is shared: title, text, link and picture.
 */
public class ShareParams {

    private String title;
    /**
     * Used as the title extra for the contacts invite.
     */
    private String subTitle;
    /**
     * Used as the WeChat description, the QQ summary and the Sina title extra.
     */
    private String text;
    private String url;
    private String imageUrl;
    private String imagePath;
    private int shareType;
    /**
     * Passed as the from extra to the Sina and contacts invite activities.
     */
    private int from;

    public ShareParams() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
