/*
 * Validates and sends password-reset requests for a view, passing them to ResetPwdApi.
 * requestResetCode asks for a verification code by phone, and resetPassword then submits phone,
 * code and new password. ResetPwdApi's response handlers call onResetSuccess or onResetFailed to
 * hide loading and show a toast.
 */
package com.cyralin.eastfirst.business.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.eastfirst.business.login.ResetPwdContract;
import com.cyralin.eastfirst.business.login.remote.ResetPwdApi;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastnews.R;

import java.util.regex.Pattern;

public class ResetPwdPresenter {
    private ResetPwdContract.ResetPwdView view;
    private ResetPwdApi api;
    public ResetPwdPresenter(ResetPwdContract.ResetPwdView view) {
        this.view = view;
        api = new ResetPwdApi(this);
    }

    /**
     * An empty code or password returns with no toast, and phone is not checked here. The password
     * must match the whole pattern: 6 to 12 characters, none of them whitespace or in the given
     * CJK range. So "abc123" passes, while "abc 12" (space) and "abc12" (five characters) fail.
     */
    public void resetPassword(String phone,String code,String newPassword){
        if(TextUtils.isEmpty(code)||TextUtils.isEmpty(newPassword)){
            return;
        }
        boolean isMatch = Pattern.matches("[^一-龥\\s]{6,12}+", newPassword);
        if (!isMatch) {
            AppUtils.showToast("密码格式不正确");
            return;
        }
        Context context = AppUtils.getContext();
        boolean netState = NetworkUtils.isNetworkAvailable(context);
        if (!netState) {
            AppUtils.showToast(AppUtils.getString(R.string.load_network_error_no_refresh));
        } else {
            view.showLoading();
            api.resetPassword(phone, code, newPassword);
        }
    }

    public void requestResetCode(String phone){
        Context context = AppUtils.getContext();
        boolean netState = NetworkUtils.isNetworkAvailable(context);
        if (!netState) {
            AppUtils.showToast(AppUtils.getString(R.string.load_network_error_no_refresh));
        } else {
            // onCodeSent runs before the request goes out, so the view reacts as soon as the
            // network check passes rather than when the server answers.
            view.onCodeSent();
            api.requestResetCode(phone);
        }
    }

    /**
     * Success closes the screen and hides loading. Failure below only hides loading.
     */
    public void onResetSuccess() {
        view.closeScreen();
        view.hideLoading();
        AppUtils.showToast("新密码设置成功");
    }

    public void onResetFailed(String toast) {
        view.hideLoading();
        AppUtils.showToast(toast);
    }
}
