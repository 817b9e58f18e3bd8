package com.cyralin.eastfirst.common.view;

/**
 * 启动页视图标记接口（TitleLoader 的视图）
 */
public interface WelcomeView {
}
