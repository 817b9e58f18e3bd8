package com.cyralin.eastfirst.business.live.view;

/**
 * 直播推流页视图
 */
public interface LivePushView {

    /** 推流开始，显示主播信息栏 */
    void showTopView();

    /** 预览开始，显示底部工具栏 */
    void showBottomView();

    /** 摄像头切换后更新工具栏（前置摄像头时显示闪光灯按钮） */
    void updateBottomState(boolean isFrontCamera);

    /** 推流网络断开 */
    void onNetworkFailed();

    /** 服务器断开推流（同一房间在别处推流） */
    void onMultiPublish();
}
