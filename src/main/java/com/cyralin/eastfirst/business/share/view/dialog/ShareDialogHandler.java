/*
 * Base share handler: collects share parameters through setters, decides which platforms to offer
 * from WeChat and QQ readiness, and turns clicks on dialog items into share calls. Callers set the
 * parameters, then call showDialog or showDialogWithType. Both reach initShareManagerWithDialog,
 * which here creates the ShareHelper and which subclasses override to also build and show the
 * dialog. onClick logs the tap, runs the onPlatformSelected hook, asks the helper to share and
 * dismisses the dialog.
 */
package com.cyralin.eastfirst.business.share.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cyralin.eastfirst.business.share.core.helper.ShareHelper;
import com.cyralin.eastfirst.business.share.data.model.ShareParams;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.thirdplatfom.login.QQLoginActivity;
import com.cyralin.eastfirst.utils.thirdplatfom.login.WeChatLoginHandler;
import com.cyralin.eastnews.R;
import com.tencent.tauth.Tencent;

public class ShareDialogHandler implements View.OnClickListener {
    /**
     * Subclasses assign this when they build their dialog; dismissDialog tolerates it being null.
     */
    protected Dialog dialog;
    protected ItemClickListener onItemClickListener;
    protected Context context;
    protected ShareParams shareParams;
    /**
     * Created only in initShareManagerWithDialog, so the share cases in onClick need that method
     * to have run first.
     */
    private ShareHelper shareManager;
    protected String shareSource; // 分享出处

    protected ShareDialogHandler(Context context, String shareSource) {
        this.shareSource = shareSource;
        this.context = context;
        // Each handler has one ShareParams. All setters write into it, and ShareHelper receives it
        // when created.
        shareParams = new ShareParams();
    }


    public void setTitle(String title) {
        shareParams.setTitle(title);
    }

    public void setText(String text) {
        shareParams.setText(text);
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setImageUrl(String imageUrl) {
        shareParams.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        shareParams.setImagePath(imagePath);
    }

    public void setUrl(String url) {
        shareParams.setUrl(url);
    }

    public void setShareTypeImage() {
        shareParams.setShareType(4);
    }

    public void setFrom(int from) {
        shareParams.setFrom(from);
    }

    public void setSubTitle(String subTitle) {
        shareParams.setSubTitle(subTitle);
    }

    public void initShareManagerWithDialog(boolean shareQQ,
                                           boolean shareQZone, boolean shareWeChat,
                                           boolean shareWeChatMoments, boolean shareSina,
                                           boolean shareClipboard, boolean shareAddressBook, String shareDialogType) {
        // The platform flags and dialog type are unused at this level. Overrides call this first,
        // then build the dialog.
        shareManager = new ShareHelper(context, shareParams);
    }

    public void initShareManager(boolean shareQQ, boolean shareQZone, boolean shareWeChat,
                                 boolean shareWeChatMoments, boolean shareSina, boolean shareClipboard) {
        // Defaults to the old dialog style without the address book.
        initShareManagerWithDialog(shareQQ, shareQZone, shareWeChat, shareWeChatMoments, shareSina, shareClipboard,
                false, ShareDialog.TYPE_OLD);
    }

    public void showDialogWithType(String ShareDialogType) {
        // The context must be an Activity, or this cast throws.
        Activity mainActivity = (Activity) this.context;
        WeChatLoginHandler weChatLoginHandler =
                WeChatLoginHandler.getInstance(mainActivity);
        Tencent tencent = QQLoginActivity.getTencent(context);
        boolean isWeChatReady = weChatLoginHandler.isWeChatReady();
        boolean isQQReady = tencent.isSupportSSOLogin(mainActivity);
        // QQ and QZone follow QQ SSO support, and both WeChat options follow WeChat readiness.
        // Sina needs a non-empty AppConfig.appId, while clipboard and address book are always
        // offered.
        initShareManagerWithDialog(
                isQQReady,
                isQQReady,
                isWeChatReady,
                isWeChatReady,
                !"".equals(AppConfig.appId),
                true,
                true, ShareDialogType);
    }

    public void showDialog() {
        Activity mainActivity = (Activity) this.context;
        WeChatLoginHandler weChatLoginHandler =
                WeChatLoginHandler.getInstance(mainActivity);
        Tencent tencent = QQLoginActivity.getTencent(context);
        boolean isWeChatReady = weChatLoginHandler.isWeChatReady();
        boolean isQQReady = tencent.isSupportSSOLogin(mainActivity);
        // Same readiness checks, but routed through initShareManager, so the old style without the
        // address book is used.
        initShareManager(isQQReady, isQQReady, isWeChatReady, isWeChatReady, !"".equals(AppConfig.appId), true);
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Ids come from the ids set on dialog cells and buttons; any id not listed is ignored.
        switch (v.getId()) {
            case R.id.iv_share_weixinpengyou:
                // 微信朋友圈
                ClickLog.report(shareSource, "weChatZone");
                // The hook runs before the share call and the dismissal, so a subclass sees the
                // pick first.
                onPlatformSelected("weChatZone");
                // Moments passes 1 here and the chat case passes 0 to the same helper method.
                shareManager.shareToWeChat(1);
                dismissDialog();
                break;

            case R.id.iv_share_weixin:
                // 微信
                ClickLog.report(shareSource, "weChat");
                onPlatformSelected("weChat");
                shareManager.shareToWeChat(0);
                dismissDialog();
                break;

            case R.id.iv_share_sina:
                // 分享到微博
                ClickLog.report(shareSource, "sina");
                onPlatformSelected("sina");
                shareManager.shareToSina();
                dismissDialog();
                break;

            case R.id.iv_share_qq:
                // 分享到QQ好友
                ClickLog.report(shareSource, "QQ");
                onPlatformSelected("QQ");
                shareManager.shareToQQ();
                dismissDialog();
                break;

            case R.id.iv_share_qzone:
                // 分享到QQ空间
                ClickLog.report(shareSource, "QQZone");
                onPlatformSelected("QQZone");
                shareManager.shareToQZone();
                dismissDialog();

                break;
            case R.id.iv_share_clipboard:
                // 复制到剪切板
                StringBuilder sb = new StringBuilder();
                // Joins AppConfig.baseUrl, the subtitle and the URL in that order, with nothing
                // between them. Unlike the share cases, no ClickLog entry is written, and the hook
                // runs after the copy.
                sb.append(AppConfig.baseUrl).append("")
                        .append(shareParams.getSubTitle()).append("").append(shareParams.getUrl());
                String text = sb.toString();
                shareManager.copyToClipboard(text);
                onPlatformSelected("clipboard");
                dismissDialog();
                break;
            case R.id.tv_cancel:
                // 取消
                dismissDialog();
                break;

            case R.id.tv_copy:
                // Copies the encrypted account id from AccountManager instead of any share
                // content.
                String accountId = AccountManager.getInstance(context).getEncryptedAccid();
                shareManager.copyToClipboard(accountId);
                dismissDialog();
                break;
            case R.id.ll_address_book:
                ClickLog.report(shareSource, "contact");

                onPlatformSelected("contact");
                shareManager.shareToAddressBook();

                dismissDialog();
                break;

            case R.id.tv_enshrine:
                // The dialog stays open. The listener gets the view and a null item, and the label
                // is then refreshed from ShareDialog.isEnshrined.
                if (null != onItemClickListener) {
                    onItemClickListener.onClick(v, null);
                }

                ShareDialog.ShareDialogBuilder.refreshEnshrineText();

                break;
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 开放给外面的方法
     */
    protected void onPlatformSelected(String string) {
    }

}
