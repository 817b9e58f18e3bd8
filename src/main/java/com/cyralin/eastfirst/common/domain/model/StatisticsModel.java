/*
 * Gathers device, app and account values for statistics requests and formats a parameter list as a
 * URL query string, as tab-separated values or as a JSON object. The constructor reads the fixed
 * values once and then calls refreshAccountInfo. That method fills the values that can change:
 * login, channel id, network, carrier and time. Calling it again updates them before a later
 * request. The three formatters read only their list argument, never the fields.
 */
package com.cyralin.eastfirst.common.domain.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.config.AppConfig;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Base of the requests that send statistics: holds the device, app and account values they
 * report and turns a parameter list into the forms the servers take.
 */
public class StatisticsModel {

    protected Context mContext;

    protected String ime;
    protected String androidID;
    protected String device;
    protected String macAddress;
    protected String aaid;
    protected String pix;
    protected float density;
    protected String connectType;
    protected String carrierName;
    protected String osType;
    protected String ver;
    protected String appver;
    protected String packageName;
    protected String softType;
    protected String softName;
    protected String apptypeid;
    protected String qid;
    protected String appqid;
    protected long time;

    /** The logged-in user: account id, nickname and avatar; null when logged out. */
    protected String ttloginid;
    protected String userName;
    protected String userIcon;

    public StatisticsModel(Context context) {
        // The application context is kept when there is one, so this object does not hold on to an
        // activity; a context whose getApplicationContext returns null is kept as given.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        ime = DeviceUtils.getImei(mContext);
        androidID = DeviceUtils.getAndroidId(mContext);
        device = DeviceUtils.getDeviceId(mContext);
        macAddress = DeviceUtils.getMacAddress(mContext);
        aaid = "";
        pix = DeviceUtils.getScreenSize(mContext);
        density = mContext.getResources().getDisplayMetrics().density;
        osType = "Android";
        ver = DeviceUtils.getVersionName(mContext);
        appver = DeviceUtils.getAppVersion(mContext);
        packageName = mContext.getPackageName();
        softType = AppConfig.SOFT_TYPE;
        softName = AppConfig.SOFT_NAME;
        apptypeid = AppConfig.appTypeId;
        // Runs last so the changing values are set before the constructor returns; it needs
        // mContext, which is assigned first.
        refreshAccountInfo();
    }

    /**
     * Reads again the values that change while the app runs: the account, the channel id, the
     * network and the time.
     */
    public void refreshAccountInfo() {
        AccountManager accountManager = AccountManager.getInstance(mContext);
        LoginInfo loginInfo = accountManager.isOnLine() ? accountManager.getCurrentLoginInfo(mContext) : null;
        if (loginInfo != null) {
            ttloginid = loginInfo.getAccid();
            userName = loginInfo.getNickname();
            userIcon = loginInfo.getFigureurl();
        } else {
            // Clears values left by an earlier refresh, so after a logout the old account is no
            // longer reported.
            ttloginid = null;
            userName = null;
            userIcon = null;
        }
        // Channel id from the preference key app_qid, null when never stored; appqid carries the
        // same value under a second name.
        qid = PreferenceUtils.getString(mContext, "app_qid", (String) null);
        appqid = qid;
        connectType = DeviceUtils.getNetworkType(mContext);
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when getSystemService returns no telephony manager.
        carrierName = tm == null ? null : tm.getNetworkOperatorName();
        // Time of this refresh, not of the request; it stays fixed until refreshAccountInfo runs
        // again.
        time = System.currentTimeMillis();
    }

    /** name=value pairs joined by '&amp;', values url-encoded; an unnamed entry adds its value alone. */
    public String getParamsByGetParamsType(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are encoded; names are appended as given. Example: [(a, "x y"), ("", z)]
            // gives a=x+y&z, since URLEncoder turns a space into '+'; an empty list gives "".
            String value = encode(pair.getValue());
            if (TextUtils.isEmpty(pair.getName())) {
                sb.append(value);
            } else {
                sb.append(pair.getName()).append('=').append(value);
            }
        }
        return sb.toString();
    }

    /** The values alone, in order, separated by tabs (null as empty). */
    public String getParamsByCustomTABType(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        // Names are ignored and each value is placed by position, so the receiver depends on list
        // order. Example: values 1, null, b give "1\t\tb": a null still takes its slot as an empty
        // field.
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                sb.append('\t');
            }
            String value = params.get(i).getValue();
            sb.append(value == null ? "" : value);
        }
        return sb.toString();
    }

    /** A JSON object of the named entries; null values are left out. */
    public String getJsonParams(List<NameValuePair> params) {
        JSONObject json = new JSONObject();
        try {
            for (NameValuePair pair : params) {
                // Entries with an empty name or a null value are skipped; a repeated name keeps
                // the last value, because put replaces the earlier one.
                if (!TextUtils.isEmpty(pair.getName()) && pair.getValue() != null) {
                    json.put(pair.getName(), pair.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String encode(String value) {
        // A null value becomes an empty string, so a name-only pair still renders as name=.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
