package com.cyralin.eastfirst.business.share.view.dialog;

import android.content.Context;
import android.view.Gravity;

import com.cyralin.eastfirst.business.share.core.helper.ShareReporter;
import com.cyralin.eastnews.R;

/**
 * Drives the ShareDialog grid and adds popup reporting and a source/date caption on top of the
 * base handler's share parameters. initShareManagerWithDialog first lets the base class create the
 * share helper, then builds, positions and shows the dialog with this handler as its click
 * listener. onPlatformSelected reports the chosen platform after the base hook runs.
 */
public class DefaultShareHandler extends ShareDialogHandler {
    private String title = null;
    private String content = null;
    /**
     * Reporting is on by default. When it is false, the chosen platform is still shared but not
     * reported.
     */
    private boolean reportEnabled = true;
    /**
     * This flag is read when the dialog is built, so set it before initShareManagerWithDialog.
     */
    private boolean enshrined = false;
    private String source;
    private String date;


    public DefaultShareHandler(Context context, String shareSource) {
        super(context, shareSource);
    }

    public void setEnshrined(boolean enshrined) {
        this.enshrined = enshrined;
    }

    public void setPopupTitle(String title) {
        this.title = title;
    }

    public void setPopupContent(String content) {
        this.content = content;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    /**
     * 视频来源，与日期一起组成分享文案
     */
    public void setSource(String source) {
        this.source = source;
        // Each call overwrites the share text. A later setText replaces this caption, and a later
        // setSource or setDate replaces any earlier setText.
        setText(buildSourceText());
    }

    /**
     * 视频日期，与来源一起组成分享文案
     */
    public void setDate(String date) {
        this.date = date;
        setText(buildSourceText());
    }

    /**
     * Joins source and date with one space and skips whichever is null. For example, source "A"
     * with date "B" gives "A B", date alone gives "B", and neither gives an empty string.
     */
    private String buildSourceText() {
        StringBuilder sb = new StringBuilder();
        if (source != null) {
            sb.append(source);
        }
        if (date != null) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(date);
        }
        return sb.toString();
    }


    @Override
    public void initShareManagerWithDialog( boolean shareQQ, boolean shareQZone,
                                            boolean shareWeChat, boolean shareWeChatMoments, boolean shareSina,
                                            boolean shareClipboard, boolean shareAddressBook, String shareDialogType) {
        // This runs first so that the share helper exists before any dialog cell can be clicked.
        super.initShareManagerWithDialog(shareQQ, shareQZone, shareWeChat, shareWeChatMoments, shareSina, shareClipboard, shareAddressBook, shareDialogType);

        ShareDialog.ShareDialogBuilder builder = new ShareDialog
                .ShareDialogBuilder(this.context, enshrined);
        builder.setClickListener(this);

        if (shareQZone) {
            builder.enableQZone();
        }
        if (shareQQ) {
            builder.enableQQ();
        }
        if (shareWeChat) {
            builder.enableWeChat();
        }
        if (shareWeChatMoments) {
            builder.enableWeChatMoments();
        }
        if (shareSina) {
            builder.enableSina();
        }
        if (shareClipboard) {
            builder.enableClipboard();
        }
        if (shareAddressBook) {
            builder.enableAddressBook();
        }

        try {
            dialog = builder.create(shareDialogType);
            dialog.setCanceledOnTouchOutside(true);
            // The old and invite styles slide in as a bottom sheet. The enshrine style sits
            // centred with wider side padding; the padding values are pixels.
            if (ShareDialog.TYPE_OLD.equals(shareDialogType) || ShareDialog.TYPE_INVITE.equals(shareDialogType)) {
                dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().getDecorView().setPadding(10, 0, 10, 10);
            } else if (ShareDialog.TYPE_ENSHRINE.equals(shareDialogType)) {
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getDecorView().setPadding(40, 0, 40, 0);

            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPlatformSelected(String platformName) {
        super.onPlatformSelected(platformName);
        if (reportEnabled) {
            // The reporter receives the popup title and content, not the share parameters.
            new ShareReporter(this.context, title, content).report(platformName);
        }
    }
}
