package com.cyralin.eastfirst.common.data.remote.http;

import android.content.Context;
import android.util.Log;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpPostTask 的响应处理基类。
 * The task hands the raw body to onSuccess(String); it is parsed as JSON and passed down the
 * hook chain handleResponse -> onResponse -> handleResult -> onSuccess(JSONObject) -> handleJson
 * -> parseResponse -> parseJson -> onJsonResponse -> onJsonResult -> handleObject (or to
 * handleArray for a JSON array) until a subclass overrides one of them. The helpers (onSuccess,
 * OnSucess, notifySuccess, finish, onError, onFailure, handleFailure ...) hand the result on to
 * the caller's CommentCallback.
 */
public class BaseHttpCallback {

    private static final String TAG = "BaseHttpCallback";

    protected Context context;
    protected CommentCallback callback;
    // true while the body is being parsed: onSuccess(String) then carries a result, not a body
    private boolean parsing;

    public BaseHttpCallback(Context context, CommentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 请求成功：收到响应正文。Called again from inside a hook, it passes data on to the callback.
     */
    public void onSuccess(String data) {
        if (parsing) {
            if (callback != null) {
                callback.OnSucess(data);
            }
            return;
        }
        handleStringResponse(data);
    }

    public void handleStringResponse(String response) {
        parsing = true;
        try {
            String body = response == null ? "" : response.trim();
            if (body.startsWith("[")) {
                handleArray(new JSONArray(body));
            } else {
                handleResponse(new JSONObject(body));
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse error: " + e.getMessage());
            handleFailure(-1);
        } finally {
            parsing = false;
        }
    }

    /**
     * 网络不可用或服务器无响应
     */
    public void onNetworkError() {
        if (callback != null) {
            callback.onNotWorkError();
        }
    }

    // ---- hook chain, each default hands the object to the next name ----

    public void handleResponse(JSONObject response) throws JSONException {
        onResponse(response);
    }

    public void onResponse(JSONObject response) throws JSONException {
        handleResult(response);
    }

    public void handleResult(JSONObject response) throws JSONException {
        onSuccess(response);
    }

    public void onSuccess(JSONObject response) throws JSONException {
        handleJson(response);
    }

    public void handleJson(JSONObject response) throws JSONException {
        parseResponse(response);
    }

    public void parseResponse(JSONObject response) throws JSONException {
        parseJson(response);
    }

    public void parseJson(JSONObject response) throws JSONException {
        onJsonResponse(response);
    }

    public void onJsonResponse(JSONObject response) throws JSONException {
        onJsonResult(response);
    }

    public void onJsonResult(JSONObject response) throws JSONException {
        handleObject(response);
    }

    public void handleObject(JSONObject response) throws JSONException {
    }

    public void handleArray(JSONArray response) throws JSONException {
    }

    // ---- results handed on to the caller ----

    public void onSuccess() {
        if (callback != null) {
            callback.OnSucess();
        }
    }

    public void onSuccess(Object data) {
        if (callback != null) {
            callback.OnSucess(data);
        }
    }

    public void OnSucess(Object data) {
        onSuccess(data);
    }

    public void notifySuccess() {
        onSuccess();
    }

    public void notifySuccess(Object data) {
        onSuccess(data);
    }

    public void finish() {
        onSuccess();
    }

    /**
     * 处理结束；结果另由 onSuccess/onFailure 交出。
     */
    public void onFinish() {
    }

    public void onError(int errorCode) {
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    public void handleFailure(int errorCode) {
        onError(errorCode);
    }

    public void onFailure() {
        if (callback != null) {
            callback.onError();
        }
    }

    public void onFailure(int errorCode) {
        onError(errorCode);
    }

    public void onFailure(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }

    public void onFailure(int errorCode, String message) {
        if (callback != null) {
            callback.onError(errorCode, message);
        }
    }

    public void onFailureMessage(String message) {
        onFailure(message);
    }

    public void notifyFailure(int errorCode) {
        onError(errorCode);
    }

    public void notifyFailure(int errorCode, String message) {
        onFailure(errorCode, message);
    }
}
