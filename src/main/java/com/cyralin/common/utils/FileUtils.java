package com.cyralin.common.utils;

import android.content.Context;

/**
 * 缓存目录名
 */
public class FileUtils {

    /**
     * 本机的缓存目录名：按设备 id 区分，消息同步写入的评论/点赞列表也在这个目录下
     */
    public static String getCachePath(Context context) {
        return DeviceUtils.getDeviceId(context);
    }
}
