/*
 * Screen with no layout that takes the Bundle from its intent, calls the Tencent SDK's QQ or QQ
 * zone share, and finishes once an outcome arrives. The SDK returns its result through
 * onActivityResult, which forwards it so shareListener fires. Every outcome is passed to
 * ShareResultHandler with the platform name before the screen closes.
 */
package com.cyralin.eastfirst.business.share.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyralin.eastfirst.business.share.domain.helper.ShareParamsBundler;
import com.cyralin.eastfirst.business.share.view.ShareResultHandler;
import com.cyralin.eastfirst.utils.thirdplatfom.login.QQLoginActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

/**
 * 隐藏的QQ分享页：把 Intent 里的分享参数交给 QQ（好友或空间），结果提示后关闭
 */
public class QQShareActivity extends Activity {

    /**
     * Set in onCreate before the share call, so the listener reports the right platform name.
     */
    private String platform;
    private ShareResultHandler resultHandler;

    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            resultHandler.onShareCompleted(platform, 0, new HashMap<String, Object>());
            finish();
        }

        @Override
        public void onError(UiError error) {
            // A null error is reported with code -1 and an empty message.
            resultHandler.onShareFailed(platform, error == null ? -1 : error.errorCode,
                    new Exception(error == null ? "" : error.errorMessage));
            finish();
        }

        @Override
        public void onCancel() {
            // Cancel is reported with code -1.
            resultHandler.onShareCanceled(platform, -1);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultHandler = new ShareResultHandler(this);
        Bundle params = getIntent() == null ? null : getIntent().getExtras();
        // Without extras the screen closes at once; resultHandler has already been created by
        // then.
        if (params == null) {
            finish();
            return;
        }
        Tencent tencent = QQLoginActivity.getTencent(this);
        // getInt returns 0 for a missing key, so any bundle not marked as QQ zone goes to QQ.
        if (params.getInt(ShareParamsBundler.KEY_TARGET) == ShareParamsBundler.TARGET_QZONE) {
            platform = "QQZone";
            tencent.shareToQzone(this, params, shareListener);
        } else {
            platform = "QQ";
            tencent.shareToQQ(this, params, shareListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned result to the Tencent SDK, which delivers it to shareListener;
        // without this the listener would not fire.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }
}
