/*
 * Mediates password login between a view callback and NormalLoginPresenter. login checks
 * connectivity, shows loading and hands the credentials on. The remote side reports back through
 * showToast, onLoginSuccess and hideLoading, which forward to the same view.
 */
package com.cyralin.eastfirst.business.login.presenter;

import android.content.Context;

import com.cyralin.eastfirst.business.login.LoginCallbacks.LoginViewCallback;
import com.cyralin.eastfirst.business.login.remote.NormalLoginPresenter;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastnews.R;

public class LoginPresenter {
    private LoginViewCallback view;
    private NormalLoginPresenter api;

    public LoginPresenter(LoginViewCallback view){
        this.view = view;
        api = new NormalLoginPresenter(this);
    }

    /**
     * With no network only a toast appears, and the view's loading state is untouched; account and
     * password are passed on without any checks here.
     */
    public void login(String account,String password,boolean rememberPwd) {
        Context context = AppUtils.getContext();
        boolean netState = NetworkUtils.isNetworkAvailable(context);
        if (!netState) {
            AppUtils.showToast(AppUtils.getString(R.string.load_network_error_no_refresh));
        } else {
            view.showLoading();
            api.login(account,password,rememberPwd);
        }
    }
    public void showToast(String toast){
        AppUtils.showToast(toast);
    }
    /**
     * Success is reported to the view before loading is hidden.
     */
    public void onLoginSuccess(){
        view.onLoginSuccess();
        view.hideLoading();
    }
    public void hideLoading(){
        view.hideLoading();
    }
}
