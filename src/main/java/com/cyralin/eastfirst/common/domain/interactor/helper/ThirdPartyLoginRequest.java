/*
 * Logs a user in through a third-party platform. requestLogin posts the account id, login name,
 * platform, nickname, avatar URL and sex through AccountFormRequest, and LoginCallback parses the
 * JSON reply. On "stat" 0 the callback builds one LoginInfo per entry of "data", keyed by its
 * usertype. It wraps them in an AccountInfo marked online with auto-login, saves that through
 * AccountManager and calls onSuccess; any other stat goes to onFailure with the server message.
 * When requestType is 8, the current login is kept in the new account and the accid is also sent
 * through AccidSubmitter.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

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

/**
 * 第三方登录
 */
public class ThirdPartyLoginRequest {

    public void requestLogin(Context context, String accid, String loginName, int platform, String nickName, String imgUrl, int sex, String email, String url, CommentCallback commentCallback, int requestType) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("accid", accid));
        params.add(new BasicNameValuePair("loginname", loginName));
        params.add(new BasicNameValuePair("usertype", "" + platform));
        params.add(new BasicNameValuePair("nickname", nickName));
        params.add(new BasicNameValuePair("figureurl", imgUrl));
        params.add(new BasicNameValuePair("sex", "" + sex));

        url = UrlConstants.otherUserLoginUrl;
        AccountFormRequest accountFormRequest = new AccountFormRequest(context, url, params);
        // The callback keeps the requested platform and requestType, which parseJson needs once
        // the reply arrives.
        accountFormRequest.execute(new LoginCallback(context.getApplicationContext(), accountFormRequest, platform, commentCallback, requestType));
    }

    class LoginCallback extends JsonResponseHandler {
        int platform;
        int requestType;

        public LoginCallback(Context context, AccountFormRequest request, int platform,
                             CommentCallback commentCallback, int requestType) {
            super(context, request, commentCallback);
            this.platform = platform;
            this.requestType = requestType;
        }

        @Override
        public void parseJson(JSONObject jsonObject) throws JSONException {
            // getInt and getString throw JSONException when a key is missing, and parseJson lets
            // that exception propagate.
            int stat = jsonObject.getInt("stat");
            String msg = jsonObject.getString("msg");
            if (0 == stat) {
                Map<Integer, LoginInfo> userInfoMap = new HashMap<Integer, LoginInfo>();
                String accid = "";
                JSONArray data = jsonObject.getJSONArray("data");
                // Entries with the same usertype replace earlier ones in the map, and accid ends
                // up holding the last entry's value.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject userInfo = data.getJSONObject(i);
                    accid = userInfo.getString("accid");
                    int loginName = userInfo.getInt("usertype");
                    String userName = userInfo.getString("loginname");
                    String bindDate = userInfo.getString("binddate");
                    String nickName = userInfo.getString("nickname");
                    int sex = userInfo.getInt("sex");
                    String email = userInfo.getString("email");
                    String headUrl = userInfo.getString("figureurl");
                    int bonus = userInfo.getInt("bonus");
                    LoginInfo loginInfo = new LoginInfo(msg, userName, nickName, "", false, sex, email, headUrl, "", accid, loginName, null, bindDate, "", bonus);

                    // For usertype 1, when the current local login also has platform 1, its stored
                    // password and remember-password flag are carried into the new record.
                    if (1 == loginName) {
                        LoginInfo localLoginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
                        if (1 == localLoginInfo.getPlatform()) {
                            String password = localLoginInfo.getPassword();
                            boolean isRemPwd = localLoginInfo.isRemPwd();
                            loginInfo.setPassword(password);
                            loginInfo.setRemPwd(isRemPwd);
                        }
                    }
                    loginInfo.setBinding(true);
                    userInfoMap.put(loginName, loginInfo);
                }
                // Read before saveAccountInfo, so it holds the platform that was current before
                // this login.
                int curPlatform = AccountManager.getInstance(context).getCurPlatform();
                AccountInfo newAccountInfo = new AccountInfo(userInfoMap, true, platform);

                // For requestType 8, the existing login record joins the new account and is marked
                // bound when its platform matches this request. The earlier current platform stays
                // current.
                if (8 == requestType) {
                    LoginInfo orignLoginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);
                    if (curPlatform == platform){
                        orignLoginInfo.setBinding(true);
                    }
                    newAccountInfo.putLoginInfo(orignLoginInfo);
                    newAccountInfo.setCurPlatform(curPlatform);
                    new AccidSubmitter().sendAccid(context, accid);
                }
                // Set on every stat 0 reply; with an empty data array, accid stays "".
                newAccountInfo.setAccid(accid);
                newAccountInfo.setNeedAutoLogin(true);
                newAccountInfo.setOnLine(true);
                AccountManager.getInstance(context).saveAccountInfo(context, newAccountInfo, requestType);

                // Success is reported only after saveAccountInfo has returned.
                onSuccess();
            } else {
                onFailure(stat, msg);
            }
        }

    }
}
