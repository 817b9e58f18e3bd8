/*
 * Shows the invite-friends screen: the user's own invite code with a copy button, an optional
 * field for entering someone else's code, the reward rules, and a grid of share targets. onCreate
 * sets the day or night theme, binds the views, reads the account and default rules, builds the
 * platform list and share parameters, then asks the server whether the code field may be shown.
 * That response replaces the rule text and supplies the encoded rules page behind the title bar's
 * right button. A grid tap dispatches on the Platform id to WeChat, QQ, QZone, Sina, contacts or
 * the clipboard, and each share first checks that a network is available. Submitting a code sends
 * a second request and, on success, swaps the input row for a reward label.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.image.BitmapUtil;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.net.NetUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.business.share.data.model.Platform;
import com.cyralin.eastfirst.business.share.data.model.ShareParams;
import com.cyralin.eastfirst.business.share.domain.helper.ShareParamsBundler;
import com.cyralin.eastfirst.business.share.view.activity.QQShareActivity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.InviteFriendAwardInfo;
import com.cyralin.eastfirst.common.domain.model.InviteFriendCheckInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.NewsPushInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.presenter.ContactSyncPresenter;
import com.cyralin.eastfirst.business.share.adapter.PlatformAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.OtherGridView;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.PushDialog;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.thirdplatfom.login.QQLoginActivity;
import com.cyralin.eastfirst.utils.thirdplatfom.login.WeChatLoginHandler;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastnews.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 邀请好友下载
 */
@SuppressLint("NewApi")
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reused by the click handler for both the rewards screen and the activity page; each case
     * overwrites it before starting the activity.
     */
    private Intent intent;//意图

    private String shareTitle;//分享的标题

    private String shareDescription;//分享的描述

    private String cachePath; //小图片的缓存地址

    private String shareUrl; //分享的网页地址

    private TitleBar titleBar; //标题栏

    private ContactSyncPresenter contactSync;

    /**
     * Filled once by buildPlatforms; the list order is the grid order, so an item click's position
     * indexes straight into this list to find the Platform id.
     */
    private List<Platform> platforms = new ArrayList<>(); // 分享的平台列表

    private OtherGridView platformGrid;

    private PlatformAdapter platformAdapter;

    /**
     * PNG bytes of the app icon made in loadData; stays null if the resource cannot be decoded,
     * and is passed unchanged as the WeChat thumbnail.
     */
    private byte[] thumbData;

    private WeChatLoginHandler weChatHelper; //微信的执行辅助类

    private Tencent tencent; //qq分享类的初始化

    /**
     * Built by buildShareParams from the account's invite code; every share path and the clipboard
     * grid item read the link and texts from here.
     */
    private ShareParams shareParams;//分享的参数

    private ScrollView scrollView;
    private LoginInfo loginInfo;

    private ImageView avatarImage;//头像

    private ImageView rewardsImage;//奖励
    private ImageView rewardsInImage;//奖励右侧

    private ImageView flowImage;//浪潮
    private ImageView flowInImage;//浪潮右侧

    private ImageView syncContactImage;//同步通讯录
    private ImageView syncReadPoint;//同步通讯录右侧的小红点

    private TextView myCodeText;//我的邀请码

    private TextView rule1Text;//规则1

    private TextView rule2Text;//规则2

    private TextView confirmButton;//确认

    private TextView copyButton;//复制

    private TextView rewardGetText;//奖励

    private EditText codeEdit;//编辑

    private View inviteFriendsItem;//邀请好友

    private View inviteFlowItem; //浪潮活动

    private View lineIn; //中间横线

    private LinearLayout codeLayout; //包裹输入邀请码的父布局

    private RelativeLayout inputCodeLayout;//包裹输入的邀请码的子布局(输入,粘贴,按钮)

    private AccountManager userInfoHelper; //用户信息帮助类

    private AccountInfo accountInfo;  //用户信息的实体

    /**
     * Holds the last push dialog so a new push can dismiss one still on screen before showing its
     * own.
     */
    private PushDialog pushDialog2; // 推送消息的弹框

    /**
     * Created lazily and shared by checkInviteStatus and submitInviteCode; each request shows it
     * and its callbacks dismiss it.
     */
    private WProgressDialog progressDialog; //加载的对话框

    /**
     * Encoded rules page from the invite check response; while it is empty the title bar rule
     * button only shows a network failure toast.
     */
    private String htmlBase64;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the inflated layout picks up the day or
        // night styles.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.night_invite);
        } else {
            setTheme(R.style.day_invite);
        }

        setContentView(R.layout.activity_invite_friend);
        // The WeChat helper and Tencent instance are needed before initData, because
        // buildPlatforms asks each of them whether its platforms can be offered.
        weChatHelper = WeChatLoginHandler.getInstance(this);
        tencent = QQLoginActivity.getTencent(this);
        AppUtils.setCurrentActivity(this);

        // Views are bound first because every later step writes to them.
        initViews();

        refreshSyncContactPoint();

        // loadData reads accountInfo, which initData and checkInviteStatus both use to build the
        // invite link and the server request.
        loadData();
        updateNightView();

        initData();

        // The network check starts last; its callback may overwrite the default rule text that
        // loadData set.
        checkInviteStatus();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onNotifyMsg(NotifyMsgEntity msgEntity) {
        super.onNotifyMsg(msgEntity);
        // Code 17 recreates the activity on API 11 and above, which reruns onCreate and so picks
        // the theme again from isNightMode; code 157 only refreshes the contacts red dot.
        int code = msgEntity.getCode();
        if (code == 17 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        }

        if (code == 157) {
            // 刷新同步通讯录小红点
            refreshSyncContactPoint();
        }

    }

    /**
     * 点击事件的处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                //提交邀请码
                submitInviteCode(codeEdit.getText().toString());
                break;
            // Copies the formatted invite code, the same text shown in myCodeText, whereas the
            // clipboard grid item copies the share link.
            case R.id.tv_copy:
                //复制邀请码
                copyToClipboard(this, DeviceUtils.formatInviteCode(accountInfo.getAccid()));

                ClickLog.report("75", null);
                break;
            case R.id.bonus_item_invite_friends:
                //邀请好友奖励
                intent = new Intent(this, InviteRewardsActivity.class);
                startActivity(intent);

                ClickLog.report("97", null);
                break;
            case R.id.bonus_item_invite_friends_flow:
                intent = new Intent(this, IntegralActivity.class);
                String url;
             // The app type id decides which activity page address IntegralActivity receives in
             // its url extra; only the value DFTT picks the first one.
             if("DFTT".equals(AppConfig.appTypeId)){
                  url="http://invite.example/NorAct/?actid=19";//要跳转的地址
                 }else {
                  url="http://invite.example/NorAct/?actid=36";//要跳转的地址
             }
                 intent.putExtra("url", url);
                startActivity(intent);

                ClickLog.report("96", null);
                break;
            case R.id.im_sync_contact:
                //同步通讯录
                ClickLog.report("226", null);
                // The presenter is created on the first tap and kept, so later taps reuse the same
                // instance.
                if (contactSync == null) {
                    contactSync = new ContactSyncPresenter(context);
                }
                contactSync.showReadingDialog();

                break;
            default:
                break;
        }
    }

    /**
     * 显示推送消息的对话框
     *
     * @param pushInformation 推送信息的实体
     */
    @Override
    public void showPushDialog(final NewsPushInfo pushInformation) {
        PushDialog.Builder builder = new PushDialog.Builder(this);
        builder.setPushInfo(pushInformation);
        // The listener reads pushDialog2 when clicked, by which time the field refers to the
        // dialog created below.
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Only the ok button stores the push URL under notifyUrlKey and opens the
                    // page; any button dismisses the dialog afterwards.
                    case R.id.btn_ok:
                        // 点击确定则跳转
                        PreferenceUtils.putString(AppUtils.getContext(), ApiUrls.notifyUrlKey,
                                pushInformation.getUrl());
                        NewsJumpUtils.openWebPage(InviteFriendActivity.this, "notify",
                                pushInformation.getUrl(), "PushDialog");
                        break;
                    default:
                        break;
                }
                pushDialog2.dismiss();
            }
        });
        // Dismisses a previous push dialog that is still showing, so at most one dialog created
        // here is visible.
        if (pushDialog2 != null && pushDialog2.isShowing()) {
            pushDialog2.dismiss();
        }

        pushDialog2 = builder.create();
        pushDialog2.show();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        initTitleBar();

        scrollView = (ScrollView) findViewById(com.cyralin.eastnews.R.id.scrollView);
        avatarImage = (ImageView) findViewById(R.id.iv_usr_image);

        rewardsImage = (ImageView) findViewById(R.id.im_friends_rewards);
        rewardsInImage = (ImageView) findViewById(R.id.im_friends_rewards_in);

        flowImage = (ImageView) findViewById(R.id.im_friends_flow);
        flowInImage = (ImageView) findViewById(R.id.im_friends_flow_in);

        syncContactImage = (ImageView) findViewById(R.id.im_sync_contact);
        syncReadPoint = (ImageView) findViewById(R.id.img_sync_contact_read_point);

        inviteFriendsItem = findViewById(R.id.bonus_item_invite_friends);
        inviteFlowItem = findViewById(R.id.bonus_item_invite_friends_flow);

        codeLayout = (LinearLayout) findViewById(R.id.layout_code);//包裹输入邀请码的父布局

        inputCodeLayout = (RelativeLayout) findViewById(R.id.layout_input_code);//包裹输入的邀请码的子布局(输入,粘贴,按钮)

        myCodeText = (TextView) findViewById(R.id.tv_my_code);

        rule1Text = (TextView) findViewById(R.id.tv_rule1);

        rule2Text = (TextView) findViewById(R.id.tv_rule2);

        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        copyButton = (TextView) findViewById(R.id.tv_copy);

        rewardGetText = (TextView) findViewById(R.id.tv_reward_get);

        codeEdit = (EditText) findViewById(R.id.et_code);

        lineIn = findViewById(R.id.line_in);

        platformGrid = (OtherGridView) findViewById(R.id.gridview);

        confirmButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        inviteFlowItem.setOnClickListener(this);
        inviteFriendsItem.setOnClickListener(this);
        syncContactImage.setOnClickListener(this);

        // Must follow the findViewById calls, since the watcher it installs toggles confirmButton.
        initCodeInput();
        //显示邀请好友
        if(ApiUrls.commissionEnabled) {
            // The invite rewards entry appears only when commission is enabled app-wide and the
            // stored commission flag is true; either being false hides it.
            if (PreferenceUtils.getBoolean(this, "commission", false)) {
                inviteFriendsItem.setVisibility(View.VISIBLE);
            } else {
                inviteFriendsItem.setVisibility(View.GONE);
            }
        }else{
            inviteFriendsItem.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitelText(getString(R.string.left_drawer_item_invite));
        titleBar.setRightBtnText(getString(R.string.rule));
        titleBar.showRightBtn(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                InviteFriendActivity.this.onBackPressed();
            }
        });
        // With more than two activities on the stack a second left button is shown as well.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            titleBar.showLeftSecondBtn(true);
        }
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                ClickLog.report("77", null);

                // htmlBase64 is filled by the invite check response, so a tap before that response
                // arrives, or after it failed, shows the network failure toast instead.
                if (!TextUtils.isEmpty(htmlBase64)) {
                    openHtmlPage(htmlBase64);
                } else {
                    AppUtils.showToast("网络连接失败");
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void loadData() {
        // The icon is converted to PNG bytes once for WeChat thumbnails, and the bitmap is
        // recycled right away since only the bytes are kept.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_east);
        if (bitmap != null) {
            thumbData = BitmapUtil.toPngBytes(bitmap);
            bitmap.recycle();
        }

        userInfoHelper = AccountManager.getInstance(this);
        accountInfo = userInfoHelper.getAccountInfo();

        //默认的奖励规则
        setRuleText("200", "200");

        // setRuleText above shows the default bonus of 200 until the server replies; without an
        // account the code text keeps its layout default.
        if (accountInfo != null) {
            myCodeText.setText(DeviceUtils.formatInviteCode(accountInfo.getAccid()));
        }

        loginInfo = userInfoHelper.getDisplayLoginInfo(this);
        if (loginInfo != null) {
            loginInfo.getFigureurl();
            userInfoHelper.loadHeadIcon(avatarImage, loginInfo);
        }

        shareTitle = String.format(getString(R.string.invite_share_title),getString(com.cyralin.eastnews.R.string.app_name));

        shareDescription = String.format(getString(R.string.invite_share_des), getString(com.cyralin.eastnews.R.string.app_name));
        cachePath = DeviceUtils.getShareIconPath(this);
        if (accountInfo != null) {
            // The share link is the invitation base URL followed by the formatted invite code, or
            // the bare base URL when there is no account.
            shareUrl = UrlConstants.invitationUrl + DeviceUtils.formatInviteCode(accountInfo.getAccid());
        } else {
            shareUrl = UrlConstants.invitationUrl;
        }
    }

    /**
     * 按日间/夜间模式设置图片的透明度和小红点
     */
    public void updateNightView() {
        // Night mode dims the six images to 40 percent opacity and swaps the red dot drawable; day
        // mode restores full opacity, so a later call after a mode change undoes the earlier
        // setting.
        if (BaseApplication.isNightMode) {
            //当夜间模式的时候设置图片的透明度和小红点
            ViewHelper.setAlpha(avatarImage, 0.4f);//头像
            ViewHelper.setAlpha(rewardsImage, 0.4f);//奖励
            ViewHelper.setAlpha(rewardsInImage, 0.4f);//奖励右侧
            ViewHelper.setAlpha(flowImage, 0.4f);//浪潮
            ViewHelper.setAlpha(flowInImage, 0.4f);//浪潮右侧
            ViewHelper.setAlpha(syncContactImage, 0.4f);//同步通讯录
            syncReadPoint.setImageResource(R.drawable.sharp_red_oval_night);//设置小图标
        } else {
            ViewHelper.setAlpha(avatarImage, 1.0f);
            ViewHelper.setAlpha(rewardsImage, 1.0f);
            ViewHelper.setAlpha(rewardsInImage, 1.0f);
            ViewHelper.setAlpha(flowImage, 1.0f);
            ViewHelper.setAlpha(flowInImage, 1.0f);
            ViewHelper.setAlpha(syncContactImage, 1.0f);
            syncReadPoint.setImageResource(R.drawable.sharp_red_oval);
        }
    }

    /**
     * 复制邀请码
     *
     * @param context
     * @param inviatationcode
     */
    public void copyToClipboard(Context context, String inviatationcode) {
        try {
            // ClipData needs API 11, so older systems only get a not-supported toast; the
            // clipboard service comes from this activity while the toasts use the context
            // argument, and any exception while copying becomes a failure toast.
            if (Build.VERSION.SDK_INT >= 11) {
                //得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                //生成要复制的内容
                ClipData clipData = ClipData.newPlainText("simple text", inviatationcode);
                cmb.setPrimaryClip(clipData);
                MToast.showToast(context, R.string.share_copy_sucess, Toast.LENGTH_SHORT, false);
            } else {
                MToast.showToast(context, R.string.system_not_support, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MToast.showToast(context, R.string.share_copy_failure, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 设置规则的样式
     *
     * @param senderBonus 送的
     * @param getterBonus 拿的
     */
    private void setRuleText(String senderBonus, String getterBonus) {
        //第一个规则
        SpannableString rule1 = new SpannableString(String.format(getString(R.string.rule1), getterBonus));
        //第二个规则
        SpannableString rule2 = new SpannableString(String.format(getString(R.string.rule2), senderBonus));

        // Each rule highlights a fixed range: rule1 from character 11 and rule2 from character 14,
        // each as long as its bonus string. With the default 200, rule1 is styled from 11 to 14
        // and rule2 from 14 to 17. A longer bonus widens the range, and the formatted text must
        // reach the end of that range or setSpan throws an index exception.
        if (BaseApplication.isNightMode) {
            rule1.setSpan(new TextAppearanceSpan(this, R.style.main_blue_night), 11, 11 + getterBonus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rule2.setSpan(new TextAppearanceSpan(this, R.style.main_blue_night), 14, 14 + senderBonus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            rule1.setSpan(new TextAppearanceSpan(this, R.style.main_red_day), 11, 11 + getterBonus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rule2.setSpan(new TextAppearanceSpan(this, R.style.main_red_day), 14, 14 + senderBonus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        rule1Text.setText(rule1);
        rule2Text.setText(rule2);
    }

    /**
     * 初始化输入邀请码编辑框的样式
     */
    private void initCodeInput() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is visible only while the field holds at least one character, so
                // clearing the field hides the button again.
                if (s.length() > 0) {
                    confirmButton.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the keyboard action to its default handling.
                return false;
            }
        });

    }

    /**
     * 检测用户是否已经邀请过好友
     */
    private void checkInviteStatus() {
        // The progress dialog is created once and reused by later requests.
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createDialog(this);
        }
        progressDialog.show();

        ApiClient.create(ApiService.class)
                .checkInviteFriend(ApiUrls.canTypeCodeUrl, accountInfo.getAccid())
                .enqueue(new Callback<InviteFriendCheckInfo>() {
                    @Override
                    public void onResponse(Call<InviteFriendCheckInfo> call, Response<InviteFriendCheckInfo> response) {
                        // A null body hides the code entry section and its divider, and a network
                        // failure does the same.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        InviteFriendCheckInfo info = response.body();
                        if (info == null) {
                            codeLayout.setVisibility(View.GONE);
                            lineIn.setVisibility(View.GONE);
                        } else {
                            // Server bonuses replace the defaults, and the encoded rules page is
                            // kept for the title bar button.
                            setRuleText(info.getSender_bonus(), info.getGeter_bonus());
                            htmlBase64 = info.getHtml_base64ed();
                            long regTime = 0;
                            try {
                                // The registration date of the current login is parsed as a
                                // number; if it is missing or cannot be parsed, regTime stays 0.
                                regTime = Long.parseLong(AccountManager.getInstance(InviteFriendActivity.this).getCurrentLoginInfo(InviteFriendActivity.this).getRegDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The code entry section shows only when the server status is true and
                            // the user registered at or after limit_time. For example, regTime
                            // 1000 with limit 900 shows it, while regTime 0 after a parse failure
                            // shows it only if limit_time is 0 or below.
                            boolean isLimited = regTime >= info.getLimit_time();
                            if (!info.isStatus() || !isLimited) {
                                codeLayout.setVisibility(View.GONE);
                                lineIn.setVisibility(View.GONE);
                            } else {
                                codeLayout.setVisibility(View.VISIBLE);
                                lineIn.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<InviteFriendCheckInfo> call, Throwable t) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        codeLayout.setVisibility(View.GONE);
                        lineIn.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * 提交邀请码可以获得积分
     *
     * @param inviteCode
     */
    public void submitInviteCode(String inviteCode) {
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createDialog(this);
        }
        progressDialog.show();

        ApiClient.create(ApiService.class)
                .claimInviteAward(ApiUrls.typeInvitationCodeUrl, accountInfo.getAccid(), inviteCode, DeviceUtils.getDeviceId(this))
                .enqueue(new Callback<InviteFriendAwardInfo>() {
                    @Override
                    public void onResponse(Call<InviteFriendAwardInfo> call, Response<InviteFriendAwardInfo> response) {
                        // When the body is null only the dialog is dismissed, and no message is
                        // shown.
                        progressDialog.dismiss();
                        InviteFriendAwardInfo inviteFriendInfo = response.body();
                        if (inviteFriendInfo != null) {
                            if (inviteFriendInfo.isStatus()) {
                                // On success the bonus from the response is shown in a toast, the
                                // reward label appears and the input row is hidden.
                                AppUtils.showToast(String.format("恭喜您获得%s积分", inviteFriendInfo.getBonus()));
                                rewardGetText.setVisibility(View.VISIBLE);
                                inputCodeLayout.setVisibility(View.GONE);
                            } else {
                                // Codes 0, 2 and 3 share the invalid-code message and code 1 gets
                                // the self-invitation message; any other code shows nothing.
                                switch (inviteFriendInfo.getCode()) {
                                    case 0:
                                        AppUtils.showToast("请填写有效的邀请码");
                                        break;
                                    case 1:
                                        AppUtils.showToast("自己不可以邀请自己");
                                        break;
                                    case 2:
                                        AppUtils.showToast("请填写有效的邀请码");
                                        break;
                                    case 3:
                                        AppUtils.showToast("请填写有效的邀请码");
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<InviteFriendAwardInfo> call, Throwable t) {
                        progressDialog.dismiss();
                        AppUtils.showToast("网络开小差了，请稍后重试");
                    }
                });

    }

    /**
     * 刷新同步通讯录右侧的小红点
     */
    private void refreshSyncContactPoint() {

        // The red dot stays visible until the sync_contact preference becomes true; onNotifyMsg
        // reruns this check on code 157.
        boolean isSync = PreferenceUtils.getBoolean(AppUtils.getContext(), "sync_contact",
                false);
        if (isSync) {
            syncReadPoint.setVisibility(View.GONE);
        } else {
            syncReadPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开HTML页面
     *
     * @param htmlBase64ed
     */
    private void openHtmlPage(String htmlBase64ed) {
        // The rules page arrives Base64 encoded; it is decoded, turned into a string with the
        // platform default charset, and handed to IntegralActivity as the html extra along with
        // the HTML source flag.
        String html = new String(Base64.decode(htmlBase64ed.getBytes(), Base64.DEFAULT));

        Intent intent = new Intent(this, IntegralActivity.class);
        intent.putExtra("url", "url");
        intent.putExtra("html", html);
        intent.putExtra("source", IntegralActivity.SOURCE_HTML);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Platforms must exist before the grid adapter is built, and share parameters must exist
        // before any click can read them.
        buildPlatforms();

        buildShareParams();

        initShareGrid();
    }

    /**
     * 初始化分享的宫格
     */
    private void initShareGrid() {
        platformAdapter = new PlatformAdapter(this, platforms);
        platformGrid.setAdapter(platformAdapter);
        // Scrolls back to the top once the grid is filled.
        scrollView.smoothScrollTo(0, 0);
        platformGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String event = null;
                // The position indexes platforms, so the grid and this list must stay in the same
                // order.
                switch (platforms.get(position).getId()) {
                    case R.id.iv_share_weixinpengyou:
                        event = "微信";
                        shareToWeChat(1);
                        break;
                    case R.id.iv_share_weixin:
                        event = "微信";
                        shareToWeChat(0);
                        break;
                    case R.id.iv_share_qq:
                        event = "QQ";
                        shareToQQ();
                        break;
                    case R.id.iv_share_qzone:
                        event = "QQ";
                        shareToQZone();
                        break;
                    case R.id.iv_share_sina:
                        event = "新浪";
                        shareToSina();
                        break;
                    case R.id.ll_address_book:
                        event = "通讯录好友";
                        openContacts();
                        break;
                    case R.id.iv_share_clipboard:
                        // The clipboard item copies the share link rather than the bare code, and
                        // its event stays null when the click is reported.
                        copyToClipboard(InviteFriendActivity.this, shareParams.getUrl());
                        break;
                }
                // Every grid tap is reported with its platform label, even when the share then
                // stops on a network error.
                ClickLog.report("76", event);
            }
        });
    }

    /**
     * 填充平台
     */
    private void buildPlatforms() {
        // 微信平台
        if (weChatHelper.isWeChatReady()) {
            // WeChat entries are added only when the WeChat helper reports ready, and QQ entries
            // only when Tencent supports SSO login; contacts, Sina and copy are always added, so
            // the list holds three to seven items.
            Platform weixinFriend = new Platform(R.id.iv_share_weixinpengyou,
                    getString(R.string.weixin_circle_of_friends),
                    "WechatMoments",
                    R.drawable.weixinpengyou_share);
            platforms.add(weixinFriend);
            Platform weixin = new Platform(R.id.iv_share_weixin,
                    getString(R.string.weixin_friends),
                    "Wechat",
                    R.drawable.weixin_share);
            platforms.add(weixin);
        }
        // QQ平台
        if (tencent.isSupportSSOLogin(this)) {
            Platform qq = new Platform(R.id.iv_share_qq,
                    getString(R.string.qq_friends),
                    "QQ",
                    R.drawable.qq_share);
            platforms.add(qq);
            Platform qzone = new Platform(R.id.iv_share_qzone,
                    getString(R.string.qq_zone),
                    "QZONE",
                    R.drawable.qzone_share);
            platforms.add(qzone);
        }

        //通讯录好友
        Platform addressBool = new Platform(R.id.ll_address_book,
                getString(R.string.contact_invite),
                "AddressBook",
                R.drawable.address_book_day);
        platforms.add(addressBool);

        // 新浪微博平台
        Platform sina = new Platform(R.id.iv_share_sina,
                getString(R.string.sina_microblog),
                "SINA",
                R.drawable.sina_share);
        platforms.add(sina);

        Platform clipboard = new Platform(R.id.iv_share_clipboard,
                getString(R.string.copy_interlinkage),
                "COPY",
                R.drawable.copy_share);
        platforms.add(clipboard);
    }

    /**
     * 填充分享的参数
     */
    private void buildShareParams() {
        // Title and text repeat the formats used in loadData; the URL appends the formatted invite
        // code, so accountInfo must be non-null here.
        shareParams = new ShareParams();
        shareParams.setTitle(String.format(getString(R.string.invite_share_title),getString(com.cyralin.eastnews.R.string.app_name)));
        shareParams.setUrl(UrlConstants.invitationUrl+ DeviceUtils.formatInviteCode(accountInfo.getAccid()));
        shareParams.setText(String.format(getString(R.string.invite_share_des), getString(com.cyralin.eastnews.R.string.app_name)));

        String cachePath = DeviceUtils.getShareIconPath(this);
        // Both the remote image URL and the local icon path are stored, and each share target
        // reads the one it uses.
        shareParams.setImageUrl(ApiUrls.inviteShareImageUrl);
        shareParams.setImagePath(cachePath);

    }

    /**
     * 分享给微信(隐藏的跳转微信的activity)
     *
     * @param type 0 为微信好友，其他为朋友圈
     */
    private void shareToWeChat(int type) {

        // Like the other share paths, this checks the network first and returns with a toast if
        // none is available.
        if (!NetUtils.isNetworkAvailable(this)) {
            MToast.showToast(this, R.string.http_network_error, Toast.LENGTH_LONG);
            return;
        }

        // The web page object carries the invitation link, and the message adds the share title
        // and text.
        WXWebpageObject webPage = new WXWebpageObject();

        //网页链接的地址
        webPage.webpageUrl = shareParams.getUrl();
        //推送到微信
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getText();


        // thumbData may be null when the icon failed to decode.
        msg.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Type 0 sends to a single chat; any other value, such as 1 from the moments item, posts
        // to the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        WeChatLoginHandler.wxApi.sendReq(req);
        MToast.showToast(this, R.string.sharing, Toast.LENGTH_LONG, false);
    }

    /**
     * 分享至QQ好友,隐藏的跳转到qq界面的activity
     */
    private void shareToQQ() {
        if (!NetUtils.isNetworkAvailable(this)) {
            MToast.showToast(this, R.string.http_network_error, Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent();
        // ShareParamsBundler turns shareParams into the bundle that QQShareActivity reads; the
        // QZone path differs only in the bundle builder it calls.
        Bundle bundle = new ShareParamsBundler(this).toQQBundle(shareParams);
        intent.putExtras(bundle);
        intent.setClass(this, QQShareActivity.class);
        startActivity(intent);

        MToast.showToast(this, R.string.sharing, Toast.LENGTH_LONG, false);
    }

    /**
     * 分享至QQ空间,隐藏的跳转到qq界面的activity
     */
    private void shareToQZone() {
        if (!NetUtils.isNetworkAvailable(this)) {
            MToast.showToast(this, R.string.http_network_error, Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent();



        Bundle bundle = new ShareParamsBundler(this).toQZoneBundle(shareParams);
        intent.putExtras(bundle);
        intent.setClass(this, QQShareActivity.class);
        startActivity(intent);

        MToast.showToast(this, R.string.sharing, Toast.LENGTH_LONG, false);
    }

    /**
     * 通讯录选择，跳转到通讯录界面选择
     */
    public void openContacts() {
        // Unlike the other share paths, this one uses the context field both for the network check
        // and for starting InviteContactActivity.
        if (!NetUtils.isNetworkAvailable(context)) {
            MToast.showToast(context, R.string.http_network_error, Toast.LENGTH_SHORT, false);
        } else {
            Intent intent = new Intent();
            // Hands the share subtitle, link and source value from shareParams to the contact
            // picker screen.
            intent.putExtra("share_title", shareParams.getSubTitle());
            intent.putExtra("share_url", shareParams.getUrl());
            intent.putExtra("from", shareParams.getFrom());
            intent.setClass(this, InviteContactActivity.class);
            context.startActivity(intent);
        }
    }



    /**
     * 分享至新浪微博
     */

    private void shareToSina() {
        if (!NetUtils.isNetworkAvailable(this)) {
            MToast.showToast(this, R.string.http_network_error, Toast.LENGTH_LONG);
        } else {
            Intent intent = new Intent();
            // Sina receives the share text as its title, the remote image URL, the link and a
            // fixed from value of 1.
            intent.putExtra("share_title", shareParams.getText());
            intent.putExtra("share_img", shareParams.getImageUrl());
            intent.putExtra("share_url", shareParams.getUrl());
            intent.putExtra("from", 1);
            intent.setClass(this, SinaShareActivity.class);
            startActivity(intent);
        }
    }

}
