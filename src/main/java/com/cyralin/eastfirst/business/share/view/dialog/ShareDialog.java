/*
 * Builds either the share bottom sheet or the favorite-screen dialog: a grid of platform tiles, a
 * cancel button and, in the favorite style, a favorite toggle. ShareDialogBuilder collects which
 * platforms to show. create then inflates the layout for the requested type, fills a
 * PlatformAdapter, routes every click to one listener and applies day or night colors. The static
 * isEnshrined flag and the static enshrineButton let refreshEnshrineText update the favorite label
 * of the most recently created dialog from outside.
 */
package com.cyralin.eastfirst.business.share.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.share.data.model.Platform;
import com.cyralin.eastfirst.business.share.adapter.PlatformAdapter;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */

public class ShareDialog extends Dialog {
    /**
     * These are dialog type keys, compared with equals. create inflates a layout only for these
     * three values.
     */
    public static String TYPE_OLD = "1";//老版本
    public static String TYPE_ENSHRINE = "2";//收藏界面
    public static String TYPE_INVITE = "3";//老版本样式，可带通讯录
    /**
     * Only refreshEnshrineText reads this flag. create uses the builder's own enshrined flag for
     * the initial label instead.
     */
    public static boolean isEnshrined = false;

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    @SuppressLint("ResourceAsColor")
    public static class ShareDialogBuilder {
        /**
         * Each flag starts false and is turned on by its enable method. create adds a tile only
         * for the flags that are true.
         */
        boolean showQZone = false;
        boolean showQQ = false;
        boolean showWeChat = false;
        boolean showWeChatMoments = false;
        boolean showSina = false;
        boolean showClipboard = false;
        boolean showAddressBook = false;
        private Context context;
        private boolean enshrined = false;
        private GridView gridView;
        private RelativeLayout shareLayout;
        private View contentView;
        /**
         * This field is static, so every create call overwrites it with the newest dialog's
         * button, and refreshEnshrineText reaches only that one.
         */
        private static TextView enshrineButton;
        private LinearLayout giveLayout;
        private TextView cancelButton;
        private View lineView;
        private RelativeLayout giveCouponLayout;
        private ImageView giveCouponIcon;
        private ImageView giveSignIcon;
        private TextView giveCouponText;

        public ShareDialogBuilder(Context context, boolean enshrined) {
            this.context = context;
            this.enshrined = enshrined;
        }

        public void enableQZone() {
            this.showQZone = true;
        }

        public void enableQQ() {
            this.showQQ = true;
        }

        public void enableWeChat() {
            this.showWeChat = true;
        }

        public void enableWeChatMoments() {
            this.showWeChatMoments = true;
        }

        public void enableSina() {
            this.showSina = true;
        }

        public void enableClipboard() {
            this.showClipboard = true;
        }

        public void enableAddressBook() {
            this.showAddressBook = true;
        }

        /**
         * One listener serves the grid cells, the cancel button and, in the favorite style, the
         * favorite button. If it is null, create wires no clicks at all.
         */
        View.OnClickListener clickListener;

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public ShareDialog create(String shareDialogType) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ShareDialog dialog = new ShareDialog(context, R.style.WeslyDialog);

            // The old and invite types share one layout and the favorite type uses another, so
            // create expects one of the three type constants.
            if (TYPE_OLD.equals(shareDialogType) || TYPE_INVITE.equals(shareDialogType)) {
                contentView = inflater.inflate(R.layout.popup_window_share_old, null);
            } else if (TYPE_ENSHRINE.equals(shareDialogType)) {
                contentView = inflater.inflate(R.layout.popup_window_share, null);
            }
            // The same view ids are looked up in both layouts. The theme code below touches only
            // the views that its type uses.
            gridView = (GridView) contentView.findViewById(R.id.gridview);
            shareLayout = (RelativeLayout) contentView.findViewById(R.id.ll_share);
            lineView = contentView.findViewById(R.id.view_line);
            giveLayout = (LinearLayout) contentView.findViewById(R.id.ll_share_give);
            giveCouponLayout = (RelativeLayout) contentView.findViewById(R.id.ll_share_give_coupon);
            enshrineButton = (TextView) contentView.findViewById(R.id.tv_enshrine);
            giveCouponText = (TextView) contentView.findViewById(R.id.tv_share_give_coupon);
            giveSignIcon = (ImageView) contentView.findViewById(R.id.iv_share_give_sign);
            giveCouponIcon = (ImageView) contentView.findViewById(R.id.iv_share_give_coupon);


            // The initial favorite label comes from the flag passed to the constructor.
            if (TYPE_ENSHRINE.equals(shareDialogType)) {
                // 1.设置收藏
                if (!this.enshrined) {
                    enshrineButton.setText(AppUtils.getString(R.string.left_drawer_item_favorite));
                } else {
                    enshrineButton.setText(AppUtils.getString(R.string.already_enshrine));
                }
            }

            // Tiles are added in a fixed order: Moments, WeChat, QQ, QZone, address book (invite
            // type only), Sina, clipboard. For example, TYPE_OLD with everything enabled yields
            // six tiles, because the address book is skipped.
            List<Platform> platforms = new ArrayList<>();
            Platform platform = null;
            if (showWeChatMoments) {
                // Each Platform's first argument is an R.id that ShareDialogHandler.onClick
                // switches on.
                platform = new Platform(R.id.iv_share_weixinpengyou, "", "WechatMoments",
                        R.drawable.weixinpengyou_share);
                platforms.add(platform);
            }


            if (showWeChat) {
                platform = new Platform(R.id.iv_share_weixin, "", "Wechat",
                        R.drawable.weixin_share);
                platforms.add(platform);
            }

            if (showQQ) {
                platform = new Platform(R.id.iv_share_qq, "", "QQ", R.drawable.qq_share);
                platforms.add(platform);
            }

            if (showQZone) {
                platform = new Platform(R.id.iv_share_qzone, "", "QZONE", R.drawable.qzone_share);
                platforms.add(platform);
            }


            // Even after enableAddressBook has been called, the address book tile appears only in
            // the invite type.
            if (TYPE_INVITE.equals(shareDialogType)) {// 邀请好友
                if (showAddressBook) {// 通讯录
                    platform = new Platform(R.id.ll_address_book, "", "AddressBook", R.drawable.address_book_day);
                    platforms.add(platform);
                }

            }
            if (showSina) {
                platform = new Platform(R.id.iv_share_sina, "", "SINA", R.drawable.sina_share);
                platforms.add(platform);
            }

            if (showClipboard) {
                platform = new Platform(R.id.iv_share_clipboard, "", "COPY",
                        R.drawable.copy_share);
                platforms.add(platform);
            }

            cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
            PlatformAdapter adapter = new PlatformAdapter(context, platforms);
            // The listener goes on the adapter before the adapter is set on the grid, so every
            // cell the grid binds picks it up.
            if (clickListener != null) {
                adapter.setClickListener(clickListener);
                cancelButton.setOnClickListener(clickListener);
                if (TYPE_ENSHRINE.equals(shareDialogType)) {// 收藏界面
                    enshrineButton.setOnClickListener(clickListener);
                }
            }

            gridView.setAdapter(adapter);
            // FILL_PARENT width, together with the window attributes below, makes the sheet span
            // the screen width and size to its content height.
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // This must run after all the views are looked up, since it uses the fields set above.
            applyTheme(shareDialogType);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);

            return dialog;
        }

        /**
         * 设置皮肤
         *
         * @param shareDialogType 对话框类型
         */
        private void applyTheme(String shareDialogType) {
            // The old and invite styles recolor the panel, the divider and the cancel text. The
            // favorite style recolors the panel, the favorite button and the coupon text, and dims
            // the two icons to 0.7 alpha at night. Any other type is left untouched.
            if (TYPE_OLD.equals(shareDialogType) || TYPE_INVITE.equals(shareDialogType)) {// 老版本或者邀请好友
                if (BaseApplication.isNightMode) {//夜间模式
                    giveLayout.setBackgroundResource(R.drawable.bg_enshrine_sharp_night);
                    lineView.setBackgroundResource(R.color.detail_line_night);

                    cancelButton.setTextColor(AppUtils.getColor(R.color.news_source_night));
                } else {//白天模式...
                    giveLayout.setBackgroundResource(R.drawable.bg_enshrine_sharp_day);
                    lineView.setBackgroundResource(R.color.split_line);

                    cancelButton.setTextColor(AppUtils.getColor(R.color.font_login_black));

                }
            } else if (TYPE_ENSHRINE.equals(shareDialogType)) {// 收藏界面
                if (BaseApplication.isNightMode) {//夜间模式
                    giveLayout.setBackgroundResource(R.drawable.bg_new_sharp_night);
                    enshrineButton.setBackgroundResource(R.drawable.bg_enshrine_sharp_night);
                    enshrineButton.setTextColor(AppUtils.getColor(R.color.text_color6));

                    giveCouponText.setTextColor(AppUtils.getColor(R.color.blue_night));

                    com.nineoldandroids.view.ViewHelper.setAlpha(giveSignIcon, 0.7f);
                    com.nineoldandroids.view.ViewHelper.setAlpha(giveCouponIcon, 0.7f);
                } else {//白天模式...
                    giveLayout.setBackgroundResource(R.drawable.bg_enshrine_sharp_day);
                    enshrineButton.setBackgroundResource(R.drawable.bg_enshrine_sharp_day);
                    enshrineButton.setTextColor(AppUtils.getColor(R.color.weather_h5_night));

                    giveCouponText.setTextColor(AppUtils.getColor(R.color.down_news_night));

                    com.nineoldandroids.view.ViewHelper.setAlpha(giveSignIcon, 1.0f);
                    com.nineoldandroids.view.ViewHelper.setAlpha(giveCouponIcon, 1.0f);
                }
            }
        }

        /**
         * 收藏状态改变的时候调用这个方法
         */
        public static void refreshEnshrineText() {
            // Nothing happens until some dialog has been created, since the static button is null
            // before that.
            if (enshrineButton != null) {
                // Uses the same two labels as create, but picks between them from the static
                // isEnshrined flag rather than a builder's flag.
                if (!isEnshrined) {
                    enshrineButton.setText(AppUtils.getString(R.string.left_drawer_item_favorite));
                } else {
                    enshrineButton.setText(AppUtils.getString(R.string.already_enshrine));
                }
            }
        }
    }
}
