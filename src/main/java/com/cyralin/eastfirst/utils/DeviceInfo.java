/*
 * Supplies device and app values for request parameters, reading everything through the
 * application Context from AppUtils. The device id is resolved once per process and cached in a
 * static field. It tries ANDROID_ID first, then an id saved in the "device_info" preferences, then
 * a new random id that is stored there. Many getters turn missing values into "" and swallow
 * permission or lookup failures, while getImei and getAppChannel fall back to other identifiers.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.AppConfig;

import java.util.Locale;
import java.util.UUID;

/**
 * 请求参数里的设备与应用信息
 */
public class DeviceInfo {

    private static final String PREFS = "device_info";
    /**
     * A process-wide cache filled by getDeviceId; once set, it does not change for the life of the
     * process.
     */
    private static String deviceId;

    private static Context context() {
        return AppUtils.getContext();
    }

    /**
     * 设备唯一标识：ANDROID_ID，取不到时生成一个并保存
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            // An empty ANDROID_ID sends the lookup to the saved preferences.
            String id = getAndroidId();
            if (TextUtils.isEmpty(id)) {
                android.content.SharedPreferences sp = context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                id = sp.getString("device_id", null);
                if (TextUtils.isEmpty(id)) {
                    // A random UUID with its dashes removed, i.e. 32 hex characters. It is saved
                    // so later launches reuse it while ANDROID_ID stays empty.
                    id = UUID.randomUUID().toString().replace("-", "");
                    // apply writes asynchronously; the static cache already holds the id, so this
                    // process never rereads it.
                    sp.edit().putString("device_id", id).apply();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    public static String getAndroidId() {
        // Settings can return null, which is mapped to "" so that getDeviceId treats it as
        // missing.
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * IMEI；没有电话权限时用设备标识代替
     */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager or an empty IMEI falls through to the device id, and so does
            // a SecurityException when the phone-state permission is missing.
            String imei = tm == null ? null : tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (SecurityException e) {
            // 无权限
        }
        return getDeviceId();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatformType() {
        return "Android";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 运营商名称
     */
    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getNetworkType() {
        return NetworkUtils.getNetworkType();
    }

    public static String getMacAddress() {
        try {
            // Looks up WifiManager through the application context; a missing manager, connection
            // info or address gives "".
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static String getScreenWidth() {
        return String.valueOf(metrics().widthPixels);
    }

    public static String getScreenHeight() {
        return String.valueOf(metrics().heightPixels);
    }

    /**
     * 分辨率，如 1080*1920
     */
    public static String getResolution() {
        // Reads the metrics twice; a 1080 by 1920 screen gives "1080*1920".
        return metrics().widthPixels + "*" + metrics().heightPixels;
    }

    public static String getVersionName() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            // Any exception during the package lookup gives "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 发布渠道：渠道号 qid，未取得时为应用类型
     */
    public static String getAppChannel() {
        String qid = getQidInfo();
        // An empty qid falls back to the app type id. Both come from static fields, so a call made
        // before they are set returns the fallback or "".
        return TextUtils.isEmpty(qid) ? getAppTypeId() : qid;
    }

    public static String getAppTypeId() {
        return AppConfig.appTypeId == null ? "" : AppConfig.appTypeId;
    }

    public static String getQidInfo() {
        // Reads BaseApplication.qidInfo, not the manifest qid that DeviceInfoUtils caches.
        return BaseApplication.qidInfo == null ? "" : BaseApplication.qidInfo;
    }

    /**
     * 请求签名：参数的 MD5（小写十六进制）
     */
    public static String sign(String value) {
        return DeviceUtils.md5(value);
    }
}
