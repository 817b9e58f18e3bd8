/*
 * Serializable list item carrying a news or video row's text, pictures, counters, flags and ad
 * placement data, plus group info for topic pages. Most flags arrive as strings rather than
 * booleans, so callers compare text such as "1" rather than testing truth. Because otherObject,
 * adTag and dspAdTag are transient, a list read back from serialized form has them null and they
 * must be set again, while otherObjectKey survives and still names what the row carried.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.ad.sdk.model.AdTag;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a news or video list as the list endpoints deliver it (also ads and the
 * breakfast / hot word rows the stream puts in between).
 * The ad tags and the other object are runtime only and are not cached.
 */
public class NewsEntity extends BaseNewsInfo implements Serializable {

    /**
     * Changing this value makes items serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String date;
    private String topic;
    private String source;
    private String rowkey;
    /**
     * The three picture lists are null until set or filled, so code reading them has to check
     * before iterating.
     */
    private List<Image> miniimg;
    private List<Image> lbimg;
    private List<Image> imgstr;
    private String miniimg_size;
    private String bigpic;
    private String ispicnews;
    /**
     * comment_count is the only count held as int; other numeric-looking values such as ts,
     * pageidx and newsidx stay strings.
     */
    private int comment_count;
    private String hotnews;
    private String isJian;
    private String isnxw;
    private String isvideo;
    private String videonews;
    private String video_link;
    /**
     * A long whose unit is not fixed here.
     */
    private long videoalltime;
    private String recommendtype;
    private String ts;
    private String urlpv;
    private String pageidx;
    private String newsidx;
    /** "1" marks an ad item. */
    private String isadv;
    private String adv_id;
    private String accurateurl;
    private String isdownload;
    private String position;
    /** Index in the page where an ad is put. */
    private int adidx;
    /**
     * adInPageNum has a setter while adidx has none, so adidx keeps whatever the reply delivered.
     */
    private int adInPageNum;
    /** Topic pages: the group the item is listed under. */
    private long groupId;
    /**
     * groupName goes with groupId; where they are not set they stay null and 0.
     */
    private String groupName;
    /** "news_breakfast" or "hot_word" for the rows that carry another object. */
    private String otherObjectKey;
    /**
     * Untyped, so a reader must cast it to the type that otherObjectKey names; a mismatched key
     * and object fails at that cast with a ClassCastException.
     */
    private transient Object otherObject;
    /** Set by the ad loaders for SDK ads. */
    private transient AdTag adTag;
    /** Set for ads from the DSP server. */
    private transient DspAdTag dspAdTag;

    public NewsEntity() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRowkey() {
        return rowkey;
    }

    public void setRowkey(String rowkey) {
        this.rowkey = rowkey;
    }

    public List<Image> getMiniimg() {
        return miniimg;
    }

    public void setMiniimg(List<Image> miniimg) {
        this.miniimg = miniimg;
    }

    public List<Image> getLbimg() {
        return lbimg;
    }

    public void setLbimg(List<Image> lbimg) {
        this.lbimg = lbimg;
    }

    /**
     * imgstr has no setter, so only deserialization fills it.
     */
    public List<Image> getImgstr() {
        return imgstr;
    }

    public String getMiniimg_size() {
        return miniimg_size;
    }

    public void setMiniimg_size(String miniimg_size) {
        this.miniimg_size = miniimg_size;
    }

    public String getBigpic() {
        return bigpic;
    }

    public void setBigpic(String bigpic) {
        this.bigpic = bigpic;
    }

    public String getIspicnews() {
        return ispicnews;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getHotnews() {
        return hotnews;
    }

    public void setHotnews(String hotnews) {
        this.hotnews = hotnews;
    }

    public String getIsJian() {
        return isJian;
    }

    public void setIsJian(String isJian) {
        this.isJian = isJian;
    }

    public String getIsnxw() {
        return isnxw;
    }

    public void setIsnxw(String isnxw) {
        this.isnxw = isnxw;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public String getVideonews() {
        return videonews;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public long getVideoalltime() {
        return videoalltime;
    }

    public void setVideoalltime(long videoalltime) {
        this.videoalltime = videoalltime;
    }

    public String getRecommendtype() {
        return recommendtype;
    }

    public void setRecommendtype(String recommendtype) {
        this.recommendtype = recommendtype;
    }

    public String getTs() {
        return ts;
    }

    public String getUrlpv() {
        return urlpv;
    }

    public String getPageidx() {
        return pageidx;
    }

    public String getNewsidx() {
        return newsidx;
    }

    /**
     * isadv, like ispicnews, videonews, ts, urlpv, pageidx, newsidx, adv_id, accurateurl,
     * isdownload, position and adidx, has no setter, so the app can only read what the reply
     * carried.
     */
    public String getIsadv() {
        return isadv;
    }

    public String getAdv_id() {
        return adv_id;
    }

    public String getAccurateurl() {
        return accurateurl;
    }

    public String getIsdownload() {
        return isdownload;
    }

    public String getPosition() {
        return position;
    }

    public int getAdidx() {
        return adidx;
    }

    public int getAdInPageNum() {
        return adInPageNum;
    }

    public void setAdInPageNum(int adInPageNum) {
        this.adInPageNum = adInPageNum;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOtherObjectKey() {
        return otherObjectKey;
    }

    public void setOtherObjectKey(String otherObjectKey) {
        this.otherObjectKey = otherObjectKey;
    }

    public Object getOtherObject() {
        return otherObject;
    }

    public void setOtherObject(Object otherObject) {
        this.otherObject = otherObject;
    }

    public AdTag getAdTag() {
        return adTag;
    }

    public void setAdTag(AdTag adTag) {
        this.adTag = adTag;
    }

    public DspAdTag getDspAdTag() {
        return dspAdTag;
    }

    public void setDspAdTag(DspAdTag dspAdTag) {
        this.dspAdTag = dspAdTag;
    }
}
