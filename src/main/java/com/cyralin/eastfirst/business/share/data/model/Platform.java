/*
 * Share-panel entry holding an id, a name, a tag and an int image value, all set once in the
 * constructor; the name has no getter.
 */
package com.cyralin.eastfirst.business.share.data.model;

/**
 * One share target shown in the share panel.
 */
public class Platform {

    private int id;
    private String name;
    private String tag;
    private int image;

    public Platform(int id, String name, String tag, int image) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public int getImage() {
        return image;
    }
}
