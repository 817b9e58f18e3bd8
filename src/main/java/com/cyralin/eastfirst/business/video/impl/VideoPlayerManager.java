/*
 * Holds one VideoItemView player and a full-screen flag, and decides from the network state
 * whether playback may start. getInstance builds the singleton with the first activity passed and
 * keeps it, so later calls get the same object whatever activity they pass. getPlayer creates the
 * player lazily from that activity, and releasePlayer stops it and empties the view group it sits
 * in. play reports onDenied when there is no network, asks for confirmation on mobile data, and
 * reports onAllowed otherwise.
 */
package com.cyralin.eastfirst.business.video.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.business.video.callback.PlayPermissionCallback;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.VideoItemView;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

/**
 * Description: VideoPlayerManager 视频播放管理类
 */
public class VideoPlayerManager {

    /**
     * 全屏状态
     */
    private boolean fullScreen = false;

    /**
     * The first activity given to getInstance; the network checks, the toast and the player view
     * all use it.
     */
    private Activity activity;

    private VideoPlayerManager(Activity activity) {
        this.activity = activity;
    }

    private static VideoPlayerManager instance;

    public static VideoPlayerManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager(activity);
                }
            }
        }
        return instance;
    }


    public VideoItemView  getPlayer(){
        if(player==null){
            // Created once from the stored activity and returned on every later call.
            player = new VideoItemView(activity);
        }
        return player;
    }

    public void releasePlayer(){
        if(player!=null){
            player.stop();
            player.enterFullScreen();
            ViewGroup parent = (ViewGroup) player.getParent();
            if(parent!=null){
                // removeAllViews empties the whole parent, so any sibling views in that container
                // go along with the player.
                parent.removeAllViews();
            }
        }
    }


    /**
     * 播放前进行网络判断，网络类型 0: 无网络, 2: 移动网络
     */
    public void play(final Activity activity,final PlayPermissionCallback callback){

        // The network is checked against the stored activity, while the dialog below is shown on
        // the activity passed in.
        if (NetworkUtils.getNetworkType(this.activity) == NetworkUtils.NETWORK_NONE) {
            AppUtils.showToast(this.activity.getString(R.string.load_network_error_no_refresh));
            if(callback!=null){
                callback.onDenied();
            }
        } else if (NetworkUtils.getNetworkType(this.activity) == NetworkUtils.NETWORK_MOBILE) {
            // 移动网络前置二次确认
            CommonHintDialog dialog = new CommonHintDialog(activity, R.style.WeslyDialog);
            dialog.setConfirmTxt(AppUtils.getString(R.string.start_play));
            dialog.setCancelTxt(AppUtils.getString(R.string.stop_play));
            dialog.setContent(AppUtils.getString(R.string.in_mobile));
            // Both buttons dismiss the dialog before calling back, so each confirmation ends in
            // exactly one callback.
            dialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {
                @Override
                public void confirm() {
                    dialog.dismiss();
                    if(callback!=null){
                        callback.onAllowed();
                    }
                }

                @Override
                public void cancel() {
                    dialog.dismiss();
                    if(callback!=null){
                        callback.onDenied();
                    }
                }
            });
            dialog.show();
        } else {
            // Any network type other than none or mobile is allowed without asking.
            if(callback!=null){
                callback.onAllowed();
            }
        }

    }


    public boolean getFullScreen() {
        return fullScreen;
    }

    /**
     * Only stores the flag; setting it does not change the player's layout.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }


    private VideoItemView player;
}
