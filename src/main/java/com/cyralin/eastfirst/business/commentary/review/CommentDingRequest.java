/*
 * Sends a "ding" for one comment and records locally when the current user last did so for that
 * comment. ding stores the context and callback on the instance, posts the encoded parameters
 * asynchronously through Retrofit, and writes the timestamp right away without waiting for the
 * response. isExpired reads the same preference key, so callers can tell whether three hours have
 * passed since the last stored timestamp.
 */
package com.cyralin.eastfirst.business.commentary.review;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.ParamEncryptor;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;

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
 * 点赞请求
 *
 */
public class CommentDingRequest extends ReviewRequestBase {

    /**
     * The queued response handler reads this field; a second ding on the same instance replaces
     * it, so a still-pending earlier request reports to the newer callback.
     */
    private CommentCallback callback;

    private String dingUrl = ApiUrls.dingToUrl;

    public CommentDingRequest(Context context, TopNewsInfo newsInfo, String index, String from, String isPush) {
        super(context, newsInfo, index, from, isPush);
    }

    public void ding(Context context,  CommentInfo dingInfo, CommentCallback callback) {
        // mContext is inherited; replacing it here changes the context used by getErrorMessage and
        // by the preference reads and writes.
        this.mContext = context;
        this.callback = callback;
        postDing(dingInfo);
        // Runs right after the call is queued, so the timestamp is stored whether the request
        // later succeeds or fails.
        saveTimestamp(dingInfo);
    }


    private void postDing(final CommentInfo dingInfo) {

        String dingEncoded = buildEncodedParams(dingInfo);
        ApiService service = ApiClient.create(ApiService.class);
        Call<ReviewInfo> call = service.postListQuery(dingUrl, dingEncoded);
        call.enqueue(new Callback<ReviewInfo>() {
            @Override
            public void onResponse(Call<ReviewInfo> call, Response<ReviewInfo> response) {
                if (null != response && null != response.body()) {
                    ReviewInfo data = response.body();
                    // getErrorMessage returns an empty message only for code "200"; any other
                    // code, including null, goes to onError without a message.
                    if (TextUtils.isEmpty(getErrorMessage(data.getCode()))) {
                        if (null != callback) {
                            callback.OnSucess(response.body());
                        }
                    } else {
                        if (null != callback) {
                            callback.onError();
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

    private void saveTimestamp(CommentInfo dingInfo) {
        String loginId = this.ttloginid;
        long currentTime = System.currentTimeMillis();
        // There is one key per login id and comment: login id "u1" and ck "abc" give
        // "save_top_u1#abc", and isExpired must build the identical string.
        String key = "save_top_" + loginId + "#" + dingInfo.getCk();
        Logger.debug("dev","savekey = "+key);
        PreferenceUtils.putLong(mContext, key, currentTime);
    }

    public boolean isExpired(CommentInfo dingInfo) {
        String loginId = this.ttloginid;
        long currentTime = System.currentTimeMillis();
        String key = "save_top_" + loginId + "#" + dingInfo.getCk();
        Logger.debug("dev","savekey1111 = "+key);
        // The window is 3*60*60*1000 = 10,800,000 ms. A missing key reads as 0, so it counts as
        // expired. A timestamp saved two hours ago gives 7,200,000, which is not greater, so the
        // result is false.
        if (currentTime - PreferenceUtils.getLong(mContext, key, 0L) > 3 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    private String buildEncodedParams(CommentInfo dingInfo) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.addAll(buildBaseParams());
        list.add(new BasicNameValuePair("aid", dingInfo.getAid()));
        list.add(new BasicNameValuePair("rowkey", dingInfo.getRowkey()));
        list.add(new BasicNameValuePair("content", dingInfo.getContent()));
        list.add(new BasicNameValuePair("ding", dingInfo.getDing() + ""));
        list.add(new BasicNameValuePair("rev", dingInfo.getRev() + ""));
        list.add(new BasicNameValuePair("userid", ttloginid));
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("userpic", userIcon));

        Map<String, String> param = new HashMap<String, String>();
        param.put("rowkey", dingInfo.getRowkey());
        param.put("ding", dingInfo.getDing() + "");
        // Only rowkey and ding feed the key value; the other fields are sent in the list without
        // being part of it.
        String key = ParamEncryptor.encryptParams(AppUtils.getContext(), param);
        list.add(new BasicNameValuePair("key", key));

        String jsonString = getJsonParams(list);
        // NO_WRAP keeps the Base64 output on one line; its '+', '/' and '=' characters are then
        // percent-escaped by URLEncoder, so '=' becomes %3D.
        String encryptString = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
        try {
            encryptString = URLEncoder.encode(encryptString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptString;
    }
}
