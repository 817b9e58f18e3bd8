/*
 * View callbacks for the password change flow: start the code countdown, close the screen, and
 * show or hide loading.
 */
package com.cyralin.eastfirst.business.login;

/**
 * 修改登录密码
 */
public interface ResetPwdContract {

    interface ResetPwdView {
        /** 验证码已请求，开始倒计时 */
        void onCodeSent();

        /** 修改完成，关闭页面 */
        void closeScreen();

        void showLoading();

        void hideLoading();
    }
}
