/*
 * Read-only holder of a Sina Weibo user's screen name, avatar URL and gender; it has no setters or
 * constructor, so the fields are filled from outside.
 */
package com.cyralin.eastfirst.business.thirdplatform.bean;

/**
 * Sina Weibo user info reply.
 */
public class SinaUserInfo {

    private String screen_name;
    private String profile_image_url;
    private String gender;

    public String getScreen_name() {
        return screen_name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public String getGender() {
        return gender;
    }
}
