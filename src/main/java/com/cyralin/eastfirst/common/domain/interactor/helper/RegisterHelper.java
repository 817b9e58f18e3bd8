/*
 * Creates a new account. register posts the login name, encrypted password, nickname, sex,
 * verification code and app version name to the register URL. On stat 0 RegisterCallback builds a
 * LoginInfo from the submitted name, nickname and sex with platform 1, saves it through
 * AccountManager, and passes the server message to onSuccess. Any other stat sends the message to
 * onFailure.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppVersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterHelper {

    public void register(Context context, String loginname, String verifyCode, int sex, String nikeName, String password, CommentCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("accountname", loginname));
        // Only the encrypted form of the password is sent; the plain value is passed to
        // RegisterCallback, whose constructor does not keep it.
        params.add(new BasicNameValuePair("password", DeviceUtils.encryptPassword(password)));
        params.add(new BasicNameValuePair("nickname", nikeName));
        params.add(new BasicNameValuePair("sex", sex + ""));
        params.add(new BasicNameValuePair("code", verifyCode));
        params.add(new BasicNameValuePair("appver", AppVersionUtils.getVersionName(context)));
        String registerUrl = UrlConstants.registerUrl;
        AccountFormRequest request = new AccountFormRequest(context, registerUrl, params);
        // The callback receives the submitted details because the reply is read only for stat and
        // msg.
        request.execute(new RegisterCallback(context, request, loginname, nikeName, password, sex, callback));
    }

    class RegisterCallback extends JsonResponseHandler {

        /**
         * Copies of the submitted values, used to build the saved login record after a successful
         * reply.
         */
        private String nickname;
        private String accountName;
        private int sex;

        public RegisterCallback(Context context, AccountFormRequest request, String loginname, String nickname, String password, int sex, CommentCallback callback) {
            super(context, request, callback);
            this.accountName = loginname;
            this.nickname = nickname;
            this.sex = sex;
        }

        @Override
        public void handleResponse(JSONObject response) throws JSONException {
            int stat = response.getInt("stat");
            String msg = response.getString("msg");
            if (stat == 0) {
                // The record is built only from the submitted values, with the remaining
                // constructor fields empty or false.
                LoginInfo loginInfo = new LoginInfo(accountName, "", nickname, "", sex, false);
                // Accounts created here are always saved with platform 1.
                loginInfo.setPlatform(1);
                AccountManager.getInstance(context).saveLoginInfo(context, loginInfo, 1);
                onSuccess(msg);
            } else {
                onFailure(msg);
            }
        }

    }

}
