package com.cyralin.eastfirst.business.share.view.dialog;

import android.content.Context;

import com.cyralin.eastfirst.common.view.widget.dialog.ShareInviteFriendsDialog;

/**
 * Shows the invite-friends dialog in place of ShareDialog. It passes the invite text and one
 * toggle per platform, and sets itself as click listener so taps reach the inherited onClick.
 */
public class InviteShareHandler extends ShareDialogHandler {
    private String inviteText;

    public InviteShareHandler(Context context, String shareSource) {
        super(context, shareSource);
    }

    /**
     * The text is read only when the dialog builder is created, so call this before
     * initShareManagerWithDialog.
     */
    public void setInviteText(String inviteText) {
        this.inviteText = inviteText;
    }


    @Override
    public void initShareManagerWithDialog(boolean shareQQ, boolean shareQZone,
                                           boolean shareWeChat, boolean shareWeChatMoments, boolean shareSina,
                                           boolean shareClipboard, boolean shareAddressBook, String shareDialogType) {
        // This creates the share helper before the dialog can deliver any clicks.
        super.initShareManagerWithDialog(shareQQ, shareQZone, shareWeChat, shareWeChatMoments, shareSina, shareClipboard, shareAddressBook, shareDialogType);
        ShareInviteFriendsDialog.Builder builder = new ShareInviteFriendsDialog
                .Builder(this.context, inviteText);
        builder.setOnClickListener(InviteShareHandler.this);
        if (shareQZone) {
            builder.showQZone();
        }
        if (shareQQ) {
            builder.showQQ();
        }
        if (shareWeChat) {
            builder.showWX();
        }
        if (shareWeChatMoments) {
            builder.showWXZ();
        }
        if (shareSina) {
            builder.showSina();
        }
        if (shareClipboard) {
            builder.showClip();
        }
        if (shareAddressBook) {
            builder.showAddressBook();
        }


        // Unlike DefaultShareHandler, there is no exception handling or window positioning here.
        // The dialog type goes straight to the builder.
        dialog = builder.create(shareDialogType);
        dialog.show();
    }
}
