/*
 * Requests one page of an account's bonus records from roughly the last hundred days and turns
 * them into BonusDetailInfo rows with a signed amount text. fetchBonusDetails builds the date
 * window, paging and version parameters and sends them. BonusDetailCallback parses the reply,
 * prepending a blank row on page 1 and dropping records whose bonus is not positive. The query
 * type decides whether amounts show as gains or losses.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.util.Log;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.data.remote.http.AccountFormRequest;
import com.cyralin.eastfirst.common.data.remote.http.JsonResponseHandler;
import com.cyralin.eastfirst.common.domain.model.BonusDetailInfo;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.AppVersionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * page and queryType are copied into each request's callback, which reads its own copy when the
 * response is parsed.
 */
public class BonusDetailFetcher {

    int page;

    int queryType;

    /**
     * The window runs from 100 days before today to tomorrow, both formatted as yyyyMMdd. Setting
     * DATE out of range relies on Calendar being lenient by default, so a day past the month's end
     * rolls over into the next month.
     */
    public void fetchBonusDetails(Context context, String accid, int type, int page, final CommentCallback callback) {

        this.page = page;
        this.queryType = type;
        SimpleDateFormat pattern = new SimpleDateFormat("yyyyMMdd");
        Calendar cd = Calendar.getInstance();
        cd.set(Calendar.DATE,cd.get(Calendar.DATE)+1);
        String end = pattern.format(cd.getTime());

        Calendar cf = Calendar.getInstance();
        cf.set(Calendar.DATE,cf.get(Calendar.DATE)-100);
        String begin = pattern.format(cf.getTime());
        Log.e("tag","startdate==>"+begin);
        List<NameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("accid", accid));
        paramsList.add(new BasicNameValuePair("querytype", type+""));
        paramsList.add(new BasicNameValuePair("startdate", begin));
        paramsList.add(new BasicNameValuePair("enddate", end));
        // Asks for pages of 20 records, and the page number is sent as the caller gave it.
        paramsList.add(new BasicNameValuePair("pagesize", "20"));
        paramsList.add(new BasicNameValuePair("page", page+""));
        paramsList.add(new BasicNameValuePair("appver", AppVersionUtils.getVersionName(context)));

        String url = UrlConstants.bonusDetailUrl;
        AccountFormRequest httpRequest = new AccountFormRequest(context.getApplicationContext(), url, paramsList);
        BonusDetailCallback bonusCallback = new BonusDetailCallback(context.getApplicationContext(), httpRequest, callback);
        bonusCallback.page = page;
        bonusCallback.queryType = type;
        httpRequest.execute(bonusCallback);

    }

    /**
     * Parses one bonus-detail reply: stat 0 yields the rows, stat 2 an empty list, and any other
     * stat passes the reply's msg to onFailureMessage.
     */
    class BonusDetailCallback extends JsonResponseHandler {

        /**
         * Only page 1 gets the blank leading row.
         */
        int page;

        /**
         * A value of 1 marks amounts with a plus sign, and any other value marks them with a minus
         * sign.
         */
        int queryType;

        public BonusDetailCallback(Context context, AccountFormRequest accountFormRequest, CommentCallback callback) {
            super(context, accountFormRequest, callback);
        }

        @Override
        public void parseResponse(JSONObject result) throws JSONException {

            int flag = result.getInt("stat");
            List<BonusDetailInfo> infos = new ArrayList<>();

            if (flag == 0) {

                // The blank first row is added only for stat 0, so a stat 2 reply for page 1 gives
                // an empty list with no blank row.
                if (page == 1) {
                    infos.add(new BonusDetailInfo("", 0l, 0, 0, "", ""));
                }

                JSONArray jsonArray = result.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String mem = jsonObject.getString("mem");
                    long dt = jsonObject.getLong("dt");
                    int detailtype = jsonObject.getInt("detailtype");
                    int actiontype = jsonObject.getInt("actiontype");
                    int bouns = jsonObject.getInt("bonus");
                    String mem02 = jsonObject.getString("mem02");
                    // Records with a bonus of 0 or less are skipped. For a bonus of 30, queryType
                    // 1 gives "+30" and queryType 2 gives "-30".
                    if(bouns>0) {
                        String bonusText;
                        if (queryType == 1) {
                            bonusText = "+"+bouns;
                        } else {
                            bonusText = "-"+bouns;
                        }
                        infos.add(new BonusDetailInfo(mem, dt, detailtype, actiontype, bonusText, mem02));
                    }
                }
                Log.e("tag","===>"+infos.size());
                onSuccess(infos);
            } else if (flag == 2) {
                onSuccess(infos);
            } else {
                onFailureMessage(result.getString("msg"));
            }
        }

    }


}
