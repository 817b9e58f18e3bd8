/*
 * Immutable triple of one page's image address, its ImageView and a LinearLayout, all final and
 * set only in the constructor. A holder built before the switch to picture mode therefore still
 * points at the same views when loading runs.
 */
package com.cyralin.eastfirst.business.newsdetail.data.source;

import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图集页面：记住每页的图片地址和视图，切换到有图模式时统一加载
 */
public class CachedImageHolder {

    private final String url;
    private final ImageView image;
    private final LinearLayout networkLayout;

    public CachedImageHolder(String url, ImageView image, LinearLayout networkLayout) {
        this.url = url;
        this.image = image;
        this.networkLayout = networkLayout;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getImage() {
        return image;
    }

    public LinearLayout getNetworkLayout() {
        return networkLayout;
    }
}
