/*
 * Serializable bean pairing a type string with a list of Image thumbnails. The list starts null
 * and is stored and returned by reference, never copied.
 */
package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;
import java.util.List;

/**
 * A picture item of the beauty catalog.
 */
public class BeautyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private List<Image> miniimg;

    public BeautyInfo() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Image> getMiniimg() {
        return miniimg;
    }

    public void setMiniimg(List<Image> miniimg) {
        this.miniimg = miniimg;
    }
}
