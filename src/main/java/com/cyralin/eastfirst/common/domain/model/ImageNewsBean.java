/*
 * Serializable pair of a gallery picture's address and the text shown with it; both start null
 * until set.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * One picture of a gallery news with its text.
 */
public class ImageNewsBean implements Serializable {

    /**
     * Changing this value stops beans serialized earlier from reading back.
     */
    private static final long serialVersionUID = 1L;

    private String imageUrl;
    private String imageContent;

    public ImageNewsBean() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageContent() {
        return imageContent;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }
}
