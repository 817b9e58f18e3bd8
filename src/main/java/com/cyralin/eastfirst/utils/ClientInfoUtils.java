/*
 * Returns DeviceInfo's IMEI, or the device id when that is empty; getImei already falls back the
 * same way.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 客户端标识：IMEI，取不到时为设备标识
 */
public class ClientInfoUtils {

    public static String getClientId(Context context) {
        String imei = DeviceInfo.getImei();
        return TextUtils.isEmpty(imei) ? DeviceInfo.getDeviceId() : imei;
    }
}
