/*
 * Runs a password-change screen for the signed-in account. On creation it applies the day or night
 * theme, wires the title bar, code and password fields and two buttons, then asks the presenter to
 * send a verification code straight away. Text watchers on both fields re-run updateConfirmButton,
 * so the confirm button is styled and clickable only while both fields hold text. The presenter
 * answers through the view callbacks: onCodeSent starts a 60-second countdown that keeps the code
 * button disabled, showLoading and hideLoading share one lazily built dialog, and closeScreen ends
 * the activity.
 */
package com.cyralin.eastfirst.business.login.view.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.ResetPwdContract;
import com.cyralin.eastfirst.business.login.presenter.ResetPwdPresenter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastnews.R;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener, ResetPwdContract.ResetPwdView {

    private TitleBar titleBar;

    private TextView confirmButton;

    private TextView codeButton;

    private EditText codeEdit;

    private EditText pwdEdit;

    private View divider;

    private ResetPwdPresenter presenter;

    private WProgressDialogWithNoBg progressDialog;

    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with it. When
        // BaseApplication.isNightMode is set, the night styles are used; otherwise the day ones.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_reset_pwd);
        initTitleBar();
        // initViews must run before applyThemeToInputs and updateConfirmButton, because both read
        // the view fields it assigns.
        initViews();
        applyThemeToInputs();
        // Must follow initViews: setOnClickListener marks the button clickable, and this call then
        // disables it while both fields are still empty; in the reverse order the empty form would
        // leave a clickable confirm button.
        updateConfirmButton();
        // Watchers are added after the initial state is set, so every later edit re-evaluates the
        // button from that state.
        addInputWatchers();
        // Runs last, since it may start a code request whose callbacks touch codeButton.
        loadAccount();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitelText("修改密码");
        titleBar.showBottomDivider(true);
        // The second left button shows only when the stack holds more than two activities: three
        // open activities show it, two hide it.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            titleBar.showLeftSecondBtn(true);
        } else {
            titleBar.showLeftSecondBtn(false);
        }
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        codeButton = (TextView) findViewById(R.id.tv_get_code);
        codeEdit = (EditText) findViewById(R.id.et_code);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        divider = findViewById(R.id.line);
        confirmButton.setOnClickListener(ResetPwdActivity.this);
        codeButton.setOnClickListener(ResetPwdActivity.this);
    }

    private void applyThemeToInputs() {
        if (BaseApplication.isNightMode) {
            codeEdit.setHintTextColor(getResources().getColor(R.color.color_3));
            pwdEdit.setHintTextColor(getResources().getColor(R.color.color_3));
            divider.setBackgroundColor(getResources().getColor(R.color.common_line_night));
        } else {
            codeEdit.setHintTextColor(getResources().getColor(R.color.color_7));
            pwdEdit.setHintTextColor(getResources().getColor(R.color.color_7));
            divider.setBackgroundColor(getResources().getColor(R.color.common_line_day));
        }
    }

    /**
     * Picks one of four looks from two inputs, whether both fields are non-empty and whether night
     * mode is on; only the both-filled looks are clickable, so a code with an empty password falls
     * into the disabled branch.
     */
    private void updateConfirmButton() {
        if (!TextUtils.isEmpty(codeEdit.getText().toString()) && !TextUtils.isEmpty(pwdEdit.getText().toString())) {
            if (BaseApplication.isNightMode) {
                GradientDrawable drawable = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.color_1), 20);
                ShapeUtils.setBackground(confirmButton, drawable);
                confirmButton.setTextColor(getResources().getColor(R.color.color_5));
            } else {
                GradientDrawable drawable = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.main_red_day), 20);
                ShapeUtils.setBackground(confirmButton, drawable);
                confirmButton.setTextColor(getResources().getColor(R.color.white));
            }
            confirmButton.setClickable(true);
        } else {
            if (BaseApplication.isNightMode) {
                GradientDrawable drawable = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.color_292929), 20);
                ShapeUtils.setBackground(confirmButton, drawable);
                confirmButton.setTextColor(getResources().getColor(R.color.color_2));
            } else {
                GradientDrawable drawable = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.color_f77a7d), 20);
                ShapeUtils.setBackground(confirmButton, drawable);
                confirmButton.setTextColor(getResources().getColor(R.color.white));
            }
            // Clickability, not only colour, gates the confirm action, since onClick is reached
            // only through a click.
            confirmButton.setClickable(false);
        }
    }

    private void addInputWatchers() {
        // Only afterTextChanged does work; it re-checks both fields, so clearing either one
        // disables the button again.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
    }

    /**
     * The presenter is created only when a login record exists; with none, account and presenter
     * stay null and no code is requested. With one, a code is requested at once, without the user
     * tapping the code button.
     */
    private void loadAccount() {
        LoginInfo loginInfo = AccountManager.getInstance(this).getCurrentLoginInfo(this);
        if (loginInfo != null) {
            this.account = loginInfo.getAccount();
            presenter = new ResetPwdPresenter(this);
            presenter.requestResetCode(account);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the two buttons registered in initViews.
        switch (v.getId()) {
            case R.id.tv_confirm:
                presenter.resetPassword(account, codeEdit.getText().toString(), pwdEdit.getText().toString());
                break;
            case R.id.tv_get_code:
                // Guards the case where loadAccount found no login info and left the presenter
                // null.
                if (presenter != null) {
                    presenter.requestResetCode(account);
                }
                break;
        }
    }

    /**
     * Called by the presenter once a code is sent; the disabled button blocks repeat requests
     * until the countdown's onFinish re-enables it.
     */
    @Override
    public void onCodeSent() {
        codeCountDown.start();
        codeButton.setClickable(false);
    }

    /**
     * A finished reset closes the screen.
     */
    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void showLoading() {
        // Built on first use and then reused, so repeated showLoading calls share one dialog.
        if (progressDialog == null) {
            progressDialog = WProgressDialogWithNoBg.createDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating codeButton after the activity is destroyed.
        codeCountDown.cancel();
        super.onDestroy();
    }

    /**
     * A field initializer, so the timer exists before onCreate; it counts 60000 ms in 1000 ms
     * steps, calling onTick about once a second and onFinish at the end.
     */
    CountDownTimer codeCountDown = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time to whole seconds, e.g. 59400 ms shows
            // 59.
            codeButton.setText(millisUntilFinished / 1000 + "秒重试");
            if (BaseApplication.isNightMode) {
                codeButton.setTextColor(getResources().getColor(R.color.color_3));
            } else {
                codeButton.setTextColor(getResources().getColor(R.color.color_7));
            }
        }

        @Override
        public void onFinish() {
            // Restores the label and accent colour and makes the button clickable again, allowing
            // another code request.
            codeButton.setText("重新获取");
            if (BaseApplication.isNightMode) {
                codeButton.setTextColor(getResources().getColor(R.color.main_blue_night));
            } else {
                codeButton.setTextColor(getResources().getColor(R.color.main_red_day));
            }
            codeButton.setClickable(true);
        }
    };
}
