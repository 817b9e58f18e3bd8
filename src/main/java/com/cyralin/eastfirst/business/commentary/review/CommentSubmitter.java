/*
 * Posts a comment on a news article and reports the result through a CommentCallback. submit
 * stores the callback, then builds the request body from the base parameters of ReviewRequestBase
 * plus the article, comment and user fields and a signed key. That parameter list is turned into
 * JSON, Base64-encoded and URL-encoded. The request is sent asynchronously with Retrofit, and the
 * response code is mapped to an error message, where an empty message means success.
 */
package com.cyralin.eastfirst.business.commentary.review;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.ParamEncryptor;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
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

import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description：评论
 */

public class CommentSubmitter extends ReviewRequestBase {

    /**
     * Only the latest callback is kept, so responses to earlier submits still in flight are
     * delivered to it.
     */
    private CommentCallback callback;
    private String apiUrl;

    public CommentSubmitter(Context context, TopNewsInfo newsInfo, String index, String from, String isPush) {
        super(context, newsInfo, index, from, isPush);
        apiUrl = ApiUrls.COMMENT_SUBMIT_URL;
    }

    /**
     * The callback must be set before sendRequest, because the response handlers read the field.
     */
    public void submit(CommentInfo commentInfo, String content, String issyncart, CommentCallback callback) {
        this.callback = callback;
        sendRequest(commentInfo, content, issyncart);
    }

    private void sendRequest(CommentInfo commentInfo, String content, String issyncart) {
        String postData = buildRequestBody(commentInfo, content, issyncart);
        Call<ReviewInfo> call = ApiClient
                .createService(ApiService.class)
                .postFeedQuery(apiUrl, postData);
        call.enqueue(new Callback<ReviewInfo>() {
            @Override
            public void onResponse(Call<ReviewInfo> call, Response<ReviewInfo> response) {
                // A missing response or body goes to the no-argument onError.
                if (response != null && response.body() != null) {
                    ReviewInfo reviewInfo = response.body();
                    // The news item is attached to the result before any callback runs.
                    reviewInfo.setTopNewsInfo(newsInfo);
                    // An empty message from getErrorMessage counts as success.
                    String errorInfo = getErrorMessage(reviewInfo.getCode());
                    if (TextUtils.isEmpty(errorInfo)) {
                        if (callback != null) {
                            callback.OnSucess(response.body());
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReviewInfo> call, Throwable t) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * The key is computed from the rowkey, userid and content and is added as the last parameter
     * before the list becomes JSON. The signed values are therefore the same ones sent in the
     * body, apart from long content.
     */
    private String buildRequestBody(CommentInfo commentInfo, String content, String issyncart) {
        List params = new ArrayList<>();
        params.addAll(buildBaseParams());
        params.add(new BasicNameValuePair("aid", articleId));
        params.add(new BasicNameValuePair("rowkey", commentInfo.getRowkey()));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("ding", commentInfo.getDing() + ""));
        params.add(new BasicNameValuePair("rev", commentInfo.getRev() + ""));
        params.add(new BasicNameValuePair("userid", ttloginid));
        params.add(new BasicNameValuePair("username", userName));
        params.add(new BasicNameValuePair("userpic", userIcon));
        params.add(new BasicNameValuePair("issyncart", issyncart));

        Map<String, String> keyMap = new HashMap<>();
        keyMap.put("rowkey", commentInfo.getRowkey());
        keyMap.put("userid", ttloginid);
        // content longer than 16 characters is digested before it goes into the signature
        if (content != null && content.length() > 16) {
            // Only the signature sees the digest, and the content parameter above still carries
            // the full text. For example, 20 characters are digested, while 16 or fewer go in
            // unchanged.
            keyMap.put("content", DeviceUtils.digest(content));
        } else {
            keyMap.put("content", content);
        }
        String key = ParamEncryptor.encryptParams(AppUtils.getContext(), keyMap);
        params.add(new BasicNameValuePair("key", key));

        // NO_WRAP keeps the Base64 on one line, and getBytes uses the platform default charset.
        String dataBase64String = Base64.encodeToString(getJsonParams(params).getBytes(), Base64.NO_WRAP);
        try {
            // URL encoding escapes the '+', '/' and '=' characters that Base64 output can contain.
            // If UTF-8 were unsupported, the Base64 string would be returned without this
            // escaping.
            dataBase64String = URLEncoder.encode(dataBase64String, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dataBase64String;
    }

}
