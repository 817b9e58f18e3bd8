package com.cyralin.eastfirst.config;

/**
 * EventBus 上发送的字符串事件
 */
public class EventTags {

    /** MainActivity 已销毁 */
    public static final String MAIN_DESTROYED = "main_destroyed";
    /** 解除 NewsView 的注册：MainActivity 销毁时发出的就是这个事件 */
    public static final String UNBIND_VIEW = MAIN_DESTROYED;
    /** 切到新闻 tab */
    public static final String SELECT_NEWS_TAB = "select_news_tab";
}
