/*
 * Builds a bottom sheet for sharing an invite: the invite text, a row of platform icons, and copy
 * and cancel buttons. The Builder collects one flag per platform through the show methods, then
 * create turns the set flags into icons. Every icon and both buttons get ids and the same click
 * listener, so a single handler picks the action from the clicked view's id. create copies the
 * listener and the flags into the views, so both must be set before create; later calls change
 * nothing in a dialog already built.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 邀请好友的分享面板（底部弹出）：邀请文案、各分享平台图标、“复制邀请码”和“取消”。
 * 平台图标和按钮使用分享处理器识别的 id（iv_share_qq、tv_copy、tv_cancel …），点击交给 setOnClickListener 的监听。
 * InviteShareHandler 对每个要分享的平台调用一次 showXxx()，被调用的平台才出现在面板上。
 */
public class ShareInviteFriendsDialog extends Dialog {

    public ShareInviteFriendsDialog(Context context) {
        super(context, R.style.WeslyDialog);
    }

    public static class Builder {

        private Context mContext;
        /**
         * Shown centered as the sheet's heading.
         */
        private String mInviteText;
        private View.OnClickListener mClickListener;
        /**
         * One flag per platform, each false until its show method runs; calling a show method
         * twice has no extra effect.
         */
        private boolean mQZone;
        private boolean mQQ;
        private boolean mWX;
        private boolean mWXZ;
        private boolean mSina;
        private boolean mClip;
        private boolean mAddressBook;

        public Builder(Context context, String inviteText) {
            this.mContext = context;
            this.mInviteText = inviteText;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.mClickListener = listener;
        }

        public void showQZone() {
            mQZone = true;
        }

        public void showQQ() {
            mQQ = true;
        }

        public void showWX() {
            mWX = true;
        }

        public void showWXZ() {
            mWXZ = true;
        }

        public void showSina() {
            mSina = true;
        }

        public void showClip() {
            mClip = true;
        }

        public void showAddressBook() {
            mAddressBook = true;
        }

        /**
         * Icons appear in the order of the if blocks below, whatever order the show methods were
         * called in.
         */
        public Dialog create(String shareDialogType) {
            ShareInviteFriendsDialog dialog = new ShareInviteFriendsDialog(mContext);
            LinearLayout card = DialogViews.card(mContext);
            int pad = DialogViews.dp(mContext, 12);

            TextView title = DialogViews.text(mContext, 15, false);
            title.setText(mInviteText);
            title.setGravity(Gravity.CENTER);
            card.addView(title);

            // Row holding the icons; when no flag is set it stays empty and only its padding
            // shows.
            LinearLayout platforms = new LinearLayout(mContext);
            platforms.setOrientation(LinearLayout.HORIZONTAL);
            platforms.setPadding(pad, pad, pad, pad);
            if (mWXZ) {
                addPlatform(platforms, R.id.iv_share_weixinpengyou, R.drawable.weixinpengyou_share);
            }
            if (mWX) {
                addPlatform(platforms, R.id.iv_share_weixin, R.drawable.weixin_share);
            }
            if (mQQ) {
                addPlatform(platforms, R.id.iv_share_qq, R.drawable.qq_share);
            }
            if (mQZone) {
                addPlatform(platforms, R.id.iv_share_qzone, R.drawable.qzone_share);
            }
            if (mAddressBook) {
                addPlatform(platforms, R.id.ll_address_book, R.drawable.address_book_day);
            }
            if (mSina) {
                addPlatform(platforms, R.id.iv_share_sina, R.drawable.sina_share);
            }
            if (mClip) {
                addPlatform(platforms, R.id.iv_share_clipboard, R.drawable.copy_share);
            }
            card.addView(platforms);

            TextView copyButton = DialogViews.button(mContext, mContext.getString(R.string.widget_copy_invite_code));
            copyButton.setId(R.id.tv_copy);
            TextView cancelButton = DialogViews.button(mContext, mContext.getString(R.string.widget_cancel));
            cancelButton.setId(R.id.tv_cancel);
            // The listener is captured here at create time, so a listener set afterwards never
            // reaches these buttons or the icons.
            copyButton.setOnClickListener(mClickListener);
            cancelButton.setOnClickListener(mClickListener);
            DialogViews.addButtonRow(card, copyButton, cancelButton);

            DialogViews.setContent(dialog, card);
            // Bottom gravity and MATCH_PARENT width make the dialog span the screen width along
            // its bottom edge. getWindow can return null, hence the check.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
            return dialog;
        }

        /**
         * Each icon gets width 0 and weight 1, so the row is split evenly: with four platforms
         * each icon takes a quarter of the width. Each icon is 60dp tall with 8dp padding around
         * the image.
         */
        private void addPlatform(LinearLayout parent, int id, int iconRes) {
            ImageView icon = new ImageView(mContext);
            icon.setId(id);
            icon.setImageResource(iconRes);
            int pad = DialogViews.dp(mContext, 8);
            icon.setPadding(pad, pad, pad, pad);
            icon.setOnClickListener(mClickListener);
            parent.addView(icon, new LinearLayout.LayoutParams(0, DialogViews.dp(mContext, 60), 1));
        }
    }
}
