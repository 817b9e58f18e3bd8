/*
 * Abstract callback pair: success carries the server's result string, and failure carries nothing.
 */
package com.cyralin.eastfirst.common.data.http;

/**
 * 频道同步结果回调（在主线程调用）。
 */
public abstract class BaseChannelListener {

    public abstract void onSuccess(String result);

    public abstract void onFailure();
}
