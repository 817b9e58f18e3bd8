/*
 * Builds the settings screen and keeps its rows in step with login state, the day or night theme
 * and stored preferences. onCreate first sets the theme and layout. It then runs initViews to find
 * the views and wire some rows, updateEntryStates to enable or disable the account rows,
 * loadResources to load drawables and font names and then show the current font size and push
 * state, and bindClickListeners to wire the remaining rows. The "notify_toggle" preference is
 * shared state: it is read for the icon, flipped by the toggle handler and by the close-push
 * dialog, and read again by updatePushTag. That method runs when loadPushTags gets a reply and
 * adds or removes the server tag depending on that value. Font size is stored by applyFontSize
 * both in the "text_size" preference and in AppUtils.textSize.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.prefs.StringPrefsUtils;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.net.NetworkUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.business.login.view.activity.ResetPwdActivity;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.business.ota.update.UpgradeManager;
import com.cyralin.eastfirst.common.data.local.offline.task.OfflineTaskManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.CommentZanSync;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.interactor.helper.jpush.GetTagInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.jpush.JPushHelper;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.view.activity.base.BaseXINActivity;
import com.cyralin.eastfirst.common.view.widget.FontSizePopupWindow;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.preference.FontSizePreference;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastfirst.utils.CrashReporter;
import com.cyralin.eastnews.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseXINActivity {

    private TitleBar titleBar;
    private RelativeLayout notifyToggleLayout;
    private ImageView notifyToggleIcon;
    private RelativeLayout fontSizeLayout;
    private TextView fontSizeText;
    private RelativeLayout modifyPwdLayout;
    private TextView modifyPwdText;
    private View boundAccountLayout;
    private TextView boundAccountText;
    private RelativeLayout clearCacheLayout;
    private TextView cacheSizeText;
    private TextView clearOkText;
    private TextView clearCancelText;
    private Button exitLoginButton;
    private RelativeLayout versionLayout;
    private TextView versionText;
    private ImageView boundAccountIcon;
    private ImageView modifyPwdIcon;

    /**
     * Built again each time the font size row is tapped, so it only ever holds the most recent
     * popup.
     */
    private FontSizePopupWindow fontSizePopup;
    /**
     * The three notification icons are loaded once in loadResources and reused by
     * updateNotifyIcon, the toggle handler and the close-push dialog. The off icon serves both
     * themes.
     */
    private Drawable notifyOffDrawable;
    private Drawable notifyOnDayDrawable;
    private Drawable notifyOnNightDrawable;

    private TextView userAgreementText;

    /**
     * Set to true only by the popup's dismiss listener, so applyFontSize reports the font size
     * event only after a real choice. It is cleared right after that report, which means the first
     * call from loadResources and the call in showFontSizeDialog log nothing.
     */
    private boolean fontSizeChanged;

    public static int itemLimit = 10;
    private CharSequence initialCacheSize;
    /**
     * Labels indexed by the stored font size index. The array's length is the upper bound on the
     * indices that applyFontSize will accept.
     */
    private String[] fontSizeNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断是否为夜间模式
        if (BaseApplication.isNightMode) {
            setTheme(R.style.night_setting);
        } else {
            setTheme(R.style.day_setting);
        }
        // setTheme has already run, so the layout inflates with the night or day styles chosen
        // above.
        setContentView(R.layout.activity_setting);
        AppUtils.setTranslucentStatusBar(this);
        // initViews must run before updateEntryStates and loadResources because both use the views
        // it finds. Its click listeners must also be set before updateEntryStates, because
        // setOnClickListener makes a view clickable again and would undo the setClickable(false)
        // calls made there.
        initViews();
        updateEntryStates();
        loadResources();
        bindClickListeners();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        initTitleBar();
        notifyToggleLayout = (RelativeLayout) findViewById(R.id.rl_notify_toggle);
        notifyToggleIcon = (ImageView) findViewById(R.id.iv_notify_toggle);
        fontSizeLayout = (RelativeLayout) findViewById(R.id.rl_font_size);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_buffer);
        cacheSizeText = (TextView) findViewById(R.id.tv_size);
        modifyPwdLayout = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
        modifyPwdText = (TextView) findViewById(R.id.tv_modify_pwd);
        modifyPwdIcon = (ImageView) findViewById(R.id.iv_modify_pwd);
        boundAccountLayout = findViewById(R.id.rl_bound_account);
        boundAccountText = (TextView) findViewById(R.id.tv_bound_account);
        boundAccountIcon = (ImageView) findViewById(R.id.iv_bound_account);
        versionLayout = (RelativeLayout) findViewById(R.id.rl_current_version);
        exitLoginButton = (Button) findViewById(R.id.btn_exit_login);
        userAgreementText = (TextView) findViewById(R.id.user_agreement);
        // Needs exitLoginButton, both row texts and both row icons, which are all found just
        // above.
        updateLogoutButton();

        // The account binding row is shown only while ApiUrls.accountEnabled is true. Otherwise it
        // is removed from the layout altogether.
        if (ApiUrls.accountEnabled == true) {
            boundAccountLayout.setVisibility(View.VISIBLE);
        } else {
            boundAccountLayout.setVisibility(View.GONE);
        }

        versionText = (TextView) versionLayout.findViewById(R.id.tv_about_version);
        // Prefixes the installed version name, so a version name of "1.2.3" is shown as "V1.2.3".
        String versionName = "V" + DeviceUtils.getVersionName(SettingActivity.this);//版本号
        versionText.setText(versionName);

        //修改登录密码
        modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLog.report("27", null);
                showResetPwdDialog();
            }
        });

        //绑定账号
        boundAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLog.report("26", null);
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, UserCenterActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                SettingActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //检测新版本
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLog.report("12", null);
                checkForUpdate();
            }
        });

        //用户协议
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, IntegralActivity.class);
                // The agreement page depends on the app type: "TTKB" gets the alternate agreement
                // page and any other type gets the default one.
                String url = "TTKB".equals(AppConfig.appTypeId)
                        ? "http://mini.news.example/share/license/alt_agreement.html"
                        : "http://mini.news.example/share/license/agreement.html";
                intent.putExtra("url", url);
                intent.putExtra("source", IntegralActivity.sourceSetting);
                startActivity(intent);
            }
        });

        // The agreement link is shown only while ApiUrls.agreementEnabled is set.
        if (!ApiUrls.agreementEnabled) {
            userAgreementText.setVisibility(View.GONE);
        } else {
            userAgreementText.setVisibility(View.VISIBLE);
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitelText(getString(R.string.setting));
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                // Goes through onBackPressed so the reverse slide animation set there also applies
                // to the title bar's back button.
                SettingActivity.this.onBackPressed();
            }
        });
        titleBar.showBottomDivider(false);
    }

    /**
     * Sets which account rows respond to taps. When logged out, both rows are disabled and made
     * unclickable. When logged in on platform 1, both rows stay enabled. When logged in on any
     * other platform, the password row is disabled, its text is greyed for the theme and its icon
     * is swapped, while the binding row stays enabled.
     */
    public void updateEntryStates() {
        AccountManager accountManager = AccountManager.getInstance(this);
        int curPlatform = accountManager.getCurPlatform();
        modifyPwdLayout.setEnabled(true);
        if (isLoggedIn()) {
            modifyPwdLayout.setEnabled(true);
            boundAccountLayout.setEnabled(true);
            if (curPlatform != 1) {
                modifyPwdLayout.setEnabled(false);
                modifyPwdLayout.setClickable(false);
                if (BaseApplication.isNightMode) {
                    modifyPwdText.setTextColor(getResources().getColor(R.color.night_font_gray));
                } else {
                    modifyPwdText.setTextColor(getResources().getColor(R.color.exit_login_mdf_pwd));
                }
                modifyPwdIcon.setBackgroundResource(R.drawable.ic_usr_page_item_modify_pwd_unuseful);
            }
        } else {
            modifyPwdLayout.setEnabled(false);
            modifyPwdLayout.setClickable(false);
            boundAccountLayout.setEnabled(false);
            boundAccountLayout.setClickable(false);
        }
    }

    /**
     * Asks AccountManager through the application context, the same way updateLogoutButton and
     * logoutAccount check the login state.
     */
    private boolean isLoggedIn() {
        return AccountManager.getInstance(getApplicationContext()).isOnLine();
    }

    /**
     * Styles the logout button and the two account rows by login state and theme. When logged in,
     * it enables the button and recolors only the binding row's text. When logged out, it disables
     * the button, greys both row texts and swaps both row icons to their inactive images. It is
     * called from initViews and again after a logout.
     */
    private void updateLogoutButton() {
        if (AccountManager.getInstance(getApplicationContext()).isOnLine()) {
            if (BaseApplication.isNightMode) {
                exitLoginButton.setEnabled(true);
                exitLoginButton.setTextColor(getResources().getColor(R.color.night_font_light));
                exitLoginButton.setBackgroundResource(R.color.channel_btn_bg_solid_night);
                boundAccountText.setTextColor(getResources().getColor(R.color.night_font_light));
            } else {
                boundAccountText.setTextColor(getResources().getColor(R.color.login_mdf_pwd));
                exitLoginButton.setEnabled(true);
                exitLoginButton.setTextColor(getResources().getColor(R.color.white));
                exitLoginButton.setBackgroundResource(R.drawable.register_btn_sharp_day);
            }
        } else {
            if (BaseApplication.isNightMode) {
                exitLoginButton.setEnabled(false);
                exitLoginButton.setTextColor(getResources().getColor(R.color.night_font_gray));
                exitLoginButton.setBackgroundResource(R.color.night_loginout_unenable);
                modifyPwdText.setTextColor(getResources().getColor(R.color.night_font_gray));
                boundAccountText.setTextColor(getResources().getColor(R.color.night_font_gray));
                modifyPwdIcon.setBackgroundResource(R.drawable.ic_usr_page_item_modify_pwd_unuseful);
                boundAccountIcon.setBackgroundResource(R.drawable.ic_usr_page_item_unbound_account);
            } else {
                exitLoginButton.setEnabled(false);
                exitLoginButton.setTextColor(getResources().getColor(R.color.exit_login_mdf_pwd));
                exitLoginButton.setBackgroundResource(R.drawable.register_btn_sharp_unlogin);
                modifyPwdText.setTextColor(getResources().getColor(R.color.exit_login_mdf_pwd));
                boundAccountText.setTextColor(getResources().getColor(R.color.exit_login_mdf_pwd));
                modifyPwdIcon.setBackgroundResource(R.drawable.ic_usr_page_item_modify_pwd_unuseful);
                boundAccountIcon.setBackgroundResource(R.drawable.ic_usr_page_item_unbound_account);
            }
        }
    }

    /**
     * The names array and drawables are loaded first because applyFontSize and updateNotifyIcon,
     * called next, read them.
     */
    private void loadResources() {
        fontSizeNames = getResources().getStringArray(R.array.font_size_item_name);
        notifyOffDrawable = getResources().getDrawable(R.drawable.down_day_off);
        notifyOnDayDrawable = getResources().getDrawable(R.drawable.down_day_open);
        notifyOnNightDrawable = getResources().getDrawable(R.drawable.down_night_open);

        initThemeColors();
        applyFontSize();
        initExtras();
        updateNotifyIcon();
    }

    /**
     * Shows the current push state. When no value is stored, the default follows the system push
     * permission: off if push is blocked for the app, on otherwise. A stored value always wins, so
     * a stored true shows the on icon even while system push is blocked.
     */
    private void updateNotifyIcon() {
        boolean isNotifyOn;
        if (!DeviceUtils.isPushEnabled(this)) {
            isNotifyOn = PreferenceUtils.get(AppUtils.getContext(), "notify_toggle", false);
        } else {
            isNotifyOn = PreferenceUtils.get(AppUtils.getContext(), "notify_toggle", true);
        }

        if (isNotifyOn) {
            if (BaseApplication.isNightMode) {
                notifyToggleIcon.setImageDrawable(notifyOnNightDrawable);
            } else {
                notifyToggleIcon.setImageDrawable(notifyOnDayDrawable);
            }
        } else {
            notifyToggleIcon.setImageDrawable(notifyOffDrawable);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initThemeColors() {
    }

    /**
     * 弹出字体大小设置的popup
     */
    private void showFontSizePopup() {
        // The popup is anchored to the decor view and covers the full screen. The size arguments
        // given to the constructor are replaced by setSize with the screen width and height.
        View rootView = getWindow().getDecorView();
        int width = DeviceUtils.getScreenWidth(this);
        int height = DeviceUtils.getScreenHeight(this);
        fontSizePopup = new FontSizePopupWindow(this, rootView,
                Integer.MIN_VALUE, Integer.MIN_VALUE);
        fontSizePopup.setSize(width, height);
        fontSizePopup.showCenter();
        // On dismissal, the index is read back from FontSizePreference. The flag is set first so
        // that applyFontSize logs the choice.
        fontSizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fontSizeChanged = true;
                applyFontSize();
            }
        });
    }

    /**
     * Reads the stored index and, if it falls within the names array, updates the label, the
     * "text_size" preference and AppUtils.textSize. For example, index 2 shows fontSizeNames[2],
     * stores TEXT_SIZE_BIG and, if fontSizeChanged is set, logs "big".
     */
    private void applyFontSize() {
        int fontSize = FontSizePreference.getInstance(this).getFontSize();
        // An index outside the name array leaves the label, the stored text_size and
        // AppUtils.textSize untouched.
        if (fontSize < fontSizeNames.length && fontSize >= 0) {
            // The name is only used for the click log below. The label itself comes from the
            // resource array.
            String size = getFontSizeName(fontSize);
            fontSizeText.setText(fontSizeNames[fontSize]);
            PreferenceUtils.put(AppUtils.getContext(), "text_size", getFontSizeValue(fontSize));
            AppUtils.textSize = getFontSizeValue(fontSize);
            if (fontSizeChanged) {
                ClickLog.report("10", size);
                fontSizeChanged = false;
            }
        }
    }

    /**
     * Maps indices 0 to 3 to the names sent in the font size click log. Any other index returns
     * null.
     */
    private String getFontSizeName(int index) {
        String size = null;
        switch (index) {
            case 0:
                size = "small";
                break;
            case 1:
                size = "mid";
                break;
            case 2:
                size = "big";
                break;
            case 3:
                size = "biggest";
                break;
            default:
                break;
        }
        return size;
    }

    private int getFontSizeValue(int index) {
        // Indices 0 to 3 map to small, mid, big and biggest. Any other index falls back to
        // TEXT_SIZE_MIDDLE.
        int size = AppUtils.TEXT_SIZE_MIDDLE;
        switch (index) {
            case 0:
                size = AppUtils.TEXT_SIZE_SMALL;
                break;
            case 1:
                size = AppUtils.TEXT_SIZE_MIDDLE;
                break;
            case 2:
                size = AppUtils.TEXT_SIZE_BIG;
                break;
            case 3:
                size = AppUtils.TEXT_SIZE_BIGGEST;
                break;
            default:
                break;
        }
        return size;
    }

    private void initExtras() {

    }

    private void bindClickListeners() {
        /*推送开关*/
        notifyToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNotifyOn;
                // Uses the same default rule as updateNotifyIcon, so the toggle acts on the state
                // the icon currently shows.
                if (!DeviceUtils.isPushEnabled(SettingActivity.this)) {
                    isNotifyOn = PreferenceUtils.get(AppUtils.getContext(), "notify_toggle", false);
                } else {
                    isNotifyOn = PreferenceUtils.get(AppUtils.getContext(), "notify_toggle", true);
                }
                // Turning push on happens right away. Turning it off goes through
                // showClosePushDialog, which asks the user to confirm first.
                if (isNotifyOn == false) {
                    // In this branch isNotifyOn is false, so the expression always stores true.
                    PreferenceUtils.put(AppUtils.getContext(), "notify_toggle", isNotifyOn == true ? false : true);
                    ClickLog.report("11", "on");
                    if (BaseApplication.isNightMode) {
                        notifyToggleIcon.setImageDrawable(notifyOnNightDrawable);
                    } else {
                        notifyToggleIcon.setImageDrawable(notifyOnDayDrawable);
                    }
                    // With JPush supported, it starts JPush, adds the alias tag and fetches server
                    // tags. Otherwise it clears tags and the alias.
                    if (DeviceUtils.isJPushSupported(SettingActivity.this)) {
                        JPushHelper.getInstance(context).startJpush();
                        CrashReporter.addPushTag(SettingActivity.this, AppConfig.pushAlias);
                        // This runs after "notify_toggle" has been written as true, so
                        // updatePushTag adds the fetched tag rather than removing it.
                        loadPushTags();
                    } else {
                        CrashReporter.clearPushTags(SettingActivity.this);
                        JPushHelper.getInstance(context).setCloseTagAndAlias();
                    }
                    StatsReporter.reportStatus(1);
                } else {
                    showClosePushDialog();
                }
            }
        });
        /*字体大小*/
        fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizeDialog();
            }
        });
        /*清理缓存*/
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLog.report("25", null);
                // Puts initialCacheSize back into the size label before deciding whether to offer
                // the clear dialog.
                cacheSizeText.setText(initialCacheSize);
                // Clearing is refused while an offline download is running, since it deletes the
                // offline directory. A toast is shown instead.
                if (!OffDownloadManager.getInstance().isDownloading()) {
                    LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.popup_download_clear, null);
                    clearOkText = (TextView) view.findViewById(R.id.download_clear_ok);
                    clearCancelText = (TextView) view.findViewById(R.id.download_clear_cancel);
                    final Dialog mClearDownDialog = new Dialog(SettingActivity.this, R.style.WeslyDialog);
                    mClearDownDialog.setContentView(view);
                    mClearDownDialog.show();
                    // Must follow the assignments above, because bindClearDialogButtons attaches
                    // its listeners through the clearOkText and clearCancelText fields, which are
                    // reassigned for each new dialog.
                    bindClearDialogButtons(mClearDownDialog);
                } else {
                    MToast.showToast(SettingActivity.this,
                            getString(com.cyralin.eastnews.R.string.setting_activity_downloading), 0);
                }
            }
        });
        /*注销*/
        exitLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAccount();
            }
        });
    }

    /**
     * Logs the user out, refreshes the logout button and restarts CommentZanSync. The success
     * toast and closing the screen happen only if AccountManager reports offline afterwards.
     * Otherwise the screen stays open with no message.
     */
    private void logoutAccount() {
        ClickLog.report("32", null);
        AccountManager.getInstance(this).logout(this);
        updateLogoutButton();
        CommentZanSync.getInstance().restart();
        if (!AccountManager.getInstance(getApplicationContext()).isOnLine()) {
            MToast mt = MToast.makeText(this,
                    getString(com.cyralin.eastnews.R.string.setting_activity_offline_success), 0);
            mt.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mt.show();
            finish();
        }
    }

    /**
     * 清除本地存储的偏好数据
     */
    protected void clearLocalUserData() {
        StringPrefsUtils.clear(AppUtils.getContext());
    }

    /**
     * 清除离线下载数据
     */
    private void clearOfflineTasks() {
        OfflineTaskManager.getInstance(this).clear();
    }

    /**
     * 检查版本更新
     */
    private void checkForUpdate() {
        // With no network, it only shows a toast. On the Dftt channel, the check is skipped
        // without any message. Otherwise UpgradeManager is created with mode 1 and runs the check.
        if (!NetworkUtils.isNetworkConnected(AppUtils.getContext())) {
            AppUtils.showToast(getString(R.string.net_connect_failed));
        } else {
            if (!BaseApplication.isDfttChannel) {
                UpgradeManager mUpgradeManager = new UpgradeManager(this, 1);
                mUpgradeManager.checkForUpdate();
            }
        }
    }

    /**
     * applyFontSize runs as soon as the popup opens, before any choice is made, so it only
     * reapplies the stored index. fontSizeChanged is false at that point, so nothing is logged.
     */
    private void showFontSizeDialog() {
        showFontSizePopup();
        applyFontSize();
    }

    /**
     * 清理缓存并提示清理的大小
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void clearCacheAndNotify() {
        // The size is measured before deleteCacheFiles runs, so the toast reports the amount
        // freed. If measuring throws, the reported size stays at "0M".
        File offlineDir = this.getExternalFilesDir("offline");
        String libSize = "0M";

        try {
            libSize = CacheWriter.formatSize(CacheWriter.getDirSize(offlineDir));//获取缓存大小
        } catch (Exception e) {
            e.printStackTrace();
        }
        deleteCacheFiles();
        // The message is built as the success string, then the measured size, then the cache
        // string.
        String msg = getString(R.string.setting_activity_clear_success) + libSize + getString(R.string.setting_activity_cache);
        cacheSizeText.setText("0M");//清除完毕后重新赋值缓存大小
        MToast mt = MToast.makeText(AppUtils.getContext(), msg, 0);
        mt.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mt.show();
    }

    /**
     * On confirm, files are deleted and the toast shown first, then the StringPrefsUtils store and
     * offline tasks are cleared, and only then is the dialog dismissed. On cancel, the dialog is
     * dismissed with nothing cleared.
     */
    private void bindClearDialogButtons(final Dialog dialog) {
        clearOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickLog.report("25", null);
                clearCacheAndNotify();
                clearLocalUserData();
                clearOfflineTasks();
                dialog.dismiss();
            }
        });
        clearCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @SuppressLint("NewApi")
    public void deleteCacheFiles() {
        try {
            // Each database delete is wrapped in a try block, so a failure there does not stop the
            // file deletion that follows.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getDir creates the "cache" directory if it is missing, so this path always exists by the
        // time of the check below. The webviewCache folder under getCacheDir may not exist.
        String path = getDir("cache", 0).getPath();//获取缓存路径
        File file = new File(path);
        File file1 = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        if (file1.exists()) {//判断缓存文件是否存在
            deleteRecursively(file1);
        }
        if (file.exists()) {
            deleteRecursively(file);
        }

        File offlineFile = this.getExternalFilesDir("offline");
        // getExternalFilesDir returns null when external storage is unavailable, so the offline
        // directory is skipped in that case.
        if (offlineFile != null && offlineFile.exists()) {
            deleteRecursively(offlineFile);
        }
    }

    /**
     * 递归删除文件
     */
    public void deleteRecursively(File file) {
        // Deletes depth-first: the children are removed before the directory itself, because
        // File.delete fails on a directory that is not empty. For a plain file, the second delete
        // simply returns false.
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the reverse slide replaces the default exit
        // animation.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Builds a confirmation dialog themed for day or night. Only the OK button turns push off;
     * cancel leaves the setting on.
     */
    private void showClosePushDialog() {
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.popup_notification, null);
        LinearLayout dialogLayout = (LinearLayout) view.findViewById(R.id.layout_bg);
        View line1 = view.findViewById(com.cyralin.eastnews.R.id.line1);
        View line2 = view.findViewById(R.id.line2);
        final TextView hint = (TextView) view.findViewById(R.id.tv_hint);
        TextView ok = (TextView) view.findViewById(R.id.download_clear_ok);
        TextView cancle = (TextView) view.findViewById(R.id.download_clear_cancel);
        hint.setText(getString(R.string.setting_activity_close_push_confirm));
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.WeslyDialog);

        if (BaseApplication.isNightMode) {
            dialogLayout.setBackgroundResource(R.drawable.getidentifycode_btn_down_night);
            line1.setBackgroundResource(R.color.split_line_night);
            line2.setBackgroundResource(R.color.split_line_night);
            hint.setTextColor(getResources().getColor(R.color.dialog_title_night));
            cancle.setTextColor(getResources().getColor(R.color.blue_night_dark));
            ok.setTextColor(getResources().getColor(R.color.blue_night_dark));
        } else {
            dialogLayout.setBackgroundResource(R.drawable.getidentifycode_btn_down);
            line1.setBackgroundResource(R.color.split_line_day);
            line2.setBackgroundResource(R.color.split_line_day);
            hint.setTextColor(getResources().getColor(R.color.dialog_title_day));
            cancle.setTextColor(getResources().getColor(R.color.blue_mockios_cancel));
            ok.setTextColor(getResources().getColor(R.color.blue_mockios_cancel));
        }

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This dialog is reached only while push is on, so with the default true the
                // inverted value written here is false.
                boolean isNotifyOn = PreferenceUtils.get(AppUtils.getContext(), "notify_toggle", true);
                PreferenceUtils.put(AppUtils.getContext(), "notify_toggle", isNotifyOn == true ? false : true);
                ClickLog.report("11", "off");
                notifyToggleIcon.setImageDrawable(notifyOffDrawable);
                // With JPush supported, it stops JPush, unsubscribes the alias topic and fetches
                // tags. Since the preference is now false, updatePushTag removes the fetched tag
                // instead of adding it.
                if (DeviceUtils.isJPushSupported(SettingActivity.this)) {
                    JPushHelper.getInstance(context).stopJPush();
                    MiPushClient.unsubscribe(SettingActivity.this, AppConfig.pushAlias, null);
                    loadPushTags();
                } else {
                    JPushHelper.getInstance(context).setCloseTagAndAlias();
                }
                StatsReporter.reportStatus(0);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public void showResetPwdDialog() {
        // Hides the middle of accounts longer than nine characters. The six characters at indices
        // 3 to 8 become asterisks, so "abcdefghijk" is shown as "abc******jk". Accounts of nine
        // characters or fewer are shown in full.
        LoginInfo loginInfo = AccountManager.getInstance(this).getCurrentLoginInfo(this);
        StringBuilder builder = new StringBuilder(loginInfo.getAccount());
        // 隐藏账号中间部分
        if (builder.length() > 9) {
            builder.replace(3, 9, "******");
        }
        final CommonHintDialog dialog = new CommonHintDialog(SettingActivity.this, R.style.WeslyDialog);
        dialog.setTitle("修改登录密码");
        dialog.setContent(String.format(getResources().getString(R.string.send_reset_pwd_sms), builder.toString()));
        dialog.setCancelTxt(getResources().getString(R.string.cancel));
        dialog.setConfirmTxt(getResources().getString(R.string.confirm));
        dialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {
            @Override
            public void confirm() {
                dialog.dismiss();
                startActivity(new Intent(SettingActivity.this, ResetPwdActivity.class));
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the device id to ApiUrls.tagInfoUrl asynchronously. When the reply has code "0", only
     * the first data entry's group id is passed to updatePushTag. Any other code, an empty body,
     * empty data or a failed request leaves the push tags unchanged.
     */
    public void loadPushTags() {
        String deviceId = DeviceInfo.getDeviceId();
        String url = ApiUrls.tagInfoUrl;
        ApiService apiService = ApiClient.create(ApiService.class);
        Call<GetTagInfo> tagInfoCall = apiService.getPushTags(url, deviceId);
        tagInfoCall.enqueue(new Callback<GetTagInfo>() {
            @Override
            public void onResponse(Call<GetTagInfo> call, Response<GetTagInfo> response) {
                if (response != null) {
                    GetTagInfo getTagInfo = response.body();
                    if (null != getTagInfo) {
                        String code = getTagInfo.getCode();
                        if ("0".equals(code)) {
                            List<GetTagInfo.DataBean> data = getTagInfo.getData();
                            if (data != null && data.size() > 0) {
                                GetTagInfo.DataBean dataBean = data.get(0);
                                if (dataBean != null) {
                                    String tag = dataBean.getQid_group_id();
                                    updatePushTag(tag);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetTagInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the tag as the prefix, then the version name with dots turned into underscores, then
     * "__", then the server tag. For example, version "2.5.1" and tag "g7" give prefix +
     * "2_5_1__g7". The tag is added while push is on and removed while it is off. An empty tag
     * does nothing.
     */
    private void updatePushTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            String version = DeviceInfo.getVersionName();
            String currentVersion = version.replace('.', '_');
            String currentTag = AppConfig.pushTagPrefix + currentVersion + "__" + tag;
            boolean isNotifyOn = PreferenceUtils.get(AppUtils.getContext(), "notify_toggle", true);
            if (!isNotifyOn) {
                CrashReporter.removePushTag(AppUtils.getContext(), currentTag);
            } else {
                CrashReporter.addPushTag(AppUtils.getContext(), currentTag);
            }
        }
    }

}
