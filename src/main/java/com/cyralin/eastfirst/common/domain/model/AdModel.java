/*
 * Talks to the app's ad server through Retrofit's ApiService. getAdFromServer runs loadNewsPage on
 * an IO thread, lets the subscriber process the reply there through handleData, then delivers it
 * on the Android main thread. postStatistToServer picks the click or show reporting URL and
 * enqueues a report with device, app and account details. The context given to the constructor
 * serves the AccountManager and device lookups.
 */
package com.cyralin.eastfirst.common.domain.model;

import android.content.Context;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParamsHelper;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;

import retrofit2.Callback;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The app's own ads: fetches the ads of a page from the ad server and reports their shows and
 * clicks.
 */
public class AdModel {

    private Context context;

    public AdModel(Context context) {
        // Kept exactly as passed in, not converted to the application context.
        this.context = context;
    }

    /**
     * Loads the ads of a page (pgtype "list", "detail" or "open") into the subscriber, which gets
     * handleData first and then onNext on the main thread.
     */
    public void getAdFromServer(String pgtype, String newstype, String url, String pgnum,
                                final BaseRxSubscriber<InformationEntity> subscriber) {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.loadNewsPage(ApiUrls.adMethodUrl, pgtype, newstype, url, pgnum,
                RequestParamsHelper.buildUserInfoString())
                .subscribeOn(Schedulers.io())
                .map(new Func1<InformationEntity, InformationEntity>() {
                    @Override
                    public InformationEntity call(InformationEntity information) {
                        // Runs on the IO scheduler before observeOn, so work done in handleData
                        // stays off the main thread and must not touch views.
                        subscriber.handleData(information);
                        return information;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Reports a show or a click ("show" / "click") of an ad on a page.
     */
    public void postStatistToServer(String type, String frUrl, String adUrl, String advId, String accurateUrl,
                                    String pgtype, String adpgnum, String adidx,
                                    Callback<SimpleHttpResposeEntity> callback) {
        // Any type other than exactly "click", including null, is reported as a show.
        String url = "click".equals(type) ? ApiUrls.statBdClickUrl : ApiUrls.statBdShowUrl;
        AccountManager accountManager = AccountManager.getInstance(context);
        // Logged-out users are reported with a null accid.
        String accid = accountManager.isOnLine() ? accountManager.getAccid() : null;
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.reportAdClickThrough(url, AppConfig.SOFT_TYPE, AppConfig.SOFT_NAME, frUrl, adUrl, advId,
                DeviceUtils.getImei(context), PreferenceUtils.getString(context, "app_qid", (String) null),
                AppConfig.appTypeId, DeviceUtils.getVersionName(context),
                "Android" + DeviceUtils.getOsVersion(), accid, DeviceUtils.getAppVersion(context),
                DeviceUtils.getDeviceId(context), accurateUrl, pgtype, adpgnum, adidx)
                .enqueue(callback);
    }
}
