/*
 * Lazily created singleton that passes video list operation records to VideoOperationLogModel,
 * which sends them to the server. The model is built once from the application context, and
 * postOperationLog passes its eight string arguments through unchanged.
 */
package com.cyralin.eastfirst.business.video.impl;

import android.content.Context;

import com.cyralin.eastfirst.business.video.data.model.VideoOperationLogModel;

public class VideoOperationLogger {
    private VideoOperationLogger(Context context) {
        logModel = new VideoOperationLogModel(context);
    }

    private static VideoOperationLogger instance;

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return VideoOperationLogger实例
     */
    public static VideoOperationLogger getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the model keeps no reference to the caller's
            // activity.
            instance = new VideoOperationLogger(context.getApplicationContext());
        }
        return instance;
    }

    private VideoOperationLogModel logModel;

    /*
     * 将用户的列表操作信息发送到服务器
     */
    public void postOperationLog(String uid, String posid, String viewType, String listType,
                                 String newType, String userActivity, String userAction, String
                                         newKey) {
        // Arguments go to the model in the same order as received.
        logModel.postVideoOperationLogToServer(uid, posid, viewType, listType, newType,
                userActivity, userAction, newKey);
    }


}
