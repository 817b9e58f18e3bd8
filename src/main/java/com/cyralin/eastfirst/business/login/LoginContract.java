/*
 * Declares the callbacks a login screen implements for loading, captcha, success and SMS-code
 * events.
 */
package com.cyralin.eastfirst.business.login;

import android.graphics.Bitmap;

public interface LoginContract {

    interface LoginView {
        void hideLoading();

        void showCaptcha(Bitmap captcha);

        void showLoading();

        void onLoginSuccess();

        void onSmsCodeSent();
    }
}
