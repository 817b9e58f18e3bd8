/*
 * Runs the background work that goes with starting the home screen. This covers registering an
 * offline-download listener, initialising display metrics, requesting update info, configuring
 * push and applying the saved day or night mode. start passes a null payload to
 * HttpSubscriber.load, and the handleData override registers the listener and calls startupSetup.
 * stopListening removes the listener again. The version request runs on TaskExecutor, and its
 * subscriber stores the raw response under the checkinfo preference.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.content.Context;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.offdownload.data.OffLineDownLoadInfo;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.http.api.HttpSubscriber;
import com.cyralin.eastfirst.common.data.remote.http.RxHttpRequest;
import com.cyralin.eastfirst.common.domain.interactor.LuckyBagCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.jpush.JPushHelper;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.CrashReporter;
import com.cyralin.eastfirst.utils.DisplayHelper;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

/**
 * 启动首页的过程中，需要执行的后台业务包装，例如离线下载监听、推送设置、检查版本等。
 */
public class MainInteractorImpl implements LuckyBagCallback {

    private Context context;
    private final String tag = "MainInteracorImpl";

    public MainInteractorImpl(Context context) {
        this.context = context;
    }

    public void start() {
        Void data = null;
        HttpSubscriber task = new HttpSubscriber<Void>() {
            @Override
            public boolean handleData(Void data) {
                return runTask(data);
            }

            public boolean runTask(Void data) {
                // The listener is added before startupSetup runs the rest of the setup.
                OffDownloadManager.getInstance().addListener(listener);
                startupSetup();
                return true;
            }
        };
        task.load(data);
    }

    /**
     * After the first call the field is null, so repeated calls do nothing.
     */
    public void stopListening() {
        if (this.listener != null) {
            OffDownloadManager.getInstance().removeListener(listener);
            listener = null;
        }

    }

    OffDownloadManager.OffDownloadListener listener = new OffDownloadManager.OffDownloadListener() {
        @Override
        public void singelNewsFinished(OffLineDownLoadInfo newsInfo) {
        }

        @Override
        public void singelChannelFinished(OffLineDownLoadInfo channelInfo) {
        }

        // Only the all-channels event is forwarded, as observer code 50. Per-news and per-channel
        // events are ignored.
        @Override
        public void allChannelFinished(OffLineDownLoadInfo newsList) {
            NotifyCenter.getInstance()
                    .notifyObservers(50);
        }
    };

    public void checkVersion() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiService apiService = ApiClient
                        .create(ApiService.class);
                // The update URL gets the app version appended, and CheckVersionSubscriber
                // receives the raw response string.
                RxHttpRequest task = new RxHttpRequest(apiService.fetchRawMessage(appendAppver(ApiUrls.updateInfoUrl)));
                task.execute(new CheckVersionSubscriber());
            }
        });
    }

    public void checkDaysElapsed() {
        long firstOpenTime = PreferenceUtils.getLong(AppUtils.getContext(), "days", 0L);
        long latest =  System.currentTimeMillis() ;
        // 24*60*60*1000 is 86,400,000 ms, one day, and fits in an int.
        if(latest - firstOpenTime < 24*60*60*1000) {
            return;
        }
    }

    /**
     * Uses & when the URL already has a query and ? otherwise. For example, path?x=1 becomes
     * path?x=1&appver=V, and a bare path becomes path?appver=V.
     */
    String appendAppver(String url) {
        return url.contains("?") ?
                url + "&appver=" + AppConfig.appVersion :
                url + "?appver=" + AppConfig.appVersion;
    }

    /**
     * 启动时的初始化工作：屏幕参数、检查版本、推送设置和显示模式。
     */
    private void startupSetup() {
        // Display setup runs first, then the version request, then push setup unless AppConfig
        // excludes push, and finally the night-mode flag.
        DisplayHelper.init(context);
        checkVersion();
        if (!AppConfig.isPushExcluded()) {
            setupPush();
        }
        applyDisplayMode();
    }

    /**
     * 根据保存的显示模式设置全局标记
     */
    public void applyDisplayMode() {
        // A missing value defaults to day. Any stored value other than exactly day turns night
        // mode on.
        String skinModel = PreferenceUtils.getString(context, "mode", "day");
        if ("day".equals(skinModel)) {
            BaseApplication.isNightMode = false;
        } else {
            BaseApplication.isNightMode = true;
        }
    }

    /**
     * 设置推送
     */
    private void setupPush() {
        // When the device setting disables push, JPush is stopped and CrashReporter is
        // unregistered. Otherwise CrashReporter is registered and JPush is started. toggleGetui
        // runs in both cases.
        boolean disabled = DeviceUtils.isPushDisabled(context);
        if (disabled) {
            JPushHelper.getInstance(context).stopJPush();
            disablePushService();
        } else {
            CrashReporter.register(context);
            startJPush();
        }
        toggleGetui();
    }

    /**
     * 开启极光推送
     */
    private void startJPush() {
        //开启极光推送功能
        JPushHelper.getInstance(context).startJpush();
    }

    private void toggleGetui() {
        // The stored getui_taggle value selects one of two calls, and a missing value counts as 0.
        if (PreferenceUtils.getInt(AppUtils.getContext(), "getui_taggle", 0) == 0) {
            com.igexin.sdk.c_2.a().b(context);
        } else {
            com.igexin.sdk.c_2.a().a(context);
        }
    }

    private void disablePushService() {
        CrashReporter.unregister(context);
    }

    class CheckVersionSubscriber extends BaseRxSubscriber<String> {

        @Override
        public boolean handleData(String data) {
            return validate(data);
        }

        public boolean validate(String data) {
            return false;
        }

        public void saveCheckInfo(String info) {
            // Concatenating with "" turns a null response into the string null instead of passing
            // null to the preference store.
            PreferenceUtils.putString(AppUtils.getContext(), "checkinfo", "" + info);
            checkDaysElapsed();
        }

        @Override
        public void onNext(String result) {
            saveCheckInfo(result);
        }

        //任务完成
        @Override
        public void onCompleted() {
        }

        //任务错误
        @Override
        public void onError(Throwable e) {
            Logger.error("getCheckversionInfo onError=" + e.toString());
        }
    }
}
