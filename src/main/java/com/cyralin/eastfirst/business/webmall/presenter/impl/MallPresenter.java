/*
 * Drives the mall page. loadMall asks the signer for a signed auto-login URL. When the URL
 * arrives, the inner subscriber records the load time in preferences and may copy the URL to the
 * clipboard. It then appends a redirect path carrying Base64 device info and hands the result to
 * the view.
 */
package com.cyralin.eastfirst.business.webmall.presenter.impl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.webmall.model.impl.MallUrlSigner;
import com.cyralin.eastfirst.business.webmall.presenter.MallContract;
import com.cyralin.eastfirst.config.ApiConstants;
import com.cyralin.eastfirst.config.DeviceWhitelist;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.PermissionUtils;

public class MallPresenter implements MallContract.Presenter {

    private MallContract.View2 view;

    /**
     * Most recent delivered URL: first the signed URL, then the same URL extended with the rurl
     * suffix.
     */
    private String lastUrl;

    public MallPresenter(MallContract.View2 view) {
        this.view = view;
    }

    @Override
    public void pause() {

    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void loadMall() {
        MallUrlSigner urlSigner = MallUrlSigner.getInstance(this.appContext);
        // Always signs autoLoginUrl. The result arrives asynchronously on the main thread through
        // MallUrlSubscriber.
        urlSigner.fetchSignedUrl(ApiConstants.autoLoginUrl, new MallUrlSubscriber());
    }

    class MallUrlSubscriber extends BaseRxSubscriber<String> {

        public boolean isValid(String s) {
            return false;
        }

        @Override
        public boolean handleData(String s) {
            return isValid(s);
        }

        /**
         * Forwards every value to onMallUrlReady, including the empty string the signer emits when
         * the timestamp is null.
         */
        @Override
        public void onNext(String s) {
            onMallUrlReady(s);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // Errors are only logged, and the view receives no URL.
            Logger.log("refreshMall===>" + e.toString());

        }

        public void onMallUrlReady(String url) {
            super.onNext(url);
            lastUrl = url;
            // A missing qid stays null and is appended as the text "null". A qid longer than 6
            // characters loses its last 6, e.g. "abc1234567" becomes "abc1".
            String qid = PreferenceUtils.getString(AppUtils.getContext(), "app_qid", (String) null);
            if (!TextUtils.isEmpty(qid)
                    && qid.length() > 6) {
                qid = qid.substring(0, qid.length() - 6);
            }
            String deviceInfo = "os=Android&ver=" + DeviceUtils.getVersionName(AppUtils.getContext()) +
                    "&qid=" + qid;

            // The Base64 text is appended to the rurl filter without URL encoding.
            String encode = Base64.encodeToString(deviceInfo.getBytes(), Base64.NO_WRAP);

            //记录真正加载时间
            PreferenceUtils.putLong(appContext, "lastMallUrl", System.currentTimeMillis());

            // Copies the signed URL before the rurl suffix is added.
            copyToClipboard(appContext, lastUrl);


            // The suffix starts with '&' because the signed URL already carries a query string.
            lastUrl = lastUrl
                    + "&rurl=/Activit_area/?filter=" + encode;

            view.showUrl(lastUrl);
        }

    }


    /**
     * Copies only when the device id is in DeviceWhitelist or
     * PermissionUtils.hasPermission(context, null) returns true. The API-level check guards the
     * clipboard classes, and any exception is printed and swallowed.
     */
    public void copyToClipboard(Context context, String lastUrl) {
        if (DeviceWhitelist.contains(DeviceUtils.getImei(BaseApplication.getAppContext()))
                || PermissionUtils.hasPermission(context, null)) {
            try {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", lastUrl);
                    clipboard.setPrimaryClip(clip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
