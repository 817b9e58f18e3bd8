/*
 * Signs a user in by account id and saves the returned accounts. login posts the account id, login
 * name, user type, encrypted password and verification code as form parameters to the account-id
 * login URL, and AccidLoginCallback handles the JSON reply. On a stat of 0 the callback turns each
 * entry of the data array into a LoginInfo keyed by its usertype. It then picks the active user
 * type and saves everything as an online, auto-login AccountInfo through the AccountManager
 * singleton before reporting success. Any other stat goes to onFailure with the server message.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccidLoginHelper {

    /**
     * 获取登录用户信息，通过对应平台后台返回的accid
     */
    public void login(Context context, String accid, String loginname, int userType, String password, String verifyCode, CommentCallback callback) {
        // The password is encrypted with DeviceUtils.encryptPassword only for sending; the plain
        // value is also handed to the callback so it can be put on the stored login record.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accid", accid));
        params.add(new BasicNameValuePair("loginname", loginname));
        params.add(new BasicNameValuePair("usertype", userType + ""));
        params.add(new BasicNameValuePair("password", DeviceUtils.encryptPassword(password)));
        params.add(new BasicNameValuePair("code", verifyCode));
        String loginUrl = UrlConstants.accidLoginUrl;
        System.out.println("loginurl=" + loginUrl);
        AccountFormRequest request = new AccountFormRequest(context, loginUrl, params);
        // The callback also gets the requested userType, which it uses as the active type unless
        // the current stored login is a binding.
        request.execute(new AccidLoginCallback(context, request, userType, password, callback));
    }

    /**
     * Handler for one login reply; it keeps the plain password and the caller's user type because
     * the reply is read for neither of them.
     */
    class AccidLoginCallback extends JsonResponseHandler {

        String password;
        int defaultUserType;

        public AccidLoginCallback(Context context, AccountFormRequest request, int usertype, String password, CommentCallback callback) {
            super(context, request, callback);
            this.defaultUserType = usertype;
            this.password = password;
        }

        @Override
        public void handleResponse(JSONObject response) throws JSONException {
            int stat = response.getInt("stat");
            String msg = response.getString("msg");
            // accid is overwritten on each pass of the loop, so the AccountInfo gets the accid of
            // the last data entry; with an empty array it stays "".
            String accid = "";
            if (stat == 0) {
                Map<Integer, LoginInfo> loginInfoMap = new HashMap<Integer, LoginInfo>();
                JSONArray jsonArray = response.getJSONArray("data");
                // Example: entries with usertype 1 and 3 give a map with keys 1 and 3; two entries
                // with the same usertype keep only the later one, since put replaces the earlier.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataItem = jsonArray.getJSONObject(i);
                    accid = dataItem.getString("accid");
                    int usertype = dataItem.getInt("usertype");
                    String accountname = dataItem.getString("loginname");
                    String binddate = dataItem.getString("binddate");
                    String nickname = dataItem.getString("nickname");
                    int sex = dataItem.getInt("sex");
                    String email = dataItem.getString("email");
                    String figureurl = dataItem.getString("figureurl");
                    // Constructor fields the reply does not supply here are filled with empty
                    // strings, false or null.
                    LoginInfo loginInfo = new LoginInfo(msg,
                            accountname,
                            nickname,
                            "",
                            false,
                            sex,
                            email,
                            figureurl,
                            "",
                            accid,
                            usertype,
                            null,
                            binddate,
                            ""
                    );
                    // Only the entry whose usertype is 1 gets the password passed to login, with
                    // remember-password turned off.
                    if (usertype == 1) {
                        loginInfo.setPassword(password);
                        loginInfo.setRemPwd(false);
                    }
                    loginInfoMap.put(usertype, loginInfo);
                }
                // The active type is the caller's userType unless a current login exists and is a
                // binding, in which case the current platform wins; e.g. a call with userType 1
                // while a bound login on platform 3 is current saves the account with type 3.
                int curplatform = AccountManager.getInstance(context).getCurPlatform();
                LoginInfo curLogininfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
                int userType = defaultUserType;
                if (null != curLogininfo && curLogininfo.isBinding()) {
                    userType = curplatform;
                }
                AccountInfo accountInfo = new AccountInfo(loginInfoMap, true, userType);
                accountInfo.setAccid(accid);
                accountInfo.setNeedAutoLogin(true);
                accountInfo.setOnLine(true);
                // The account is saved before onSuccess runs, so anything reacting to success
                // finds it already stored.
                AccountManager.getInstance(context).saveAccountInfo(context, accountInfo, 8);
                onSuccess();
            } else {
                // On any nonzero stat nothing is saved; the stat and message go to onFailure
                // unchanged.
                onFailure(stat, msg);
            }
        }

    }
}
