/*
 * A process-wide singleton that holds the Context set by init, with accessors for the
 * configuration manager and the stored province. getContext and getAppContext return the same
 * field, which stays null until init runs.
 */
package com.cyralin.eastfirst;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.utils.ConfigManager;

/**
 * 应用级帮助类：保存 Application 的 Context，提供配置上下文和定位到的省份
 */
public class App {

    private static final App INSTANCE = new App();

    private Context context;

    private App() {
    }

    public static App getInstance() {
        return INSTANCE;
    }

    /**
     * BaseApplication.onCreate 里调用
     */
    public static void init(Context context) {
        // Keeping the application context means the singleton never holds on to an activity. It
        // falls back to the given context when that is null.
        INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    public ConfigManager getConfigManager() {
        // The manager lives in a static field of BaseApplication; this only returns it.
        return BaseApplication.configManager;
    }

    /**
     * 定位得到的省份（LocationHelper 写入），未定位时为空串
     */
    public String getLocation() {
        // Before init, the null context short-circuits to "".
        return context == null ? "" : PreferenceUtils.getString(context, "province_name", "");
    }
}
