package com.cyralin.eastfirst.business.commentary.data.model;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the comment endpoints: a page of comments, the hot ones and the posted one.
 */
public class ReviewInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private int isban;
    private int totalrev;
    private String endkey;
    private CommentInfo comment;
    private List<CommentInfo> data;
    private List<CommentInfo> hotsdata;
    /** The news the comments belong to, set by the app. */
    private TopNewsInfo topNewsInfo;

    public String getCode() {
        return code;
    }

    public int getIsban() {
        return isban;
    }

    public int getTotalrev() {
        return totalrev;
    }

    public String getEndkey() {
        return endkey;
    }

    public CommentInfo getComment() {
        return comment;
    }

    public List<CommentInfo> getData() {
        return data;
    }

    public List<CommentInfo> getHotsdata() {
        return hotsdata;
    }

    public TopNewsInfo getTopNewsInfo() {
        return topNewsInfo;
    }

    public void setTopNewsInfo(TopNewsInfo topNewsInfo) {
        this.topNewsInfo = topNewsInfo;
    }
}
