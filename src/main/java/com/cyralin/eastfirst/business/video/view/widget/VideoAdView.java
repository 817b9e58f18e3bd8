/*
 * Shows a video ad overlay. loadAd fetches an ad through VideoAdManager using the channel,
 * category and news id stored by setAdParams, then shows the ad's first image sized from the
 * longer screen side, or hides the view when there is nothing to show. Showing the ad switches
 * VideoPlayerManager to full screen, and the close button switches it back, so the flag stays
 * paired with visibility. Image taps go to VideoAdManager.clickAd, exposure is reported on each
 * successful load, and a NotifyCenter observer hides the view on a matching notification code.
 */
package com.cyralin.eastfirst.business.video.view.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.business.video.impl.VideoAdManager;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.Observable;
import java.util.Observer;

public class VideoAdView extends RelativeLayout implements Observer{

    /**
     * Set by each loadAd call and read by the image click handler at tap time, so it is null until
     * the first load.
     */
    private NewsEntity adEntity;
    private String channelId;
    private String category;
    private String newsId;
    private Context context;
    private View rootView;
    private ImageView contentImage;
    private ImageView closeButton;
    private RelativeLayout adLayout;
    /**
     * Holds the larger of screen width and height, so the ad size does not depend on orientation;
     * only updateScreenLength changes it.
     */
    private int screenLength;

    public VideoAdView(Context context) {
        super(context);
        init(context);
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * initViews must run before updateScreenLength because it assigns the context field that
     * ScreenUtils reads.
     */
    private void init(Context context) {
        initViews(context);
        setListeners();
        updateScreenLength();
        NotifyCenter.getInstance().addObserver(this);
    }

    private void initViews(Context context) {
        rootView = inflate(context, R.layout.video_ad, this);
        this.context = context;
        contentImage = (ImageView) findViewById(R.id.iv_content);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        adLayout = (RelativeLayout) findViewById(R.id.layout_ad);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        //内容图片
        contentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClick(adEntity, contentImage);
            }
        });

        //关闭按钮
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送广告关闭的日志
                ClickLog.report("229", null);
                setVisibility(GONE);
                // The cast requires the view to be created with an Activity context, otherwise it
                // throws ClassCastException.
                VideoPlayerManager.getInstance((Activity)context).setFullScreen(false);
            }
        });

        //拦截事件
        setOnClickListener(new OnClickListener() {
            // An empty listener still makes the overlay clickable, so taps on its blank area are
            // consumed here instead of reaching views behind it.
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 更新屏幕尺寸
     */
    public void updateScreenLength() {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);

        if (screenWidth > screenHeight) {
            screenLength = screenWidth;
        } else {
            screenLength = screenHeight;
        }
    }

    /**
     * 设置参数
     */
    public void setAdParams(String channelId, String category, String newsId) {
        // These values are only stored and take effect on the next loadAd, so set them before
        // loading.
        this.channelId = channelId;
        this.category = category;
        this.newsId = newsId;
    }

    public void releaseAdManager() {
        VideoAdManager.getInstance(context).release();
    }

    public void handleAdClick(NewsEntity newsEntity, final View view ) {
        VideoAdManager.getInstance(context).clickAd(newsEntity, view);
    }

    public void loadAd() {
        adEntity = VideoAdManager.getInstance(context).fetchAd(newsId, channelId, category);

        // An ad whose list image is null or empty is treated as no ad at all.
        if (adEntity == null || adEntity.getLbimg() == null || adEntity.getLbimg().size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        // Full screen is set before the view becomes visible; the close button undoes it.
        VideoPlayerManager.getInstance((Activity)context).setFullScreen(true);
        setVisibility(View.VISIBLE);

        VideoAdManager.getInstance(context).exposeAd(adEntity, rootView);

        //set the size of the ad layout
        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
        // Width is two fifths of the longer side and height five sixths of that, with integer
        // division: 1920 gives 768 by 640, and 1000 gives 400 by 333.
        layoutParams.width = screenLength * 2 / 5;
        layoutParams.height = layoutParams.width * 5 / 6;
        adLayout.setLayoutParams(layoutParams);

        // Only the first image in the list is loaded.
        ImageLoader.load(context, contentImage, adEntity.getLbimg().get(0).getSrc());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering again here lets a view that was detached and then reattached receive
        // notifications again.
        NotifyCenter.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        NotifyCenter.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data is cast to NotifyMsgEntity; code 158 hides the ad without resetting the full screen
        // flag.
        if(((NotifyMsgEntity) data).getCode() == 158){
            setVisibility(GONE);
        }
    }
}
