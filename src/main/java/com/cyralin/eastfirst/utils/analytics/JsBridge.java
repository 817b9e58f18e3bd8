/*
 * Lets a mall web page and the app exchange named actions. handleAction runs a script that calls
 * the page's function of the same name and sends its JSON result back through onData, on the
 * object that attach registered. onData moves to the main thread, where perform opens a new screen
 * or a share chooser and can notify the page afterwards. webView and notifyPage are shared by
 * these steps, so the latest handleAction call decides which page is told and whether it is told.
 */
package com.cyralin.eastfirst.utils.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyralin.eastfirst.common.view.activity.IntegralActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城网页与客户端的桥：客户端按动作名向页面要数据（页面的同名函数返回 JSON），
 * 页面通过 MallBridge.onData(动作名, JSON) 回传后由客户端执行：
 * newWebViewWithUrl 新开页面，goToViewWithTag 跳转到页面给的地址，shareWithWebdata 分享。
 */
public class JsBridge {

    public static final String NAME = "MallBridge";
    public static final String ACTION_NEW_WEB_VIEW = "newWebViewWithUrl";
    public static final String ACTION_GO_TO_VIEW = "goToViewWithTag";
    public static final String ACTION_SHARE = "shareWithWebdata";

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private boolean notifyPage;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    public void attach(WebView webView) {
        this.webView = webView;
        // Registered under "MallBridge", so the page reaches this object as window.MallBridge.
        webView.addJavascriptInterface(this, NAME);
    }

    /**
     * @param notify 执行完成后是否回调页面的 onAppAction(动作名)
     */
    public void handleAction(WebView view, String action, boolean notify) {
        if (view == null || TextUtils.isEmpty(action)) {
            return;
        }
        this.webView = view;
        this.notifyPage = notify;
        // If the page has no function with this name, an empty object is sent, so perform finds no
        // url; the window.MallBridge check skips the call when the bridge is not registered.
        view.loadUrl("javascript:window." + NAME + " && window." + NAME + ".onData('" + action
                + "', JSON.stringify(typeof window." + action + " === 'function' ? window." + action + "() : {}))");
    }

    @JavascriptInterface
    public void onData(final String action, final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                perform(action, json);
            }
        });
    }

    private void perform(String action, String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        JSONObject data;
        try {
            // Empty or unparsable JSON becomes an empty object, so the optString calls below
            // return empty strings.
            data = new JSONObject(TextUtils.isEmpty(json) ? "{}" : json);
        } catch (JSONException e) {
            data = new JSONObject();
        }
        String url = data.optString("url");
        if (ACTION_NEW_WEB_VIEW.equals(action) || ACTION_GO_TO_VIEW.equals(action)) {
            // Both navigation actions open the same screen, and neither starts anything without a
            // url.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(activity, IntegralActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        } else if (ACTION_SHARE.equals(action)) {
            String text = data.optString("title");
            if (!TextUtils.isEmpty(url)) {
                // The share text is the title, a space and the url, or just one of them when the
                // other is empty.
                text = TextUtils.isEmpty(text) ? url : text + " " + url;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(send, data.optString("title", "")));
        }
        // The page is notified for any action name, including names not handled above.
        if (notifyPage && webView != null) {
            webView.loadUrl("javascript:window.onAppAction && window.onAppAction('" + action + "')");
        }
    }
}
