/*
 * Holds request source values and the bonus config address, built once from apiHost's value when
 * this class first loads.
 */
package com.cyralin.eastfirst.config;

/**
 * 热榜请求的来源参数、金币上限配置地址
 */
public class Constants {

    // 热榜请求来源
    public static final String SOURCE = "app";
    public static final String LOCAL_SOURCE = "local";

    // 金币上限配置
    public static final String BONUS_CONFIG_URL = "http://" + AppConfig.apiHost + "/bonus/config";
}
