package com.cyralin.eastfirst.business.live.data.model;

/**
 * Reply of a picture upload: its address.
 */
public class LiveUploadImageResult {

    private String src;

    public String getSrc() {
        return src;
    }
}
