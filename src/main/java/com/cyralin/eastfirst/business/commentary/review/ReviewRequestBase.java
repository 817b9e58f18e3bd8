/*
 * Shared state and helpers for comment-related requests. The constructor derives the article id,
 * target URL and several flags from the news item once, and subclasses combine buildBaseParams
 * with their own fields before encoding. getErrorMessage turns a server result code into an empty
 * string for success or a localized message otherwise. Every subclass uses that result to choose
 * between its callback's success and error paths.
 */
package com.cyralin.eastfirst.business.commentary.review;

import android.content.Context;

import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.StatisticsModel;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 评论请求基类
 *
 */
public class ReviewRequestBase extends StatisticsModel {

    protected TopNewsInfo newsInfo;
    private String index;
    protected String from;
    private String isPush;
    private String urlHash;
    protected String articleId;
    private String referrer;
    private String targetUrl;
    private String hotFlag;
    private String recommendType;
    protected String newsType;

    private String browserType = null;

    public ReviewRequestBase(Context context, TopNewsInfo newsInfo, String index, String from, String isPush) {
        super(context);
        this.index = index;
        this.from = from;
        this.isPush = isPush;

        // userIcon is read right after super(context) returns; later reassignment of userIcon does
        // not update referrer.
        referrer = userIcon;

        this.newsInfo = newsInfo;

        // With no news item, urlHash, articleId, targetUrl, hotFlag, recommendType and newsType
        // stay null and are sent as null values.
        if (this.newsInfo != null) {

            // Must run before extractArticleId, which splits urlHash.
            urlHash = computeUrlHash();
            articleId = extractArticleId();

            targetUrl = newsInfo.getUrl();
            // Concatenating with "" turns the value into its string form, whatever its type.
            hotFlag = newsInfo.getHotnews() + "";
            recommendType = newsInfo.getRecommendtype();
            newsType = newsInfo.getType();
        }
    }


    /** 文章 id（由新闻 url 得出），评论列表请求使用 */
    public String getArticleId() {
        return articleId;
    }

    private String computeUrlHash() {
        if (null != newsInfo) {
            urlHash = NumberUtils.hashUrl(newsInfo.getUrl());
        }
        return urlHash;
    }

    private String extractArticleId() {
        // Keeps the last path segment and drops everything from its first dot: "a/b/123456.html"
        // gives "123456.html" and then "123456". With no slash or no dot, the whole string
        // survives that step.
        String[] array = urlHash.split("/");
        String last = array[array.length - 1];
        String[] id = last.split("\\.");
        return id[0];
    }

    /**
     * 封装基本的请求参数
     *
     * @return 返回请求参数
     */
    protected List<NameValuePair> buildBaseParams() {

        // Called first, so the inherited account values read below are taken after it has run.
        refreshAccountInfo();
        List<NameValuePair> adParams = new ArrayList<NameValuePair>();

        adParams.add(new BasicNameValuePair("qid", qid));
        adParams.add(new BasicNameValuePair("uid", ime));
        // loginid is always sent as null; the login id travels in ttloginid.
        adParams.add(new BasicNameValuePair("loginid", null));
        adParams.add(new BasicNameValuePair("softtype", softType));
        adParams.add(new BasicNameValuePair("softname", softName));
        adParams.add(new BasicNameValuePair("newstype", newsType));
        adParams.add(new BasicNameValuePair("from", from));
        adParams.add(new BasicNameValuePair("to", targetUrl));
        adParams.add(new BasicNameValuePair("os_type", osType));
        adParams.add(new BasicNameValuePair("browser_type", browserType));
        adParams.add(new BasicNameValuePair("pixel", pix));
        adParams.add(new BasicNameValuePair("ime", ime));
        adParams.add(new BasicNameValuePair("idx", index));
        adParams.add(new BasicNameValuePair("ishot", hotFlag));
        adParams.add(new BasicNameValuePair("fr_url", referrer));
        adParams.add(new BasicNameValuePair("ver", ver));
        adParams.add(new BasicNameValuePair("appqid", appqid));
        adParams.add(new BasicNameValuePair("ttloginid", ttloginid));
        adParams.add(new BasicNameValuePair("apptypeid", apptypeid));
        adParams.add(new BasicNameValuePair("appver", appver));
        adParams.add(new BasicNameValuePair("recommendtype", recommendType));
        adParams.add(new BasicNameValuePair("ispush", isPush));
        adParams.add(new BasicNameValuePair("deviceid", device));

        return adParams;

    }

    public String getErrorMessage(String code) {
        String msg;
        // Only "200" yields "", which callers treat as success. Codes 000004 and 000005 share one
        // message, and anything unlisted, including null and 000001, falls through to
        // review_error.
        if ("200".equals(code)) {
            msg = "";
        } else if ("000002".equals(code)) {
            msg = mContext.getResources().getString(R.string.comment_error1);
        } else if ("000003".equals(code)) {
            msg = mContext.getResources().getString(R.string.comment_error2);
        } else if ("000004".equals(code) || "000005".equals(code)) {
            msg = mContext.getResources().getString(R.string.comment_error3);
        } else if ("200004".equals(code)) {
            msg = mContext.getResources().getString(R.string.comment_error4);
        } else if ("200005".equals(code)) {
            msg = mContext.getResources().getString(R.string.comment_error5);
        }else if ("200006".equals(code)) {
            msg = mContext.getResources().getString(R.string.comment_error6);
        }  else {
            msg = mContext.getResources().getString(R.string.review_error);
        }
        // This check is separate from the chain above, so 000001 both returns review_error and
        // clears FavoritesHolder on a new background thread, without waiting for it.
        if ("000001".equals(code)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FavoritesHolder.getInstance().clear();
                }
            }).start();
        }

        return msg;
    }

}
