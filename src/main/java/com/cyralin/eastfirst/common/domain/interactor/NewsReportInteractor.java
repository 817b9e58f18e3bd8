/*
 * Posts a news-click report for one item, and through ReportCallback hands the caller the column
 * the server returns for it. reportNewsClick sends the url, the account id and a derived type. It
 * also sends one tab-separated "param" field, which this class's addParam builds from app, device
 * and account details. FavoritesManager uses this request as the server side of adding a favorite.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.BaseHttpCallback;
import com.cyralin.eastfirst.common.data.remote.http.HttpPostTask;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.RequestParamBuilder;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.AppVersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsReportInteractor extends RequestParamBuilder {



    public void reportNewsClick(Context context, String url, TopNewsInfo topNewsInfo, CommentCallback back) {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("url", url));
        String uid = AccountManager.getInstance(context).getCurrentLoginInfo(context).getAccid();
        list.add(new BasicNameValuePair("ttaccid", uid));

        String type = "zixun";
        String videonews = topNewsInfo.getVideonews();
        String actualType = topNewsInfo.getType();
        int isTuJi = topNewsInfo.getIstuji();
        // The first match wins: videonews "1" gives "video", then a "meinv" type, then istuji 1
        // gives "tuji", and anything else is "zixun". For example, an item with videonews "0",
        // type "meinv" and istuji 1 is sent as "meinv".
        if ("1".equals(videonews)) {
            type = "video";
        } else if ("meinv".equals(actualType)){
            type = "meinv";
        } else if (1 == isTuJi) {
            type = "tuji";
        }
        list.add(new BasicNameValuePair("type", type));
        // Dispatches to the overriding addParam below, which adds the client-info field.
        addParam(context, list);
        new HttpPostTask(context, ApiUrls.NEWS_CLICK_URL, list)
                .execute(new ReportCallback(context.getApplicationContext(), topNewsInfo, back));
    }

    @Override
    protected void addParam(Context context, List<NameValuePair> list) {
        String version = AppConfig.appVersion;
        String channelCode = AppConfig.channelCode;
        String deviceId = DeviceUtils.getDeviceId(context);
        // If the "app_qid" preference is absent appQid is null, and StringBuilder writes it as
        // "null".
        String appQid = PreferenceUtils.getString(AppUtils.getContext(), "app_qid", null);
        String appId = AppConfig.appId;
        String macAddress = DeviceUtils.getMacAddress(context);
        String os = "Android" + DeviceUtils.getOsVersion();
        String nettype = DeviceUtils.getNetworkType(context);
        String userid = "";
        LoginInfo loginInfo = AccountManager.getInstance(context).getCurrentLoginInfo(context);

        // Without a login record userid stays empty, but its tab slot remains, so the later values
        // keep their positions.
        if(loginInfo != null){
            userid = loginInfo.getAccid();
        }

        String versionName = AppVersionUtils.getVersionName(context);
        // Tab-separated client info sent as a single "param" value
        StringBuilder sb = new StringBuilder();
        // The ten values are identified only by position in this fixed order, so reordering them
        // changes what each slot means.
        sb.append(version).append("\t").append(channelCode).append("\t").append(deviceId).append("\t")
                .append(appQid).append("\t").append(appId).append("\t").append(macAddress).append("\t")
                .append(os).append("\t").append(userid).append("\t").append(versionName).append("\t")
                .append(nettype);
        list.add(new BasicNameValuePair("param",sb.toString()));

    }


    class ReportCallback extends BaseHttpCallback {
        TopNewsInfo topNewsInfo;

        public ReportCallback(Context context, TopNewsInfo topNewsInfo, CommentCallback back) {
            super(context, back);
            this.topNewsInfo = topNewsInfo;
        }

        @Override
        public void onResponse(JSONObject response) throws JSONException {
            int stat = response.getInt("stat");
            // On stat 1 the caller gets the column String; any other stat gives Boolean false, so
            // the success value can be either type. A missing "column" key throws JSONException.
            if (stat == 1){
                String column = response.getString("column");
                OnSucess(column);
            }else {
                OnSucess(false);
            }
        }
    }

}
