/*
 * A lazily created singleton that opens QQLoginActivity and later passes its outcome to the
 * listener stored by the last login call. onAuthResult turns cancel and failure into onError with
 * platform 3, and onLoginInfoReceived forwards success.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import android.app.Activity;
import android.content.Intent;

import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.view.activity.QQLoginActivity;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;

/**
 * QQ登录：打开 QQLoginActivity 授权并取得用户资料，结果交给最近一次 login 的监听
 */
public class QQLoginManager {
    /**
     * Replaced by each login call and never cleared here, so only the most recent caller hears any
     * result.
     */
    private ThirdLoginListener listener;
    private static QQLoginManager instance;

    private QQLoginManager() {
    }

    public static QQLoginManager getInstance() {
        // The lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (QQLoginManager.class) {
                if (instance == null) {
                    instance = new QQLoginManager();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, ThirdLoginListener listener) {
        this.listener = listener;
        Intent intent = new Intent(activity, QQLoginActivity.class);
        // Nothing waits for the activity here. The outcome must come back through onAuthResult or
        // onLoginInfoReceived.
        activity.startActivity(intent);
    }

    /**
     * status: 1 取消 (-3), 2 失败 (-2)
     */
    public void onAuthResult(int result) {
        // Any result other than 1 or 2 is ignored, and no callback fires for it.
        switch (result) {
            case 1:
                if (listener != null)
                    listener.onError(3, -3);
                break;
            case 2:
                if (listener != null)
                    listener.onError(3, -2);
                break;
        }
    }

    public void onLoginInfoReceived(LoginInfo loginInfo) {
        if (listener != null) {
            listener.onSuccess(loginInfo);
        }
    }
}
