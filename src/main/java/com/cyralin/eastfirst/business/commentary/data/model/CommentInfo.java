package com.cyralin.eastfirst.business.commentary.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * One comment (or reply) of a news item.
 */
public class CommentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rowkey;
    private String aid;
    private String ck;
    private String userid;
    private String username;
    private String userpic;
    private String content;
    private long cts;
    private int ding;
    private int rev;
    private int isblack;
    private int isban;
    private List<CommentInfo> reviews;
    /** Whether the current user has liked it. */
    private boolean toped;
    /** Row kind in the comment lists. */
    private int commentFlag;

    public String getRowkey() {
        return rowkey;
    }

    public String getAid() {
        return aid;
    }

    public String getCk() {
        return ck;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getContent() {
        return content;
    }

    public long getCts() {
        return cts;
    }

    public int getDing() {
        return ding;
    }

    public void setDing(int ding) {
        this.ding = ding;
    }

    public int getRev() {
        return rev;
    }

    public void setRev(int rev) {
        this.rev = rev;
    }

    public int getIsblack() {
        return isblack;
    }

    public int getIsban() {
        return isban;
    }

    public List<CommentInfo> getReviews() {
        return reviews;
    }

    public void setReviews(List<CommentInfo> reviews) {
        this.reviews = reviews;
    }

    public boolean isToped() {
        return toped;
    }

    public void setToped(boolean toped) {
        this.toped = toped;
    }

    public int getCommentFlag() {
        return commentFlag;
    }

    public void setCommentFlag(int commentFlag) {
        this.commentFlag = commentFlag;
    }
}
