package com.cyralin.eastfirst.business.ota.update;

import android.app.Activity;
import android.widget.ProgressBar;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.log.Logger;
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
    private Activity activity;
    private UpgradeManager upgrader;

    public VersionChecker(Activity activity, UpgradeManager upgrader) {
        this.activity = activity;
        this.upgrader = upgrader;
    }

    public void checkVersion(BaseRxSubscriber<CheckInfo> subscriber) {
        String url = ApiUrls.CHECK_VERSION_URL;
        String fh = FavoritesHolder.getInstance().getData();
        fh = AppConfig.APP_TYPE;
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
                .b(e.g.a_2.c())
                .c(e.g.a_2.c())
                .a(new e.c.d_2<CheckInfo, CheckInfo>() {
                    @Override
                    public CheckInfo call(CheckInfo checkInfo) {
                        subscriber.handleData(checkInfo);
                        return checkInfo;
                    }
                })
                .a(e.a.b.a_2.a())
                .b(subscriber);
        Logger.debug("checkVersion.getUrl()=" + url);
    }

    public void downloadApk(String downloadUrl,ApkUpdater updater,ProgressBar progressBar,String versionCode) {
        updater.startDownload(downloadUrl, progressBar,versionCode);
    }
}
