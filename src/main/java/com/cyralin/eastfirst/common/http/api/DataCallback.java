package com.cyralin.eastfirst.common.http.api;

/**
 * 数据请求回调：code 为 200 时带回数据，其他 code 为失败。
 */
public interface DataCallback<T> {

    void onSuccess(int code, T data);

    void onFailure(int code, String message);

    /**
     * Loaders report every outcome here: 200 with the payload goes to onSuccess, any other code
     * to onFailure with the payload as the message.
     */
    @SuppressWarnings("unchecked")
    default void onResult(int code, Object data) {
        if (code == 200) {
            onSuccess(code, (T) data);
        } else {
            onFailure(code, data == null ? "" : String.valueOf(data));
        }
    }
}
