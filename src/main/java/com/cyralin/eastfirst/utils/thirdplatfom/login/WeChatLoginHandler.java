/*
 * Runs WeChat login through one process-wide instance. Creating it loads the token saved under
 * type 4 and registers the app with a new IWXAPI. login stores the caller's callback, puts a
 * WeChatLoginListener in the static sharedCallback and sends an auth request for the user-info
 * scope. That listener's OnSucess rereads the stored token and starts WeChatTokenLoginTask; its
 * onError passes the reason to the caller's callback.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.manager.WeChatLoginManager;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;
import com.cyralin.eastfirst.utils.thirdplatfom.login.task.WeChatTokenLoginTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatLoginHandler implements LoginStarter {

    /**
     * Static, and replaced each time loadToken runs, so every holder sees the most recently
     * registered API.
     */
    public static IWXAPI wxApi;

    Oauth2AccessToken accessToken;
    Context context;
    int tokenType = 4;
    boolean forceLogin = false;
    CommentCallback callback;
    public static CommentCallback sharedCallback;
    public static WeChatLoginHandler instance;

    /**
     * The application context of the first call's context is kept for the instance's whole life;
     * contexts passed on later calls are ignored.
     */
    public static WeChatLoginHandler getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatLoginHandler(context.getApplicationContext());
        }
        return instance;
    }

    private WeChatLoginHandler(Context context) {
        this.context = context;
        loadToken();
    }

    public void loadToken() {
        accessToken = ThirdPlatformTokenStore.readAccessToken(context, tokenType);
        // Created with a null app id, then registered with AppConfig.wxAppId in the constructor,
        // before any auth request can be sent.
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(AppConfig.wxAppId);
    }

    public boolean isWeChatReady() {
        boolean appInstalled = wxApi.isWXAppInstalled();
        boolean appSupport = wxApi.isWXAppSupportAPI();
        return appInstalled && appSupport;
    }

    class WeChatLoginListener extends DialogResponseCallback{

        public WeChatLoginListener(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            // Rereads the token because the instance's copy was loaded at construction; the token
            // must already be saved under type 4 when this runs.
            accessToken = ThirdPlatformTokenStore.readAccessToken(context, tokenType);
            loginWithToken();
            return super.OnSucess();
        }

        @Override
        public boolean onError(int reason) {
            // login must have run first, because callback is set only there.
            callback.onError(reason);
            return super.onError(reason);
        }

    }

    public void sendAuthRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_east";
        wxApi.sendReq(req);
    }

    public void loginWithToken() {
        WeChatTokenLoginTask loginTask = new WeChatTokenLoginTask();
        loginTask.start(context, accessToken, callback);
        MToast.showToast(context, "正在获取授权信息", Toast.LENGTH_SHORT);
    }

    @Override
    public void login(boolean isForceLogin, CommentCallback callback) {
        // Sets the shared WeChatLoginManager's auth state before the request is sent.
        WeChatLoginManager.getInstance().setAuthState(2);
        forceLogin = isForceLogin;
        this.callback = callback;
        // The listener gets no dialog; the caller's callback is reached only through this listener
        // and loginWithToken.
        sharedCallback = new WeChatLoginListener(context, null);
        sendAuthRequest();
    }

}
