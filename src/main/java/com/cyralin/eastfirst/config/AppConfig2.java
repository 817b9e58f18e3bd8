package com.cyralin.eastfirst.config;

public class AppConfig2 {

    // 主SERVER1
    public static String primaryHost;
    // 主SERVER2
    public static String secondaryHost;
    // 备SERVER1
    public static String backupPrimaryHost;
    // 备SERVER2
    public static String backupSecondaryHost;

    // 应用标识，请求参数里带上
    public static String appId = "eastnews";
    public static String appKey = "eastnews_key";
    public static String appSecret = "eastnews_secret";
    public static String APP_ID = appId;
    public static String CLIENT_TYPE = "android";
    public static String PRODUCT = "eastnews";
    public static String PRODUCT_ID = "1";
    public static String PRODUCT_NAME = "eastnews";
    public static String PRODUCT_TYPE = "news";
    public static String SOFT_NAME = "eastnews";
    public static String SOFT_TYPE = "news";
    public static String TOKEN = "";
    public static String VERSION = AppConfig.versionName;
    public static String appVersion = AppConfig.versionName;
    public static String channel = AppConfig.CHANNEL;
    public static String channelId = AppConfig.CHANNEL;
    public static String softCode = "1";
    public static String colCode = "1";
    public static String bz = "";
    public static String codeBz = "";

    public static void init() {
        AppConfig.loadVersion();
        VERSION = appVersion = AppConfig.versionName;
        primaryHost = AppConfig.primaryServerHost;
        secondaryHost = AppConfig.secondaryServerHost;
        backupPrimaryHost = AppConfig.primaryServerHost;
        backupSecondaryHost = AppConfig.secondaryServerHost;
    }


}
