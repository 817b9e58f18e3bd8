/*
 * Sends analytics and event reports as form posts through an Rx-based Retrofit service. Every
 * public report path ends in postWithCallback, usually through postParams with a
 * DefaultResultObserver. Payloads range from a single accid field, through Base64-encoded
 * tab-separated device logs, to a hand-spliced JSON object of title lists. reportTitleList and
 * reportSingleItem share the static params map and jsonBuffer, and rebuild both on each call.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.GdtConversionTracker;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.http.api.DefaultResultObserver;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.AppVersionUtils;
import com.cyralin.eastfirst.utils.LogUtils;
import com.cyralin.eastfirst.utils.RequestLogUtils;
import com.cyralin.eastnews.R;

import rx.Subscriber;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class StatsReporter {

    /**
     * Shared by reportTitleList and reportSingleItem. It is created once and cleared at the start
     * of each call.
     */
    private static HashMap<String, String> params;
    /**
     * Shared buffer for the spliced JSON text. It is created once and emptied before each use.
     */
    private static StringBuffer jsonBuffer;


    /**
     * Posts an empty field map, so everything the server receives is in the URL.
     */
    public static void report(String url) {
        RequestLogUtils.log(url, null);
        HashMap<String, String> map = new HashMap<>();
        postWithCallback(url, map, new DefaultResultObserver());
    }


    public static void postParams(String url, Map<String, String> map) {
        postWithCallback(url, map, new DefaultResultObserver());
    }


    /**
     * The request only runs once subscribed. In RxJava the subscribeOn nearest the source takes
     * effect, so the request starts on TaskExecutor's scheduler and not on io.
     */
    public static void postWithCallback(String url, Map<String, String> map, Subscriber<String> callback) {
        ApiClient.createRxService(ApiService.class).postFieldMap(url, map)
                .subscribeOn(TaskExecutor.getScheduler())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(callback);
    }

    /**
     * Base64 output may contain '+', '/' and '=', so it is URL-encoded before it goes into the
     * query string. For example, a Base64 value ab+c= is sent as code=ab%2Bc%3D. Any exception,
     * including one from a null code, is printed, and nothing is sent.
     */
    public static void reportEncoded(String code) {
        try {
            String encode = Base64.encodeToString(code.getBytes("utf-8"), Base64.NO_WRAP);
            report(ApiUrls.CODE_REPORT_URL + "?code=" + URLEncoder.encode(encode, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportDefault(String url) {
        report(url);
    }

    /**
     * Logs the raw code, then sends it Base64-encoded in the code form field. This method does no
     * URL encoding.
     */
    public static void reportEncodedCode(String url, String code) {
        try {
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("code", code));
            RequestLogUtils.logRaw(url, pairs);
            String encode = Base64.encodeToString(code.getBytes("utf-8"), Base64.NO_WRAP);
            Map<String, String> map = new HashMap<>();
            map.put("code", encode);
            postParams(url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * field fills f. When likeIts is non-null, typeIts and likeIts need at least titles.size()
     * entries, because index i is read from all three lists. When likeIts is null, the n, t and m
     * arrays are sent empty.
     */
    public static void reportTitleList(String url, int field, ArrayList<String> titles, ArrayList<Integer> typeIts, ArrayList<String> likeIts) {
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());

        // Offline users are reported with accid "0".
        String accid = "0";
        if (accountManager.isOnLine()) {
            accid = accountManager.getAccid();
        }

        if (params == null) {
            params = new HashMap<>();
        }

        params.clear();
        params.put("a", accid);
        params.put("i", DeviceUtils.getImei(BaseApplication.getAppContext()));
        params.put("f", String.valueOf(field));   //来源
        params.put("o", AppUtils.getString(R.string.apptype_id));
        params.put("q", BaseApplication.qidInfo);   //qid
        params.put("p", "2"); //操作系统
        params.put("c", DeviceUtils.getDeviceBrand() + " " + DeviceUtils.getOsVersion());
        params.put("v", AppVersionUtils.getVersionName(AppUtils.getContext()));

        JSONArray ttl = new JSONArray();
        JSONArray ttf = new JSONArray();
        JSONArray ttp = new JSONArray();

        if (likeIts != null) {
            for (int i = 0; i < titles.size(); i++) {
                ttl.put(titles.get(i));//标题
                ttf.put(String.valueOf(typeIts.get(i)));
                ttp.put(String.valueOf(likeIts.get(i)));
            }
        }

        String detail = new JSONObject(params).toString();
//将最后一个括号去掉
        if (jsonBuffer == null)
            jsonBuffer = new StringBuffer();
        else
            jsonBuffer.delete(0, jsonBuffer.length());

        // Splices the three arrays in as extra members of the same object. For example,
        // {"a":"0","p":"2"} with one title x, type 3 and like 1 becomes
        // {"a":"0","p":"2","n":["x"],"t":["3"],"m":["1"]}.
        jsonBuffer = jsonBuffer.append(detail.substring(0, detail.length() - 1))
                .append(",")
                .append("\"n\":")
                .append(ttl.toString())
                .append(",")
                .append("\"t\":")
                .append(ttf.toString())
                .append(",")
                .append("\"m\":")
                .append(ttp.toString())
                .append("}");

        Log.e("jsonObject", "json==" + jsonBuffer.toString());

        Map<String, String> map = new HashMap<>();
        // The whole object is sent as the text of one j form field.
        map.put("j", jsonBuffer.toString());

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("j", jsonBuffer.toString()));
        RequestLogUtils.log(url, pairs);
        postParams(url, map);
    }


    /**
     * 单个item的
     */
    public static void reportSingleItem(String url, int field, String title, int typeIt, String likeIt) {
        // Builds the same j payload as reportTitleList for one title by wrapping each argument in
        // a one-element list, so n, t and m each hold one entry.
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());

        String accid = "0";
        if (accountManager.isOnLine()) {
            accid = accountManager.getAccid();
        }

        if (params == null) {
            params = new HashMap<>();
        }

        params.clear();
        params.put("a", accid);
        params.put("i", DeviceUtils.getImei(BaseApplication.getAppContext()));
        params.put("f", String.valueOf(field));   //来源
        params.put("o", AppUtils.getString(R.string.apptype_id));
        params.put("q", BaseApplication.qidInfo);   //qid
        params.put("p", "2"); //操作系统
        params.put("c", DeviceUtils.getDeviceBrand() + " " + DeviceUtils.getOsVersion());
        params.put("v", AppVersionUtils.getVersionName(AppUtils.getContext()));

        JSONArray ttl = new JSONArray();
        JSONArray ttf = new JSONArray();
        JSONArray ttp = new JSONArray();

        ArrayList<String> jdLikeItems = new ArrayList<>();
        ArrayList<String> jdTitles = new ArrayList<>();
        ArrayList<Integer> jdTypeItems = new ArrayList<>();

        jdLikeItems.add(likeIt);
        jdTitles.add(title);
        jdTypeItems.add(typeIt);
        if (jdLikeItems != null) {
            for (int i = 0; i < jdTitles.size(); i++) {
                ttl.put(jdTitles.get(i));//标题
                ttf.put(String.valueOf(jdTypeItems.get(i)));
                ttp.put(String.valueOf(jdLikeItems.get(i)));
            }
        }

        String detail = new JSONObject(params).toString();
//将最后一个括号去掉
        if (jsonBuffer == null)
            jsonBuffer = new StringBuffer();
        else
            jsonBuffer.delete(0, jsonBuffer.length());

        jsonBuffer = jsonBuffer.append(detail.substring(0, detail.length() - 1))
                .append(",")
                .append("\"n\":")
                .append(ttl.toString())
                .append(",")
                .append("\"t\":")
                .append(ttf.toString())
                .append(",")
                .append("\"m\":")
                .append(ttp.toString())
                .append("}");

        Log.e("jsonObject", "json==" + jsonBuffer.toString());

        Map<String, String> map = new HashMap<>();
        map.put("j", jsonBuffer.toString());

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("j", jsonBuffer.toString()));
        RequestLogUtils.log(url, pairs);
        postParams(url, map);
    }


    /***
     * 用户上报一次行为的http请求
     */
    public static void reportOnce(String url) {
        // Only the read-news task URL gets TaskRewardSubscriber as its callback. Every other URL
        // falls back to the default observer in postParams.
        if (ApiUrls.taskReadNewsUrl.equals(url)) {
            reportWithAccid(url, new TaskRewardSubscriber());
        }
        else {
            reportWithAccid(url, null);
        }
    }


    /**
     * Sends accid, or "0" when offline, as the only form field. A null callback means the default
     * observer is used.
     */
    public static void reportWithAccid(String url, Subscriber<String> callback) {
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String accid = "0";
        if (accountManager.isOnLine()) {
            accid = accountManager.getAccid();
        }

        Map<String, String> map = new HashMap<>();
        map.put("accid", accid);
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("accid", accid));
        RequestLogUtils.log(url, pairs);
        LogUtils.log(url,pairs);
        if (callback !=null){
            postWithCallback(url, map,callback);
        }
        else {
            postParams(url, map);
        }
    }


    public static void reportStatus(int status) {
        String installId = DeviceUtils.getImei(BaseApplication.getAppContext());
        String softcode = AppConfig.softCode;
        String colcode = AppConfig.colCode;
        String devicename = DeviceUtils.getDeviceName(AppUtils.getContext());
        String deviceos = DeviceUtils.getOsVersion();
        String network = DeviceUtils.getNetworkType(AppUtils.getContext());
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String ttaccid = accountManager.getAccid();
        // param is one tab-separated line: soft code, column code, IMEI, stored qid, app code,
        // device name, Android plus OS version, accid, version name and network type. A missing
        // app_qid or accid appears as the text null inside it.
        String param = softcode + "\t" + colcode + "\t" + installId + "\t" + PreferenceUtils.getString(AppUtils.getContext(), "app_qid", null) + "\t" + AppConfig.appCode + "\t" + devicename + "\tAndroid" + deviceos + "\t" + ttaccid + "\t" + AppConfig.versionName + "\t" + network;
        Map<String, String> map = new HashMap<>();
        map.put("ime", installId);
        // Here a null accid is sent as an empty string, unlike inside param.
        map.put("ttaccid", ttaccid == null ? "" : ttaccid);
        map.put("status", String.valueOf(status));
        map.put("param", param);
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("ime", installId));
        pairs.add(new BasicNameValuePair("ttaccid", ttaccid));
        pairs.add(new BasicNameValuePair("status", status + ""));
        pairs.add(new BasicNameValuePair("param", param));
        RequestLogUtils.log(ApiUrls.STATUS_REPORT_URL, pairs);
        postMap(ApiUrls.STATUS_REPORT_URL, map);
    }


    public static void postMap(final String url, Map map) {
        postParams(url, map);
    }

    /***
     * 上报app的各种状态
     */
    public static void reportAppLaunch() {
        BaseApplication.isDebugMode = true;
        // Builds two tab-separated logs. userLog carries accid and account and goes to the online
        // URL on every call. newUserLog leaves those out, adds the app type id, and goes to the
        // install URL only on first install or a version change.
        App application = App.getInstance();
        String imei = DeviceUtils.getImei(application.getContext());
        String qid = BaseApplication.qidInfo;
        String softcode = AppConfig.softCode;
        String colcode = AppConfig.colCode;
        String devicename = DeviceUtils.getDeviceName(AppUtils.getContext());
        String deviceos = DeviceUtils.getOsVersion();
        // These stay null when there is no login info, and then appear as the text null in
        // userLog.
        String accid = null;
        String acc = null;
        LoginInfo li = AccountManager.getInstance(AppUtils.getContext()).getCurrentLoginInfo(AppUtils.getContext());
        if (li != null) {
            accid = li.getAccid();
            acc = li.getAccount();
        }
        String network = DeviceUtils.getNetworkType(AppUtils.getContext());
        String userLog = imei + "\t" + qid + "\t" + softcode + "\t" + colcode + "\t" +
                devicename + "\tAndroid\t" + deviceos + "\t" + accid + "\t" + acc + "\t" +
                network + "\t" + AppConfig.versionName + "\t"  + "0";

        String newUserLog = imei + "\t" + qid + "\t" + softcode + "\t" + colcode + "\t" +
                devicename + "\tAndroid\t" + deviceos + "\t" +
                network + "\t" + AppConfig.versionName + "\t"  + "0" + "\t"  + AppUtils.getString(R.string.apptypeid);

        // install_app defaults to true, so a device with no stored flag counts as a first install.
        boolean isFirstInstall = PreferenceUtils.getBoolean(AppUtils.getContext(), "install_app", true);
        String appVersion = PreferenceUtils.getString(AppUtils.getContext(), "app_ver", null);

        // A first install appends 0 as the last field. The version is stored and the flag is
        // cleared right after the request is started, whether or not the request succeeds.
        if (isFirstInstall) {
            newUserLog += "\t" + 0;
            reportEncodedCode(ApiUrls.statInstallUrl, newUserLog);
            PreferenceUtils.putString(AppUtils.getContext(), "app_ver", AppConfig.versionName);
            PreferenceUtils.putBoolean(AppUtils.getContext(), "install_app", false);
            // A failure while building or sending the conversion report is caught, so the online
            // report below still goes out.
            try {
                if (GdtConversionTracker.isGdtChannel(BaseApplication.qidInfo)) {
                    reportDefault(GdtConversionTracker.buildConversionUrl(AppUtils.getContext()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // A stored version that differs, or none stored at all, appends 1 and records the new
            // version. The same version sends no install report.
            if (!AppConfig.versionName.equals(appVersion)) {
                newUserLog += "\t" + 1;
                PreferenceUtils.putString(AppUtils.getContext(), "app_ver", AppConfig.versionName);
                reportEncodedCode(ApiUrls.statInstallUrl, newUserLog);
            }
        }

        // Always sent, after any install report has been started.
        reportEncodedCode(ApiUrls.statOnlineUrl, userLog);
    }


}
