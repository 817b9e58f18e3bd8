package com.cyralin.eastfirst.common.domain.model;

/**
 * One user of a comment's like list.
 */
public class UserCommentInfo {

    private String username;
    private String userpic;
    private String content;

    public UserCommentInfo() {
    }
}
