/*
 * Sends a login form with the login name, user type and app version name, then turns the integer
 * stat in the JSON reply into success or failure on the caller's CommentCallback. requestUserLogin
 * builds the request, and LoginCallback, which receives that same AccountFormRequest, interprets
 * the reply.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppVersionUtils;

public class LoginHelper {

    /**
     * 登录请求
     */
    public void requestUserLogin(Context context, final String loginname, final int userType,
                                 CommentCallback callback) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("loginname", loginname));
        // The int is sent as its decimal string, e.g. userType 2 becomes "2".
        params.add(new BasicNameValuePair("usertype", userType + ""));
        params.add(new BasicNameValuePair("appVer", AppVersionUtils.getVersionName(context)));

        String url = UrlConstants.LOGIN_URL;
        AccountFormRequest accountFormRequest = new AccountFormRequest(context, url, params);
        accountFormRequest.execute(new LoginCallback(context, accountFormRequest, callback));
    }

    class LoginCallback extends JsonResponseHandler{

        public LoginCallback(Context context, AccountFormRequest httpRequest, CommentCallback callback) {
            super(context, httpRequest, callback);
        }

        @Override
        public void handleJson(JSONObject json) throws JSONException {
            int stat = json.getInt("stat");
            // Both 0 and 1 count as success, and the stat value is passed on so the callback can
            // tell them apart; any other value, e.g. 2, goes to onFailure(2). A reply without stat
            // makes getInt throw JSONException, which handleJson declares rather than catching.
            if (stat == 1 || stat == 0) {
                onSuccess(stat);

            } else {
                onFailure(stat);
            }
        }
    }


}
