/*
 * Chooses which screen opens when a user starts a live broadcast, based on the anchor info cached
 * in AccountManager. Users with no cached info, no head picture, no nickname, or an ismodifyname
 * value other than 1 go to the personal info screen. All others go to room creation. Both screens
 * receive the caller's from value as an intent extra.
 */
package com.cyralin.eastfirst.business.live.network;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.business.live.view.activity.LivePersonInfoActivity;
import com.cyralin.eastfirst.business.live.view.activity.LivePlayCreateRoomActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.utils.AppUtils;

/**
 * 文件说明: 打开直播间
 */

public class LiveRoomNavigator {

    /**
     * 根据用户创建角色入口
     */
    public static void openLiveEntry(Activity activity,int from) {
        // Each missing link in the chain, whether the anchor info or its user info, falls back to
        // the personal info screen.
        LiveCenterInfo liveCenterInfo = AccountManager.getInstance(AppUtils.getContext()).getAnchorInfo();
        if (liveCenterInfo == null) {
            openPersonInfo(activity,from);
            return;
        }
        LiveUserInfo userInfo = liveCenterInfo.getUserinfo();
        if (userInfo == null) {
            openPersonInfo(activity,from);
            return;
        }
        String headPic = userInfo.getHeadpic();
        String nickName = userInfo.getNickname();
        int ismodifyname = userInfo.getIsmodifyname();
        // Only the value 1 counts as modified; 0 or any other value sends the user to edit the
        // profile.
        boolean isModifyName = ismodifyname == 1 ? true : false;
        if (TextUtils.isEmpty(headPic) || TextUtils.isEmpty(nickName) || !isModifyName) {
            openPersonInfo(activity,from);
            return;
        }
        openCreateRoom(activity,from);
    }

    /**
     * 创建直播间
     */
    private static void openCreateRoom(Activity activity,int from){
        Intent intent = new Intent(activity, LivePlayCreateRoomActivity.class);
        intent.putExtra("from",from);
        activity.startActivity(intent);
    }

    /**
     * 打开个人信息
     */
    private static void openPersonInfo(Activity activity, int from) {
        Intent intent = new Intent(activity, LivePersonInfoActivity.class);
        LiveUserInfo liveUserInfo = null;
        // The cache is read again here rather than passed in, so this also works when the anchor
        // info is null. The user info extra is left out when there is none.
        LiveCenterInfo liveCenterInfo = AccountManager.getInstance(AppUtils.getContext()).getAnchorInfo();
        if (liveCenterInfo != null) {
            liveUserInfo = liveCenterInfo.getUserinfo();
        }
        if (liveUserInfo != null) {
            intent.putExtra("liveCenterInfo", liveUserInfo);
        }
        intent.putExtra("from",from);
        activity.startActivity(intent);
    }
}
