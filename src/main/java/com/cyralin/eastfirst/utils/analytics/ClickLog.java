/*
 * Sends click-analytics records for labelled UI actions and keeps a persisted list of labels that
 * must not be reported. report builds one tab-separated record on a background task and passes it
 * to StatsReporter with the click stats URL. loadSwitches restores the list from the cache entry
 * "btnClickLogSwitch", and saveSwitches replaces the list and then rewrites or removes that entry.
 * Both go through setSwitches, which rebuilds the shared static switchSet that isReportingOff
 * reads, so loadSwitches must run before report for saved labels to be suppressed.
 */
package com.cyralin.eastfirst.utils.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.utils.BackgroundExecutor;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.HashSet;
import java.util.Set;

public class ClickLog {

    // labels contained here are not reported
    static Set<String> switchSet = new HashSet<>();

    /**
     * Runs after a 100 ms delay on BackgroundExecutor, so switchSet is checked when the task runs,
     * not when report is called. A null or empty label, or one in switchSet, sends nothing.
     */
    public static void report(final String label, final String targetUrl) {
        BackgroundExecutor.postDelayed(new Runnable() {

            @Override
            public void run() {
                String url = targetUrl;
                if (!TextUtils.isEmpty(label) && !isReportingOff(label)) {

                    if (TextUtils.isEmpty(url)) {
                        // Concatenating null yields the text "null", so an empty or null URL still
                        // fills its column.
                        url = "" + null;
                    }
                    String imei = DeviceUtils.getImei(BaseApplication.getAppContext());
                    String qid = BaseApplication.qidInfo;
                    String appId = AppConfig.appId;
                    String channelId = AppConfig.channelId;
                    String appver = DeviceUtils.getVersionName(AppUtils.getContext());
                    String osver = DeviceUtils.getOsVersion();
                    String nettype = DeviceUtils.getNetworkType(AppUtils.getContext());
                    // Tab-separated positional record: imei, qid, appId, channelId, appver, "Android",
                    // osver, nettype, label, url, channel code, then accid and apptypeid appended
                    // below.
                    String dataBody = imei + "\t" + qid + "\t" + appId + "\t" + channelId + "\t" + appver + "\t" + "Android" + "\t" + osver
                            + "\t" + nettype + "\t" + label + "\t" + url+"\t"+AppConfig.channelCode + "\t";
                    String accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
                    // A missing account id is sent as "0".
                    if(TextUtils.isEmpty(accid)){
                        accid = "0";
                    }
                    String apptypeid =  AppUtils.getString(R.string.apptypeid);
                    dataBody += accid + "\t" + apptypeid;
                    StatsReporter.reportEncodedCode(ApiUrls.statClickUrl, dataBody);
                }
            }

        }, 100);
    }

    /**
     * Bytes are decoded with the platform default charset. With no cache entry, switchSet is left
     * as it was.
     */
    public static void loadSwitches(Context context) {
        byte[] bytes = CacheWriter.read(context, "btnClickLogSwitch");
        if (bytes != null) {
            setSwitches(new String(bytes));
        }
    }

    /**
     * Example: "share,like" stores {share, like} and is written back, while null empties the set
     * and removes the entry. "" splits to one empty name, so it is written rather than removed.
     */
    public static void saveSwitches(Context context, String switches) {
        setSwitches(switches);
        if (switchSet.isEmpty()) {
            CacheWriter.remove(context, "btnClickLogSwitch");
        } else if (null != switches) {
            CacheWriter.write(context, "btnClickLogSwitch", switches.getBytes());
        }
    }

    /**
     * Clears before refilling, so each call replaces the set. Names are kept verbatim, without
     * trimming.
     */
    private static void setSwitches(String switches) {
        switchSet.clear();

        if (null != switches) {
            String[] names = switches.split(",");

            if (null != names) {
                for (String name : names) {
                    switchSet.add(name);
                }
            }
        }
    }

    public static boolean isReportingOff(String label) {
        return switchSet.contains(label);
    }
}
