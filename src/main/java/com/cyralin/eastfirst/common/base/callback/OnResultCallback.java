/*
 * Has a single abstract method, so on Java 8 or later a lambda can implement it.
 */
package com.cyralin.eastfirst.common.base.callback;

/**
 * 通用结果回调，结果类型由泛型参数给出
 */
public interface OnResultCallback<T> {

    void onResult(T result);
}
