/*
 * Declares both sides of the main screen's MVP pair: View2 supplies its Activity and receives its
 * presenter, and Presenter follows the Activity lifecycle and bottom-tab switches.
 */
package com.cyralin.eastfirst.common.presentation.mvp;

import android.app.Activity;

/**
 * 首页（MainActivity）与其 presenter 之间的约定
 */
public interface MainContract {

    interface View2 {

        void setPresenter(Object presenter);

        // 显示推送提示
        void showPushHint();

        Activity getActivity();
    }

    interface Presenter {

        void start();

        void onResume();

        void onPause();

        void onDestroy();

        // 底部 tab 切换
        void onTabSelected();
    }
}
