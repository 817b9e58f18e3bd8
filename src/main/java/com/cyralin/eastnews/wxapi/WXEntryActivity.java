/*
 * Receives results that WeChat hands back through an intent and turns them into login or share
 * outcomes. handleIntent dispatches to onReq or onResp. A successful auth starts a background HTTP
 * call that swaps the code for a token. The result is posted back to the main thread, where the
 * token is saved under platform 4 and WeChatLoginManager fetches user info, or the failure is
 * reported. Share results go to ShareResultHandler. Both handlers end in finish; on the
 * auth-success path, finish waits until the token request returns.
 */
package com.cyralin.eastnews.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.share.view.ShareResultHandler;
import com.cyralin.eastfirst.business.thirdplatform.manager.ThirdLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.WeChatLoginManager;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信回调页：微信授权、分享的结果由微信打开本页交回。
 * 授权成功后用 code 换取 access_token，存为平台 4 的 token，再由 WeChatLoginManager 取用户资料。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * WeChat OAuth endpoint that exchanges an authorization code for an access token.
     */
    private static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If handleIntent returns false, the page closes at once without showing anything.
        if (!ThirdLoginManager.getInstance().getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent delivered to this reused
        // instance, before that intent is handled.
        setIntent(intent);
        ThirdLoginManager.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // A successful auth returns early, because finish has to wait for the token request. A
            // cancel maps to result 1 and any other error to result 2.
            if (resp.errCode == BaseResp.ERR_OK) {
                requestToken(((SendAuth.Resp) resp).code);
                return;
            }
            // -2 用户取消，其他为授权失败
            onAuthFailed(resp.errCode == BaseResp.ERR_USER_CANCEL ? 1 : 2);
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Share results are reported as "weChat". Success passes an empty map, and failure
            // wraps WeChat's errStr in an Exception.
            ShareResultHandler resultHandler = new ShareResultHandler(this);
            if (resp.errCode == BaseResp.ERR_OK) {
                resultHandler.onShareCompleted("weChat", resp.errCode, new HashMap<String, Object>());
            } else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
                resultHandler.onShareCanceled("weChat", resp.errCode);
            } else {
                resultHandler.onShareFailed("weChat", resp.errCode, new Exception(resp.errStr));
            }
        }
        finish();
    }

    /**
     * 用授权 code 换取 access_token（网络请求在后台线程）
     */
    private void requestToken(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // token stays null on every failure path: a non-2xx reply, a missing body, JSON
                // without access_token, or any exception. Each of these ends in onAuthFailed(2).
                Oauth2AccessToken token = null;
                try {
                    HttpUrl url = HttpUrl.parse(TOKEN_URL).newBuilder()
                            .addQueryParameter("appid", AppConfig.wxAppId)
                            .addQueryParameter("secret", AppConfig.wxAppSecret)
                            .addQueryParameter("code", code)
                            .addQueryParameter("grant_type", "authorization_code")
                            .build();
                    // execute blocks until the reply arrives, which is why this runs on its own
                    // thread and not on the main thread.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject json = new JSONObject(response.body().string());
                            // A reply without access_token, such as an error object, leaves token
                            // null.
                            if (json.has("access_token")) {
                                token = new Oauth2AccessToken();
                                token.setToken(json.getString("access_token"));
                                token.setUid(json.optString("openid"));
                                // expires_in is turned into a decimal string, so 7200 becomes
                                // "7200". A missing field reads as 0 and gives "0".
                                token.setExpiresIn(String.valueOf(json.optLong("expires_in")));
                                token.setRefreshToken(json.optString("refresh_token"));
                            }
                        }
                    } finally {
                        // Closing in finally releases the response even when reading or parsing
                        // the body throws.
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed because the posted Runnable can only capture effectively
                // final locals.
                final Oauth2AccessToken result = token;
                // The outcome is applied on the main thread, and finish runs only after it has
                // been passed on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            onAuthFailed(2);
                        } else {
                            onAuthSuccess(result);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private void onAuthSuccess(Oauth2AccessToken token) {
        // The token goes into the store before fetchUserInfo is called.
        ThirdPlatformTokenStore.saveToken(getApplicationContext(), 4, token);
        WeChatLoginManager.getInstance().fetchUserInfo();
    }

    /**
     * @param result 1 取消，2 失败
     */
    private void onAuthFailed(int result) {
        WeChatLoginManager.getInstance().onAuthResult(result);
    }
}
