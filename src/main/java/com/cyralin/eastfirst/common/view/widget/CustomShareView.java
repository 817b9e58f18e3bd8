/*
 * Lays out five equal-width share buttons and keeps the share content in a single ShareParams that
 * the page fills through the setters. A tap records its Platform as the selection before calling
 * the listener, so a doShare issued from that listener already sees it. doShare builds a
 * ShareHelper for the recorded platform and calls the matching share method. Only when a share
 * call was made does it report the platform's tag with the stats title and content set earlier.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.business.share.core.helper.ShareHelper;
import com.cyralin.eastfirst.business.share.core.helper.ShareReporter;
import com.cyralin.eastfirst.business.share.data.model.Platform;
import com.cyralin.eastfirst.business.share.data.model.ShareParams;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情页内嵌的一排分享按钮（微信、朋友圈、QQ、QQ空间、更多）。
 * 点击把对应的 Platform 交给 ItemClickListener；页面随后设置分享内容并调用 doShare，
 * 分享到最后点击的平台并上报分享统计。“更多”（id 为 PLATFORM_MORE）由页面弹出完整分享面板。
 */
public class CustomShareView extends LinearLayout {

    /**
     * Platform ids that doShare switches on; PLATFORM_MORE is never shared from this view.
     */
    public static final int PLATFORM_WECHAT = 1;
    public static final int PLATFORM_WECHAT_MOMENTS = 2;
    public static final int PLATFORM_QQ = 3;
    public static final int PLATFORM_QZONE = 4;
    public static final int PLATFORM_MORE = 5;

    private final List<Platform> mPlatforms = new ArrayList<>();
    private final List<TextView> mLabels = new ArrayList<>();
    private ItemClickListener mItemClickListener;
    /**
     * Last tapped platform; it is null until the first tap, and doShare does nothing while it is
     * null.
     */
    private Platform mSelectedPlatform;
    /**
     * One instance for the view's lifetime: the setters change it and getShareParams returns this
     * same object, so values carry over between shares until they are overwritten.
     */
    private ShareParams mShareParams = new ShareParams();
    private String mNewsType;
    private String mLogShareUrl;

    public CustomShareView(Context context) {
        this(context, null);
    }

    public CustomShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        mPlatforms.add(new Platform(PLATFORM_WECHAT, context.getString(R.string.widget_share_wechat), "weChat",
                R.drawable.weixin_share));
        mPlatforms.add(new Platform(PLATFORM_WECHAT_MOMENTS, context.getString(R.string.widget_share_moments),
                "weChatZone", R.drawable.weixinpengyou_share));
        mPlatforms.add(new Platform(PLATFORM_QQ, context.getString(R.string.widget_share_qq), "QQ",
                R.drawable.qq_share));
        mPlatforms.add(new Platform(PLATFORM_QZONE, context.getString(R.string.widget_share_qzone), "QQZone",
                R.drawable.qzone_share));
        mPlatforms.add(new Platform(PLATFORM_MORE, context.getString(R.string.widget_share_more), "more",
                R.drawable.share));
        // Labels are read in the same order as mPlatforms, so index i pairs each name with its
        // platform.
        String[] names = {context.getString(R.string.widget_share_wechat), context.getString(R.string.widget_share_moments),
                context.getString(R.string.widget_share_qq), context.getString(R.string.widget_share_qzone),
                context.getString(R.string.widget_share_more)};
        for (int i = 0; i < mPlatforms.size(); i++) {
            final Platform platform = mPlatforms.get(i);
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, dp(8), 0, dp(8));
            ImageView icon = new ImageView(context);
            icon.setImageResource(platform.getImage());
            // The icon is a 40 dp square.
            item.addView(icon, new LayoutParams(dp(40), dp(40)));
            TextView label = new TextView(context);
            label.setText(names[i]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setGravity(Gravity.CENTER);
            item.addView(label);
            mLabels.add(label);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the listener runs, so a doShare called from inside the
                    // listener targets this platform.
                    mSelectedPlatform = platform;
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(v, platform);
                    }
                }
            });
            // Zero width with weight 1 makes the five items split the row evenly.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Starts with the day colour, since any mode other than 0 counts as day.
        updateNighView(1);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * 0 为夜间，其他为日间
     */
    public void updateNighView(int mode) {
        int color = mode == 0 ? Color.parseColor("#6a6a6a") : Color.parseColor("#666666");
        for (TextView label : mLabels) {
            label.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        mShareParams.setTitle(title);
    }

    public void setSubTitle(String subTitle) {
        mShareParams.setSubTitle(subTitle);
    }

    public void setText(String text) {
        mShareParams.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        mShareParams.setImageUrl(imageUrl);
    }

    /**
     * 默认分享类型：网页链接
     */
    public void setDefaultShareType() {
        mShareParams.setShareType(0);
    }

    public void setUrl(String url) {
        mShareParams.setUrl(url);
    }

    public void setFrom(int from) {
        mShareParams.setFrom(from);
    }

    /** 分享统计上报的标题 */
    public void setNewsType(String newsType) {
        this.mNewsType = newsType;
    }

    /** 分享统计上报的内容 */
    public void setLogShareUrl(String logShareUrl) {
        this.mLogShareUrl = logShareUrl;
    }

    public ShareParams getShareParams() {
        return mShareParams;
    }

    public Platform getSelectedPlatform() {
        return mSelectedPlatform;
    }

    /**
     * 分享到最后点击的平台
     */
    public void doShare() {
        if (mSelectedPlatform == null || mSelectedPlatform.getId() == PLATFORM_MORE) {
            return;
        }
        // A new helper reads the current share params on each call, so the setters must run before
        // doShare.
        ShareHelper helper = new ShareHelper(getContext(), mShareParams);
        switch (mSelectedPlatform.getId()) {
            case PLATFORM_WECHAT:
                // The argument is the only difference between the two WeChat cases: 0 for
                // PLATFORM_WECHAT and 1 for PLATFORM_WECHAT_MOMENTS.
                helper.shareToWeChat(0);
                break;
            case PLATFORM_WECHAT_MOMENTS:
                helper.shareToWeChat(1);
                break;
            case PLATFORM_QQ:
                helper.shareToQQ();
                break;
            case PLATFORM_QZONE:
                helper.shareToQZone();
                break;
            default:
                // Unknown ids return before reporting, so only an actual share call is counted.
                return;
        }
        new ShareReporter(getContext(), mNewsType, mLogShareUrl).report(mSelectedPlatform.getTag());
    }

    /**
     * 有可分享的平台时才显示
     */
    public boolean needShow() {
        // initView always adds five platforms, so this returns true after construction.
        return !mPlatforms.isEmpty();
    }
}
