/*
 * Common base for the app's activities. On create it registers each instance with
 * ActivityStackUtils and as a NotifyCenter observer, and on destroy it removes both. Resume and
 * pause forward to page statistics and the push SDK and update the global foreground flags. The
 * static isAppOnForeground flag links all instances: onStop sets it from the process importance
 * and stores the time when the app leaves the foreground, and the next onResume of any subclass
 * may then overlay an ad on its content. NotifyCenter messages can open a login tip or push dialog
 * on the top activity, and starts and finishes use slide animations.
 */
package com.cyralin.eastfirst.common.view.activity.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.statistics.agent.PageStatistics;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.ota.update.UpgradeManager;
import com.cyralin.eastfirst.common.domain.callback.TimeoutCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AdChecker;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.NewsPushInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.widget.dialog.PushDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.config.ApiConstants;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.ActivityStackUtils;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.NotificationHelper;
import com.cyralin.eastfirst.utils.analytics.AdViewHelper;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.utils.analytics.PayRequester;
import com.cyralin.eastnews.R;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class BaseActivity extends FragmentActivity implements Observer {

    /**
     * Own destroyed state returned by isDestroyed; it becomes true as soon as a finishing activity
     * pauses, before onDestroy runs.
     */
    private boolean destroyed = false;
    protected Context context;
    public UpgradeManager upgradeManager;
    /**
     * Subclasses can set this to false to keep the returning-to-foreground ad off their screen.
     */
    protected boolean adAllowed = true;
    /**
     * Created on the first qualifying resume; the countdown callback sets it back to null after
     * 3000 ms.
     */
    AdViewHelper adHelper;
    View adView;
    /**
     * First child of android.R.id.content, i.e. the root of the layout passed to setContentView;
     * the ad view is added to it.
     */
    ViewGroup contentView;

    /**
     * Set only in onDestroy, unlike destroyed, which may already be true at onPause.
     */
    private boolean destroyedFlag;
    /**
     * Guards the auto-login request in showLoginTipDialog; it is true while a request runs and
     * stays true after a successful one.
     */
    private boolean mGrantLogin;
    PushDialog pushDialog;
    /**
     * Shared by all activities; it is false after some onStop found the process out of the
     * foreground, and the next onResume sets it back to true.
     */
    public static boolean isAppOnForeground = true;
    ShareLoginTipDialog loginTipDialog;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned here, so subclasses can rely on it only after calling
        // super.onCreate.
        context = this;
        ActivityStackUtils.addActivity(this);
        upgradeManager = new UpgradeManager(this, 0);
        destroyedFlag = false;
        NotifyCenter.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.onResume(this);
        JPushInterface.onResume(this);
        BaseApplication.isForeground = true;
        BaseApplication.currentActivity = this;
        // The launch is reported once; BaseApplication.isDebugMode is then set to true, so later
        // resumes skip the report.
        if (!BaseApplication.isDebugMode) {
            StatsReporter.reportAppLaunch();
            BaseApplication.isDebugMode = true;
        }

        if (!isAppOnForeground) {
            isAppOnForeground = true;
            // 回到前台时，按间隔展示广告
            long lastShowAdTime = PreferenceUtils.getLong(this, "last_show_ad_time", 0);
            long adShowInterval = PreferenceUtils.getLong(this, "ad_show_interval", 6 * 3600 * 1000);  //默认六个小时

            long currentTimeMillis = System.currentTimeMillis();

            boolean enableAd = false;
            if (AdChecker.getInstance(getApplicationContext()).isAdAllowed()) {
                // With the default interval of 6 * 3600 * 1000 = 21,600,000 ms, an app
                // backgrounded at time t shows the ad on return only from t + 21,600,000 on, so
                // after 7 hours but not after 5. AdChecker must also allow ads.
                if (currentTimeMillis >= lastShowAdTime + adShowInterval) {
                    enableAd = true;
                }
            }
            if (adAllowed && enableAd) {
                // The ad view is built only when the helper or view is missing. In a
                // RelativeLayout or FrameLayout it is appended so it draws over the content; in
                // other layouts it is inserted as the first child.
                if (adView == null || adHelper == null) {
                    contentView = (ViewGroup) ((ViewGroup) (this.getWindow().getDecorView().findViewById(android.R.id.content))).getChildAt(0);
                    adHelper = new AdViewHelper(this);
                    adView = adHelper.createView();
                    if (contentView instanceof RelativeLayout || contentView instanceof FrameLayout){
                        contentView.addView(adView);
                    } else {
                        contentView.addView(adView, 0);
                    }
                }
                Log.e("TAG", "mIsAppOnForeground===>" + isAppOnForeground);
                adHelper.show();
                // After 3000 ms the callback drops adHelper, so the next qualifying resume builds
                // a new helper and view.
                adHelper.startCountdown(3000, new TimeoutCallback() {

                    @Override
                    public void onTimeout() {
                        adHelper = null;
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.onPause(this);
        JPushInterface.onPause(this);
        BaseApplication.isForeground = false;

        // A finishing activity is taken off the stack already at pause, earlier than onDestroy.
        if (isFinishing()) {
            markDestroyed();
        }
    }

    /**
     * The destroyed flag makes the stack removal here run at most once, although both onPause and
     * onDestroy call this method.
     */
    private void markDestroyed() {
        if (!destroyed) {
            destroyed = true;
            ActivityStackUtils.removeActivity(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked on every stop. When the whole process has left the foreground, the time is saved
        // as last_show_ad_time, which is the base of the interval check in onResume.
        isAppOnForeground = isAppInForeground();
        if (!isAppOnForeground) {
            PreferenceUtils.putLong(this, "last_show_ad_time", Long.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        markDestroyed();
        ActivityStackUtils.removeActivity(this);
        destroyedFlag = true;
        NotifyCenter.getInstance().deleteObserver(this);

        if (loginTipDialog != null){
            loginTipDialog.dismiss();
            loginTipDialog = null;
        }
    }

    /**
     * Takes the top activity of the most recent task and checks whether its class name contains
     * this instance's local class name. It therefore also matches when the local name is only a
     * substring of that class name.
     */
    public boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName name = activityManager.getRunningTasks(1).get(0).topActivity;
        return name.getClassName().contains(this.getLocalClassName());
    }


    /**
     * True only when a running process named exactly like the package has IMPORTANCE_FOREGROUND; a
     * null process list gives false.
     */
    public boolean isAppInForeground() {
        boolean isForeground = false;

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return isForeground;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }


    /**
     * 处理通知消息
     *
     * @param observable Observable
     * @param data       通知数据
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only NotifyMsgEntity data is handled. The dialog cases run only on the top activity, but
        // onNotifyMsg is called for every such entity on every registered instance.
        if (data != null && data instanceof NotifyMsgEntity) {
            final NotifyMsgEntity entity = (NotifyMsgEntity) data;
            if (isTopActivity()) {
                int code = entity.getCode();
                // Code 7 shows the login tip after 1000 ms, with the entity's data put into the
                // message through toString.
                if (code == 7) {

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showLoginTipDialog("恭喜您获得注册有礼活动赠送的" + entity.getData().toString() + "积分");
                        }
                    }, 1000);
                }


                NewsPushInfo newsPushInfo;
                // Code 20 needs NewsPushInfo data with non-empty content. The dialog then opens
                // after 500 ms and isAdEnabled is set once it is shown; exceptions while showing
                // are printed and swallowed.
                if (code == 20) {
                    newsPushInfo = (NewsPushInfo) entity.getData();
                    if (newsPushInfo == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(newsPushInfo.getContent())) {
                        return;
                    }
                    //延迟显示dialog
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (BaseActivity.this != null) {
                                try {
                                    BaseActivity.this.showPushDialog((NewsPushInfo) entity.getData());
                                    BaseApplication.isAdEnabled = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, 500);
                }

                if (code == 63) {
                    NotificationHelper.getInstance().show(this);
                }
            }
            onNotifyMsg(entity);
        }
    }

    /**
     * 收到通知消息时回调，子类可重写
     *
     * @param entity NotifyMsgEntity
     */
    protected void onNotifyMsg(NotifyMsgEntity entity) {
    }

    /**
     * Does nothing while the activity is finishing. The positive button starts the auto-login
     * request on a new thread. mGrantLogin keeps the value returned by requestLogin, so a false
     * result lets the next tap try again.
     */
    public void showLoginTipDialog(String title) {
        if (!isFinishing()) {
            loginTipDialog = new ShareLoginTipDialog(this);
            loginTipDialog.setCanceledOnTouchOutside(false);
            loginTipDialog.setMessage(title);
            loginTipDialog.setPostiveButton("去商城");
            loginTipDialog.setNagativeButton("取消");
            loginTipDialog.setOnDialogListener(new ShareLoginTipDialog.OnDialogListener() {
                @Override
                public void OnLogin() {
                    if (loginTipDialog != null) {
                        loginTipDialog.dismiss();
                    }
                    if (!mGrantLogin) {
                        mGrantLogin = true;
                        new Thread() {
                            @Override
                            public void run() {
                                PayRequester requester = new PayRequester(BaseActivity.this);
                                mGrantLogin = requester.requestLogin(ApiConstants.autoLoginUrl);
                            }
                        }.start();
                    }
                }

                @Override
                public void OnCancel() {
                    if (loginTipDialog != null) {
                        loginTipDialog.dismiss();
                    }
                }
            });
            loginTipDialog.show();
        }
    }


    /**
     * Any earlier push dialog that is still showing is dismissed before the new one is created, so
     * at most one is open. OK stores the URL under notifyUrlKey and opens it as a web page when
     * push_type is 1, or as a news detail page otherwise. Any click closes the dialog.
     */
    public void showPushDialog(final NewsPushInfo newsPushInfo) {
        PushDialog.Builder builder = new PushDialog.Builder(this);
        builder.setPushInfo(newsPushInfo);
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok:
                        PreferenceUtils.putString(AppUtils.getContext(), ApiUrls.notifyUrlKey, newsPushInfo.getUrl());
                        TopNewsInfo topNewsInfo = new TopNewsInfo();
                        topNewsInfo.setUrl(newsPushInfo.getUrl());
                        topNewsInfo.setTopic("");
                        topNewsInfo.setPreload(newsPushInfo.getPreload());

                        if (newsPushInfo.getPush_type() == 1) {
                            //跳H5
                            NewsJumpUtils.jumpToWebDetail(BaseActivity.this, topNewsInfo, "-1", "notify", "PushDialog");
                        } else {
                            //跳转到详情页面
                            NewsJumpUtils.openNewsDetail(BaseActivity.this, topNewsInfo, "-1", "notify", "PushDialog");
                        }

                        break;
                }
                pushDialog.dismiss();
            }
        });
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = builder.create();
        pushDialog.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // Applied after every start, including starts made by subclasses, so forward navigation
        // slides in from the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        super.finish();

        // The reverse slide is applied on every finish, including the swipe exit in
        // BaseXINActivity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each call applies a fresh default Configuration to the resources, so user settings such as
     * font scale do not change the app's resources. On any exception the resources are returned
     * unmodified.
     */
    @Override
    public Resources getResources() {
        Resources rs = null;
        try {
            rs = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            rs.updateConfiguration(config, rs.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
            rs = super.getResources();
        }

        return rs;
    }

    public boolean isDestroyedFlag() {
        return destroyedFlag;
    }
}
