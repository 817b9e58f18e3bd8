package com.cyralin.eastfirst.config;

/**
 * 第三方平台（新浪微博、微信、QQ）的应用 key，启动时由 BaseApplication 从资源读入
 */
public class AppConfig3 {

    public static String sinaAppKey;
    public static String sinaRedirectUrl;
    public static String wxAppId;
    public static String wxAppSecret;
    public static String qqAppId;
}
