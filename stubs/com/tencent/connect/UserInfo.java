// Stand-in for the QQ Connect SDK (com.tencent.connect): reads the signed-in user's profile. There is no QQ
// server here: for a valid session it answers with the profile JSON the QQ API returns (nickname, gender,
// avatar fields), built from the session's openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid", "the session has no valid access token"));
                    return;
                }
                try {
                    String openId = token.getOpenId();
                    String tail = openId.length() > 4 ? openId.substring(openId.length() - 4) : openId;
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("msg", "");
                    json.put("nickname", "QQ用户" + tail);
                    json.put("gender", "男");
                    json.put("figureurl_qq_1", "");
                    json.put("figureurl_qq_2", "");
                    listener.onComplete(json);
                } catch (Exception e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
