/*
 * Posts a mobile number, code type and verification code to the check-code URL and reports the
 * server's verdict to a CommentCallback. SmsCodeCallback reads the boolean status field: true
 * means success, and false passes the server's error_code to onFailure.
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
import com.cyralin.eastfirst.common.data.remote.http.BaseHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.config.UrlConstants;

public class SmsCodeHelper {

    /**
     * 验证手机验证码是否正确
     *
     * @param mobile   手机号码
     * @param type     验证码类型
     * @param code     验证码
     */
    public void requestVerifyCode(Context context, String mobile, String type, String code, CommentCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("code", code));

        String url = UrlConstants.checkCodeUrl;
        HttpPostTask httpPostTask = new HttpPostTask(context, url, params);
        httpPostTask.execute(new SmsCodeCallback(context, callback));
    }

    class SmsCodeCallback extends BaseHttpCallback{

        public SmsCodeCallback(Context context, CommentCallback callback) {
            super(context, callback);
        }

        @Override
        public void handleJson(JSONObject json) throws JSONException {
            // A reply missing status, or a false status without error_code, makes the get call
            // throw JSONException, which handleJson declares rather than catching.
            boolean status = json.getBoolean("status");
            if (status) {
                onSuccess();
            } else {
                // E.g. {"status":false,"error_code":3} results in onFailure(3).
                int errorcode = json.getInt("error_code");
                onFailure(errorcode);
            }
        }
    }
}
