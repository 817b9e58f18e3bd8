/*
 * Logs in with a login name and password. login posts the name, the password passed through
 * DeviceUtils.encryptPassword, and the app version as form parameters, then hands the reply to
 * LoginCallback. On stat 0 the callback builds one LoginInfo per data entry, keyed by usertype,
 * and saves them as an online AccountInfo through AccountManager. It then starts polling and
 * triggers the bonus, live center, live authority and comment-like reloads before reporting the
 * accid. Any other stat logs the account out and reports the stat and message.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.util.Log;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.business.live.network.LiveAuthorityLoader;
import com.cyralin.eastfirst.business.live.network.LiveCenterCallback;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.common.domain.interactor.messaging.CommentZanSync;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.AppVersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginHelper {

    /**
     * The plain password and remPwd travel to the callback unencrypted, because they are stored on
     * the LoginInfo and not sent again; userType is carried along as loginType.
     */
    public void login(Context context, String loginname, String password, boolean remPwd, int userType, CommentCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("loginname", loginname));
        params.add(new BasicNameValuePair("password", DeviceUtils.encryptPassword(password)));
        params.add(new BasicNameValuePair("appver", AppVersionUtils.getVersionName(context)));
        String loginUrl = UrlConstants.LOGIN_URL;
        AccountFormRequest request = new AccountFormRequest(context, loginUrl, params);
        request.execute(new LoginCallback(context, request, callback, password, userType, remPwd));
    }

    class LoginCallback extends JsonResponseHandler {

        String password;
        boolean rememberPassword;
        private int loginType;

        public LoginCallback(Context context, AccountFormRequest request, CommentCallback callback, String password, int loginType, boolean rememberPassword) {
            super(context, request, callback);
            this.password = password;
            this.rememberPassword = rememberPassword;
            this.loginType = loginType;
        }

        @Override
        public void handleResponse(JSONObject response) throws JSONException {
            Log.e("first", "login==>" + response);
            // getInt and getString throw JSONException when a key is missing, which ends handling
            // before anything is saved or reported here.
            int stat = response.getInt("stat");
            String msg = response.getString("msg");
            // Each data entry overwrites accid, so the saved and reported id is the last entry's;
            // an empty data array leaves it as the empty string while still saving an empty
            // account map.
            String accid = "";
            if (stat == 0) {
                Map<Integer, LoginInfo> loginInfoMap = new HashMap<Integer, LoginInfo>();
                JSONArray jsonArray = response.getJSONArray("data");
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
                    // bonus and logincnt are read but not kept
                    dataItem.getInt("bonus");
                    if (dataItem.has("logincnt")) {
                        dataItem.getInt("logincnt");
                    }
                    LoginInfo loginInfo = new LoginInfo(
                            msg,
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
                    // Only entries with usertype 1 keep the plain password and the remember flag;
                    // every other platform's LoginInfo is stored without them.
                    if (usertype == 1) {
                        loginInfo.setPassword(password);
                        loginInfo.setRemPwd(rememberPassword);
                    }
                    // A later entry with the same usertype replaces the earlier one, so the map
                    // holds at most one login per platform.
                    loginInfoMap.put(usertype, loginInfo);
                }
                // Marks the account online with current platform 1, then also sets the accid and
                // the auto-login flag before saving.
                AccountInfo accountInfo = new AccountInfo(loginInfoMap, true, 1);
                accountInfo.setAccid(accid);
                accountInfo.setNeedAutoLogin(true);
                accountInfo.setOnLine(true);

                AccountManager.getInstance(context).saveAccountInfo(context, accountInfo, 0);
                AccountManager.getInstance(context).startPolling();
                // The current user is read back from AccountManager after the save, instead of
                // being taken from the local map, and is passed to the bonus fetch.
                LoginInfo currentUser = AccountManager.getInstance(context).getCurrentLoginInfo(context);
                new BonusFetcher().fetchBonusWithFlag(AppUtils.getContext(), currentUser, true);
                new LiveCenterCallback().load();
                new LiveAuthorityLoader().loadAuthority();
                CommentZanSync.getInstance().restart();
                // Success is reported only after the save and all follow-up loads have been
                // started.
                onSuccess(accid);
            } else {
                // Every non-zero stat logs out with code 12 before the stat and message go to
                // onFailure.
                AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 12);
                Log.e("tag", "=========>" + stat);
                onFailure(stat, msg);
            }
        }

    }
}
