package com.cyralin.eastfirst.common.view;

/**
 * 新闻页面视图标记接口
 */
public interface NewsView2 {
}
