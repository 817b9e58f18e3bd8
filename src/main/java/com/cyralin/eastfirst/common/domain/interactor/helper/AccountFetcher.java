/*
 * Looks up which logins are bound to an account id on the server. Depending on the caller's
 * loginType and source, it either stores them as the signed-in account or hands them back.
 * fetchAccounts posts the accid, and AccountFetchCallback turns each entry of the reply's data
 * array into a LoginInfo keyed by usertype. With a loginType other than -1, a good reply logs the
 * account in through AccountManager, starts polling, refreshes its bonus and loads the live
 * center. A failing stat reports an empty or failed result and, unless loginType is -1, logs out
 * with code 12.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.eastfirst.business.live.network.LiveCenterCallback;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFetcher {

    /**
     * A loginType of -1 means the accounts are only looked up, while any other value makes a
     * successful reply the saved account with that login type. source is consulted only when
     * loginType is -1.
     */
    public void fetchAccounts(Context context, String accid, int loginType, int source, final CommentCallback callback) {

        List<NameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("accid", accid));

        String url = UrlConstants.getAccountsByUidUrl;
        AccountFormRequest httpRequest = new AccountFormRequest(context.getApplicationContext(), url, paramsList);
        httpRequest
                .execute(new AccountFetchCallback(context.getApplicationContext(), httpRequest, callback, loginType, source));

    }

    /**
     * Keeps the loginType and source of one request, because parseResponse picks its path from
     * them when the reply arrives.
     */
    class AccountFetchCallback extends JsonResponseHandler {
        private int loginType;
        private int source;

        public AccountFetchCallback(Context context, AccountFormRequest accountFormRequest, CommentCallback callback,
                int loginType, int source) {
            super(context, accountFormRequest, callback);
            this.loginType = loginType;
            this.source = source;
        }

        @Override
        public void parseResponse(JSONObject json) throws JSONException {
            int stat = json.getInt("stat");
            if (stat == 0) {

                String accid = json.getString("msg");
                // The map is keyed by usertype, so if the reply lists two entries with the same
                // usertype, the later one replaces the earlier.
                Map<Integer, LoginInfo> loginList = new HashMap<>();
                JSONArray jsonArray = json.getJSONArray("data");
                // Every LoginInfo gets the locally stored accid as its id, while the reply's
                // "msg" value goes in as accid.
                String id = AccountManager.getInstance(context).getAccid();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject subJson = jsonArray.getJSONObject(i);
                    int usertype = subJson.getInt("usertype");
                    String loginname = subJson.getString("loginname");
                    String binddate = subJson.getString("binddate");
                    String nickname = subJson.getString("nickname");
                    String figureurl = subJson.getString("figureurl");
                    LoginInfo loginInfo = new LoginInfo(accid, loginname, nickname, "", false, 0, "", figureurl, "", id,
                            usertype, null, binddate, "");
                    loginList.put(usertype, loginInfo);

                }

                // On the login path the map becomes the saved AccountInfo, marked online and for
                // auto login, and is saved with flag 0 before polling starts.
                if (loginType != -1) {
                    AccountInfo account = new AccountInfo(loginList, true, loginType);
                    account.setAccid(id);
                    account.setNeedAutoLogin(true);
                    account.setOnLine(true);
                    AccountManager.getInstance(context).saveAccountInfo(context, account, 0);
                    AccountManager.getInstance(context).startPolling();
                    // The LoginInfo passed to BonusFetcher is read back from AccountManager after
                    // the save rather than taken from loginList. The flag true makes that fetch
                    // save its result with code 48.
                    LoginInfo info = AccountManager.getInstance(context).getCurrentLoginInfo(context);

                    BonusFetcher lookFetcher = new BonusFetcher();
                    lookFetcher.fetchBonusWithFlag(AppUtils.getContext(), info, true);

                    // Here the caller's callback is handed to LiveCenterCallback instead of
                    // receiving loginList through onSuccess.
                    LiveCenterCallback centerCallback = new LiveCenterCallback(callback);
                    centerCallback.load();
                } else {

                    if (source == 7) {
                        LiveCenterCallback centerCallback = new LiveCenterCallback(callback);
                        centerCallback.load();

                    } else {
                        onSuccess(loginList);
                    }
                }

            } else if (stat == 1) {
                // stat 1 reports success with an empty map before any logout, while other stats
                // log out first and then report the stat as an error.
                onSuccess(new HashMap<Integer, LoginInfo>());
                if (loginType != -1) {
                    AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 12);
                }
            } else {
                if (loginType != -1) {
                    AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 12);
                }
                onError(stat);
            }
        }
    }

}
