/*
 * Static checks on the third-party SDK objects held by ThirdLoginManager. One asks whether WeChat
 * is installed and supports the API; the other asks whether Tencent SSO login is possible for a
 * given activity.
 */
package com.cyralin.eastfirst.business.thirdplatform.wechat;

import android.app.Activity;

import com.cyralin.eastfirst.business.thirdplatform.manager.ThirdLoginManager;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeChatHelper {
    /**
     * 微信是否可用
     */
    public static boolean isWeChatAvailable() {
        IWXAPI wxApi = ThirdLoginManager.getInstance().getWxApi();
        // Both must hold, so an installed app that fails isWXAppSupportAPI gives false.
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }

    /**
     * 是否支持QQ SSO授权
     */
    public static boolean isSsoLoginSupported(Activity context) {
        return ThirdLoginManager.getInstance().getTencent().isSupportSSOLogin(context);
    }

}
