/*
 * Fetches an account's all-time bonus total. The accid and app version are posted to the bonus-all
 * address, and BonusHistoryCallback reports the reply's bonusall value as a string on stat 0.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.util.Log;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppVersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusHistoryFetcher {

    public void fetchBonusHistory(Context context, String accid, final CommentCallback callback) {
        List<NameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("accid", accid));
        paramsList.add(new BasicNameValuePair("appver", AppVersionUtils.getVersionName(context)));

        String url = UrlConstants.bonusAllUrl;
        AccountFormRequest httpRequest = new AccountFormRequest(context.getApplicationContext(), url, paramsList);
        httpRequest.execute(new BonusHistoryCallback(context.getApplicationContext(), httpRequest, callback));
    }

    /**
     * Any stat other than 0 calls onFailure without passing on the stat or a message, so callers
     * cannot tell failure reasons apart.
     */
    class BonusHistoryCallback extends JsonResponseHandler {

        public BonusHistoryCallback(Context context, AccountFormRequest accountFormRequest, CommentCallback callback) {
            super(context, accountFormRequest, callback);
        }

        @Override
        public void parseResponse(JSONObject result) throws JSONException {
            // The whole reply is written to the error log before the stat is checked.
            Log.e("tag","history====>"+result);
            int flag = result.getInt("stat");
            if (flag == 0) {
                // The value is cast to Object, which fixes the onSuccess overload this call binds
                // to.
                onSuccess((Object) result.getString("bonusall"));
            } else {
                onFailure();
            }
        }

    }

}
