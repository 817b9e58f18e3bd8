/*
 * Decides whether the current device, identified by its IMEI, is on the test whitelist.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;

import com.cyralin.eastfirst.config.DeviceWhitelist;

/**
 * 测试白名单：白名单设备（按 IMEI）直接加载原始地址并显示调试信息
 */
public class UrlWhitelist {

    /**
     * @param url 要加载的页面（白名单按设备判断，与页面无关）
     */
    public static boolean contains(Context context, String url) {
        // The result depends only on the device, so every url gives the same answer on the same
        // device.
        return DeviceWhitelist.contains(DeviceInfo.getImei());
    }
}
