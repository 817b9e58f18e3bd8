/*
 * Reports a video playback action to the statistics endpoint. getVideoLogParams first calls
 * refreshAccountInfo and then reads the inherited account and device fields into an ordered
 * name/value list. postVideoOperationLogToServer turns that list into a string with
 * getParamsByCustomTABType and posts it asynchronously. Neither the response nor a failure is
 * passed back to the caller.
 */
package com.cyralin.eastfirst.business.video.data.model;

import android.content.Context;

import okhttp3.ResponseBody;

import com.cyralin.eastfirst.common.domain.model.StatisticsModel;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads qid, ime, softType, softName, osType, appqid, apptypeid, ver, ttloginid, appver and
 * androidID from StatisticsModel instead of declaring its own.
 */
public class VideoOperationLogModel extends StatisticsModel {

    public VideoOperationLogModel(Context context) {
        super(context);
    }

    /**
     * 上报视频行为日志
     */
    public void postVideoOperationLogToServer(String videoType, String idx,
        String url, String duration, String playingTime, String currentTime, String action, String playPos) {
        // All eight arguments go into the list as given, with no checks, so an empty or null value
        // is sent in its slot.
        List<NameValuePair> paramsList =  getVideoLogParams(videoType,
            idx, url, duration, playingTime, currentTime, action, playPos);
        String params = getParamsByCustomTABType(paramsList);

        // enqueue returns at once and the request runs in the background; both callbacks are
        // empty, so the call gives no signal of success or failure.
        ApiClient.create(ApiService.class)
            .postParamRequest(ApiUrls.wapVideoActUrl,
                params)
            .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

    }

    /**
     * 封装视频行为日志参数
     */
    public List<NameValuePair> getVideoLogParams(String videoType, String idx,
        String url, String duration, String playingTime, String currentTime, String action, String playPos) {
        // Must run before the fields are read below, so the list reflects the account state at
        // call time and not when the model was built.
        refreshAccountInfo();
        List<NameValuePair> paramsList = new ArrayList<>();
        // The list keeps insertion order, which getParamsByCustomTABType receives unchanged.
        paramsList.add(new BasicNameValuePair("qid", qid));
        // Both "uid" here and "ime" further down carry the same ime value.
        paramsList.add(new BasicNameValuePair("uid", ime));
        paramsList.add(new BasicNameValuePair("softtype", softType));
        paramsList.add(new BasicNameValuePair("softname", softName));
        // Sent with a null value, as "browser_type" is below.
        paramsList.add(new BasicNameValuePair("newstype", null));
        paramsList.add(new BasicNameValuePair("videotype", videoType));
        paramsList.add(new BasicNameValuePair("os", osType));

        paramsList.add(new BasicNameValuePair("idx", idx));
        paramsList.add(new BasicNameValuePair("browser_type", null));
        paramsList.add(new BasicNameValuePair("url", url));

        paramsList.add(new BasicNameValuePair("duration", duration));
        paramsList.add(new BasicNameValuePair("playingTime", playingTime));
        paramsList.add(new BasicNameValuePair("currentTime", currentTime));

        paramsList.add(new BasicNameValuePair("action", action));

        paramsList.add(new BasicNameValuePair("play_pos", playPos));

        paramsList.add(new BasicNameValuePair("ime", ime));

        paramsList.add(new BasicNameValuePair("appqid", appqid));
        paramsList.add(new BasicNameValuePair("apptypeid", apptypeid));
        paramsList.add(new BasicNameValuePair("ver", ver));
        // The server name "ttaccid" takes the inherited ttloginid value.
        paramsList.add(new BasicNameValuePair("ttaccid", ttloginid));
        paramsList.add(new BasicNameValuePair("appver", appver));
        // The "deviceid" parameter carries androidID.
        paramsList.add(new BasicNameValuePair("deviceid", androidID));

        return paramsList;
    }
}
