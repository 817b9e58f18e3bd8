/*
 * Asks the server whether a login name is already registered. checkRegistered posts the name as
 * accountname to the check-user URL. RegisterCheckCallback maps the reply's stat to a
 * RegisterStatus passed to the caller's success path, or reports a failure.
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

public class RegisterCheckHelper {

    /**
     * Value handed to onSuccess: UNREGISTER for a stat of 0 and REGISTERED for a stat of 1.
     */
    public static enum RegisterStatus {
        UNREGISTER,
        REGISTERED
    }

    public void checkRegistered(Context context, String loginName, CommentCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("accountname", loginName));
        String verifyregister_url = UrlConstants.checkUserUrl;
        System.out.println("verifyphoneisregister_url=" + verifyregister_url);
        AccountFormRequest request = new AccountFormRequest(context, verifyregister_url, params);
        request.execute(new RegisterCheckCallback(context, request, callback));
    }

    class RegisterCheckCallback extends JsonResponseHandler {

        public RegisterCheckCallback(Context context, AccountFormRequest request, CommentCallback callback) {
            super(context, request, callback);
        }

        @Override
        public void handleResponse(JSONObject response) throws JSONException {
            // Only stats 0 and 1 count as success; e.g. 0 yields UNREGISTER, 1 yields REGISTERED,
            // and any other value such as 2 goes to onFailure with that stat.
            int stat = response.getInt("stat");
            if (stat == 0){
                onSuccess(RegisterStatus.UNREGISTER);
            }else if (stat == 1){
                onSuccess(RegisterStatus.REGISTERED);
            }else {
                onFailure(stat);
            }
        }

    }

}
