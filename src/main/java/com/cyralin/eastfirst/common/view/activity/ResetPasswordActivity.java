/*
 * Collects a new password twice and, depending on the "type" extra, resets the password, registers
 * the account through AccidLoginHelper, or forwards the password to UserCenterActivity.
 * readIntentExtras must run before initViews, because the title and hints depend on from_type.
 * Types 0, 2 and 8 get the set-password title and hints, and type 1 takes the reset path.
 * Validation gates every submit. Server results arrive through two inner DialogResponseCallback
 * subclasses that dismiss the progress dialog and navigate.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccidLoginHelper;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccidSubmitter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ResetPasswordHelper;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class ResetPasswordActivity extends BaseActivity {

    String phone;
    String password;
    String repassword;
    String code;
    String pageMode;
    /**
     * Passed through unchanged to LoginActivity or UserCenterActivity as their "from" extra.
     */
    int from;
    /**
     * Read from the "type" extra and defaults to 0. It selects the title, the hints and the submit
     * path.
     */
    int from_type;
    WProgressDialog progressDialog;

    EditText passwordInput;
    EditText repasswordInput;
    Button submitButton;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.isNightMode) {
            this.setTheme(R.style.night_resetpwd);
        } else {
            this.setTheme(R.style.day_resetpwd);
        }
        setContentView(R.layout.mine_resetpassword);
        AppUtils.setTranslucentStatusBar(this);
        readIntentExtras();
        initViews();
        bindListeners();
    }

    private void initTitleBar() {
        int stringId = R.string.title_resetpwd;
        if (from_type == 0 || from_type == 8 || from_type == 2) {
            stringId = R.string.title_setpwd;
        }
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitelText(getString(stringId));
        // The second left button appears only when more than two activities are on the app's
        // stack.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            titleBar.showLeftSecondBtn(true);
        } else {
            titleBar.showLeftSecondBtn(false);
        }
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
    }

    private void readIntentExtras() {
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        from = getIntent().getIntExtra("from", 0);
        from_type = getIntent().getIntExtra("type", 0);
        if (from_type == 0 || from_type == 8 || from_type == 2) {
            pageMode = "reg";
        } else {
            pageMode = "reset";
        }
    }

    @Override
    public void onResume() {
        BaseApplication.currentActivity = this;
        com.e.a.b_2.b(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        com.e.a.b_2.a(this);
        super.onPause();
    }

    private void initViews() {
        initTitleBar();
        passwordInput = (EditText) findViewById(R.id.edit_password);
        repasswordInput = (EditText) findViewById(R.id.edit_repassword);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // Only the set-password types replace the layout's default hints.
        if (from_type == 0 || from_type == 8 || from_type == 2) {
            passwordInput.setHint("请输入密码");
            repasswordInput.setHint("请确认密码");
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields must be read before validation, because validatePasswords works on
                // the password and repassword fields rather than the views.
                readInputs();
                if (validatePasswords()) {
                    submit();
                }
            }
        });
    }

    private void readInputs() {
        password = passwordInput.getText().toString();
        repassword = repasswordInput.getText().toString();
    }

    /**
     * Checks run in a fixed order: strength of the first entry, then strength of the second, then
     * equality. The first failing check shows its toast and returns false. For example, if the
     * first entry rates SHORT, LONG or ERROR, the format toast appears no matter what the second
     * entry holds, and a mismatch is reported only when both entries pass their strength checks.
     */
    private boolean validatePasswords() {
        boolean flag = false;
        NumberUtils.PasswordStrength str_pwd = NumberUtils.checkPasswordStrength(password);
        NumberUtils.PasswordStrength str_repwd = NumberUtils.checkPasswordStrength(repassword);
        Log.e("tag", "str_pwd=>" + str_pwd);
        if (str_pwd == NumberUtils.PasswordStrength.NULL) {
            MToast.showToast(this, "请输入密码", Toast.LENGTH_SHORT);
        } else if (str_pwd == NumberUtils.PasswordStrength.SHORT || str_pwd == NumberUtils.PasswordStrength.LONG) {
            MToast.showToast(this, "输入的密码格式有误，请重新输入", Toast.LENGTH_SHORT);
        } else if (str_pwd == NumberUtils.PasswordStrength.ERROR) {
            MToast.showToast(this, "输入的密码格式有误，请重新输入", Toast.LENGTH_SHORT);
        } else if (str_repwd == NumberUtils.PasswordStrength.NULL) {
            MToast.showToast(this, "请输入密码", Toast.LENGTH_SHORT);
        } else if (str_repwd == NumberUtils.PasswordStrength.SHORT || str_repwd == NumberUtils.PasswordStrength.LONG) {
            MToast.showToast(this, "输入的密码格式有误，请重新输入", Toast.LENGTH_SHORT);
        } else if (str_repwd == NumberUtils.PasswordStrength.ERROR) {
            MToast.showToast(this, "输入的密码格式有误，请重新输入", Toast.LENGTH_SHORT);
        } else if (!password.equals(repassword)) {
            MToast.showToast(this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }

    private void submit() {
        // Type 1 resets and types 8 and 2 register. Any other type, 0 included, opens
        // UserCenterActivity with the phone, code and password as extras, and this screen stays on
        // the stack.
        if (from_type == 1) {
            submitReset();
        } else if (from_type == 8 || from_type == 2) {
            submitRegister();
        } else {
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            intent.putExtra("phone", phone);
            intent.putExtra("code", code);
            intent.putExtra("password", password);
            intent.putExtra("from", from);
            intent.setClass(ResetPasswordActivity.this, UserCenterActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private void submitRegister() {
        // The field has to be assigned before the callback runs, because RegisterCallback
        // dismisses progressDialog directly and its super receives null instead.
        progressDialog = WProgressDialog.createDialog(this);
        progressDialog.show();
        // The account manager's accid is sent with the phone, code and new password; the call's
        // fourth argument is fixed at 1.
        new AccidLoginHelper().login(this, AccountManager.getInstance(this).getAccid(),
                phone, 1, password, code,
                new RegisterCallback(this, null));
    }

    private void submitReset() {
        // This line must come before the callback is built, because ResetPasswordCallback passes
        // progressDialog to its super constructor.
        progressDialog = WProgressDialog.createDialog(this);
        progressDialog.show();
        new ResetPasswordHelper().resetPassword(this, phone, password, code, new ResetPasswordCallback(this));
    }

    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(ResetPasswordActivity.this, LoginActivity.class);
        intent.putExtra("from", from);
        // With CLEAR_TOP, a LoginActivity already on the stack is reused, and the activities above
        // it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    class ResetPasswordCallback extends DialogResponseCallback {

        public ResetPasswordCallback(Context context) {
            super(context, progressDialog);
        }

        @Override
        public boolean OnSucess() {
            super.OnSucess();
            progressDialog.dismiss();
            MToast.showToast(ResetPasswordActivity.this, "重置密码成功，请使用新密码登录", Toast.LENGTH_SHORT);
            gotoLogin();
            return true;
        }

        @Override
        public boolean onError(int errorCode) {
            // The dialog is dismissed before super.onError runs. When super does not handle the
            // code, codes 1 and 2 get their own toasts and every other code gets the generic
            // reset-failure toast. It always returns true.
            progressDialog.dismiss();
            if (!super.onError(errorCode)) {
                if (errorCode == 1) {
                    MToast.showToast(ResetPasswordActivity.this, "账号不存在", Toast.LENGTH_SHORT);
                } else if (errorCode == 2) {
                    MToast.showToast(ResetPasswordActivity.this, "账号异常", Toast.LENGTH_SHORT);
                } else {
                    MToast.showToast(ResetPasswordActivity.this, "重置密码失败，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
            return true;
        }

    }

    class RegisterCallback extends DialogResponseCallback {
        public RegisterCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            progressDialog.dismiss();
            Intent intent = new Intent();
            if (from_type == 2) {
                intent.setClass(ResetPasswordActivity.this, MainActivity.class);
                intent.putExtra("type", 1);
            } else {
                intent.setClass(ResetPasswordActivity.this, UserCenterActivity.class);
                intent.putExtra("type", 1);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            AccidSubmitter accidSubmitter = new AccidSubmitter();
            String accid = AccountManager.getInstance(ResetPasswordActivity.this).getAccid();
            accidSubmitter.sendAccid(ResetPasswordActivity.this, accid);
            return super.OnSucess();
        }

        @Override
        public boolean onError(int errorCode) {
            progressDialog.dismiss();
            return super.onError(errorCode);
        }

        @Override
        public boolean onError(int errorCode, String errmsg) {
            progressDialog.dismiss();
            boolean ret = true;
            if (!TextUtils.isEmpty(errmsg)) {
                MToast.showToast(context, errmsg, Toast.LENGTH_SHORT);
            } else {
                MToast.showToast(context, "绑定失败", Toast.LENGTH_SHORT);
                ret = super.onError(errorCode);
            }
            return ret;
        }
    }
}
