/*
 * Callbacks a password login screen implements: show and hide a loading indicator, and react to a
 * successful login.
 */
package com.cyralin.eastfirst.business.login;

/**
 * 账号密码登录的界面回调
 */
public interface LoginCallbacks {

    interface LoginViewCallback {
        /** 显示登录加载框 */
        void showLoading();

        void hideLoading();

        void onLoginSuccess();
    }
}
