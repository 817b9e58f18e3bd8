/*
 * Single-method callback that a countdown calls when it ends.
 */
package com.cyralin.eastfirst.common.domain.callback;

/**
 * 倒计时结束回调
 */
public interface TimeoutCallback {

    void onTimeout();
}
