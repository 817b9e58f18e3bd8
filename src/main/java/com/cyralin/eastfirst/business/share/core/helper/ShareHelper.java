/*
 * Sends one ShareParams to a chosen target. WeChat gets an SDK request built here; QQ and QQ zone
 * go through ShareParamsBundler into a Bundle and on to QQShareActivity; Sina and the contacts
 * invite open their own activities with intent extras; copying goes to the system clipboard. Each
 * activity launch adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, since Android
 * requires a new task for activities started from a non-activity context.
 */
package com.cyralin.eastfirst.business.share.core.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cyralin.eastfirst.business.share.data.model.ShareParams;
import com.cyralin.eastfirst.business.share.domain.helper.ShareParamsBundler;
import com.cyralin.eastfirst.business.share.view.activity.QQShareActivity;
import com.cyralin.eastfirst.common.view.activity.InviteContactActivity;
import com.cyralin.eastfirst.common.view.activity.SinaShareActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.thirdplatfom.login.WeChatLoginHandler;
import com.cyralin.eastnews.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 分享到各平台：微信好友/朋友圈、QQ、QQ空间、新浪微博、通讯录、剪贴板
 */
public class ShareHelper {
    private Context context;
    private ShareParams shareParams;

    public ShareHelper(Context context, ShareParams shareParams) {
        this.context = context;
        this.shareParams = shareParams;
    }

    /**
     * @param type 0 微信好友，其他为朋友圈
     */
    public void shareToWeChat(int type) {
        // Return value is ignored; the call comes before the static WeChatLoginHandler.wxApi is
        // read at the end of this method.
        WeChatLoginHandler.getInstance(context.getApplicationContext());
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareParams.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getText();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only 0 picks the chat session; any other value, such as 1, picks the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        WeChatLoginHandler.wxApi.sendReq(req);
    }

    public void shareToQQ() {
        Bundle bundle = new ShareParamsBundler(context).toQQBundle(shareParams);
        openQQShare(bundle);
    }

    public void shareToQZone() {
        Bundle bundle = new ShareParamsBundler(context).toQZoneBundle(shareParams);
        openQQShare(bundle);
    }

    /**
     * The bundle carries the share_target key, which QQShareActivity reads to choose between QQ
     * and QQ zone.
     */
    private void openQQShare(Bundle bundle) {
        Intent intent = new Intent(context, QQShareActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void shareToSina() {
        Intent intent = new Intent(context, SinaShareActivity.class);
        // The title extra carries the share text here, while the contacts invite below uses the
        // subtitle.
        intent.putExtra("share_title", shareParams.getText());
        intent.putExtra("share_img", shareParams.getImageUrl());
        intent.putExtra("share_url", shareParams.getUrl());
        intent.putExtra("from", shareParams.getFrom());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void shareToAddressBook() {
        Intent intent = new Intent(context, InviteContactActivity.class);
        intent.putExtra("share_title", shareParams.getSubTitle());
        intent.putExtra("share_url", shareParams.getUrl());
        intent.putExtra("from", shareParams.getFrom());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Copies the given text, not the share params; the success toast shows only when the clipboard
     * service is available, and otherwise nothing happens.
     */
    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
            MToast.showToast(context, context.getString(R.string.share_copy_success), Toast.LENGTH_SHORT);
        }
    }
}
