/*
 * Entry point for third-party login, held as a singleton that creates the WeChat and QQ SDK
 * objects once. login stores the caller's listener and activity, then sends platform 5 to Sina, 3
 * to QQ and 4 to WeChat. Each platform manager receives the internal loginListener rather than the
 * caller's. A successful platform login passes through ThirdAccountVerifier, which reports to the
 * caller and may invoke confirmListener. That listener shows a dialog choosing between a
 * server-side bind through ThirdPartyLoginHandler and a local NormalLoginHandler login. Errors go
 * straight to the caller.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import android.app.Activity;

import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.business.thirdplatform.listener.ConfirmLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.login.ThirdAccountVerifier;
import com.cyralin.eastfirst.business.thirdplatform.login.ThirdPartyLoginHandler;
import com.cyralin.eastfirst.business.thirdplatform.login.NormalLoginHandler;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ThirdLoginManager {
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * Holds the caller of the most recent login; a new login started before the last one finishes
     * redirects every pending result here.
     */
    private ThirdLoginListener callback;
    private Activity activity;
    /**
     * Sits between each platform manager and the caller, so a success is verified before the
     * caller hears about it.
     */
    private ThirdLoginListener loginListener = new ThirdLoginListener() {
        @Override
        public void onSuccess(LoginInfo info) {
            //登录成功后校验此账号是否已经注册
            new ThirdAccountVerifier().verify(info, callback, confirmListener);
        }

        @Override
        public void onError(int platform, int error_code) {
            // Errors skip verification and reach the caller with the platform's code unchanged.
            callback.onError(platform, error_code);
        }
    };
    /**
     * Passed to ThirdAccountVerifier; the listener handed to onConfirm is the one the chosen
     * handler reports to.
     */
    private ConfirmLoginListener confirmListener = new ConfirmLoginListener() {
        @Override
        public void onConfirm(final LoginInfo info, final ThirdLoginListener listener) {
            ShareLoginTipDialog shareLoginTipDialog = new ShareLoginTipDialog(activity);
            shareLoginTipDialog.setMessage("本机已经注册过，继续登录将绑定到对应账户");
            shareLoginTipDialog.setPostiveButton("确定");
            shareLoginTipDialog.setNagativeButton("取消");
            // The dialog cannot be dismissed by touching outside it or by the back key, so one of
            // its two buttons must decide.
            shareLoginTipDialog.setCanceledOnTouchOutside(false);
            shareLoginTipDialog.setCancelable(false);
            shareLoginTipDialog.setOnDialogListener(new ShareLoginTipDialog.OnDialogListener() {
                @Override
                public void OnLogin() {
                    String accid = "";
                    // accid stays empty when no account is logged in on the device; otherwise the
                    // current account's id is sent with the bind request.
                    if ((AccountManager.getInstance(activity).getCurrentLoginInfo(activity)) != null) {
                        accid = AccountManager.getInstance(activity).getCurrentLoginInfo(activity).getAccid();
                    }

                    //登陆注册接口
                    new ThirdPartyLoginHandler().login(0, info.getPlatform(), accid, info, listener);//此处完成远程登陆
                }

                // Cancel does not abort the login: it still logs in with the platform's profile
                // fields, only without the remote bind.
                @Override
                public void OnCancel() {
                    //仅登陆，在手机上保存账号信息
                    new NormalLoginHandler().login(info.getThirdLoginName(),
                            info.getPlatform(),
                            info.getNickname(),
                            info.getFigureurl(),
                            info.getSex(),
                            listener);
                }
            });
            shareLoginTipDialog.show();
        }
    };
    private static ThirdLoginManager instance;

    private ThirdLoginManager() {
        // The WeChat API is built on the application context and registered with the configured
        // app id once; WeChatLoginManager reuses this instance through getWxApi.
        wxApi = WXAPIFactory.createWXAPI(AppUtils.getContext(), null);
        wxApi.registerApp(AppConfig.wxAppId);
        tencent = Tencent.createInstance(AppConfig.qqAppId, AppUtils
                .getContext());
    }

    public static ThirdLoginManager getInstance() {
        if (instance == null) {
            synchronized (ThirdLoginManager.class) {
                if (instance == null) {
                    instance = new ThirdLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any other platform value starts nothing, although the callback and activity are still
     * replaced.
     */
    public void login(Activity activity, int platform, boolean isForceLogin, ThirdLoginListener listener) {
        this.callback = listener;
        this.activity = activity;
        switch (platform) {
            case 5:
                // Only Sina receives the force flag; the QQ and WeChat calls take no such
                // argument.
                SinaLoginManager.getInstance().login(this.activity, isForceLogin, loginListener);
                break;
            case 3:
                QQLoginManager.getInstance().login(this.activity, loginListener);
                break;
            case 4:
                WeChatLoginManager.getInstance().login(loginListener);
                break;
        }
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public Tencent getTencent() {
        return tencent;
    }

}
