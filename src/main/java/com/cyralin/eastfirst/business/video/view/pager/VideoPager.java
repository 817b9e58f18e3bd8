/*
 * Hosts the video tab inside a BasePager. initData hides the inherited title row and creates one
 * VideoPagerView the first time it runs, adding it to the inherited content frame. The other
 * public methods forward theme updates, channel refreshes, the no-network check and current
 * fragment refresh to that view, and do nothing until initData has created it.
 */
package com.cyralin.eastfirst.business.video.view.pager;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyralin.eastfirst.business.video.view.widget.VideoPagerView;
import com.cyralin.eastfirst.common.view.widget.BasePager;

public class VideoPager extends BasePager {

    private FragmentActivity activity;

    private VideoPagerView videoWidget;

    /**
     * 构造方法
     *
     */
    public VideoPager(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void initData() {
        super.initData();
        rl_title.setVisibility(View.GONE);
        // Created only once, so calling initData again does not add a second view to fl_content.
        if (videoWidget == null) {
            videoWidget = new VideoPagerView(activity);
            fl_content.addView(videoWidget);
        }
        // Runs on every initData call, so the theme is refreshed even when the view already
        // exists.
        videoWidget.updateTheme();
    }

    public void updateTheme() {
        if (videoWidget != null) {
            videoWidget.updateTheme();
        }
    }

    public void refreshChannels() {
        if (videoWidget != null) {
            // Refreshing channels is done by calling the widget's onShow.
            videoWidget.onShow();
        }
    }

    public void showNoNetworkIfEmpty() {
        if (videoWidget != null) {
            videoWidget.showNoNetworkIfEmpty();
        }
    }

    public void refreshCurrentFragment() {
        if (videoWidget != null) {
            videoWidget.refreshCurrentFragment();
        }
    }
}
