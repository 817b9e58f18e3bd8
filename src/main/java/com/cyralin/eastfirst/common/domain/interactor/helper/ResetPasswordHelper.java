/*
 * Resets an account password. resetPassword posts the account name, the encrypted new password and
 * a verification code to the reset URL. On stat 0 ResetPasswordCallback saves a new LoginInfo
 * holding the account name and new password through AccountManager, then calls onSuccess with no
 * value; any other stat goes to onFailure.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordHelper {

    public void resetPassword(Context context, String accountName, String password, String verifyCode, CommentCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("accountname", accountName));
        // The server gets only the encrypted password; the plain value goes to the callback, which
        // puts it on the saved login record.
        params.add(new BasicNameValuePair("newpwd", DeviceUtils.encryptPassword(password)));
        params.add(new BasicNameValuePair("code", verifyCode));
        String resetPasswordUrl = UrlConstants.resetPwdUrl;
        AccountFormRequest request = new AccountFormRequest(context, resetPasswordUrl, params);
        request.execute(new ResetPasswordCallback(context, request, accountName, password, callback));
    }

    /**
     * Handler for one reset reply, holding the account name and plain new password needed to build
     * the saved record.
     */
    class ResetPasswordCallback extends JsonResponseHandler {

        private String accountName;
        private String newPassword;

        public ResetPasswordCallback(Context context, AccountFormRequest request, String accountname, String newPassword, CommentCallback callback) {
            super(context, request, callback);
            this.accountName = accountname;
            this.newPassword = newPassword;
        }

        @Override
        public void handleResponse(JSONObject response) throws JSONException {
            int stat = response.getInt("stat");
            if (stat == 0) {
                // A fresh LoginInfo is given only the account, the password, platform 1 and
                // remember-password off; its other fields keep what the no-argument constructor
                // sets.
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setAccount(accountName);
                loginInfo.setPassword(newPassword);
                loginInfo.setPlatform(1);
                loginInfo.setRemPwd(false);
                AccountManager.getInstance(context).saveLoginInfo(context, loginInfo, 5);
                onSuccess();
            } else {
                // On any nonzero stat nothing is saved, and the stat itself goes to onFailure.
                onFailure(stat);
            }
        }

    }

}
