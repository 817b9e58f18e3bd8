/*
 * Fetches the server's bonus exchange threshold and, when the user's bonus first reaches a
 * threshold not yet handled, adds an exchange-reminder message to the local inbox.
 * requestBonusConfig() sends a POST with no parameters, and BonusLimitCallback parses the JSON
 * reply. The last threshold that produced a reminder is kept in the "bonus_limit" preference, so
 * the same value never triggers twice.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.local.MessageFactory;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.BaseHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.MessageInfo;
import com.cyralin.eastfirst.config.ApiConstants;
import com.cyralin.eastfirst.config.Constants;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusLimitInteractor {

    public void requestBonusConfig(final Context context, CommentCallback callback) {
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        String bonusLimit = Constants.BONUS_CONFIG_URL;
        // Sends an empty parameter list; the request needs only the URL.
        HttpPostTask httpPostTask = new HttpPostTask(context, bonusLimit, nameValuePairs);
        httpPostTask.execute(new BonusLimitCallback(context, callback));
    }

    /**
     * Inner (non-static) class; it reads the context and reports through onSuccess/onError
     * inherited from BaseHttpCallback.
     */
    class BonusLimitCallback extends BaseHttpCallback {

        public BonusLimitCallback(Context context, CommentCallback callback) {
            super(context, callback);
        }

        @Override
        public void handleResult(JSONObject jo) throws JSONException {
            // A missing "status", "config", "price_msg_limit", "time" or "error_code" field throws
            // JSONException out of handleResult.
            boolean status = jo.getBoolean("status");
            if (status) {
                JSONObject config = jo.getJSONObject("config");
                int limit = config.getInt("price_msg_limit");
                int oldValue = PreferenceUtils.getInt(context, "bonus_limit", 0);
                String time = config.getString("time");
                // A reminder is considered only for a threshold other than the stored one (0 if
                // none is stored yet).
                if (oldValue != limit) {
                    try {
                        String createTime = MessageInfo.formatTime(System.currentTimeMillis());
                        // The stored bonus is divided by 100 before the comparison, e.g. a bonus
                        // of 25000 becomes 250.0, which meets a limit of 250.
                        double currentBonus = AccountManager.getInstance(context).getCurrentLoginInfo(context).getBonus() / 100f;
                        if (currentBonus >= limit) {
                            // Stored only once the threshold is met, so a threshold the user has
                            // not reached yet is checked again on the next request.
                            PreferenceUtils.putInt(context, "bonus_limit", limit);
                            // The message id is "bonus_" plus the server's time string, and it
                            // carries a fixed title, body and the auto-login link.
                            MessageInfo info = MessageFactory.create("bonus_" + time, 1,
                                    "BonusMessageInfo", "积分兑换提醒", "您的积分收入已达兑换标准，快去商城兑换礼品吧！",
                                    false, createTime, "", ApiConstants.autoLoginUrl, 0);

                            MessageManager.getInstance(context).addMessage(info);
                        }
                    } catch (ClassNotFoundException e) {
                        // A reflection failure while building the message is printed and
                        // swallowed; the method still goes on to onSuccess().
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // Success is reported whenever status is true, whether or not a reminder was
                // added.
                onSuccess();
            } else {
                int errorcode = jo.getInt("error_code");
                onError(errorcode);
            }
        }
    }
}
