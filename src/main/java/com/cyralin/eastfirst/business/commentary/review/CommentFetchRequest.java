/*
 * Loads comments for an article, or replies under one comment, and cleans the result before
 * handing it to the caller. fetch and fetchReplies both store the callback and build an encoded
 * parameter string into the params field, then call request, which picks the URL and posts
 * asynchronously. When a response arrives, filterBlacklist removes entries marked as blacklisted
 * from the regular, hot and nested review lists. It also tags regular and hot comments differently
 * and replaces the name and picture of comments written by the signed-in user.
 */
package com.cyralin.eastfirst.business.commentary.review;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ParamEncryptor;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取详细评论列表
 *
 */
public class CommentFetchRequest extends ReviewRequestBase {

    private CommentCallback callback;
    /**
     * fetch or fetchReplies writes this just before request reads it; the string is handed to the
     * call right away, so a later fetch does not alter a call already queued.
     */
    private String params;

    public CommentFetchRequest(Context context, TopNewsInfo newsInfo, String index, String from, String isPush) {
        super(context, newsInfo, index, from, isPush);
    }

    public void fetch(String aid, String endKey, CommentCallback callback) {
        this.callback = callback;
        // For a top-level fetch, the passed aid becomes rowkey, and the current user's id, name
        // and icon fill the user fields.
        params = buildEncodedParams(aid, ttloginid, userName, userIcon, endKey);
        request(aid, false);
    }

    public void fetchReplies(CommentInfo comment, String aid, String endKey, CommentCallback callback) {
        this.callback = callback;
        // For replies, the parent comment's rowkey, author id, name and picture replace the
        // current user's values; endKey is passed through unchanged.
        params = buildEncodedParams(comment.getRowkey(), comment.getUserid(),
                comment.getUsername(), comment.getUserpic(), endKey);
        request(aid, true);
    }

    private void request(String aid, boolean isReplies) {
        // When requests are disabled, nothing is sent and the callback is never called, so callers
        // get neither success nor error.
        if (!AppConfig.isRequestDisabled()) {
            // Replies go to a fixed URL; top-level fetches fill aid into the format URL through
            // String.format.
            final String url = isReplies ? ApiUrls.commentReplyUrl : String.format(ApiUrls.commentReplyFormatUrl, aid);

            ApiService service = ApiClient.create(ApiService.class);
            Call<ReviewInfo> call = service.postCommentQuery(url, params);
            call.enqueue(new Callback<ReviewInfo>() {
                @Override
                public void onResponse(Call<ReviewInfo> call, Response<ReviewInfo> response) {
                    if (null != response && null != response.body()) {
                        // filterBlacklist edits and returns the same object as response.body(), so
                        // the callback below receives the filtered lists.
                        ReviewInfo data = filterBlacklist(response.body());
                        data.setTopNewsInfo(newsInfo);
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
    }

    private String buildEncodedParams(String rowkey, String userid,
                                      String username, String userpic, String endkey) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.addAll(buildBaseParams());
        // The aid entry always holds the articleId field computed in the constructor, whatever aid
        // argument the caller passed.
        list.add(new BasicNameValuePair("aid", articleId));
        list.add(new BasicNameValuePair("rowkey", rowkey));
        list.add(new BasicNameValuePair("userid", userid));
        list.add(new BasicNameValuePair("username", username));
        list.add(new BasicNameValuePair("userpic", userpic));
        // The request shape is sent as literal strings: hotnum 50, commtype 0, depth 2, revnum 3
        // and limitnum 20.
        list.add(new BasicNameValuePair("hotnum", "50"));
        list.add(new BasicNameValuePair("commtype", "0"));
        list.add(new BasicNameValuePair("depth", "2"));
        list.add(new BasicNameValuePair("revnum", "3"));
        list.add(new BasicNameValuePair("endkey", endkey));
        list.add(new BasicNameValuePair("limitnum", "20"));

        // Only rowkey and endkey feed the key value.
        Map<String, String> param = new HashMap<String, String>();
        param.put("rowkey", rowkey);
        param.put("endkey", endkey);
        String key = ParamEncryptor.encryptParams(AppUtils.getContext(), param);
        list.add(new BasicNameValuePair("key", key));

        String jsonString = getJsonParams(list);
        // Uses the same encoding chain as the other comment requests: Base64 with NO_WRAP, then
        // URL-encoding as UTF-8.
        String encryptString = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
        try {
            encryptString = URLEncoder.encode(encryptString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptString;
    }

    //几部分 热门和普通评论中被我拉到黑名单的评论 和相同昵称（针对评论自己）
    private ReviewInfo filterBlacklist(ReviewInfo model) {
        // Each list is edited in place through its Iterator's remove, which allows deletion during
        // the loop without a ConcurrentModificationException; the caller's ReviewInfo sees the
        // result.
        List<CommentInfo> data = model.getData();
        if (null != data && data.size() > 0) {
            Iterator<CommentInfo> dataIterator = data.iterator();
            while (dataIterator.hasNext()) {
                CommentInfo dataComment = dataIterator.next();
                if (dataComment.getIsblack() == 1) {//黑名单
                    dataIterator.remove();
                } else {
                    // Regular comments get flag 1 and hot comments below get flag 0, so the two
                    // kinds can be told apart afterwards.
                    dataComment.setCommentFlag(1);
                    fillLoginUser(dataComment);
                    // Nested reviews are filtered one level down only; filterReviews does not
                    // descend into reviews of reviews.
                    filterReviews(dataComment);
                }
            }
        }
        List<CommentInfo> hotsdata = model.getHotsdata();
        if (null != hotsdata && hotsdata.size() > 0) {
            Iterator<CommentInfo> hotIterator = hotsdata.iterator();
            while (hotIterator.hasNext()) {
                CommentInfo hotComment = hotIterator.next();
                if (hotComment.getIsblack() == 1) {//黑名单
                    hotIterator.remove();
                } else {
                    hotComment.setCommentFlag(0);
                    fillLoginUser(hotComment);
                    filterReviews(hotComment);
                }

            }
        }
        CommentInfo selfComment = model.getComment();
        // The user's own comment is never removed. It is only updated when isblack is 0, so any
        // other value leaves it unchanged.
        if (null != selfComment && selfComment.getIsblack() == 0) {//非黑名单
            fillLoginUser(selfComment);
        }

        return model;
    }

    private void filterReviews(CommentInfo comment) {
        List<CommentInfo> reviews = comment.getReviews();
        if (null != reviews && reviews.size() > 0) {
            Iterator<CommentInfo> reviewIterator = reviews.iterator();
            while (reviewIterator.hasNext()) {
                CommentInfo reviewComment = reviewIterator.next();
                if (reviewComment.getIsblack() == 1) {//黑名单
                    reviewIterator.remove();
                } else {
                    fillLoginUser(reviewComment);
                }

            }
        }
    }

    /**
     * 评论作者为当前登录用户时，使用当前登录用户的昵称与头像
     */
    private void fillLoginUser(CommentInfo data) {
        String userid = data.getUserid();
        // Nothing changes when no account is online. Otherwise a comment whose userid equals the
        // account id gets the display nickname and picture; for example, accid "42" matches userid
        // "42".
        AccountManager manager = AccountManager.getInstance(mContext);
        if (manager.isOnLine()) {
            String accid = manager.getAccid();
            LoginInfo info = manager.getDisplayLoginInfo(mContext);
            if (accid.equals(userid)) {
                data.setUsername(info.getNickname());
                data.setUserpic(info.getFigureurl());
            }
        }
    }
}
