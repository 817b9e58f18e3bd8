package com.cyralin.eastfirst.common.data.remote;

/**
 * 网络请求结果回调：成功、各类失败与无网络。
 * The boolean a method returns tells whether the result was handled.
 */
public interface CommentCallback {

    boolean OnSucess();

    boolean OnSucess(Object data);

    boolean onError();

    boolean onError(int errorCode);

    boolean onError(String message);

    boolean onError(int errorCode, String message);

    boolean onNotWorkError();
}
