/*
 * Starts WeChat authorization and reports its outcome to a ThirdLoginListener, as a lazily created
 * singleton. login sends an auth request through the WXAPI shared from ThirdLoginManager and sets
 * authState to 1. fetchUserInfo loads the stored platform 4 token and fetches the profile, while
 * onAuthResult turns failure codes into errors. Both report to the listener stored by the last
 * login call.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.login.WeChatUserInfoFetcher;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.thirdplatfom.ThirdPlatformTokenStore;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;

public class WeChatLoginManager {
    private Context context;
    private Oauth2AccessToken token;
    private IWXAPI wxApi;
    private ThirdLoginListener callback;
    private int authState;
    private static WeChatLoginManager instance;

    private WeChatLoginManager() {
        context = AppUtils.getContext();
        token = ThirdPlatformTokenStore.readAccessToken(
                context, 4);
        // Constructing this manager also constructs ThirdLoginManager if needed, so both use one
        // registered WXAPI.
        wxApi = ThirdLoginManager.getInstance().getWxApi();
    }

    public static WeChatLoginManager getInstance() {
        if (instance == null) {
            synchronized (WeChatLoginManager.class) {
                if (instance == null) {
                    instance = new WeChatLoginManager();
                }
            }
        }
        return instance;
    }

    public void login(ThirdLoginListener callback) {
        this.callback = callback;

        // This class only ever sets authState to 1 itself; any other value comes from callers of
        // setAuthState.
        setAuthState(1);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_east";
        wxApi.sendReq(req);
    }

    public void fetchUserInfo() {
        // The token is read again here, rather than reusing the one from construction, so a token
        // saved after this singleton was created is picked up.
        token = ThirdPlatformTokenStore.readAccessToken(
                context, 4);
        new WeChatUserInfoFetcher().fetchUserInfo(token, callback);
    }

    /**
     * Mirrors SinaLoginManager: result 1 maps to -3 and result 2 to -2, tagged with platform 4.
     * Other results and calls made with no callback set are ignored.
     */
    public void onAuthResult(int result) {
        switch (result) {
            case 1:
                if (callback != null)
                    callback.onError(4, -3);
                break;
            case 2:
                if (callback != null)
                    callback.onError(4, -2);
                break;
        }
    }

    public int getAuthState() {
        return authState;
    }

    public void setAuthState(int authState) {
        this.authState = authState;
    }
}
