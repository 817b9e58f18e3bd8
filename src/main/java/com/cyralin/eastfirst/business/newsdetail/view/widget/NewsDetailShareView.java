/*
 * Shows the share section under a news article: a CustomShareView of share targets, a title
 * between two divider lines, a gift icon and a feedback-error text. Taps on a share item and on
 * the feedback text are forwarded to ShareItemListener and FeedbackListener. Those listeners are
 * read at tap time, so they may be set after construction. shareContent fills shareView with one
 * article's data and starts the share. showFeedback decides what is visible from
 * AppConfig.isHidden() and shareView.needShow().
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.widget.CustomShareView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class NewsDetailShareView extends LinearLayout {
    private CustomShareView shareView;
    private LinearLayout shareContentLayout;
    private ImageView shareGiftIcon;
    private TextView shareTitleText;
    private TextView feedbackErrorText;
    private View leftLine;
    private View rightLine;
    private Context context;
    private ShareItemListener shareItemListener;
    private FeedbackListener feedbackListener;

    public NewsDetailShareView(Context context) {
        super(context);
        initViews(context);
    }


    /**
     * Called by the constructor. It must run before the other methods, because they all use the
     * views found here.
     */
    public void initViews(Context context) {
        this.context = context;
        inflate(this.context, R.layout.view_new_detail_share, this);
        shareContentLayout = (LinearLayout) findViewById(R.id.ll_share_content);
        shareView = (CustomShareView) findViewById(R.id.shareView);
        // The model is passed through untouched, and nothing happens until a ShareItemListener is
        // set.
        shareView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View v, Object model) {
                if (shareItemListener != null) {
                    shareItemListener.onShareItemClick(model);
                }
            }
        });
        leftLine = findViewById(R.id.vLineshareLeft);
        rightLine = findViewById(R.id.vLineshareRight);
        shareGiftIcon = (ImageView) findViewById(R.id.iv_shareGift);
        feedbackErrorText = (TextView) findViewById(R.id.tv_feedback_error);
        // The tapped view is handed to FeedbackListener; without a listener the tap does nothing.
        feedbackErrorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackClick(v);
                }
            }
        });
        shareTitleText = (TextView) findViewById(R.id.tv_shareTitle);
    }


    /**
     * Reads the global night flag, so it can disagree with a mode passed to updateThemeColors.
     */
    public void refreshTextColors() {
        if (BaseApplication.isNightMode) {
            feedbackErrorText.setTextColor(AppUtils.getColor(R.color.color_5));
            feedbackErrorText.setBackgroundResource(R.drawable.bg_feedback_error_text_night);
            shareTitleText.setTextColor(AppUtils.getColor(R.color.color_3));
        } else {
            feedbackErrorText.setTextColor(AppUtils.getColor(R.color.day_source));
            feedbackErrorText.setBackgroundResource(R.drawable.bg_feedback_error_text_day);
            shareTitleText.setTextColor(AppUtils.getColor(R.color.text_color3));
        }
    }


    /**
     * nightMode 0 selects the night colours and any other value the day colours; the same 0 or 1
     * is passed on to shareView. The text colours set afterwards follow
     * BaseApplication.isNightMode, not this argument.
     */
    public void updateThemeColors(int nightMode) {
        if (nightMode == 0) {
            leftLine.setBackgroundColor(AppUtils.getColor(R.color.night_line));
            rightLine.setBackgroundColor(AppUtils.getColor(R.color.night_line));
            shareView.updateNighView(0);
        } else {
            leftLine.setBackgroundColor(AppUtils.getColor(R.color.day_line));
            rightLine.setBackgroundColor(AppUtils.getColor(R.color.day_line));
            shareView.updateNighView(1);
        }
        refreshTextColors();
    }

    /**
     * Fades only the gift icon.
     */
    public void setWidgetAlpha(float alpha) {
        ViewHelper.setAlpha(shareGiftIcon, alpha);
    }

    /**
     * 设置分享信息并发起分享
     *
     * @param title
     * @param description
     * @param shareBitmap
     * @param thumbUrl
     * @param shareUrl
     * @param type
     * @param getShareinfo
     */
    public void shareContent(String title, String description, String shareBitmap, String thumbUrl, String shareUrl, String type, String getShareinfo) {
        // Copies each argument into shareView and calls doShare only after all nine setters:
        // shareBitmap goes to setText, getShareinfo to setLogShareUrl, and from is fixed at 0. The
        // default share type is set before the URL.
        shareView.setTitle(title);
        shareView.setSubTitle(description);
        shareView.setText(shareBitmap);
        shareView.setImageUrl(thumbUrl);
        shareView.setDefaultShareType();
        shareView.setUrl(shareUrl);
        shareView.setFrom(0);
        shareView.setNewsType(type);
        shareView.setLogShareUrl(getShareinfo);
        shareView.doShare();
    }

    /**
     * The feedback text is always made visible. When AppConfig.isHidden() is set, the share
     * content is hidden. Otherwise it is shown only if shareView exists and needShow() is true,
     * and is left as it was if not.
     */
    public void showFeedback() {
        feedbackErrorText.setVisibility(View.VISIBLE);
        if (!AppConfig.isHidden()) {
            if (shareView != null && shareView.needShow()) {
                shareContentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            shareContentLayout.setVisibility(View.GONE);
        }
    }


    public void setCustomShareViewOnItemClickListener(ShareItemListener listener) {
        this.shareItemListener = listener;
    }

    public void setFeedBackErrorOnClickListener(FeedbackListener listener) {
        this.feedbackListener = listener;
    }

    public interface ShareItemListener {
        void onShareItemClick(Object model);
    }

    public interface FeedbackListener {
        void onFeedbackClick(View v);
    }
}
