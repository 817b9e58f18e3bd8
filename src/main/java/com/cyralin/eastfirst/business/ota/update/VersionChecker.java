/*
 * Sends the version check request and starts APK downloads for UpgradeManager. checkVersion builds
 * the request from the app type id, the current version code and the user id, and runs it on an io
 * thread. The subscriber's handleData sees the result there, and the result is then delivered on
 * the main thread. When no subscriber is given, checkUpdate sends the check through an
 * UpgradeManager, creating one in mode 0 when the context is an Activity.
 */
package com.cyralin.eastfirst.business.ota.update;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.business.ota.bean.CheckInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.ApkUpdater;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfoUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

public class VersionChecker {
    private Context activity;
    private UpgradeManager upgrader;

    public VersionChecker(Activity activity, UpgradeManager upgrader) {
        this.activity = activity;
        this.upgrader = upgrader;
    }

    /**
     * 启动时的检查；context 为 Activity 时有新版本会弹出升级框
     */
    public VersionChecker(Context context) {
        // upgrader stays null here, and checkUpdate creates it later when needed.
        this.activity = context;
    }

    public void check() {
        checkUpdate(null);
    }

    /**
     * 新版本安装包已下载完成，等待安装
     */
    public boolean shouldUpdate() {
        // UpgradeManager clears this flag when the server reports no update.
        return PreferenceUtils.getBoolean(AppUtils.getContext(), "success_loaded", false);
    }

    /**
     * subscriber 为 null 时交给 UpgradeManager 处理结果（弹框）
     */
    public void checkUpdate(BaseRxSubscriber<CheckInfo> subscriber) {
        if (subscriber != null) {
            checkVersion(subscriber);
            return;
        }
        // A context that is not an Activity gives no manager, so the call then does nothing.
        if (upgrader == null && activity instanceof Activity) {
            upgrader = new UpgradeManager((Activity) activity, 0);
        }
        if (upgrader != null) {
            upgrader.checkForUpdate();
        }
    }

    /**
     * subscriber must not be null, because its handleData is called inside the map step before
     * delivery.
     */
    public void checkVersion(BaseRxSubscriber<CheckInfo> subscriber) {
        String url = ApiUrls.softwareUpdateUrl;
        String fh = FavoritesHolder.getInstance().getCachedKey();
        // The cached key is replaced by the app type id, which the request sends as fh.
        fh = AppConfig.appTypeId;
        String currentVersion = DeviceUtils.getVersionName(activity);
        String currentVersionCode = DeviceUtils.getVersionCode(activity);
        String userId = DeviceInfoUtils.getUserId(AppUtils.getContext());
        LoginInfo loginInfo = AccountManager.getInstance(activity).getCurrentLoginInfo(activity);
        String accid = null;
        if (loginInfo != null) {
            accid = loginInfo.getAccid();
        }
        String androidId = DeviceUtils.getAndroidId(activity);
        ApiClient.create(ApiService.class).checkUpdate(url, fh, currentVersionCode, userId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<CheckInfo, CheckInfo>() {
                    @Override
                    public CheckInfo call(CheckInfo checkInfo) {
                        subscriber.handleData(checkInfo);
                        return checkInfo;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        Logger.debug("checkVersion.getUrl()=" + url);
    }

    /**
     * Only forwards to ApkUpdater.startDownload. UpgradeManager passes the version name as the
     * last argument and null for the progress bar.
     */
    public void downloadApk(String downloadUrl,ApkUpdater updater,ProgressBar progressBar,String versionCode) {
        updater.startDownload(downloadUrl, progressBar,versionCode);
    }
}
