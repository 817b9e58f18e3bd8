/*
 * Sets up the Android application object and holds process-wide state in static fields that other
 * classes read and write. onCreate records the instance, attaches lifecycle and context helpers,
 * and captures the main handler, application context and main thread. init then copies string
 * resources into static AppConfig fields, derives the version and brand flags, and creates the
 * ConfigManager. Last it hands off to AppInitializer, whose module setup runs only in the main
 * process, while init runs in every process that creates this application.
 */
package com.cyralin.eastfirst;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.a.a.a.e_2;
import com.cyralin.common.utils.ContextInitializer;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppLifecycle;
import com.cyralin.eastfirst.utils.LogUtils;
import com.cyralin.eastfirst.utils.ConfigManager;
import com.cyralin.eastnews.R;

public class BaseApplication extends MultiDexApplication {

    public static Activity currentActivity;
    public static boolean isForeground = false;
    /**
     * Stays 0 until AppInitializer.initBaseModules stores the display density, so readers before
     * that point see 0.
     */
    public static float density = 0;
    public static String channelName;
    public static ConfigManager configManager;
    public static String subchannel;
    public static boolean isDebugMode;
    public static boolean isTestMode;
    public static String channel;
    /**
     * Starts at 23 and is set to 1 at the end of init.
     */
    public static int initState = 23;
    public static boolean isReady = true;
    public static boolean isDfttChannel = false;
    public static boolean isTestEnvironment = false;
    public static boolean isDebugLog = false;
    /**
     * Set to true by AppInitializer.initBaseModules, which runs only in the main process; other
     * processes keep false.
     */
    public static boolean isInitialized = false;
    /**
     * Holds Build.VERSION.RELEASE after initBaseModules runs. It is null until then and in
     * non-main processes.
     */
    public static String systemVersion = null;
    public static boolean isNightMode = false;
    public static boolean isAdEnabled = false;
    public static boolean isDownloadProgressShowing = false;
    /**
     * Set by AppInitializer.initQidInfo from DeviceInfoUtils; empty until then.
     */
    public static String qidInfo = "";
    public static String versionName = "";
    public static boolean isNewsTabSelected = false;
    public static boolean isCheckingUpdate = false;
    public static boolean isMainRunning = false;
    public static String currentChannelType;
    public static String selectedChannelType;
    public static String newsSource = "";
    public static String sc = "";
    public static String qn = "";
    /**
     * Assigned first thing in onCreate after super, so getInstance returns null only before
     * onCreate.
     */
    private static BaseApplication instance;
    /**
     * Created with the no-argument Handler constructor in onCreate, which runs on the main thread.
     * It is therefore bound to the main Looper, and posted work runs there.
     */
    private static Handler mainHandler;

    private static Context appContext;

    /**
     * Main thread's Linux thread id from Process.myTid, captured in onCreate. Compare it with
     * Process.myTid() to test whether code runs on the main thread.
     */
    private static int mainThreadId;

    /**
     * 主线程
     */
    private static Thread mainThread;


    private static StringBuffer logBuffer = new StringBuffer();

    public static int pageState = -1;

    /**
     * Built when the application object is constructed. Its constructor only stores references,
     * and its work starts from onCreate.
     */
    AppInitializer appInitializer = new AppInitializer(this);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        App.init(getApplicationContext());
        AppLifecycle.attach(this);
        ContextInitializer.getInstance().init(getApplicationContext());
        // These handles must be set before init. loadAppKeys and loadUrlConfigs read resources
        // through getAppContext(), which returns null until appContext is assigned here, and
        // getResources() would then throw NullPointerException.
        mainHandler = new Handler();
        appContext = getApplicationContext();
        mainThreadId = android.os.Process.myTid();
        mainThread = Thread.currentThread();

        // init runs in every process, while appInitializer.initialize restricts its module setup
        // to the main process. init goes first so AppConfig and the brand flags are filled before
        // any module starts.
        init();
        appInitializer.initialize();
    }

    /**
     * loadAppKeys must precede setupChannelFlags, which reads the AppConfig.appTypeId set there.
     * versionName is read only after AppConfig.init.
     */
    public void init() {
        LogUtils.init();
        loadAppKeys();
        loadUrlConfigs();

        AppConfig.init();
        versionName = AppConfig.versionName;
        new e_2(appContext).a();
        setupChannelFlags();
        initState = 1;
        // The ConfigManager is created only when none exists, so calling init again keeps the
        // existing instance.
        if (configManager == null) {
            configManager = new ConfigManager(this);
        }
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Both brand flags become true only when appTypeId is exactly DFTT or TTKB. The comparison is
     * case-sensitive, so dftt gives false, and a null appTypeId gives false because equals on the
     * literal returns false for null.
     */
    public void setupChannelFlags() {
        if ("DFTT".equals(AppConfig.appTypeId) || "TTKB".equals(AppConfig.appTypeId)) {
            ApiUrls.brandFeatureEnabled = true;
            ApiUrls.brandExtraEnabled = true;
        } else {
            ApiUrls.brandFeatureEnabled = false;
            ApiUrls.brandExtraEnabled = false;
        }
    }

    /**
     * Copies per-build string resources into static AppConfig fields. Resources.getString throws
     * Resources.NotFoundException if a resource id has no value, which would abort startup in
     * onCreate.
     */
    private void loadAppKeys() {
        AppConfig.appTypeId = getAppContext().getResources().getString(R.string.apptypeid);
        AppConfig.softName = getAppContext().getResources().getString(R.string.softname);
        AppConfig.softId = getAppContext().getResources().getString(R.string.softid);
        AppConfig.qqData = getAppContext().getResources().getString(R.string.qqdata);
        AppConfig.appName = getAppContext().getResources().getString(com.cyralin.eastnews.R.string.app_name);
        AppConfig.mallAppKey = getAppContext().getResources().getString(R.string.mall_appkey);
        AppConfig.mallSecret = getAppContext().getResources().getString(R.string.mall_secret);

        AppConfig.getuiMasterSecret = getAppContext().getResources().getString(R.string.getui_mastersecret);

        AppConfig.sinaAppKey = getAppContext().getResources().getString(R.string.sina_app_key);
        AppConfig.sinaRedirectUrl = getAppContext().getResources().getString(R.string.sina_redirect_url);
        AppConfig.wxAppId = getAppContext().getResources().getString(R.string.wx_app_id);
        AppConfig.wxAppSecret = getAppContext().getResources().getString(R.string.wx_app_secret);
        AppConfig.qqAppId = getAppContext().getResources().getString(R.string.qq_app_id);


    }

    /**
     * Context.getString and getResources().getString return the same string, so the two call
     * styles mixed below read resources the same way.
     */
    private void loadUrlConfigs() {
        AppConfig.jpTagOpen = getAppContext().getResources().getString(R.string.jp_tag_open);
        AppConfig.jpTagOpenNew = getAppContext().getResources().getString(R.string.jp_tag_open_new);
        AppConfig.appVer = getAppContext().getResources().getString(R.string.app_ver);
        AppConfig.configDfshurufa = getAppContext().getResources().getString(R.string.config_dfshurufa);
        AppConfig.ttuserDfshurufa = getAppContext().getResources().getString(R.string.ttuser_dfshurufa);
        AppConfig.ttkpDfshurufa = getAppContext().getResources().getString(R.string.ttkp_dfshurufa);
        AppConfig.ttkp2Dfshurufa = getAppContext().getResources().getString(R.string.ttkp2_dfshurufa);
        AppConfig.tttjDfshurufa = getAppContext().getResources().getString(R.string.tttj_dfshurufa);
        AppConfig.ttotDfshurufa = getAppContext().getResources().getString(R.string.ttot_dfshurufa);
        AppConfig.ttv1Dfshurufa = getAppContext().getResources().getString(R.string.ttv1_dfshurufa);
        AppConfig.minisearchDfshurufa = getAppContext().getResources().getString(R.string.minisearch_dfshurufa);
        AppConfig.minisearchDfshurufa2 = getAppContext().getResources().getString(R.string.minisearch_dfshurufa);
        AppConfig.configDftoutiao = getAppContext().getResources().getString(R.string.config_dftoutiao);
        AppConfig.jfDfshurufa = getAppContext().getResources().getString(R.string.jf_dfshurufa);
        AppConfig.tjv1Dfshurufa = getAppContext().getResources().getString(R.string.tjv1_dfshurufa);
        AppConfig.ttv1Dfshurufa1 = getAppContext().getResources().getString(R.string.ttv1_dfshurufa1);
        AppConfig.statisticsKpDftoutiao = getAppContext().getResources().getString(R.string.statistics_kp_dftoutiao);
        AppConfig.downDftoutiao = getAppContext().getResources().getString(R.string.down_dftoutiao);
        AppConfig.zanDftoutiao = getAppContext().getResources().getString(R.string.zan_dftoutiao);
        AppConfig.favoriteDftoutiao = getAppContext().getResources().getString(R.string.favorite_dftoutiao);
        AppConfig.smsKey = getAppContext().getString(R.string.sms_key);
        AppConfig.urlRefreshNews = getAppContext().getResources().getString(R.string.url_refreshNews);
        AppConfig.urlDetailUplog = getAppContext().getResources().getString(R.string.url_detailUplog);
        AppConfig.urlDetailUplog2 = getAppContext().getResources().getString(R.string.url_detailUplog);
        AppConfig.urlDetailUplogAdTest = getAppContext().getResources().getString(R.string.url_detailUplog_ad_test);
        AppConfig.urlDetailUplogTest = getAppContext().getResources().getString(R.string.url_detailUplog_test);
        AppConfig.urlDetailStyle = getAppContext().getResources().getString(R.string.url_detailStyle);
        AppConfig.urlAboutComment = getAppContext().getResources().getString(R.string.url_aboutComment);
        AppConfig.urlOnlineUplog = getAppContext().getResources().getString(R.string.url_onlineUplog);
        AppConfig.urlVideoChannel = getAppContext().getResources().getString(R.string.url_videochannel);
        AppConfig.urlNativeAdv = getAppContext().getResources().getString(R.string.url_nativeAdv);
        AppConfig.videoLog = getAppContext().getResources().getString(R.string.video_log);
        AppConfig.closeNews = getAppContext().getResources().getString(R.string.close_news);
        AppConfig.urlNewsList = getAppContext().getResources().getString(R.string.url_news_list);
        AppConfig.urlChannel = getAppContext().getResources().getString(R.string.url_channel);
        AppConfig.urlDuiduikan = getAppContext().getString(R.string.url_duiduikan);
        AppConfig.urlSecret = getAppContext().getString(R.string.url_secret);
        AppConfig.urlColumn = getAppContext().getString(R.string.url_column);
        AppConfig.liveShow = getAppContext().getString(R.string.live_show);
        AppConfig.urlErrorUpload = getAppContext().getString(R.string.url_error_upload);
        AppConfig.urlShouyi = getAppContext().getString(R.string.url_shouyi);
        AppConfig.urlNewsBreakfastLog = getAppContext().getString(R.string.url_news_breakfast_log);
        AppConfig.luckyDespoilTreasure = getAppContext().getString(R.string.lucky_despoil_treasure);

        AppConfig.urlVoiceUpload = getAppContext().getString(R.string.url_voice_upload);
        AppConfig.urlFeedbackSubquestion = getAppContext().getString(R.string.url_feedback_subquestion);
        AppConfig.urlFeedbackGetanswer = getAppContext().getString(R.string.url_feedback_getanswer);
        AppConfig.urlFeedbackGetanswerNew = getAppContext().getString(R.string.url_feedback_getanswernew);

        AppConfig.userReportLog = getAppContext().getString(R.string.user_report_log);
        AppConfig.urlApi = getAppContext().getString(R.string.url_api);
        AppConfig.urlJpushApi = getAppContext().getString(R.string.url_jpushapi);
        AppConfig.urlYeziAdv = getAppContext().getString(R.string.url_yeziadv);

    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Posting a Runnable to this handler runs it on the main thread; it is null before onCreate.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    /**
     * Android does not call onTerminate on production devices, only in emulated processes, so
     * AppLifecycle.detach cannot be relied on when the process is killed.
     */
    @Override
    public void onTerminate() {
        AppLifecycle.detach();
        super.onTerminate();
    }

}
