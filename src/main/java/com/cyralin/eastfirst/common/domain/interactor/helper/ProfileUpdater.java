/*
 * Posts a nickname and sex change for an account and, on success, copies the same values into the
 * locally stored login info. updateUserInfo builds the form and starts AccountFormRequest.
 * ProfileResponseHandler keeps the submitted values, applies them when the server answers with
 * stat zero, and then notifies the callback.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdater {

    public void updateUserInfo(Context context, String userId, int sex, String nickname, CommentCallback listener){
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("accid", userId));
        data.add(new BasicNameValuePair("nickname", nickname));
        // sex is sent as its decimal text.
        data.add(new BasicNameValuePair("sex", "" + sex));

        String updateUrl = UrlConstants.updateUrl;
        System.out.println("updateuserinfo_url=" + updateUrl);
        AccountFormRequest updater = new AccountFormRequest(context, updateUrl, data);
        ProfileResponseHandler infoHandler = new ProfileResponseHandler(context, updater, nickname, sex, listener);
        updater.execute(infoHandler);
    }


    /**
     * Holds the values that were sent, not values from the reply, so the local copy matches what
     * was requested.
     */
    class ProfileResponseHandler extends JsonResponseHandler {
        private String nickname;
        private int sex;

        public ProfileResponseHandler(Context context, AccountFormRequest updater, String nickname, int sex, CommentCallback listener) {
            super(context, updater, listener);
            this.nickname = nickname;
            this.sex = sex;
        }

        @Override
        public void onJsonResponse(JSONObject response) throws JSONException {
            int stat = response.getInt("stat");
            if (stat == 0) {
                // Reads the current login info, changes only nickname and sex, and saves it back,
                // so the other stored fields are kept.
                LoginInfo loginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
                loginInfo.setNickname(nickname);
                loginInfo.setSex(sex);
                AccountManager.getInstance(context).saveLoginInfo(context, loginInfo, 3);

                notifySuccess();
            }
            else{
                // Failure passes only the stat. A reply with no stat key throws JSONException at
                // the read above instead.
                notifyFailure(stat);
            }
        }
    }
}
