// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk). There is no WeChat app here: the API answers
// as a WeChat user who accepts. sendReq hands the response back the way WeChat does, by starting the app's
// "<package>.wxapi.WXEntryActivity" with the response in its extras, where handleIntent reads it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context, appId);
    }

    static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context == null ? null : context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, unlike the WeChat SDK, which checks whether the WeChat app
            // is installed on the device.
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // Always true here, while the WeChat SDK checks that the installed WeChat is new
            // enough for the API.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || context == null) {
                return false;
            }
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                // a user who accepts: WeChat hands back a one-time code and the echoed state
                auth.code = UUID.randomUUID().toString().replace("-", "");
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof SendMessageToWX.Req) {
                if (((SendMessageToWX.Req) req).message == null) {
                    return false;
                }
                resp = new SendMessageToWX.Resp();
            } else {
                // Only sign-in and share requests work here; the WeChat SDK passes other request
                // types on to WeChat.
                return false;
            }
            resp.errCode = BaseResp.ERR_OK;
            resp.transaction = req.transaction;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getExtras() == null) {
                return false;
            }
            Bundle bundle = intent.getExtras();
            int type = bundle.getInt("_wxapi_command_type", 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                resp = new SendAuth.Resp();
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.fromBundle(bundle);
            handler.onResp(resp);
            return true;
        }
    }
}
