/*
 * Runs the login screen. It offers SMS-code login, which can also require an image captcha, or
 * phone-and-password login, plus QQ, WeChat and Weibo sign-in through ThirdLoginManager. onCreate
 * reads the launch extras and the saved login mode, binds the views, then applies the mode, the
 * button states and the day or night colours before it attaches text watchers and builds the two
 * presenters. Field edits re-run updateLoginButton, so the login button is clickable only when the
 * current mode's fields are filled. Presenters report back through onSmsCodeSent, showCaptcha,
 * onLoginSuccess and the loading callbacks, and every success path ends in jumpAfterLogin, which
 * picks a follow-up screen from the from extra.
 */
package com.cyralin.eastfirst.business.login.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.view.activity.LiveGuanZhuActivity;
import com.cyralin.eastfirst.business.live.view.activity.LiveHistoryActivity;
import com.cyralin.eastfirst.business.login.LoginCallbacks;
import com.cyralin.eastfirst.business.login.LoginContract;
import com.cyralin.eastfirst.business.login.manager.SubscriptionManager;
import com.cyralin.eastfirst.business.login.presenter.LoginPresenter;
import com.cyralin.eastfirst.business.login.presenter.SmsCodePresenter;
import com.cyralin.eastfirst.business.thirdplatform.listener.ThirdLoginListener;
import com.cyralin.eastfirst.business.thirdplatform.manager.ThirdLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.wechat.WeChatHelper;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.activity.InviteFriendActivity;
import com.cyralin.eastfirst.common.view.activity.MineBonusActivity;
import com.cyralin.eastfirst.common.view.activity.SmsVerifyActivity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToastEX;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.utils.NotificationHelper;
import com.cyralin.eastfirst.utils.ShapeUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

/**
 *
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginCallbacks.LoginViewCallback, LoginContract.LoginView {
    /**
     * Created lazily in showLoading and reused afterwards; onKeyUp also checks it to decide
     * whether the back key cancels a running request.
     */
    private WProgressDialogWithNoBg progressDialog;
    private ScrollView scrollRoot;
    private LinearLayout thirdPartLayout, passwordLayout, imageEditLayout, smsCodeLayout;
    private ImageView btnClose, imageCodeImage, refreshImageCode, btnSavePwd;
    private TextView loginTitle, loginButton, switchBtn, forgetPwdBtn, getCodeButton, savePwdTxt, thirdHintTxt, qqBtn, wxBtn, sinaBtn;
    private EditText phoneEdit, smsCodeEdit, imageCodeEdit, passwordEdit;
    private View divider1, divider2, divider3, divider4, divider5;

    /**
     * Value of the "from" intent extra, 0 when absent; jumpAfterLogin uses it to choose the next
     * screen, and openSmsVerify forwards it.
     */
    private int from;
    /**
     * rememberPwd starts from the saved login info and is toggled by the save-password icon;
     * isQuickLogin picks SMS mode over password mode; smsCounting is true while the resend
     * countdown runs; needImageCode becomes true once a captcha has been shown and is never reset
     * in this class.
     */
    private boolean rememberPwd, isQuickLogin, smsCounting, needImageCode;
    private String extra;
    /**
     * Saved account snapshot read in initView; saveLoginInfo writes the remember-password choice
     * back into the same object when the screen is destroyed.
     */
    private LoginInfo loginInfo;

    /**
     * Both presenters are built last in onCreate; clicks and text events that reach them only
     * arrive after onCreate returns, so they are never null when used.
     */
    private SmsCodePresenter smsCodePresenter;
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The content view is set after the window feature request because Android rejects feature
        // requests made once content has been added.
        setContentView(R.layout.activity_login);

        getIntentData();

        initView();

        // Only toggles the visibility of the third-party row; it does not depend on the login
        // mode.
        changeThirdLoginType();

        // Needs isQuickLogin from getIntentData and the views from initView, so it must follow
        // both; it already ends with updateLoginButton, which makes the next call a repeat.
        switchLoginMode();

        updateLoginButton();

        // Sets the get-code button from the phone number that initView may have prefilled, so a
        // restored account starts with that button enabled.
        updateGetCodeButton();

        // Called after the button updates because those methods pick their own day or night
        // colours, while this call colours everything else.
        switchVersion();

        // Watchers are attached only after the fields are prefilled, so the setText calls in
        // initView trigger no callbacks, which is why the button states were computed explicitly
        // above.
        addListener();

        smsCodePresenter = new SmsCodePresenter(this);
        loginPresenter = new LoginPresenter(this);
    }

    private void getIntentData() {
        // 页面来源
        from = getIntent().getIntExtra("from", 0);
        // 附加参数
        extra = getIntent().getStringExtra("extra");

        // 推荐使用验证码登录，如果是密码登录则使用密码登录
        int loginType = PreferenceUtils.getInt(this, "user_login_type", 1);
        // Only the stored value 1, which is also the default when nothing is stored, selects quick
        // SMS login; any other stored value opens in password mode.
        isQuickLogin = loginType == 1;
    }

    public void initView() {
        /* ==================初始化View================== */
        btnClose = (ImageView) findViewById(R.id.iv_close);
        imageCodeImage = (ImageView) findViewById(R.id.iv_image_code);
        refreshImageCode = (ImageView) findViewById(R.id.iv_image_refresh);
        btnSavePwd = (ImageView) findViewById(R.id.iv_save_password);

        loginTitle = (TextView) findViewById(R.id.tv_title);
        loginButton = (TextView) findViewById(R.id.tv_login);
        switchBtn = (TextView) findViewById(R.id.tv_quick_login);
        forgetPwdBtn = (TextView) findViewById(R.id.tv_forget_pwd);
        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        savePwdTxt = (TextView) findViewById(R.id.tv_remember_pwd);
        qqBtn = (TextView) findViewById(R.id.tv_qq);
        wxBtn = (TextView) findViewById(R.id.tv_wechat);
        sinaBtn = (TextView) findViewById(R.id.tv_sina);
        thirdHintTxt = (TextView) findViewById(R.id.tv_third_hint);

        phoneEdit = (EditText) findViewById(R.id.et_tel);
        smsCodeEdit = (EditText) findViewById(R.id.et_code);
        imageCodeEdit = (EditText) findViewById(R.id.et_image_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);

        imageEditLayout = (LinearLayout) findViewById(R.id.layout_image_code);
        smsCodeLayout = (LinearLayout) findViewById(R.id.layout_sms_code);
        passwordLayout = (LinearLayout) findViewById(R.id.layout_password);
        thirdPartLayout = (LinearLayout) findViewById(R.id.layout_third_part);

        scrollRoot = (ScrollView) findViewById(R.id.layout_root);
        divider1 = findViewById(R.id.line1);
        divider2 = findViewById(R.id.line2);
        divider3 = findViewById(R.id.line3);
        divider4 = findViewById(R.id.line4);
        divider5 = findViewById(R.id.line5);

        // 结束

        loginInfo = AccountManager.getInstance(this).getCurrentLoginInfo(LoginActivity.this);
        // Prefill happens only when saved info exists and its platform is 1; otherwise every field
        // starts empty and rememberPwd stays false.
        if (loginInfo != null && loginInfo.getPlatform() == 1) {
            phoneEdit.setText(loginInfo.getAccount());
            rememberPwd = loginInfo.isRemPwd();
            // The password and the checked icon are restored only when the saved info asked to
            // remember it; otherwise the icon keeps whatever the layout gives it.
            if (rememberPwd) {
                // 记住密码
                passwordEdit.setText(loginInfo.getPassword());
                btnSavePwd.setImageResource(R.drawable.login_save_pwd);
            }
        }

        btnClose.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        refreshImageCode.setOnClickListener(this);
        btnSavePwd.setOnClickListener(this);
        wxBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        sinaBtn.setOnClickListener(this);
    }

    private void changeThirdLoginType() {
        // With this static flag off, the whole third-party row is hidden and no per-app check
        // runs; with it on, the Weibo button is never hidden here, while the WeChat and QQ buttons
        // depend on their checks.
        if (ApiUrls.thirdPartyLoginEnabled) {
            // 第三方登录显示状态控制
            thirdPartLayout.setVisibility(View.VISIBLE);
            // 微信登录
            if (WeChatHelper.isWeChatAvailable()) {
                wxBtn.setVisibility(View.VISIBLE);
            } else {
                wxBtn.setVisibility(View.GONE);
            }

            // 检测qq是否安装
            if (WeChatHelper.isSsoLoginSupported(this)) {
                qqBtn.setVisibility(View.VISIBLE);
            } else {
                qqBtn.setVisibility(View.GONE);
            }
        } else {
            // 第三方登录显示状态控制
            thirdPartLayout.setVisibility(View.GONE);
        }
    }

    private void switchVersion() {
        // The night-mode flag is read once, from onCreate, so the colours stay as they are if the
        // mode changes while this screen is open.
        if (BaseApplication.isNightMode) {
            scrollRoot.setBackgroundColor(getResources().getColor(R.color.color_151515));
            loginTitle.setTextColor(getResources().getColor(R.color.color_6));
            btnClose.setImageResource(R.drawable.login_close_night);
            forgetPwdBtn.setTextColor(getResources().getColor(R.color.color_3));
            savePwdTxt.setTextColor(getResources().getColor(R.color.color_3));
            switchBtn.setTextColor(getResources().getColor(R.color.main_blue_night));
            divider1.setBackgroundColor(getResources().getColor(R.color.common_line_night));
            divider2.setBackgroundColor(getResources().getColor(R.color.common_line_night));
            divider3.setBackgroundColor(getResources().getColor(R.color.common_line_night));
            divider4.setBackgroundColor(getResources().getColor(R.color.common_line_night));
            divider5.setBackgroundColor(getResources().getColor(R.color.common_line_night));
            phoneEdit.setHintTextColor(getResources().getColor(R.color.color_3));
            smsCodeEdit.setHintTextColor(getResources().getColor(R.color.color_3));
            passwordEdit.setHintTextColor(getResources().getColor(R.color.color_3));
            imageCodeEdit.setHintTextColor(getResources().getColor(R.color.color_3));
            phoneEdit.setTextColor(getResources().getColor(R.color.color_6));
            smsCodeEdit.setTextColor(getResources().getColor(R.color.color_6));
            passwordEdit.setTextColor(getResources().getColor(R.color.color_6));
            imageCodeEdit.setTextColor(getResources().getColor(R.color.color_6));

            thirdHintTxt.setTextColor(getResources().getColor(R.color.color_3));
            sinaBtn.setTextColor(getResources().getColor(R.color.color_3));
            wxBtn.setTextColor(getResources().getColor(R.color.color_3));
            qqBtn.setTextColor(getResources().getColor(R.color.color_3));

            // Icons go in the top compound-drawable slot, so each platform's icon sits above its
            // label; the night set swaps in night variants of the same three icons.
            sinaBtn.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.login_sina_night)
                    , null, null);
            wxBtn.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.login_wexin_night)
                    , null, null);

            qqBtn.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.login_qq_night)
                    , null, null);
        } else {
            // The day branch sets exactly the same views as the night branch, so any view added to
            // one branch must also be added to the other or it will keep the other mode's colours.
            scrollRoot.setBackgroundColor(getResources().getColor(R.color.white));
            loginTitle.setTextColor(getResources().getColor(R.color.color_0));
            btnClose.setImageResource(R.drawable.login_close);
            forgetPwdBtn.setTextColor(getResources().getColor(R.color.color_7));
            savePwdTxt.setTextColor(getResources().getColor(R.color.color_7));
            switchBtn.setTextColor(getResources().getColor(R.color.main_red_day));
            divider1.setBackgroundColor(getResources().getColor(R.color.common_line_day));
            divider2.setBackgroundColor(getResources().getColor(R.color.common_line_day));
            divider3.setBackgroundColor(getResources().getColor(R.color.common_line_day));
            divider4.setBackgroundColor(getResources().getColor(R.color.common_line_day));
            divider5.setBackgroundColor(getResources().getColor(R.color.common_line_day));
            phoneEdit.setHintTextColor(getResources().getColor(R.color.color_7));
            smsCodeEdit.setHintTextColor(getResources().getColor(R.color.color_7));
            passwordEdit.setHintTextColor(getResources().getColor(R.color.color_7));
            imageCodeEdit.setHintTextColor(getResources().getColor(R.color.color_7));

            phoneEdit.setTextColor(getResources().getColor(R.color.color_0));
            smsCodeEdit.setTextColor(getResources().getColor(R.color.color_0));
            passwordEdit.setTextColor(getResources().getColor(R.color.color_0));
            imageCodeEdit.setTextColor(getResources().getColor(R.color.color_0));

            thirdHintTxt.setTextColor(getResources().getColor(R.color.color_7));
            sinaBtn.setTextColor(getResources().getColor(R.color.color_7));
            wxBtn.setTextColor(getResources().getColor(R.color.color_7));
            qqBtn.setTextColor(getResources().getColor(R.color.color_7));

            sinaBtn.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.login_sina)
                    , null, null);
            wxBtn.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.login_weixin)
                    , null, null);

            qqBtn.setCompoundDrawablesWithIntrinsicBounds(null
                    , getResources().getDrawable(R.drawable.login_qq)
                    , null, null);
        }
    }

    private void addListener() {
        // 手机号输入框
        phoneEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Phone edits refresh both buttons, except that during the countdown the
                        // get-code button is left alone, so typing cannot re-enable it and allow a
                        // second send before the timer ends.
                        updateLoginButton();
                        if (!smsCounting) {
                            updateGetCodeButton();
                        }
                    }
                });

        // 验证码输入框
        smsCodeEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The SMS, password and image-code watchers only refresh the login button,
                        // because the get-code button depends solely on the phone field.
                        updateLoginButton();
                    }
                });

        // 密码输入框
        passwordEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateLoginButton();
                    }
                });

        // 图片验证码输入框
        imageCodeEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateLoginButton();
                    }
                });
    }

    /**
     * 更新登录按钮
     */
    private void updateLoginButton() {
        // True when a field required by the current mode is blank; for example, in quick mode with
        // phone 13800000000, SMS code 1234 and needImageCode true but an empty image code, the
        // result is disabled.
        boolean disabled;
        if (isQuickLogin) {
            disabled = TextUtils.isEmpty(phoneEdit.getText().toString())
                    || TextUtils.isEmpty(smsCodeEdit.getText().toString());
            // Once a captcha has been requested, this stricter three-field check replaces the
            // two-field result above.
            if (needImageCode) {
                disabled = TextUtils.isEmpty(phoneEdit.getText().toString())
                        || TextUtils.isEmpty(smsCodeEdit.getText().toString())
                        || TextUtils.isEmpty(imageCodeEdit.getText().toString());
            }
        } else {
            // Password mode checks only the phone and password fields, ignoring any SMS or image
            // code typed earlier.
            disabled = TextUtils.isEmpty(phoneEdit.getText().toString())
                    || TextUtils.isEmpty(passwordEdit.getText().toString());
        }
        if (disabled) {
            if (BaseApplication.isNightMode) {
                // A fresh rounded background with radius 20 is built on every call; the colour is
                // chosen from the disabled or enabled state and the night or day mode.
                GradientDrawable GradientDrawable = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.color_292929), 20);
                ShapeUtils.setBackground(loginButton, GradientDrawable);
                loginButton.setTextColor(getResources().getColor(R.color.color_2));
            } else {
                GradientDrawable GradientDrawable = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.color_f77a7d), 20);
                ShapeUtils.setBackground(loginButton, GradientDrawable);
                loginButton.setTextColor(getResources().getColor(R.color.white));
            }
            // setClickable is what actually blocks taps; the background and text colours only show
            // the state.
            loginButton.setClickable(false);
        } else {
            if (BaseApplication.isNightMode) {
                GradientDrawable GradientDrawable = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.color_1), 20);
                ShapeUtils.setBackground(loginButton, GradientDrawable);
                loginButton.setTextColor(getResources().getColor(R.color.color_5));
            } else {
                GradientDrawable GradientDrawable = ShapeUtils.createRoundedDrawable(context.getResources().getColor(R.color.main_red_day), 20);
                ShapeUtils.setBackground(loginButton, GradientDrawable);
                loginButton.setTextColor(getResources().getColor(R.color.white));
            }
            loginButton.setClickable(true);
        }
    }

    /**
     * 更新验证码按钮
     */
    private void updateGetCodeButton() {
        // The only test is whether the phone field is empty, so any non-empty input, whatever its
        // length or format, enables the button.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            if (BaseApplication.isNightMode) {
                getCodeButton.setTextColor(getResources().getColor(R.color.color_3));
            } else {
                getCodeButton.setTextColor(getResources().getColor(R.color.color_8));
            }
            getCodeButton.setClickable(false);
        } else {
            if (BaseApplication.isNightMode) {
                getCodeButton.setTextColor(getResources().getColor(R.color.main_blue_night));
            } else {
                getCodeButton.setTextColor(getResources().getColor(R.color.main_red_day));
            }
            getCodeButton.setClickable(true);
        }
    }

    /**
     * Shows or hides the input rows and relabels the title, the switch link and the secondary link
     * for the current mode, then recomputes the login button because the required fields change.
     */
    private void switchLoginMode() {
        if (isQuickLogin) {
            passwordLayout.setVisibility(View.GONE);
            // Because needImageCode is never reset, switching to password mode and back keeps the
            // image-code row once a captcha has appeared.
            if (needImageCode) {
                imageEditLayout.setVisibility(View.VISIBLE);
                divider3.setVisibility(View.VISIBLE);
            } else {
                imageEditLayout.setVisibility(View.GONE);
                divider3.setVisibility(View.GONE);
            }
            smsCodeLayout.setVisibility(View.VISIBLE);
            loginTitle.setText("快速免密登录");
            switchBtn.setText("账号密码登录");
            // In quick mode the forgot-password link shows promotional text instead, and
            // openSmsVerify ignores taps on it.
            forgetPwdBtn.setText("首次登录赢取新人礼");
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            imageEditLayout.setVisibility(View.GONE);
            smsCodeLayout.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            loginTitle.setText("账号密码登录");
            switchBtn.setText("快速免密登录");
            forgetPwdBtn.setText("忘记密码");
        }
        updateLoginButton();
    }

    private void sendSmsCode() {
        // The captcha flag passed to the presenter comes from the row's visibility; when the row
        // is hidden, an empty image code and false are sent.
        if (imageEditLayout.getVisibility() == View.VISIBLE) {
            smsCodePresenter.sendSmsCode(phoneEdit.getText().toString(), imageCodeEdit.getText().toString(), true);
        } else {
            smsCodePresenter.sendSmsCode(phoneEdit.getText().toString(), "", false);
        }
    }

    /**
     * 忘记密码，转发短信验证页面
     */
    private void openSmsVerify() {
        // Acts only in password mode, matching the link label that switchLoginMode sets for that
        // mode.
        if (!isQuickLogin) {
            Intent intent = new Intent(this, SmsVerifyActivity.class);
            // The type value 1 and the original from value are forwarded to the verification
            // screen unchanged.
            intent.putExtra("type", 1);
            intent.putExtra("from", from);
            startActivity(intent);
        }
    }

    /**
     * 记住密码
     */
    private void savePasswordChange() {
        // Flips the flag and its icon only in memory; it reaches storage through
        // loginPresenter.login at login time and through saveLoginInfo when the screen is
        // destroyed.
        if (rememberPwd) {
            rememberPwd = false;
            btnSavePwd.setImageResource(R.drawable.login_not_save_pwd);
        } else {
            rememberPwd = true;
            btnSavePwd.setImageResource(R.drawable.login_save_pwd);
        }
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        if (isQuickLogin) {
            // 快速登录埋点
            ClickLog.report("217", null);
            // The captcha requirement again comes from row visibility, so quick login and
            // sendSmsCode send the same flag for the same screen state.
            boolean needCaptcha = imageEditLayout.getVisibility() == View.VISIBLE;
            smsCodePresenter.quickLogin(phoneEdit.getText().toString()
                    , imageCodeEdit.getText().toString(), smsCodeEdit.getText().toString(), needCaptcha);
        } else {
            // 密码登录埋点
            ClickLog.report("216", null);
            // Password login passes the current remember flag so the presenter can decide what to
            // store with the account.
            loginPresenter.login(phoneEdit.getText().toString(), passwordEdit.getText().toString(), rememberPwd);
        }

    }


    /**
     * 第三方登录
     */
    private void thirdPartyLogin(int type) {
        // With no network, only a toast is shown and the loading dialog never opens.
        boolean netAvailable = NetworkUtils.isNetworkAvailable(this);
        if (netAvailable) {
            // The dialog is shown before the platform call starts and is closed by either
            // thirdPlatformListener callback or by the back key in onKeyUp.
            this.showLoading();
            switch (type) {
                case 3: // QQ
                    // Each case passes the same platform id to ThirdLoginManager, with true and
                    // the shared listener; the ids match the ones onError switches on to name the
                    // platform.
                    ThirdLoginManager.getInstance().login(LoginActivity.this, 3, true, thirdPlatformListener);
                    break;
                case 4: // 微信
                    ThirdLoginManager.getInstance().login(LoginActivity.this, 4, true, thirdPlatformListener);
                    break;
                case 5: // 新浪微博
                    ThirdLoginManager.getInstance().login(LoginActivity.this, 5, true, thirdPlatformListener);
                    break;

                default:
                    break;
            }
        } else {
            MToastEX.createToast(LoginActivity.this, getResources().getString(R.string.load_network_error_no_refresh));
        }
    }

    private void saveLoginInfo() {
        // Runs from onDestroy; nothing is written when there was no saved info at startup, when
        // the account manager reports online, or when the current platform is not 1.
        if (loginInfo != null) {
            if (!AccountManager.getInstance(this).isOnLine()) {
                int platform = AccountManager.getInstance(this).getCurPlatform();
                if (platform == 1) {
                    loginInfo.setRemPwd(rememberPwd);
                    // The typed password is stored only when remember is on; otherwise it is
                    // overwritten with an empty string, so a password saved earlier does not
                    // survive unticking the box.
                    if (rememberPwd) {
                        loginInfo.setPassword(passwordEdit.getText().toString());
                    } else {
                        loginInfo.setPassword("");
                    }
                    AccountManager.getInstance(this).saveLoginInfo(this,loginInfo, 4);
                }
            }
        }
    }

    private void jumpAfterLogin() {
        // Chooses the follow-up screen from the from extra; values 5 and 6 both hand extra to
        // NotificationHelper, value 7 opens the follow list with the current accid, and any
        // unlisted value, including the default 0, just closes the login screen.
        if (from == 1) {
            Intent intent = new Intent(LoginActivity.this, MineBonusActivity.class);
            this.startActivity(intent);
        } else if (from == 3) {
            startActivity(new Intent(this, InviteFriendActivity.class));
        } else if (from == 5) {
            NotificationHelper.getInstance().jumpTo(this, extra);
        } else if (from == 6) {
            NotificationHelper.getInstance().jumpTo(this, extra);
        } else if (from == 7) {
            Intent intent = new Intent(this, LiveGuanZhuActivity.class);
            intent.putExtra("title", getResources().getString(R.string.live_guanzhu));
            intent.putExtra("accid", AccountManager.getInstance(this).getAccid());
            intent.putExtra("from", true);
            startActivity(intent);
        } else if (from == 9) {
            startActivity(new Intent(this, LiveHistoryActivity.class));
        }
        // Always reached, so every login success closes this screen through the overridden finish
        // and plays its exit animation.
        finish();
    }

    /**
     * 第三方登录结果监听
     */
    private ThirdLoginListener thirdPlatformListener = new ThirdLoginListener() {

        @Override
        public void onSuccess(LoginInfo loginInfo) {
            // The LoginInfo argument is not used here; the toast, dialog dismissal and navigation
            // are the same for all three platforms.
            MToastEX.createToast(LoginActivity.this, "登录成功");
            hideLoading();
            jumpAfterLogin();
        }

        @Override
        public void onError(int platform, int errType) {
            hideLoading();
            // Error types 2, 3 and 4 share the account-bind message, -1 gets a platform-specific
            // failure text, -3 and -2 map to cancelled and failed authorisation, and any other
            // type closes the dialog without a message.
            if(errType == 3 || errType == 4 || errType == 2){
                MToastEX.createToast(LoginActivity.this, getResources().getString(R.string.login_account_bind));
            }else if(errType == -1){
                String name = "";
                switch (platform) {
                    case 3: //qq
                        name = "QQ登录失败";
                        break;
                    case 4: //微信
                        name = "微信登录失败";
                        break;
                    case 5: //微博
                        name = "微博登录失败";
                        break;
                }
                MToastEX.createToast(LoginActivity.this, name);
            }else if(errType == -3){
                MToastEX.createToast(LoginActivity.this, "授权取消");
            }else if(errType == -2){
                MToastEX.createToast(LoginActivity.this, "授权失败");
            }
        }
    };

    /**
     * 倒计时
     */
    CountDownTimer smsCountDownTimer = new CountDownTimer(60000, 1000) {

        // Counts 60000 ms in 1000 ms steps; the label shows whole seconds left, so a tick at 59400
        // ms shows 59 because of integer division. smsCounting is set on every tick, which keeps
        // the phone watcher from touching the button.
        public void onTick(long millisUntilFinished) {
            smsCounting = true;
            getCodeButton.setText(String.format(getResources()
                    .getString(R.string.reget_login_sms_code), millisUntilFinished / 1000 + ""));
            getCodeButton.setTextColor(getResources().getColor(R.color.color_7));
        }

        // Restores the label, the day accent colour and clickability without checking whether the
        // phone field is still filled.
        public void onFinish() {
            smsCounting = false;
            getCodeButton.setText("发送验证码");
            getCodeButton.setTextColor(getResources().getColor(R.color.main_red_day));
            getCodeButton.setClickable(true);
        }
    };

    @Override
    public void onClick(View view) {
        // Routes each clickable view registered in initView; views not listed are ignored.
        // Analytics reports are sent before the matching action runs.
        switch (view.getId()) {
            case R.id.tv_qq:
                // 埋点
                ClickLog.report("35", null); //qq登录
                thirdPartyLogin(3);
                break;
            case R.id.tv_wechat:
                // 埋点
                ClickLog.report("34", null); //微信登录
                thirdPartyLogin(4);
                break;
            case R.id.tv_sina:
                // 埋点
                ClickLog.report("33", null); //微博登录
                thirdPartyLogin(5);
                break;
            case R.id.iv_close:
                // 直接返回，内容阅读
                // 埋点
                ClickLog.report("218", null);
                finish();
                break;
            case R.id.iv_image_refresh:
                // 埋点
                ClickLog.report("228", null);
                // The refresh request sends the phone number currently in the field, even when it
                // is empty.
                smsCodePresenter.requestImageCode(phoneEdit.getText().toString());
                break;
            case R.id.iv_save_password:
                // 设置是否记住密码
                savePasswordChange();
                break;
            case R.id.tv_get_code:
                // 发送验证码
                sendSmsCode();
                break;
            case R.id.tv_login:
                startLogin();
                break;
            case R.id.tv_forget_pwd:
                openSmsVerify();
                break;
            case R.id.tv_quick_login:
                // The mode toggle changes only the in-memory flag; the stored user_login_type
                // preference that chose the starting mode is not updated here.
                isQuickLogin = !isQuickLogin;
                switchLoginMode();
                break;
        }
    }

    @Override
    public void showLoading() {
        // Built once with outside-touch cancel disabled, so only hideLoading or the back-key path
        // in onKeyUp can close it.
        if (progressDialog == null) {
            progressDialog = WProgressDialogWithNoBg.createDialog(LoginActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSmsCodeSent() {
        // The countdown starts only after the presenter confirms the send; the button is disabled
        // at once because the first tick only changes its text and colour.
        smsCountDownTimer.start();
        getCodeButton.setClickable(false);
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        // Marks the captcha as required, shows the image and its input row, and re-checks the
        // login button so it is disabled until the image code is filled; divider3 is shown only
        // when switchLoginMode next runs.
        needImageCode = true;
        imageCodeImage.setImageBitmap(bitmap);
        imageEditLayout.setVisibility(View.VISIBLE);
        updateLoginButton();
    }

    @Override
    public void onLoginSuccess() {
        // Password and SMS login success both come through here and share the third-party
        // navigation in jumpAfterLogin.
        jumpAfterLogin();
    }

    /**
     * 监听返回，加载时，取消第三方授权/登录过程
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the loading dialog is showing, a back key-up is consumed: the dialog is dismissed
        // and the shared subscriptions are cleared so the pending request no longer reports back.
        // Otherwise, and for any other key, the default handling runs.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShowing()) {
                b = true;
                progressDialog.dismiss();
                SubscriptionManager.getInstance().clearSubscriptions();
            } else {
                b = super.onKeyUp(keyCode, event);
            }
        } else {
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied right after super.finish so the slide animation replaces the
        // default exit animation on every finish path.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onDestroy() {
        // saveLoginInfo persists the remember choice, the dialog is dismissed so its window does
        // not outlive the activity, and the timer is cancelled so its callbacks stop changing the
        // button after destruction.
        super.onDestroy();
        saveLoginInfo();
        hideLoading();
        smsCountDownTimer.cancel();
    }
}
