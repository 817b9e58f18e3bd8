package com.cyralin.eastfirst.business.hotnews.data.model;

import com.cyralin.eastfirst.common.domain.model.BaseNewsInfo;
import com.cyralin.eastfirst.common.domain.model.Image;

import java.io.Serializable;
import java.util.List;

/**
 * A news item as it is opened: handed to the detail screens, kept in favourites and
 * read from the hot news list. Two items are the same news when their urls are.
 */
public class TopNewsInfo extends BaseNewsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private int ispicnews;
    private List<Image> lbimg;
    private List<Image> miniimg;
    private int miniimg_size;
    private String rowkey;
    private String source;
    private String summary;
    private String topic;
    private int hotnews;
    private int isnxw;
    private int isJian;
    private int isvideo;
    private String recommendtype;
    private String suptop;
    private int comment_count;
    private String video_link;
    private String videonews;
    private long videoalltime;
    private String isadv;

    public TopNewsInfo() {
    }

    public TopNewsInfo(String date, int ispicnews, List<Image> lbimg, List<Image> miniimg, int miniimg_size,
                       String rowkey, String source, String summary, String topic, String type, String url,
                       int hotnews, int isnxw, int isJian, int isvideo, String recommendtype, String suptop,
                       int preload) {
        this.date = date;
        this.ispicnews = ispicnews;
        this.lbimg = lbimg;
        this.miniimg = miniimg;
        this.miniimg_size = miniimg_size;
        this.rowkey = rowkey;
        this.source = source;
        this.summary = summary;
        this.topic = topic;
        this.type = type;
        this.url = url;
        this.hotnews = hotnews;
        this.isnxw = isnxw;
        this.isJian = isJian;
        this.isvideo = isvideo;
        this.recommendtype = recommendtype;
        this.suptop = suptop;
        this.preload = preload;
    }

    /** The id favourites are kept under: taken from the url. */
    public int getUID() {
        return url == null ? 0 : url.hashCode();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIspicnews() {
        return ispicnews;
    }

    public List<Image> getLbimg() {
        return lbimg;
    }

    public void setLbimg(List<Image> lbimg) {
        this.lbimg = lbimg;
    }

    public List<Image> getMiniimg() {
        return miniimg;
    }

    public void setMiniimg(List<Image> miniimg) {
        this.miniimg = miniimg;
    }

    public void setRowkey(String rowkey) {
        this.rowkey = rowkey;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getHotnews() {
        return hotnews;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(int isvideo) {
        this.isvideo = isvideo;
    }

    public String getRecommendtype() {
        return recommendtype;
    }

    public void setRecommendtype(String recommendtype) {
        this.recommendtype = recommendtype;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getVideonews() {
        return videonews;
    }

    public void setVideonews(String videonews) {
        this.videonews = videonews;
    }

    public long getVideoalltime() {
        return videoalltime;
    }

    public void setVideoalltime(long videoalltime) {
        this.videoalltime = videoalltime;
    }

    public String getIsadv() {
        return isadv;
    }

    public void setIsadv(String isadv) {
        this.isadv = isadv;
    }
}
