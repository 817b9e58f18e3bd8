package com.cyralin.eastfirst.business.login;

import android.graphics.Bitmap;

public interface LoginContract {

    interface LoginView {
        void hideLoading();

        void showCaptcha(Bitmap captcha);

        void showLoadFailed();

        void onLoginSuccess();

        void onSmsCodeSent();
    }
}
