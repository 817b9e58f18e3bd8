/*
 * Reports one comment with a title and reason and passes the server's verdict back. report stores
 * the callback and posts encoded parameters asynchronously. The response handler maps the result
 * code through getErrorMessage and, unlike the fetch and ding requests, forwards the resulting
 * text to onError(String) so the caller can show it.
 */
package com.cyralin.eastfirst.business.commentary.review;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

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
 * 举报请求
 *
 */
public class CommentReportRequest extends ReviewRequestBase {

    /**
     * Only one callback is held; a second report on the same instance replaces it before earlier
     * responses arrive.
     */
    private CommentCallback callback;

    private String reportUrl = ApiUrls.commentReportUrl;

    public CommentReportRequest(Context context,
                                TopNewsInfo newsInfo, String index, String from, String isPush) {
        super(context, newsInfo, index, from, isPush);
    }

    public void report(String rowkey, String title, String reason,
                       CommentCallback callback) {
        this.callback = callback;
        postReport(rowkey, title, reason);
    }

    private void postReport(String rowkey, String title, String reason) {
        String reportEncoded = buildEncodedParams(rowkey, title, reason);
        ApiService service = ApiClient.create(ApiService.class);
        // Uses postUserQuery, whereas fetch and submit use postCommentQuery and ding uses
        // postListQuery.
        Call<ReviewInfo> call = service.postUserQuery(reportUrl, reportEncoded);
        call.enqueue(new Callback<ReviewInfo>() {
            @Override
            public void onResponse(Call<ReviewInfo> call, Response<ReviewInfo> response) {
                if (null != response && null != response.body()) {
                    ReviewInfo data = response.body();
                    // Attaches the news item to the response object before the callback receives
                    // it.
                    data.setTopNewsInfo(newsInfo);
                    String msg = getErrorMessage(data.getCode());
                    if (TextUtils.isEmpty(msg)) {
                        if (null != callback) {
                            callback.OnSucess(response.body());
                        }
                    } else {
                        if (null != callback) {
                            // The mapped message is passed on here, while a missing body or a
                            // transport failure uses the no-argument onError.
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

    private String buildEncodedParams(String rowkey, String title, String reason) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.addAll(buildBaseParams());
        // The reported comment goes under reportrowkey; aid is the article id derived in the
        // constructor, and the userid, username and userpic entries describe the reporting user.
        list.add(new BasicNameValuePair("reportrowkey", rowkey));
        list.add(new BasicNameValuePair("title", title));
        list.add(new BasicNameValuePair("reason", reason));
        list.add(new BasicNameValuePair("aid", articleId));
        list.add(new BasicNameValuePair("userid", ttloginid));
        list.add(new BasicNameValuePair("username", userName));
        list.add(new BasicNameValuePair("userpic", userIcon));

        Map<String, String> param = new HashMap<String, String>();
        param.put("reportrowkey", rowkey);
        param.put("reason", reason);
        // Only reportrowkey and reason feed the key value; title is sent but is not part of it.
        String key = ParamEncryptor.encryptParams(AppUtils.getContext(), param);
        list.add(new BasicNameValuePair("key", key));

        String jsonString = getJsonParams(list);
        // Encoded like the other comment requests: Base64 without line breaks, then URL-escaped as
        // UTF-8.
        String encryptString = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
        try {
            encryptString = URLEncoder.encode(encryptString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptString;
    }
}
