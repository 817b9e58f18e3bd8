/*
 * Posts a form with accid, loginname and usertype to LOGIN_URL and handles the JSON reply in an
 * inner handler. When the reply's stat is zero, the handler removes the stored login info for that
 * login type and reports success to the callback. Any other stat reports failure with the server's
 * stat and msg.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.config.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequester {

    public void requestLogin(Context context, String userId, String loginName, int loginType, CommentCallback listener){
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("accid", userId));
        data.add(new BasicNameValuePair("loginname", loginName));
        // usertype is sent as the decimal text of loginType.
        data.add(new BasicNameValuePair("usertype", "" + loginType));

        String loginUrl = UrlConstants.LOGIN_URL;
        AccountFormRequest logger = new AccountFormRequest(context, loginUrl, data);
        LoginResponseHandler loginHandler = new LoginResponseHandler(context, logger, loginType, listener);
        logger.execute(loginHandler);
    }


    /**
     * Keeps loginType so that the success path knows which stored login info to remove.
     */
    class LoginResponseHandler extends JsonResponseHandler {

        private int loginType;

        public LoginResponseHandler(Context context, AccountFormRequest logger, int loginType, CommentCallback listener) {
            super(context, logger, listener);
            this.loginType = loginType;
        }

        @Override
        public void onJsonResponse(JSONObject response) throws JSONException {
            // Both stat and msg are read before the check, so a reply missing either key throws
            // JSONException out of this method, even when it is a success.
            int stat = response.getInt("stat");
            String msg = response.getString("msg");
            if (stat == 0) {
                AccountManager.getInstance(context).removeLoginInfo(context, loginType);
                notifySuccess();
            } else {
                notifyFailure(stat, msg);
            }
        }
    }
}
