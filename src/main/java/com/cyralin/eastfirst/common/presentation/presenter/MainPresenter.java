/*
 * Drives the main screen. The constructor builds a MainInteractorImpl on the application context
 * and registers itself with the view. start launches background initialisation and deferred
 * startup jobs, onResume reapplies the display mode, and onDestroy stops the interactor's
 * listening. Selecting a bottom tab releases the shared video player.
 */
package com.cyralin.eastfirst.common.presentation.presenter;

import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ActivityConfigHelper;
import com.cyralin.eastfirst.common.domain.interactor.helper.StartupHelper;
import com.cyralin.eastfirst.common.domain.interactor.messaging.AppStartupManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MainInteractorImpl;
import com.cyralin.eastfirst.common.http.api.DefaultResultObserver;
import com.cyralin.eastfirst.common.presentation.mvp.MainContract;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

/**
 * 首页 presenter：启动时交给 MainInteractorImpl 做后台初始化（离线下载监听、推送、检查版本、显示模式），
 * 并由 StartupHelper 做延后的启动任务
 */
public class MainPresenter implements MainContract.Presenter {

    private MainContract.View2 view;
    private MainInteractorImpl interactor;

    public MainPresenter(MainContract.View2 view) {
        this.view = view;
        // The application context is used so that the interactor does not hold on to the Activity.
        this.interactor = new MainInteractorImpl(view.getActivity().getApplicationContext());
        // Called last, once the interactor exists, so the view receives a ready presenter.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        interactor.start();
        // 延后的启动任务：列表广告规则、自动登录、版本检查、远程开关与配置、桌面快捷方式
        StartupHelper startupHelper = new StartupHelper();
        startupHelper.init(view.getActivity().getApplicationContext());
        startupHelper.syncRemoteConfig(null);
        // 活动弹窗配置：存好后通知“我的”页弹出 (6)
        new ActivityConfigHelper().fetchActivityConfig(new DefaultResultObserver<Integer>() {
            @Override
            public void onNext(Integer code) {
                // Only result code 0 triggers the notification; other codes are ignored.
                if (code == 0) {
                    NotifyCenter.getInstance().notifyObservers(6);
                }
            }
        });
        // 启动上报与定位：定位到城市后按城市重新加载频道
        AppStartupManager startupManager = AppStartupManager.getInstance();
        startupManager.startup();
        startupManager.startLocation();
    }

    @Override
    public void onResume() {
        // 每次回到首页重新读取显示模式
        interactor.applyDisplayMode();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        interactor.stopListening();
    }

    /**
     * 切换到其它 tab 时，停止正在播放的视频
     */
    @Override
    public void onTabSelected() {
        // This runs on every tab selection, whichever tab is chosen.
        VideoPlayerManager.getInstance(view.getActivity()).releasePlayer();
    }
}
