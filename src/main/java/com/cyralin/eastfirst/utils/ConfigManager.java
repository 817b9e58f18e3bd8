/*
 * A plain ContextWrapper over the Application that adds no behavior, so every Context call goes to
 * the application.
 */
package com.cyralin.eastfirst.utils;

import android.app.Application;
import android.content.ContextWrapper;

/**
 * 应用级配置上下文：包装 Application，供需要 Context 的配置读取使用
 */
public class ConfigManager extends ContextWrapper {

    public ConfigManager(Application application) {
        super(application);
    }
}
