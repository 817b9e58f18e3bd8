package com.cyralin.eastfirst.common.base.callback;

/**
 * 通用结果回调，结果类型由泛型参数给出
 */
public interface Callback2<T> {

    void onResult(T result);
}
