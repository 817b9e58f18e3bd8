package com.cyralin.eastfirst.utils.javascript;

/**
 * 交给网页 JS 调用的对象（方法用 @JavascriptInterface 标注）
 */
public interface JsCallback {
}
