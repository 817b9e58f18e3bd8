package com.cyralin.common.utils;

import android.content.Context;

/**
 * 保存应用级 Context，供 common 包里不带 Context 参数的工具方法使用
 */
public class ContextInitializer {

    private static final ContextInitializer INSTANCE = new ContextInitializer();

    private Context context;

    private ContextInitializer() {
    }

    public static ContextInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getContext() {
        return context;
    }
}
