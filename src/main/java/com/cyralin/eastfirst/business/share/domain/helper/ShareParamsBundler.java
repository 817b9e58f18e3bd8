/*
 * Turns ShareParams into Bundles for QQ and QQ zone shares, adding a share_target int that
 * QQShareActivity reads to choose which Tencent call to make. Both bundles hold req_type 1, title,
 * summary and target link; they differ only in the image, a single string for QQ and a string list
 * for QQ zone.
 */
package com.cyralin.eastfirst.business.share.domain.helper;

import android.content.Context;
import android.os.Bundle;

import com.cyralin.eastfirst.business.share.data.model.ShareParams;

import java.util.ArrayList;

/**
 * 把分享参数打包成 QQ / QQ空间 分享所需的 Bundle（键名同 QQ 互联分享参数）
 */
public class ShareParamsBundler {
    /**
     * Key read by QQShareActivity; a bundle without it reads as 0 there and is shared to QQ.
     */
    public static final String KEY_TARGET = "share_target";
    public static final int TARGET_QQ = 1;
    public static final int TARGET_QZONE = 2;

    private Context context;

    public ShareParamsBundler(Context context) {
        this.context = context;
    }

    public Bundle toQQBundle(ShareParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TARGET, TARGET_QQ);
        bundle.putInt("req_type", 1);
        bundle.putString("title", params.getTitle());
        bundle.putString("summary", params.getText());
        bundle.putString("targetUrl", params.getUrl());
        bundle.putString("imageUrl", params.getImageUrl());
        return bundle;
    }

    public Bundle toQZoneBundle(ShareParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TARGET, TARGET_QZONE);
        bundle.putInt("req_type", 1);
        bundle.putString("title", params.getTitle());
        bundle.putString("summary", params.getText());
        bundle.putString("targetUrl", params.getUrl());
        // The list stays empty when there is no image link instead of holding null, whereas the QQ
        // bundle stores a null string as is.
        ArrayList<String> images = new ArrayList<>();
        if (params.getImageUrl() != null) {
            images.add(params.getImageUrl());
        }
        bundle.putStringArrayList("imageUrl", images);
        return bundle;
    }
}
