/*
 * Builds the shared parameters that other request helpers attach to their calls. addCommonParams
 * and addAuthParams append device, app and OS name-value pairs to a caller's list.
 * buildUserInfoString joins similar values into one tab-separated line, and buildShareContent
 * gathers login state and device data into a JSON object, Base64-encodes it and appends it to a
 * URL. Those last two read the current login through AccountManager into the static fields
 * mAccountManager, loginInfo and accid, which each call overwrites, so concurrent calls share that
 * state.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.FavoritesHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestParamsHelper {

    /**
     * 各接口需要公用的参数明显
     */
    public static void addCommonParams(List<NameValuePair> params) {
        String softName = AppConfig.softName;
        String softId = AppConfig.softId;

        // Key spelling differs from addAuthParams, e.g. Uid here but ime there, Appqid here but
        // appqid there, though some values are the same.
        params.add(new BasicNameValuePair("Uid", DeviceUtils.getImei(BaseApplication.getAppContext())));
        params.add(new BasicNameValuePair("AndroidId", DeviceUtils.getAndroidId(AppUtils.getContext())));
        // app_qid falls back to null when no value is stored.
        params.add(new BasicNameValuePair("Appqid", PreferenceUtils.get(AppUtils.getContext(), "app_qid", (String) null)));
        params.add(new BasicNameValuePair("Softname", softName));
        params.add(new BasicNameValuePair("SoftID", softId));
        params.add(new BasicNameValuePair("SoftVer", DeviceUtils.getAppVersion(AppUtils.getContext())));
        params.add(new BasicNameValuePair("os", "Android"));
        params.add(new BasicNameValuePair("os_version", DeviceUtils.getOsVersion()));
        // The device info string is URL-encoded with the platform default charset before it is
        // added.
        params.add(new BasicNameValuePair("Device", URLEncoder.encode(NetworkUtils.getDeviceInfo())));
    }

    /**
     * Unlike addCommonParams, os is "Android " plus the version in a single value, and the account
     * id goes under ttaccid.
     */
    public static void addAuthParams(List<NameValuePair> params, String accid) {
        String appQid = PreferenceUtils.get(AppUtils.getContext(), "app_qid", (String) null);
        params.add(new BasicNameValuePair("ime", DeviceUtils.getImei(BaseApplication.getAppContext())));
        params.add(new BasicNameValuePair("appqid", appQid));
        params.add(new BasicNameValuePair("apptypeid", AppConfig.appTypeId));
        params.add(new BasicNameValuePair("ver", DeviceUtils.getAppVersion(AppUtils.getContext())));
        params.add(new BasicNameValuePair("os", "Android " + DeviceUtils.getOsVersion()));
        params.add(new BasicNameValuePair("ttaccid", accid));
        params.add(new BasicNameValuePair("AndroidId", DeviceUtils.getAndroidId(AppUtils.getContext())));
    }

    /**
     * Scratch state written by buildUserInfoString and buildShareContent on every call; being
     * static, it holds the values of whichever call ran last.
     */
    private static AccountManager mAccountManager;
    private static LoginInfo loginInfo;
    private static String accid;

    public static String buildUserInfoString() {
        mAccountManager = AccountManager.getInstance(AppUtils.getContext());
        loginInfo = mAccountManager.getCurrentLoginInfo(AppUtils.getContext());
        accid = null;
        // accid is filled only when the account manager reports online and a current login exists;
        // otherwise that slot of the line holds the text "null", since concatenating a null string
        // gives "null".
        if (mAccountManager.isOnLine() && loginInfo != null) {
            accid = loginInfo.getAccid();
        }
        // Field order is fixed: channel, IMEI, app qid, app type id, app version, OS, accid,
        // subchannel, post_online_time (0 if unset), platform tag and Android id, eleven fields
        // joined by tabs.
        return BaseApplication.channel
                + "\t" + DeviceUtils.getImei(BaseApplication.getAppContext())
                + "\t" + PreferenceUtils.get(AppUtils.getContext(), "app_qid", (String) null)
                + "\t" + AppConfig.appTypeId
                + "\t" + DeviceUtils.getAppVersion(AppUtils.getContext())
                + "\t" + "Android " + DeviceUtils.getOsVersion()
                + "\t" + accid
                + "\t" + BaseApplication.subchannel
                + "\t" + String.valueOf(PreferenceUtils.get(AppUtils.getContext(), "post_online_time", 0))
                + "\t" + AppConfig.platformTag
                + "\t" + DeviceUtils.getAndroidId(AppUtils.getContext());
    }

    /**
     * 分享的key中需要的参数
     */
    @SuppressLint("NewApi")
    public static String buildShareContent(String url) {
        String loginName = null;
        String loginPwd = null;
        mAccountManager = AccountManager.getInstance(AppUtils.getContext());
        loginInfo = mAccountManager.getCurrentLoginInfo(AppUtils.getContext());
        double allBonus = 0d;
        double yestoday_allbonus = 0d;
        // Defaults for a signed-out user: login "0", user type 1, no account name or password, and
        // zero bonuses.
        String login = "0";
        int userType = 1;
        int shareCount = PreferenceUtils.get(AppUtils.getContext(), "share_count", 0);
        accid = null;
        // When online, all these values come from the current LoginInfo and login becomes "1".
        if (mAccountManager.isOnLine()) {
            accid = loginInfo.getAccid();
            loginName = loginInfo.getAccount();
            loginPwd = loginInfo.getPassword();
            allBonus = loginInfo.getBonus();
            yestoday_allbonus = loginInfo.getYesterdaybonus();
            userType = loginInfo.getPlatform();
            login = "1";
        }
        String appVersion = DeviceUtils.getAppVersion(AppUtils.getContext());
        // The version with its dots removed, e.g. "6.2.1" becomes "621"; an empty or null version
        // gives "".
        String app_version = !TextUtils.isEmpty(appVersion) ? appVersion.replace(".", "") : "";
        String softName = AppConfig.softName;
        String softId = AppConfig.softId;

        Map<String, String> param = new HashMap<>();
        param.put("accid", accid);
        param.put("accountname", loginName);
        // The stored password goes into the block only after DeviceUtils.encryptPassword.
        param.put("password", DeviceUtils.encryptPassword(loginPwd));
        param.put("usertype", userType + "");
        param.put("login", login);
        param.put("key", FavoritesHolder.getInstance().getCachedKey());

        param.put("Uid", DeviceUtils.getImei(AppUtils.getContext()));
        param.put("AndroidId", DeviceUtils.getAndroidId(AppUtils.getContext()));
        param.put("Appqid", PreferenceUtils.get(AppUtils.getContext(), "app_qid", (String) null));
        param.put("Softname", softName);
        param.put("SoftID", softId);
        param.put("SoftVer", appVersion);
        param.put("os", "Android");
        param.put("os_version", DeviceUtils.getOsVersion());
        param.put("Device", URLEncoder.encode(NetworkUtils.getDeviceInfo()));
        param.put("client", "androidapp");//平台标识
        // The share count comes from the share_count preference, defaulting to 0.
        param.put("TODAYINTEGRAL", String.valueOf(shareCount));
        // Bonuses are divided by 100, e.g. a stored bonus of 250 is sent as "2.5".
        param.put("allBonus", String.valueOf(allBonus / 100));
        param.put("yesterdayBonus", String.valueOf(yestoday_allbonus / 100));
        param.put("app_version", app_version);

        JSONObject jsonParam = new JSONObject(param);
        String str = null;
        try {
            // NO_WRAP keeps the Base64 text on one line with no line breaks, so it can be appended
            // directly.
            str = Base64.encodeToString(jsonParam.toString().getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The encoded block follows the url with no separator added, so url must already end with
        // whatever parameter name or separator the server expects.
        return url + str;
    }
}
