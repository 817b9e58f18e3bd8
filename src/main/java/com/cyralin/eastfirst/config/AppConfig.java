/*
 * Holds app-wide mutable static settings: server host names, app and channel identifiers, version
 * data read from the package manager, and two edition flags behind many accessors. Everything is a
 * public static field that other code reads and writes directly; the fields meant to be filled
 * from resources stay null until something assigns them. The version fields are first filled
 * during class initialisation, when the application context may not exist yet. init, through
 * loadVersion, reads them again and derives the primary and backup hosts from the two server
 * hosts.
 */
package com.cyralin.eastfirst.config;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;

/**
 * 应用配置：各服务器域名、应用标识（启动时由 BaseApplication 从资源读入）和版本开关
 */
public class AppConfig {

    // ---------- 服务器域名 ----------
    public static String apiHost = "api.news.example";
    public static String mallHost = "mall.news.example";
    public static String duobaoHost = "duobao.news.example";
    public static String timestampHost = "time.news.example";
    public static String userCenterHost = "user.news.example";
    public static String storageHost = "storage.news.example";
    public static String newsHost = "newsapi.news.example";
    public static String newsPoolHost = "pool.news.example";
    public static String columnsHost = "columns.news.example";
    public static String keyHost = "key.news.example";
    public static String pushStatusHost = "push.news.example";
    public static String statisticsHost = "stat.news.example";
    public static String searchHost = "search.news.example";
    public static String secureApiHost = "sapi.news.example";
    public static String useTimeHost = "usetime.news.example";
    public static String appOnlineHost = "online.news.example";
    public static String collectionHost = "collection.news.example";
    public static String orderStatHost = "order.news.example";
    public static String voteHost = "vote.news.example";
    public static String moreNewsHost = "morenews.news.example";
    public static String wapDataHost = "wapdata.news.example";
    public static String onlineCountHost = "onlinecount.news.example";
    public static String cssHost = "css.news.example";
    public static String commentHost = "comment.news.example";
    public static String videoHost = "video.news.example";
    public static String adHost = "ad.news.example";
    public static String wapStatHost = "wapstat.news.example";
    public static String videoActHost = "videoact.news.example";
    public static String newsCloseHost = "newsclose.news.example";
    public static String redPacketHost = "redpacket.news.example";
    public static String liveHost = "live.news.example";
    public static String reasonHost = "reason.news.example";
    public static String bdStatHost = "bdstat.news.example";
    public static String secureSyncHost = "sync.news.example";
    public static String audioStatHost = "audiostat.news.example";
    public static String audioUploadHost = "audio.news.example";
    public static String questionHost = "question.news.example";
    public static String answerHost = "answer.news.example";
    public static String newAnswerHost = "answernew.news.example";
    public static String pushLogHost = "pushlog.news.example";
    public static String facilityHost = "facility.news.example";
    public static String gyuansHost = "gyuans.news.example";
    // 主服务器 / 副服务器
    public static String primaryServerHost = "server1.news.example";
    /**
     * init copies this and primaryServerHost into primaryHost, secondaryHost and the backup pair;
     * changing them later does not update those copies.
     */
    public static String secondaryServerHost = "server2.news.example";

    // 分享落地页、默认页
    public static String baseUrl = "http://mini.news.example/";
    public static String defaultPageUrl = "http://mini.news.example/";

    // ---------- 应用标识 ----------
    public static String appId = "eastnews";
    public static String appCode = "eastnews";
    public static String appSign = "eastnews";
    public static String APP_SIGN = "eastnews";
    public static String APP_SOURCE = "app";
    public static String PLATFORM_TYPE = "Android";
    public static String platformTag = "android";
    /**
     * CHANNEL, CHANNEL_CODE, channelCode, OEM and oem hold the four-letter text "null", not a Java
     * null, so string checks and concatenation see real text.
     */
    public static String CHANNEL = "null";
    public static String CHANNEL_CODE = "null";
    public static String channelCode = "null";
    public static String OEM = "null";
    public static String oem = "null";
    public static String partnerId = "eastnews";
    public static String HONGBAO_CLAIM_PARAM = "first_login";
    public static String TIMESTAMP_KEY = "timestamp";
    public static String pushAlias = "eastnews";
    public static String pushTagPrefix = "eastnews_";

    // 版本：包信息里的版本名 / 版本号
    public static String versionName = readVersionName();
    /**
     * appVersion and APP_VERSION copy versionName as read during class initialisation, which is an
     * empty string if no application context existed yet; loadVersion reassigns them.
     */
    public static String appVersion = versionName;
    public static String APP_VERSION = versionName;
    /**
     * This is the version code as decimal text, or empty when package info is unavailable.
     */
    public static String versionId = readVersionCode();
    /**
     * This is empty until loadVersion runs with a context available.
     */
    public static String packageName = BaseApplication.getAppContext() == null ? "" : BaseApplication.getAppContext().getPackageName();

    // 主SERVER1
    public static String primaryHost;
    // 主SERVER2
    public static String secondaryHost;
    // 备SERVER1
    public static String backupPrimaryHost;
    // 备SERVER2
    public static String backupSecondaryHost;

    // 应用标识，请求参数里带上
    public static String appKey = "eastnews_key";
    public static String appSecret = "eastnews_secret";
    /**
     * The value is copied once from appId at class initialisation, so reassigning appId later
     * leaves it unchanged.
     */
    public static String APP_ID = appId;
    public static String CLIENT_TYPE = "android";
    public static String PRODUCT = "eastnews";
    public static String PRODUCT_ID = "1";
    public static String PRODUCT_NAME = "eastnews";
    public static String PRODUCT_TYPE = "news";
    public static String SOFT_NAME = "eastnews";
    public static String SOFT_TYPE = "news";
    public static String TOKEN = "";
    /**
     * init refreshes VERSION, but loadVersion alone does not.
     */
    public static String VERSION = AppConfig.versionName;
    /**
     * channel and channelId copy CHANNEL's starting value, and nothing in this class updates them
     * afterwards.
     */
    public static String channel = AppConfig.CHANNEL;
    public static String channelId = AppConfig.CHANNEL;
    public static String softCode = "1";
    public static String colCode = "1";
    public static String bz = "";
    public static String codeBz = "";

    // ---------- BaseApplication 从资源读入 ----------
    public static String appTypeId;
    /**
     * Like the other resource-backed fields in this block, this stays null until assigned outside
     * this class.
     */
    public static String softName;
    public static String softId;
    public static String qqData;
    public static String appName;
    public static String mallAppKey;
    public static String mallSecret;
    public static String getuiMasterSecret;

    // 第三方平台（新浪微博、微信、QQ）的应用 key，启动时由 BaseApplication 从资源读入
    public static String sinaAppKey;
    /**
     * These stay null until assigned outside this class.
     */
    public static String sinaRedirectUrl;
    public static String wxAppId;
    public static String wxAppSecret;
    public static String qqAppId;

    /**
     * These stay null until assigned outside this class.
     */
    public static String jpTagOpen;
    public static String jpTagOpenNew;
    public static String appVer;
    public static String configDfshurufa;
    public static String ttuserDfshurufa;
    public static String ttkpDfshurufa;
    public static String ttkp2Dfshurufa;
    public static String tttjDfshurufa;
    public static String ttotDfshurufa;
    public static String ttv1Dfshurufa;
    public static String minisearchDfshurufa;
    public static String minisearchDfshurufa2;
    public static String configDftoutiao;
    public static String jfDfshurufa;
    public static String tjv1Dfshurufa;
    public static String ttv1Dfshurufa1;
    public static String statisticsKpDftoutiao;
    public static String downDftoutiao;
    public static String zanDftoutiao;
    public static String favoriteDftoutiao;
    public static String smsKey;
    public static String urlRefreshNews;
    public static String urlDetailUplog;
    public static String urlDetailUplog2;
    public static String urlDetailUplogAdTest;
    public static String urlDetailUplogTest;
    public static String urlDetailStyle;
    public static String urlAboutComment;
    public static String urlOnlineUplog;
    public static String urlVideoChannel;
    public static String urlNativeAdv;
    public static String videoLog;
    public static String closeNews;
    public static String urlNewsList;
    public static String urlChannel;
    public static String urlDuiduikan;
    public static String urlSecret;
    public static String urlColumn;
    public static String liveShow;
    public static String urlErrorUpload;
    public static String urlShouyi;
    public static String urlNewsBreakfastLog;
    public static String luckyDespoilTreasure;
    public static String urlVoiceUpload;
    public static String urlFeedbackSubquestion;
    public static String urlFeedbackGetanswer;
    public static String urlFeedbackGetanswerNew;
    public static String userReportLog;
    public static String urlApi;
    public static String urlJpushApi;
    public static String urlYeziAdv;

    // ---------- 版本开关 ----------
    /** 审核版：隐藏评论、分享、签到、直播等 */
    public static boolean auditMode = false;
    /** 海外版：使用海外版布局 */
    public static boolean overseasEdition = false;

    /**
     * auditMode is a plain, non-final static with no persistence, so whatever sets it at run time
     * changes what every accessor from here to isPushExcluded returns.
     */
    public static boolean isAuditMode() {
        return auditMode;
    }

    /**
     * This accessor and each one down to isPushExcluded return the same auditMode value as
     * isAuditMode; only the names differ.
     */
    public static boolean isReviewMode() {
        return auditMode;
    }

    public static boolean isHidden() {
        return auditMode;
    }

    public static boolean isRestricted() {
        return auditMode;
    }

    public static boolean isRestrictedMode() {
        return auditMode;
    }

    public static boolean isCommentHidden() {
        return auditMode;
    }

    public static boolean isCommentDisabled() {
        return auditMode;
    }

    public static boolean isSignDisabled() {
        return auditMode;
    }

    public static boolean isRequestDisabled() {
        return auditMode;
    }

    public static boolean isVideoActionsHidden() {
        return auditMode;
    }

    public static boolean isNightModeHidden() {
        return auditMode;
    }

    public static boolean isPushExcluded() {
        return auditMode;
    }

    /**
     * isMeiguoVersion, isUsEdition and isOverseasEdition all return overseasEdition.
     */
    public static boolean isMeiguoVersion() {
        return overseasEdition;
    }

    public static boolean isUsEdition() {
        return overseasEdition;
    }

    public static boolean isOverseasEdition() {
        return overseasEdition;
    }

    /**
     * 当前是否有账号登录
     */
    public static boolean isLogin() {
        Context context = BaseApplication.getAppContext();
        // The result is false when there is no application context, so calls made before startup
        // report logged out instead of failing.
        return context != null && AccountManager.getInstance(context).isOnLine();
    }

    public static void init() {
        // loadVersion runs first so that VERSION and appVersion pick up the freshly read name.
        AppConfig.loadVersion();
        VERSION = appVersion = AppConfig.versionName;
        // The backup hosts start as copies of the primary and secondary server hosts.
        primaryHost = AppConfig.primaryServerHost;
        secondaryHost = AppConfig.secondaryServerHost;
        backupPrimaryHost = AppConfig.primaryServerHost;
        backupSecondaryHost = AppConfig.secondaryServerHost;
    }

    /**
     * 启动时重新读取版本信息（类可能在 Application 的 Context 就绪前已加载）
     */
    public static void loadVersion() {
        // If the context is still missing, the version fields are reset to empty strings.
        versionName = readVersionName();
        appVersion = versionName;
        APP_VERSION = versionName;
        versionId = readVersionCode();
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            // packageName keeps its previous value while the context is missing.
            packageName = context.getPackageName();
        }
    }

    private static PackageInfo packageInfo() {
        Context context = BaseApplication.getAppContext();
        // A null context and a failed lookup both give null, which the readers turn into empty
        // strings.
        if (context == null) {
            return null;
        }
        try {
            // Flags of 0 ask for basic package info only, which is enough for versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readVersionName() {
        PackageInfo info = packageInfo();
        // A package with no version name also gives an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static String readVersionCode() {
        PackageInfo info = packageInfo();
        // versionCode is an int, so a code of 123 becomes "123".
        return info == null ? "" : String.valueOf(info.versionCode);
    }
}
