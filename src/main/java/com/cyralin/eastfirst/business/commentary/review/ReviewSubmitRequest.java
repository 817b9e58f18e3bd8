/*
 * Publishes a new top-level comment on the current article and tracks when the user last did so.
 * submit stores the callback and posts encoded parameters asynchronously, forwarding a mapped
 * error message on failure codes. checkStatus asks a separate endpoint about the current account
 * and hands the raw result to the caller. saveTimestamp and isExpired share a per-user,
 * per-article preference key; unlike the ding request, saving the time is left to the caller here.
 */
package com.cyralin.eastfirst.business.commentary.review;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.ParamEncryptor;
import com.cyralin.eastfirst.common.domain.model.SimpleHttpResposeEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发表评论请求
 *
 */
public class ReviewSubmitRequest extends ReviewRequestBase {

    /**
     * Replaced on each submit, so only the latest caller hears about any response that arrives
     * afterwards.
     */
    private CommentCallback callback;

    private String submitUrl = ApiUrls.COMMENT_SUBMIT_URL;

    public ReviewSubmitRequest(Context context, TopNewsInfo newsInfo, String index,
                               String from, String isPush) {
        super(context, newsInfo, index, from, isPush);
    }

    public void submit(String content, CommentCallback callback) {
        this.callback = callback;
        post(content);
    }

    private void post(String content) {
        ApiService service = ApiClient.create(ApiService.class);
        String param = buildEncodedParams(content);
        Call<ReviewInfo> call = service.postCommentQuery(submitUrl, param);
        call.enqueue(new Callback<ReviewInfo>() {
            @Override
            public void onResponse(Call<ReviewInfo> call, Response<ReviewInfo> response) {
                if (null != response && null != response.body()) {
                    ReviewInfo data = response.body();
                    data.setTopNewsInfo(newsInfo);
                    String msg = getErrorMessage(data.getCode());
                    if (TextUtils.isEmpty(msg)) {
                        if (null != callback) {
                            // Success only when getErrorMessage returns "" for code 200; any other
                            // code passes its mapped text to onError(String).
                            callback.OnSucess(response.body());
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(msg);
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReviewInfo> call, Throwable t) {
                if (null != callback) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * The account id is logged with LogUtils.log, and only ttloginid is sent.
     */
    public void checkStatus(Callback<SimpleHttpResposeEntity> callback) {
        String url = ApiUrls.accountBlackListUrl;
        ApiService service = ApiClient.create(ApiService.class);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("accid", ttloginid));
        LogUtils.log(url, list);
        // The caller's Callback gets the raw response; no code mapping through getErrorMessage
        // happens here.
        Call<SimpleHttpResposeEntity> call = service.getAccountStatus(url, ttloginid);
        call.enqueue(callback);
    }

    public void saveTimestamp() {
        String loginId = this.ttloginid;
        String aid = this.articleId;
        long currentTime = System.currentTimeMillis();
        // For login id "u1" and article id "123456", the key is "save_review_u1#123456"; isExpired
        // rebuilds the same string.
        String key = "save_review_" + loginId + "#" + aid;
        PreferenceUtils.putLong(mContext, key, currentTime);
    }

    public boolean isExpired() {
        String loginId = this.ttloginid;
        String aid = this.articleId;
        long currentTime = System.currentTimeMillis();
        String key = "save_review_" + loginId + "#" + aid;

        // Expired after more than 10,800,000 ms (three hours). With no stored time, the default 0
        // makes it expired; exactly three hours later it is still false, because the test is
        // strictly greater.
        if (currentTime - PreferenceUtils.getLong(mContext, key, 0L) > 3 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    private String buildEncodedParams(String content) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.addAll(buildBaseParams());
        list.add(new BasicNameValuePair("aid", articleId));
        // A top-level comment uses the article id as its own rowkey, and ding and rev start at
        // "0".
        list.add(new BasicNameValuePair("rowkey", articleId));
        list.add(new BasicNameValuePair("content", content));
        list.add(new BasicNameValuePair("ding", "0"));
        list.add(new BasicNameValuePair("rev", "0"));
        list.add(new BasicNameValuePair("userid", ttloginid));
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("userpic", userIcon));

        Map<String, String> param = new HashMap<String, String>();
        param.put("rowkey", articleId);
        param.put("userid", ttloginid);
        // Content longer than 16 characters enters the key map through DeviceUtils.encodeContent,
        // while shorter or null content goes in as is: 20 characters are encoded, exactly 16 are
        // not. The list above still carries the original text.
        if (null != content && content.length() > 16) {
            String encode = DeviceUtils.encodeContent(content);
            param.put("content", encode);
        } else {
            param.put("content", content);
        }
        // The key value covers rowkey, userid and the possibly encoded content.
        String key = ParamEncryptor.encryptParams(AppUtils.getContext(), param);
        list.add(new BasicNameValuePair("key", key));

        String jsonString = getJsonParams(list);
        // Then comes the usual chain of Base64 with NO_WRAP and URL-escaping as UTF-8, which does
        // not fail on a standard Java platform.
        String encryptString = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
        try {
            encryptString = URLEncoder.encode(encryptString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptString;
    }
}
