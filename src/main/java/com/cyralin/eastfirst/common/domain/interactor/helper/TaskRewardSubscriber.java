/*
 * Rx subscriber for stats-report replies that re-sends the report through StatsReporter on failure
 * and, on success, may show a reward toast and bumps a per-account read counter. errorCode and
 * retryCount are shared by onNext and onError, and the same subscriber is passed back as this, so
 * both paths together allow at most three retries.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import com.google.gson.Gson;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.LogUtils;
import com.cyralin.eastnews.R;

import rx.Subscriber;

public class TaskRewardSubscriber extends Subscriber {

    /**
     * Starts at -1 so an onError before any reply is treated as a failure and retried.
     */
    private int errorCode = -1;
    private int retryCount = 0;

    @Override
    public void onNext(Object responseString) {
        // Expects String items; any other type throws ClassCastException here, outside
        // handleResponse's catch.
        handleResponse((String) responseString);
    }

    public void handleResponse(String responseString) {
        try {
            SimpleHttpResposeEntity simpleHttpResposeEntity = new Gson().fromJson(responseString, SimpleHttpResposeEntity.class);
            if (null != simpleHttpResposeEntity) {
                String errCode = simpleHttpResposeEntity.getErr_code();
                if (null != errCode) {
                    // A non-numeric err_code throws NumberFormatException, which the catch logs,
                    // leaving errorCode at its previous value.
                    errorCode = Integer.valueOf(errCode);
                    // E.g. three replies with err_code -1 raise retryCount to 1, 2 and 3, each
                    // re-sending; a fourth negative reply matches neither branch and is dropped.
                    if (errorCode < 0 && retryCount < 3) { //如果请求出错并且失败次数小于3
                        retryCount++;
                        LogUtils.debug(ApiUrls.STATS_URL + " Retry： RetryCount = " + retryCount);
                        StatsReporter.reportWithAccid(ApiUrls.STATS_URL, this);
                        return;
                    }
                    if (errorCode == 0) {
                        String showStep = simpleHttpResposeEntity.getShow_step();
                        // The toast needs show_step "1" and a logged-out user; it shows the step
                        // after a string resource, with the bonus prefixed by "+".
                        if ("1".equals(showStep) && !AppConfig.isLogin()) {
                            String hintMsg = AppUtils.getString(R.string.task_center_task2) + simpleHttpResposeEntity.getStep();
                            MToast.showToastWithImageHorizontal(AppUtils.getContext(), hintMsg, "+" + simpleHttpResposeEntity.getBonus(), R.drawable.notice_gold, 1);
                        }
                        String accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
                        // The count starts from 0 under a key ending in the accid, so each account
                        // keeps its own count.
                        int readCount = PreferenceUtils.get(AppUtils.getContext(), "read_count" + accid, 0);
                        PreferenceUtils.put(AppUtils.getContext(), "read_count" + accid, readCount + 1);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug(ApiUrls.STATS_URL + " handleResponse failed: " + e);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Once any reply has set errorCode to 0 or above, later errors are not retried.
        if (errorCode < 0 && retryCount < 3) { //如果请求出错并且失败次数小于3
            retryCount++;
            LogUtils.debug(ApiUrls.STATS_URL + " Retry： RetryCount = " + retryCount);
            StatsReporter.reportWithAccid(ApiUrls.STATS_URL, this);
            return;
        }
    }
}
