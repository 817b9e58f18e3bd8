/*
 * Performs start-up work that saves server-driven settings into preferences: a list-ad rule
 * refresh at most once a day, replay of a saved login, an update check, and a sync of remote
 * switches and global config. init queues the ad-rule fetch on TaskExecutor, then runs autoLogin
 * and the version check on the calling thread without waiting for it. syncRemoteConfig is called
 * separately and makes two requests in sequence on one background task. Results leave this class
 * only as PreferenceUtils values and ClickLog switches, which other code reads later.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.remote.NormalLoginPresenter;
import com.cyralin.eastfirst.business.login.remote.QuickLoginPresenter;
import com.cyralin.eastfirst.business.video.impl.VideoAdManager;
import com.cyralin.eastfirst.common.domain.interactor.DesktopShortcutHelper;
import com.cyralin.eastfirst.common.domain.model.ListADRuler;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.QIDs;
import com.cyralin.eastfirst.common.network.http.task.HttpFetcher;
import com.cyralin.eastfirst.common.network.http.task.HttpFetcher.HttpResponse;
import com.cyralin.eastfirst.common.view.fragemnt.CommentPageCallback;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.LogUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.business.ota.update.VersionChecker;
import com.vendor.sdk.service.PrimaryReceiver;
import com.vendor.sdk.service.PrimaryReceiverImpl;
import com.vendor.sdk.service.SecondaryReceiver;
import com.vendor.sdk.service.SecondaryReceiverImpl;

import org.json.JSONObject;

import java.util.List;

public class StartupHelper {

    /**
     * Only the ad-rule refresh is moved off the calling thread; the login replay and the update
     * check run on the caller's thread.
     */
    public void init(Context context) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The flag defaults to true when absent, so the first init clears it to false;
                // nothing here sets it back.
                boolean isFirstOpenMine = PreferenceUtils.get(AppUtils.getContext(),
                        "is_first_open_mine", true);
                if (isFirstOpenMine) {
                    PreferenceUtils.put(AppUtils.getContext(), "is_first_open_mine", false);
                }

                // With no saved time the default 0 makes elapsed equal the current epoch millis,
                // so a fresh install always fetches.
                long list_ad_time = PreferenceUtils.get(AppUtils.getContext(), "list_ad_time", 0l);
                long currentTime = System.currentTimeMillis();
                long elapsed = currentTime - list_ad_time;
                // Refresh at most once per 24 hours: 1000 * 60 * 60 * 24 = 86,400,000 ms, which
                // fits in an int. If the clock moves back, elapsed goes negative and no fetch
                // happens until 24 hours past the saved time.
                if (elapsed > 1000 * 60 * 60 * 24) { //24小时以后更新
                    HttpResponse httpResponse = HttpFetcher.get(ApiUrls.LIST_AD_URL);
                    // A null response or empty body leaves both the cached body and list_ad_time
                    // unchanged, so the next init tries again.
                    if (httpResponse != null) {
                        String body = httpResponse.getBody();
                        if (!TextUtils.isEmpty(body)) {
                            // The raw body is cached with the URL itself as key, and the timestamp
                            // is saved before parsing, so a body that fails to parse still holds
                            // off the next fetch for 24 hours.
                            PreferenceUtils.put(AppUtils.getContext(), ApiUrls.LIST_AD_URL, body);
                            PreferenceUtils.put(AppUtils.getContext(), "list_ad_time", System.currentTimeMillis());
                            parseListAdRuler(body);
                        }
                    }
                }
            }
        });

        // Runs at once on this thread, possibly before the ad-rule fetch above has finished.
        autoLogin();
        VersionChecker versionChecker = new VersionChecker(context);
        if (!versionChecker.shouldUpdate()) {
            versionChecker.checkUpdate(null);
        }
    }

    /**
     * App自动登录
     */
    public void autoLogin() {
        // Either logs out when no auto-login is wanted, or replays the stored login chosen by its
        // platform value; nothing happens when there is no stored login or it is not bound.
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());

        if (!accountManager.isNeedAutoLogin()) {
            AccountManager.getInstance(AppUtils.getContext()).logout(AppUtils.getContext(), 13);
        } else {
            accountManager.getAccountInfo();

            LoginInfo info = accountManager.getCurrentLoginInfo(AppUtils.getContext());
            if (info != null && info.isBinding()) {
                int platform = info.getPlatform();
                // Platform 1 is a phone login: a quick-login account is replayed with its stored
                // quick token, any other with the saved password and remember-password flag.
                if (platform == 1) {
                    String tel = info.getAccount();
                    String pwd = info.getPassword();
                    boolean rememberPassword = info.isRemPwd();
                    if (info.isQuickkLogin()) { //true：一键 false：常规
                        new QuickLoginPresenter().quickLogin(tel, info.getQuickToken());
                    } else {
                        new NormalLoginPresenter().login(tel, pwd, rememberPassword);
                    }
                } else {
                    // Any platform other than 1 goes through AccountFetcher with the stored accid
                    // instead of a password login.
                    AccountFetcher fetcher = new AccountFetcher();
                    String accid = accountManager.getAccid();
                    fetcher.fetchAccounts(AppUtils.getContext(), accid, platform, 7,
                            null);
                }
            }
        }
    }

    /**
     * Parses the ad-rule JSON with Gson and records in is_list_ad_show whether list ads should
     * show for this app's qid and, when they do, the step string in list_ad_show_step.
     */
    public void parseListAdRuler(String responseString) {
        // Any exception, such as malformed JSON or a null model from Gson, is swallowed silently,
        // leaving the preferences as they were or partly written.
        try {
            Gson gson = new Gson();
            ListADRuler listADRuler = gson.fromJson(responseString, ListADRuler.class);

            boolean status = listADRuler.isStatus();
            // A false status turns list ads off without looking at qids.
            if (status) {
                boolean isShowAll = listADRuler.isShow_all();
                // Entries are scanned in order: each non-matching qid writes false, and the first
                // one equal to BaseApplication.qidInfo writes true with its step, then stops. E.g.
                // qids [A, B] with qidInfo B writes false for A, then true and B's step. With no
                // match the last write is false; an empty list writes nothing and keeps the old
                // values.
                if (!isShowAll) {
                    List<QIDs> qids = listADRuler.getQids();
                    for (QIDs q : qids) {
                        String qid = q.getQid();
                        if (BaseApplication.qidInfo.equals(qid)) {
                            PreferenceUtils.put(AppUtils.getContext(), "is_list_ad_show", true);
                            String step = q.getStep();
                            PreferenceUtils.put(AppUtils.getContext(), "list_ad_show_step", step);
                            break;
                        } else {
                            PreferenceUtils.put(AppUtils.getContext(), "is_list_ad_show", false);
                        }
                    }
                } else {
                    PreferenceUtils.put(AppUtils.getContext(), "is_list_ad_show", true);
                    // With show_all true, the step comes from the first entry whatever its qid; an
                    // empty or null list throws here, after true is already stored, and the catch
                    // swallows it.
                    String step = listADRuler.getQids().get(0).getStep();
                    PreferenceUtils.put(AppUtils.getContext(), "list_ad_show_step", step);
                }

            } else {
                PreferenceUtils.put(AppUtils.getContext(), "is_list_ad_show", false);
            }

        } catch (Exception e) {

        }
    }


    /**
     * On a TaskExecutor thread, fetches the remote switch settings and then the global config,
     * copying each field present into preferences. After a fully parsed config it starts the
     * receivers, releases the video ad manager and creates the desktop shortcut.
     */
    public void syncRemoteConfig(final CommentPageCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 同步远程开关设置
                HttpResponse switchResponse = HttpFetcher.get(ApiUrls.REMOTE_SWITCH_URL);
                // A null response or empty body skips only the switch step; the global config
                // request below still runs.
                if (switchResponse != null) {
                    String switchBody = switchResponse.getBody();
                    if (!TextUtils.isEmpty(switchBody)) {
                        try {
                            JSONObject switchJson = new JSONObject(switchBody);
                            // Each key is written only when present, so absent keys keep their
                            // stored value; a present key of the wrong type throws, and the catch
                            // drops every later key of this reply.
                            if (switchJson.has("intervtime")) {
                                // Several preference keys differ from the JSON names, e.g.
                                // intervtime is stored as post_online_time and xinge as xg_taggle.
                                PreferenceUtils.put(AppUtils.getContext(), "post_online_time", switchJson.getInt("intervtime"));
                            }
                            if (switchJson.has("jiguang")) {
                                PreferenceUtils.put(AppUtils.getContext(), "jiguang_taggle", switchJson.getInt("jiguang"));
                            }
                            if (switchJson.has("getui")) {
                                PreferenceUtils.put(AppUtils.getContext(), "getui_taggle", switchJson.getInt("getui"));
                            }
                            if (switchJson.has("xinge")) {
                                PreferenceUtils.put(AppUtils.getContext(), "xg_taggle", switchJson.getInt("xinge"));
                            }
                            if (switchJson.has("splash_baiduAd")) {
                                PreferenceUtils.put(AppUtils.getContext(), "splash_baidu_ad", switchJson.getInt("splash_baiduAd"));
                            }
                            if (switchJson.has("splash_gdt")) {
                                PreferenceUtils.put(AppUtils.getContext(), "splash_gdt", switchJson.getInt("splash_gdt"));
                            }
                            if (switchJson.has("ad_showtime")) {
                                PreferenceUtils.put(AppUtils.getContext(), "splash_baiduad_showtime", switchJson.getInt("ad_showtime"));
                            }
                            if (switchJson.has("user_log")) {
                                PreferenceUtils.put(AppUtils.getContext(), "user_log", switchJson.getInt("user_log"));
                            }
                        } catch (Exception e) {
                            // A malformed switch body is only logged; the user_log read and the
                            // global config request still follow.
                            e.printStackTrace();
                        }
                    }
                }

                // Read after the switch step so a freshly synced user_log takes effect; an absent
                // value defaults to 1, and only 0 turns user logging off.
                LogUtils.setUserLogEnabled(PreferenceUtils.get(AppUtils.getContext(), "user_log", 1) == 0 ? false : true);

                String oem = AppConfig.OEM;
                String qid = DeviceInfo.getQidInfo();
                String imei = DeviceUtils.getImei(AppUtils.getContext());
                // Values are appended as they are, e.g. version 1.0, oem X, qid Y and imei Z give
                // ?version=1.0&oem=X&qid=Y&imei=Z after the base URL.
                String url = ApiUrls.globalConfigUrl + "?version=" + DeviceUtils.getVersion(AppUtils.getContext()) +
                        "&oem=" + oem + "&qid=" + qid + "&imei=" + imei;
                HttpResponse httpResponse = HttpFetcher.get(url);
                // No response or an empty body skips every step below, including the receivers and
                // shortcut creation.
                if (null != httpResponse) {
                    String response = httpResponse.getBody();
                    Logger.debug("wu", response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Stored as a string, unlike most flags in this reply, which are
                            // stored as booleans.
                            if (jsonObject.has("is_show_pinglun_btn_on_top_bar")) { //顶部导航栏评论按钮开关
                                PreferenceUtils.put(AppUtils.getContext(), "is_show_pinglun_btn_on_top_bar", jsonObject.getString("is_show_pinglun_btn_on_top_bar"));
                            }
                            if (jsonObject.has("invite_friend")) { //邀请好友开关
                                PreferenceUtils.put(AppUtils.getContext(), "invite_friends", jsonObject.getBoolean("invite_friend"));
                            }
                            if (jsonObject.has("reg_present")) { //注册赠送开关
                                PreferenceUtils.put(AppUtils.getContext(), "reg_present", jsonObject.getBoolean("reg_present"));
                            }
                            if (jsonObject.has("the_account_bind")) { //账号绑定开关
                                PreferenceUtils.put(AppUtils.getContext(), "the_account_bind", jsonObject.getBoolean("the_account_bind"));
                            }
                            if (jsonObject.has("is_preload")) { //预加载开关
                                PreferenceUtils.put(AppUtils.getContext(), "is_preload", jsonObject.getBoolean("is_preload"));
                            }
                            if (jsonObject.has("commission")) { //佣金开关
                                PreferenceUtils.put(AppUtils.getContext(), "commission", jsonObject.getBoolean("commission"));
                            }
                            if (jsonObject.has("accurate_order")) {
                                PreferenceUtils.put(AppUtils.getContext(), "accurate_order", jsonObject.getBoolean("accurate_order"));
                            }
                            if (jsonObject.has("pinglun")) { //评论开关
                                PreferenceUtils.put(AppUtils.getContext(), "reviewConfig", jsonObject.getBoolean("pinglun"));
                            }
                            if (jsonObject.has("hongbao_guide")) { //红包引导开关
                                PreferenceUtils.put(AppUtils.getContext(), "hongbaoguide", jsonObject.getBoolean("hongbao_guide"));
                            }
                            if (jsonObject.has("hongbao_banner")) { //红包横幅开关
                                PreferenceUtils.put(AppUtils.getContext(), "hongbaobanner", jsonObject.getBoolean("hongbao_banner"));
                            }
                            if (jsonObject.has("share_sprint")) {
                                PreferenceUtils.put(AppUtils.getContext(), "sharespring", jsonObject.getBoolean("share_sprint"));
                            }
                            if (jsonObject.has("profit_ori_xxl")) { //信息流广告开关
                                PreferenceUtils.put(AppUtils.getContext(), "profit_ori_xxl", jsonObject.getBoolean("profit_ori_xxl"));
                            }
                            // profit_ori is read and stored as an int while its neighbours are
                            // booleans; a JSON boolean here makes getInt throw and skips the rest.
                            if (jsonObject.has("profit_ori")) {
                                PreferenceUtils.put(AppUtils.getContext(), "profit_ori", jsonObject.getInt("profit_ori"));
                            }
                            if (jsonObject.has("profit_ori_video")) { //原创视频开关
                                PreferenceUtils.put(AppUtils.getContext(), "profit_ori_video", jsonObject.getBoolean("profit_ori_video"));
                            }
                            if (jsonObject.has("profit_ori_ny")) {
                                PreferenceUtils.put(AppUtils.getContext(), "profit_ori_ny", jsonObject.getBoolean("profit_ori_ny"));
                            }
                            if (jsonObject.has("profit_baidu_xxl")) { //百度信息流广告开关
                                PreferenceUtils.put(AppUtils.getContext(), "profit_baidu_xxl", jsonObject.getBoolean("profit_baidu_xxl"));
                            }
                            if (jsonObject.has("profit_baidu")) {
                                PreferenceUtils.put(AppUtils.getContext(), "profit_baidu", jsonObject.getBoolean("profit_baidu"));
                            }
                            if (jsonObject.has("profit_baidu_ny")) {
                                PreferenceUtils.put(AppUtils.getContext(), "profit_baidu_ny", jsonObject.getBoolean("profit_baidu_ny"));
                            }
                            if (jsonObject.has("profit_baidu_rd")) {
                                PreferenceUtils.put(AppUtils.getContext(), "profit_baidu_rd", jsonObject.getBoolean("profit_baidu_rd"));
                            }
                            if (jsonObject.has("profit_baidu_video")) { //百度视频开关
                                PreferenceUtils.put(AppUtils.getContext(), "profit_baidu_video", jsonObject.getBoolean("profit_baidu_video"));
                            }
                            if (jsonObject.has("sound_news")) { //听新闻开关
                                PreferenceUtils.put(AppUtils.getContext(), "sound_news", jsonObject.getBoolean("sound_news"));
                            }
                            if (jsonObject.has("xxl_pinglun_num")) {
                                PreferenceUtils.put(AppUtils.getContext(), "xxl_pinglun_num", jsonObject.getInt("xxl_pinglun_num"));
                            }
                            if (jsonObject.has("xxl_yuedu_num")) {
                                PreferenceUtils.put(AppUtils.getContext(), "xxl_yuedu_num", jsonObject.getInt("xxl_yuedu_num"));
                            }
                            // The only key acted on either way: when dadian_off_list is absent,
                            // ClickLog.saveSwitches is still called, with null.
                            if (jsonObject.has("dadian_off_list")) { //打点关闭列表
                                ClickLog.saveSwitches(AppUtils.getContext(), jsonObject.getString("dadian_off_list"));
                            } else {
                                ClickLog.saveSwitches(AppUtils.getContext(), null);
                            }
                            if (jsonObject.has("update_pinglun_zan_time")) { //评论赞和收到评论接口请求间隔时间
                                // The interval is kept as a string under message_time, while the
                                // feedback timings below are stored as ints.
                                PreferenceUtils.put(AppUtils.getContext(), "message_time", jsonObject.getString("update_pinglun_zan_time"));
                            }
                            if (jsonObject.has("feedback_default_content")) { //反馈框默认文字
                                PreferenceUtils.put(AppUtils.getContext(), "feedback_default_content", jsonObject.getString("feedback_default_content"));
                            }
                            if (jsonObject.has("feedback_get_round_time")) { //反馈轮询时间
                                PreferenceUtils.put(AppUtils.getContext(), "feedback_get_round_time", jsonObject.getInt("feedback_get_round_time"));
                            }
                            if (jsonObject.has("feedback_get_time_max")) {
                                PreferenceUtils.put(AppUtils.getContext(), "feedback_get_time_max", jsonObject.getInt("feedback_get_time_max"));
                            }
                            // Some JSON values are written twice: profit_baidu_video was already
                            // stored under its own name above and now also goes to baidu_video_ad,
                            // and profit_ori_video likewise also goes to ori_video_ad next.
                            if (jsonObject.has("profit_baidu_video")) { //百度视频广告开关
                                PreferenceUtils.put(AppUtils.getContext(), "baidu_video_ad", jsonObject.getBoolean("profit_baidu_video"));
                            }
                            if (jsonObject.has("profit_ori_video")) { //原创视频广告开关
                                PreferenceUtils.put(AppUtils.getContext(), "ori_video_ad", jsonObject.getBoolean("profit_ori_video"));
                            }
                            if (jsonObject.has("duobao_entrance")) { //幸运夺宝开关
                                PreferenceUtils.put(AppUtils.getContext(), "lucky_despoil_treasure", jsonObject.getBoolean("duobao_entrance"));
                            }
                            if (jsonObject.has("need_log_user_accids")) { //白名单用户accid列表
                                PreferenceUtils.put(AppUtils.getContext(), "white_user_list", jsonObject.getString("need_log_user_accids"));
                            }
                            if (jsonObject.has("desktop_link")) { //创建桌面快捷方式链接
                                PreferenceUtils.put(AppUtils.getContext(), "desktop_link", jsonObject.getBoolean("desktop_link"));
                            }
                            if (jsonObject.has("desktop_link_url")) { //桌面快捷方式链接地址
                                PreferenceUtils.put(AppUtils.getContext(), "desktop_link_url", jsonObject.getString("desktop_link_url"));
                            }

                            // These start-up calls share the try block with the key copying, so
                            // they run only when every key above was read without an exception.
                            PrimaryReceiver receiver = new PrimaryReceiverImpl(AppUtils.getContext());
                            receiver.init();
                            receiver.start();

                            SecondaryReceiver secondaryReceiver = new SecondaryReceiverImpl(AppUtils.getContext());
                            secondaryReceiver.init();
                            secondaryReceiver.start();

                            VideoAdManager.getInstance(AppUtils.getContext()).release();

                            // Comes after desktop_link and desktop_link_url are stored, so any
                            // read of them during creation sees this reply's values.
                            DesktopShortcutHelper.createDesktopShortcut(AppUtils.getContext());

                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        } catch (Exception e) {
                            // A failure here is only logged; nothing retries it, so the settings
                            // wait for the next syncRemoteConfig call.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
