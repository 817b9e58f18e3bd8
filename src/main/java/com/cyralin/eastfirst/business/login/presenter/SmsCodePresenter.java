/*
 * Drives SMS-code login for a LoginView. sendSmsCode and requestImageCode validate the mobile
 * number, and quickLogin submits the codes; each passes its request to QuickLoginApi only when the
 * network is available. QuickLoginApi reports back through the public callbacks, which mostly hide
 * the view's loading state and show captcha images or toasts. hasCaptcha, passed through from the
 * caller, chooses whether the image code travels with a request.
 */
package com.cyralin.eastfirst.business.login.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.eastfirst.business.login.LoginContract.LoginView;
import com.cyralin.eastfirst.business.login.remote.QuickLoginApi;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastnews.R;

public class SmsCodePresenter {
    private LoginView view;
    private QuickLoginApi api;
    public SmsCodePresenter(LoginView view){
        this.view = view;
        api = new QuickLoginApi(this);
    }

    /**
     * Checks run in order: empty mobile, then a missing image code when hasCaptcha is true, then
     * number validity, and each stops with its own toast. Unlike the other two requests, no
     * loading state is shown before the call.
     */
    public void sendSmsCode(String mobile,String imageCode,boolean hasCaptcha) {
        if (TextUtils.isEmpty(mobile)) {
            AppUtils.showToast("请输入手机号码");
            return;
        }
        if(hasCaptcha && TextUtils.isEmpty(imageCode)) {
            AppUtils.showToast("请输入图形验证码");
            return;
        }else if (!NumberUtils.isMobileNumber(mobile)) {
            AppUtils.showToast("手机号码不合法,请重新填写");
            return;
        }
        Context context = AppUtils.getContext();
        boolean netState = NetworkUtils.isNetworkAvailable(context);
        if (!netState) {
            AppUtils.showToast(AppUtils.getString(R.string.load_network_error_no_refresh));
        } else {
            api.requestSmsCode(mobile,imageCode,hasCaptcha);
        }
    }

    /**
     * Only the number is validated here; loading is shown before the captcha request and is hidden
     * again by onImageCodeLoaded or onImageCodeFailed.
     */
    public void requestImageCode(String mobile){
        if (TextUtils.isEmpty(mobile)) {
            AppUtils.showToast("请输入手机号码");
            return;
        } else if (!NumberUtils.isMobileNumber(mobile)) {
            AppUtils.showToast("手机号码不合法,请重新填写");
            return;
        }
        Context context = AppUtils.getContext();
        boolean netState = NetworkUtils.isNetworkAvailable(context);
        if (!netState) {
            AppUtils.showToast(AppUtils.getString(R.string.load_network_error_no_refresh));
        } else {
            view.showLoading();
            api.requestImageCode(mobile);
        }
    }
    /**
     * No input checks are made here, so empty fields go straight to the server, whose response
     * code chooses the message shown.
     */
    public void quickLogin(String mobile, String imageCode, String sms_code,boolean hasCaptcha){
        Context context = AppUtils.getContext();
        boolean netState = NetworkUtils.isNetworkAvailable(context);
        if (!netState) {
            AppUtils.showToast(AppUtils.getString(R.string.load_network_error_no_refresh));
        } else {
            view.showLoading();
            api.login(mobile,imageCode,sms_code,hasCaptcha);
        }
    }

    /**
     * Loading is hidden before the view is told the code went out.
     */
    public void onSmsCodeSent(){
        view.hideLoading();
        view.onSmsCodeSent();
    }
    public void showCaptcha(Bitmap bitmap){
        view.showCaptcha(bitmap);
    }
    public void hideLoading(){
        view.hideLoading();
    }
    public void showToast(String toast){
        AppUtils.showToast(toast);
    }

    public void onImageCodeLoaded() {
        view.hideLoading();
    }
    public void onImageCodeFailed() {
        view.hideLoading();
    }

    public void onLoginSuccess() {
        view.onLoginSuccess();
        view.hideLoading();
    }

    public void onLoginError() {
        view.hideLoading();
    }
}
