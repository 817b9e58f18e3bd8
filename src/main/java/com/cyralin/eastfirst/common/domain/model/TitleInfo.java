/*
 * A serializable news channel record whose identity is its name alone. Both equals and hashCode
 * look only at name, so two channels with the same name but a different url or type count as one
 * in lists and hash sets. The other members are plain fields with getters and setters, and the
 * subscription list has only a getter.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A news channel. Channels are the same when their names are.
 */
public class TitleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String name;
    private String url;
    private Integer selected;
    private String maintype;
    private int columntype;
    private int isup;
    private int isgps;
    private boolean showbadge;
    private List<SubscribtCatalogInfo> subscribtInfoList;

    public TitleInfo() {
        // Only this constructor starts selected at 0 explicitly; getSelected can still return null
        // after setSelected(null).
        selected = 0;
    }

    public TitleInfo(String type, String name, String url, int selected) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.selected = selected;
    }

    public TitleInfo(String type, String name, String url, int selected, String maintype) {
        this(type, name, url, selected);
        this.maintype = maintype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses and rejects null.
        if (!(o instanceof TitleInfo)) {
            return false;
        }
        String other = ((TitleInfo) o).name;
        // Null-safe: two channels with null names are equal. Example: ("a", "News", "u1", 0)
        // equals ("b", "News", "u2", 1).
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the name only, so it agrees with equals; renaming a channel while it sits in a
        // HashSet leaves it under its old hash.
        return name == null ? 0 : name.hashCode();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public String getMaintype() {
        return maintype;
    }

    public void setMaintype(String maintype) {
        this.maintype = maintype;
    }

    public int getColumntype() {
        return columntype;
    }

    public void setColumntype(int columntype) {
        this.columntype = columntype;
    }

    public int getIsup() {
        return isup;
    }

    public void setIsup(int isup) {
        this.isup = isup;
    }

    public int getIsgps() {
        return isgps;
    }

    public void setIsgps(int isgps) {
        this.isgps = isgps;
    }

    public boolean isShowbadge() {
        return showbadge;
    }

    public void setShowbadge(boolean showbadge) {
        this.showbadge = showbadge;
    }

    public List<SubscribtCatalogInfo> getSubscribtInfoList() {
        return subscribtInfoList;
    }
}
