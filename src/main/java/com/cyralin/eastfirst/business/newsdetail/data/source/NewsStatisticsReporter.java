/*
 * Builds and sends news statistics requests using device and account fields inherited from
 * StatisticsModel, such as ime, ver, appqid and ttloginid. Each builder collects name-value pairs
 * in a fixed order. Some builders encode the pairs into one string with inherited helpers, while
 * sendReport and sendOnlineLog post them with HttpPostTask. The class also writes the global
 * channel names on BaseApplication and reads the ispush flag from a URL's query.
 */
package com.cyralin.eastfirst.business.newsdetail.data.source;

import android.content.Context;
import android.util.Log;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.StatisticsModel;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.BaseHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.DefaultHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsStatisticsReporter extends StatisticsModel {
    public NewsStatisticsReporter(Context context) {
        super(context);
    }

    /**
     * Encodes three pairs (login id, app type and the given value) with getParamsByGetParamsType.
     */
    public String buildLoginParams(String value) {
        List<NameValuePair> list1 = new ArrayList<>();
        list1.add(new BasicNameValuePair("ttaccid", ttloginid));
        list1.add(new BasicNameValuePair("apptypeid", apptypeid));
        list1.add(new BasicNameValuePair("", value));
        return getParamsByGetParamsType(list1);
    }

    /**
     * A null news item sends an empty recommendtype. firstStart adds one extra pair holding ime,
     * placed right after the recommendtype pair.
     */
    public String buildRecommendParams(String idx, String value, TopNewsInfo newsListBean, boolean firstStart) {
        String recommendTypeNum = "";
        if (newsListBean != null) {
            recommendTypeNum = newsListBean.getRecommendtype();
        }
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("idx", idx));
        list.add(new BasicNameValuePair("", value));
        list.add(new BasicNameValuePair("recommendtype", recommendTypeNum));
        if (firstStart) {
            list.add(new BasicNameValuePair("", ime));
        }
        list.add(new BasicNameValuePair("", ver));
        // Numeric fields such as time and density are turned into strings by concatenation.
        list.add(new BasicNameValuePair("time", time + ""));
        list.add(new BasicNameValuePair("appqid", appqid));
        list.add(new BasicNameValuePair("pkgname", packageName));
        list.add(new BasicNameValuePair("", macAddress));
        list.add(new BasicNameValuePair("", androidID));
        list.add(new BasicNameValuePair("aaid", aaid));
        list.add(new BasicNameValuePair("device", device));
        list.add(new BasicNameValuePair("density", density + ""));
        list.add(new BasicNameValuePair("conn", connectType));
        list.add(new BasicNameValuePair("carrier", carrierName));
        list.add(new BasicNameValuePair("ttloginid", ttloginid));
        list.add(new BasicNameValuePair("apptypeid", apptypeid));
        list.add(new BasicNameValuePair("appver", appver));
        return getParamsByGetParamsType(list);
    }


    /**
     * 设置渠道，未指定时设为 other
     */
    public void setChannelNames(String channel, String subchannel, boolean isHasChannel) {
        // These are static fields on BaseApplication, so the change applies to every later reader.
        // Without a channel, the arguments are ignored and both fields become other.
        if (isHasChannel) {
            BaseApplication.channel = channel;
            BaseApplication.subchannel = subchannel;
        } else {
            BaseApplication.channel = "other";
            BaseApplication.subchannel = "other";
        }
    }

    /**
     * Returns the ispush value from the part after the first ?, or null when there is no query or
     * no such key. For example, a?ispush=1&x=2 gives 1.
     */
    public String getPushFlag(String url) {
        Map<String, String> param = new HashMap<>();
        try {
            String urlName[] = url.split("\\?");
            if (urlName.length > 1) {
                String url1 = urlName[1];
                String[] paramName = url1.split("&");
                // A later duplicate key overwrites the earlier one, and a=b=c keeps only b as the
                // value.
                for (int i = 0; i < paramName.length; i++) {
                    // A pair without = throws when flags[1] is read; the catch keeps the pairs
                    // already parsed. A null url also ends up returning null.
                    String[] flags = paramName[i].split("=");
                    param.put(flags[0], flags[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param.get("ispush");
    }


    public List<NameValuePair> buildReportParams(String from, String value, String newsType, String idx, String isHot, String recommendType, String isPush) {
        // Runs before any field is read, so the pairs use whatever values refreshAccountInfo
        // leaves.
        refreshAccountInfo();
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("uid", ime));
        list.add(new BasicNameValuePair("softtype", softType));
        list.add(new BasicNameValuePair("softname", softName));
        list.add(new BasicNameValuePair("newstype", newsType));
        list.add(new BasicNameValuePair("from", from));
        list.add(new BasicNameValuePair("", value));
        list.add(new BasicNameValuePair("os_type", osType));
        list.add(new BasicNameValuePair("browser_type", null));
        list.add(new BasicNameValuePair("pixel", pix));
        list.add(new BasicNameValuePair("", ime));
        list.add(new BasicNameValuePair("idx", idx));
        list.add(new BasicNameValuePair("ishot", isHot));
        list.add(new BasicNameValuePair("", ver));
        list.add(new BasicNameValuePair("appqid", appqid));
        list.add(new BasicNameValuePair("ttloginid", ttloginid));
        list.add(new BasicNameValuePair("apptypeid", apptypeid));
        list.add(new BasicNameValuePair("appver", appver));
        list.add(new BasicNameValuePair("recommendtype", recommendType));
        list.add(new BasicNameValuePair("ispush", isPush));

        list.add(new BasicNameValuePair("deviceid", androidID));
        // Every pair is written to the error log before the list is returned.
        for (int i = 0; i < list.size(); i++) {
            Log.e("tag",list.get(i).getName()+"===>"+list.get(i).getValue());
        }
        return list;
    }


    /**
     * Builds the report pairs and posts them to the active-report URL, with DefaultHttpCallback
     * handling the reply.
     */
    public void sendReport(Context context, String from, String value, String newsType, String idx, String isHot, String recommendType, String isPush){
        List<NameValuePair> list = buildReportParams(from, value, newsType, idx, isHot, recommendType, isPush);
        HttpPostTask task = new HttpPostTask(context, ApiUrls.NEWS_ACTIVE_REPORT_URL, list);
        task.execute(new DefaultHttpCallback(context));
    }


    /**
     * 上报在线日志
     * @param url 当前的url
     * @param type 类型
     * @param des 描述
     * @param callback 结果回调
     */
    public void sendOnlineLog(Context context, String url, String type, String des, CommentCallback callback) {
        // The log pairs are encoded into one string with getParamsByCustomTABType and sent as the
        // single field param.
        String enLog = getParamsByCustomTABType(buildOnlineLogParams(url, type, des));
        List<NameValuePair> listparam = new ArrayList<>();
        listparam.add(new BasicNameValuePair("param", enLog));
        Log.e("tag","newsonlineLog===>"+enLog);
        HttpPostTask task = new HttpPostTask(context, ApiUrls.appOnlineUrl, listparam);
        task.execute(new OnlineLogCallback(context, callback));
    }

    public List<NameValuePair> buildOnlineLogParams(String url, String type, String des) {
        refreshAccountInfo();
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("url", url));
        list.add(new BasicNameValuePair("uid", ime));
        list.add(new BasicNameValuePair("", qid));
        list.add(new BasicNameValuePair("apptypeid", apptypeid));
        list.add(new BasicNameValuePair("", ime));
        list.add(new BasicNameValuePair("loginid", ttloginid));

        list.add(new BasicNameValuePair("type", type));
        // The interval is always sent as the fixed string 10.
        list.add(new BasicNameValuePair("intervaltime", "10"));
        list.add(new BasicNameValuePair("", ver));
        list.add(new BasicNameValuePair("appqid", appqid));
        list.add(new BasicNameValuePair("", osType));
        list.add(new BasicNameValuePair("ttloginid", ttloginid));
        list.add(new BasicNameValuePair("des", des));
        return list;
    }

    /**
     * Maps a successful reply to OnSucess and a network failure to onNotWorkError on the callback
     * field it inherits. JSON results are ignored because onJsonResult is empty.
     */
    private class OnlineLogCallback extends BaseHttpCallback {

        public OnlineLogCallback(Context context, CommentCallback callBack) {
            super(context, callBack);
        }

        @Override
        public void onSuccess(String response) {
            callback.OnSucess();
        }

        @Override
        public void onJsonResult(JSONObject jsonObject) throws JSONException {
        }

        @Override
        public void onNetworkError() {
            callback.onNotWorkError();
        }
    }
}
