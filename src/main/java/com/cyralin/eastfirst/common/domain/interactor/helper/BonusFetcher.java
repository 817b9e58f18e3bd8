/*
 * Reads an account's bonus totals from the server, copies them into the given LoginInfo and saves
 * it through AccountManager. fetchBonus sends the accid, and BonusFetchCallback handles the reply.
 * fetchBonusWithFlag sets the fromLogin field first and passes no callback. The save code is 48
 * when fromLogin is true and 47 otherwise.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.interactor.messaging.BonusLimitInteractor;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusFetcher {

    public void fetchBonus(Context context, LoginInfo loginInfo, final CommentCallback callback) {
        String accid;
        // A null loginInfo sends accid "0"; parseResponse writes into and saves loginInfo on
        // stat 0 only when it is non-null.
        if (null != loginInfo) {
            accid = loginInfo.getAccid();
        } else {
            accid = "0";
        }
        List<NameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("accid", accid));

        String url = UrlConstants.bonusReadUrl;
        AccountFormRequest httpRequest = new AccountFormRequest(context.getApplicationContext(), url, paramsList);
        httpRequest
                .execute(new BonusFetchCallback(context.getApplicationContext(), httpRequest, loginInfo, callback));
    }

    /**
     * Holds the LoginInfo of one request. It may be null, in which case a stat 0 reply still
     * finishes and reports success with null.
     */
    class BonusFetchCallback extends JsonResponseHandler {

        LoginInfo loginInfo;

        public BonusFetchCallback(Context context, AccountFormRequest accountFormRequest, LoginInfo loginInfo,
                CommentCallback callback) {
            super(context, accountFormRequest, callback);
            this.loginInfo = loginInfo;
        }

        @Override
        public void parseResponse(JSONObject result) throws JSONException {
            int stat = result.getInt("stat");
            if (stat == 0) {
                if (null != loginInfo) {
                // optDouble gives NaN for a missing key, and the int cast turns NaN into 0. A
                // bonus of 12.9 is stored as 12, while the float fields keep their fractions.
                loginInfo.setBonus((int) result.optDouble("bonus"));
                loginInfo.setYesterdaybonus((float) result.optDouble("yesterdaybonus"));
                loginInfo.setYesterdayreadbonus((float) result.optDouble("yesterdayreadbonus"));
                // fromLogin is read from the outer BonusFetcher when the reply arrives, not when
                // the request was made, so it holds whatever the last fetchBonusWithFlag on this
                // instance set.
                if (fromLogin) {

                    AccountManager.getInstance(AppUtils.getContext())
                            .saveLoginInfo(AppUtils.getContext(), loginInfo, 48);
                } else {
                    AccountManager.getInstance(AppUtils.getContext())
                            .saveLoginInfo(AppUtils.getContext(), loginInfo, 47);
                }
                }

                // onFinish runs before onSuccess, and both also run when loginInfo is null.
                onFinish();
                onSuccess(loginInfo);

                // The bonus config is requested after every successful fetch with a login, whose
                // bonus its reply is compared with; its result does not reach this callback.
                if (null != loginInfo) {
                    BonusLimitInteractor interactor = new BonusLimitInteractor();
                    interactor.requestBonusConfig(context, new DialogResponseCallback(context, null));
                }

            } else {
                onError(stat);
            }
        }

    }

    /**
     * Stays false until fetchBonusWithFlag sets it. Calling fetchBonus directly leaves the
     * previous value in place.
     */
    boolean fromLogin;

    public void fetchBonusWithFlag(Context context, LoginInfo loginInfo, boolean flag) {
        this.fromLogin = flag;
        fetchBonus(context, loginInfo, null);
    }
}
