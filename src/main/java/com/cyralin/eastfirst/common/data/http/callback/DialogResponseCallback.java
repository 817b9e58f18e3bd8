/*
 * Base CommentCallback in which every method dismisses the loading dialog and returns false unless
 * a subclass overrides it. A subclass that overrides only OnSucess() or onError() still hears
 * every success or error, provided it leaves the middle methods alone.
 */
package com.cyralin.eastfirst.common.data.http.callback;

import android.app.Dialog;
import android.content.Context;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;

/**
 * 带加载框的请求回调：任一结果到达时关闭加载框，子类按需覆写结果方法。
 * A result with data falls back to the plainer method (OnSucess(Object) to OnSucess(),
 * onError(int, String) to onError(int), onError(int)/(String) to onError()).
 */
public class DialogResponseCallback implements CommentCallback {

    protected Context context;
    protected Dialog dialog;

    public DialogResponseCallback(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    // 关闭加载框
    protected void dismissDialog() {
        // A null or already hidden dialog is skipped. Any exception from dismiss is printed and
        // swallowed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean OnSucess() {
        dismissDialog();
        return false;
    }

    @Override
    public boolean OnSucess(Object data) {
        // A chained call dismisses twice; the isShowing check makes the second dismiss do nothing.
        dismissDialog();
        return OnSucess();
    }

    @Override
    public boolean onError() {
        dismissDialog();
        return false;
    }

    @Override
    public boolean onError(int errorCode) {
        dismissDialog();
        return onError();
    }

    @Override
    public boolean onError(String message) {
        dismissDialog();
        return onError();
    }

    @Override
    public boolean onError(int errorCode, String message) {
        dismissDialog();
        return onError(errorCode);
    }

    @Override
    public boolean onNotWorkError() {
        dismissDialog();
        // A network failure does not fall back to onError().
        return false;
    }
}
