/*
 * Requests the new-user gift. registerGift appends the Base64 parameter block from
 * RequestParamsHelper.buildShareContent to the new-user URL and posts it using the application
 * context. RegisterGiftCallback passes the reply's point value to onSuccess when status is true.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.BaseHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.StringPostRequest;
import com.cyralin.eastfirst.config.ApiConstants;
import com.cyralin.eastfirst.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGiftHelper {

    public void registerGift(Context context, CommentCallback callback) {
        String _url = RequestParamsHelper.buildShareContent(ApiConstants.newUserUrl);
        LogUtils.info(_url);

        StringPostRequest request = new StringPostRequest(context.getApplicationContext(), _url);
        request.execute(new RegisterGiftCallback(context.getApplicationContext(), callback));
    }

    class RegisterGiftCallback extends BaseHttpCallback {

        public RegisterGiftCallback(Context context, CommentCallback callback) {
            super(context, callback);
        }

        @Override
        public void handleStringResponse(String response) {
            LogUtils.debug("RegisterGiftHelper---onResponse():" + response);
            // Logs the raw reply before the inherited handling runs.
            super.handleStringResponse(response);
        }

        @Override
        public void handleResponse(JSONObject jsonObject) throws JSONException {
            // With status false neither onSuccess nor a failure call is made here, so the caller
            // hears nothing for that reply.
            if (jsonObject.getBoolean("status")) {
                onSuccess(jsonObject.getString("point"));
            }
        }

    }
}
