/*
 * Holds the fields of one cached news item and exposes them only through getters. No constructor
 * or setter assigns them, so values arrive only by deserialization or reflection.
 */
package com.oa.eastfirst.domain;

import com.cyralin.eastfirst.common.domain.model.Image;

import java.io.Serializable;
import java.util.List;

/**
 * A news item as an older version cached it, inside its InformationEntity.
 */
public class NewsEntity implements Serializable {

    /**
     * Fixed at 1L. A cached item written with a different serialVersionUID fails to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String date;
    private int ispicnews;
    /**
     * Both image lists are serialized with the item, so Image must be Serializable, or writing
     * fails with NotSerializableException.
     */
    private List<Image> lbimg;
    private List<Image> miniimg;
    /**
     * Stored separately and returned as is. It is not computed from miniimg, so it can differ from
     * miniimg.size().
     */
    private int miniimg_size;
    private String rowkey;
    private String source;
    private String topic;
    private String type;
    private String url;
    private int hotnews;
    private int isnxw;
    private int isJian;
    private int isvideo;
    private String recommendtype;
    private int preload;

    public String getDate() {
        return date;
    }

    public int getIspicnews() {
        return ispicnews;
    }

    public List<Image> getLbimg() {
        return lbimg;
    }

    public List<Image> getMiniimg() {
        return miniimg;
    }

    public int getMiniimg_size() {
        return miniimg_size;
    }

    public String getRowkey() {
        return rowkey;
    }

    public String getSource() {
        return source;
    }

    public String getTopic() {
        return topic;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getHotnews() {
        return hotnews;
    }

    public int getIsnxw() {
        return isnxw;
    }

    public int getIsJian() {
        return isJian;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public String getRecommendtype() {
        return recommendtype;
    }

    public int getPreload() {
        return preload;
    }
}
