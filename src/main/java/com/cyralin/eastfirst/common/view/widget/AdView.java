/*
 * Renders one ad NewsEntity inside a detail page, either as a single large image or as a row of
 * three thumbnails, chosen by the entity's bigpic value. The matching layout is inflated into this
 * view on the first call that passes the image checks and is reused after that, and each call
 * sizes the images from the screen width, loads them through ImageLoader and applies day or night
 * colours from the global night-mode flag. updataNightView replays fillAd with the stored entity
 * so a theme switch redraws it.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.List;

public class AdView extends LinearLayout {

    /**
     * The last entity passed to fillAd, read again by updataNightView.
     */
    private NewsEntity mNewsEntity;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Inflated child layout; null until fillAd first passes its image checks.
     */
    private View mAdView;

    public void fillAd(NewsEntity newsEntity) {
        // Stored before the checks below, so the entity is kept even when fillAd returns early
        // without drawing.
        mNewsEntity = newsEntity;
        TextView mTopic;
        TextView mPublishTime;
        TextView mSource;
        LinearLayout mBackground;
        // Only the exact string "1" picks the large-image layout; null or any other value takes
        // the three-thumbnail branch.
        if ("1".equals(newsEntity.getBigpic())) {
            List<Image> images = newsEntity.getLbimg();
            // Without a first image nothing is inflated or changed, so any earlier ad content
            // stays on screen.
            if (images == null || images.size() == 0) {
                return;
            }

            if (mAdView == null) {

                mAdView = AppUtils.inflateLayout(R.layout.layout_newsdetail_ad_bigimg);
                LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                addView(mAdView, param);

            }
            mBackground = (LinearLayout) mAdView.findViewById(R.id.ll_item);
            LinearLayout listview_item_backgroud = (LinearLayout) mAdView.findViewById(R.id.root_content);
            mTopic = (TextView) mAdView.findViewById(R.id.txt_toptitle);
            ImageView mImage = (ImageView) mAdView.findViewById(R.id.img_topnews);
            mSource = (TextView) mAdView.findViewById(R.id.tv_source);
            mPublishTime = (TextView) mAdView.findViewById(R.id.tv_time);

            float density = getContext().getResources().getDisplayMetrics().density;

            // The view's context must be an Activity here, or this cast fails.
            int windWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
            Image image = images.get(0);
            float ratio;
            int height = image.getImgheight();
            int width = image.getImgwidth();
            // Height over width of the first image, falling back to 0.5 when either side is zero
            // or negative.
            if (height > 0 && width > 0) {
                ratio = ((float) height) / width;
            } else {
                ratio = 0.5f;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
            // The image spans the screen less 30dp and keeps the ratio: on a 1080px screen at
            // density 3 the width is 1080 - 90 = 990px, and a 600 wide by 300 high image gives a
            // height of 495px.
            layoutParams.width = windWidth - (int) (30 * density);
            layoutParams.height = (int) (ratio * layoutParams.width);

            String imgUrl = mNewsEntity.getLbimg().get(0).getSrc();
            AppUtils.setTagStyle(mPublishTime, 0, true);
            // Night mode dims the image to 70% and loads it with the night placeholder; day mode
            // restores full opacity and loads only when the URL is non-empty.
            if (BaseApplication.isNightMode) {
                ViewHelper.setAlpha(mImage, 0.7f);
                ImageLoader.loadThumbnailWithPlaceholder(getContext(),mImage, imgUrl,
                        R.drawable.mo_top_news_night);
                listview_item_backgroud.setBackgroundResource(R.drawable.news_detail_ad_bg_night);
                mPublishTime.setTextColor(Color.GRAY);
                mPublishTime.setBackgroundColor(0x66000000);
                mTopic.setTextColor(0xff999999);

            } else {
                if (!TextUtils.isEmpty(imgUrl)) {
                    ViewHelper.setAlpha(mImage, 1f);
                    ImageLoader.loadThumbnailWithPlaceholder(getContext(),mImage, imgUrl, R.drawable.mo_top_news);

                }
                listview_item_backgroud.setBackgroundResource(R.drawable.news_detail_ad_bg_day);
                mPublishTime.setTextColor(Color.WHITE);
                mPublishTime.setBackgroundColor(0x66000000);
                mTopic.setTextColor(0xff999999);
            }

            mTopic.setText(mNewsEntity.getTopic());
            mSource.setText(mNewsEntity.getSource());
            if (BaseApplication.isNightMode) {
                mBackground.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);
                mSource.setTextColor(getContext().getResources().getColor(R.color.night_source));
            } else {
                mBackground.setBackgroundResource(R.drawable.listview_item_backgroud);

                mSource.setTextColor(getContext().getResources().getColor(R.color.day_source));
            }

        } else {
            List<Image> images = newsEntity.getMiniimg();
            // Three thumbnails need at least three mini images; with fewer, the method returns
            // before anything is drawn.
            if (images == null || images.size() < 3) {
                return;
            }
            if (mAdView == null) {
                mAdView = AppUtils.inflateLayout(R.layout.layout_ad);
                LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                addView(mAdView, param);
            }

            mBackground = (LinearLayout) mAdView.findViewById(R.id.ll_item);

            mTopic = (TextView) mAdView.findViewById(R.id.tv_topic);
            mSource = (TextView) mAdView.findViewById(R.id.tv_source);
            mPublishTime = (TextView) mAdView.findViewById(R.id.tv_time);

            ImageView imageIv1 = (ImageView) mAdView.findViewById(R.id.iv1);
            ImageView imageIv2 = (ImageView) mAdView.findViewById(R.id.iv2);
            ImageView imageIv3 = (ImageView) mAdView.findViewById(R.id.iv3);

            float density = getContext().getResources().getDisplayMetrics().density;
            int imgWidth = 0, imgHeight;
            int windWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
            Image image = images.get(0);
            // iv2 and iv3 share a width of a third of the screen less 46dp, with height from the
            // first image's ratio or else a quarter of that span: at 1080px and density 3 the span
            // is 942px, the width 314px, and a 300 wide by 200 high image gives 209px, otherwise
            // 235px.
            if (image.getImgwidth() > 0 && image.getImgheight() > 0) {
                float ratio;
                int height = image.getImgheight();
                int width = image.getImgwidth();
                imgWidth = (windWidth - (int) (46 * density)) / 3;
                ratio = ((float) height) / width;
                imgHeight = (int) (ratio * imgWidth);
            } else {
                imgWidth = (windWidth - (int) (46 * density)) / 3;
                imgHeight = (windWidth - (int) (46 * density)) / 4;
            }
            LayoutParams layoutParamsIv1 = (LayoutParams) imageIv1.getLayoutParams();
            // iv1 is sized on its own from a 40dp margin as a third by a quarter of the span,
            // ignoring the ratio; on the same screen it is 320 by 240px.
            layoutParamsIv1.width = (windWidth - (int) (40 * density)) / 3;
            layoutParamsIv1.height = (windWidth - (int) (40 * density)) / 4;
            imageIv1.setLayoutParams(layoutParamsIv1);

            LayoutParams layoutParamsIv2 = (LayoutParams) imageIv2.getLayoutParams();
            layoutParamsIv2.width = imgWidth;
            layoutParamsIv2.height = imgHeight;
            imageIv2.setLayoutParams(layoutParamsIv2);

            LayoutParams layoutParamsIv3 = (LayoutParams) imageIv3.getLayoutParams();
            layoutParamsIv3.width = imgWidth;
            layoutParamsIv3.height = imgHeight;
            imageIv3.setLayoutParams(layoutParamsIv3);

            AppUtils.setTagStyle(mPublishTime, 0, true);
            // The three loads read miniimg again by index, which the size check above keeps in
            // range.
            if (BaseApplication.isNightMode) {
                ViewHelper.setAlpha(imageIv1, 0.7f);
                ViewHelper.setAlpha(imageIv2, 0.7f);
                ViewHelper.setAlpha(imageIv3, 0.7f);
                ImageLoader.loadThumbnailWithPlaceholder(getContext(),imageIv1, mNewsEntity.getMiniimg().get(0).getSrc(),
                        R.drawable.detail_backgroud_night);
                ImageLoader.loadThumbnailWithPlaceholder(getContext(),imageIv2, mNewsEntity.getMiniimg().get(1).getSrc(),
                        R.drawable.detail_backgroud_night);
                ImageLoader.loadThumbnailWithPlaceholder(getContext(),imageIv3, mNewsEntity.getMiniimg().get(2).getSrc(),
                        R.drawable.detail_backgroud_night);
                AppUtils.setTagStyle(mPublishTime, 0, false);
            } else {
                ViewHelper.setAlpha(imageIv1, 1f);
                ViewHelper.setAlpha(imageIv2, 1f);
                ViewHelper.setAlpha(imageIv3, 1f);

                ImageLoader.loadThumbnailWithPlaceholder(getContext(),imageIv1, mNewsEntity.getMiniimg().get(0).getSrc(),
                        R.drawable.detail_backgroud);
                ImageLoader.loadThumbnailWithPlaceholder(getContext(),imageIv2, mNewsEntity.getMiniimg().get(1).getSrc(),
                        R.drawable.detail_backgroud);
                ImageLoader.loadThumbnailWithPlaceholder(getContext(),imageIv3, mNewsEntity.getMiniimg().get(2).getSrc(),
                        R.drawable.detail_backgroud);
                AppUtils.setTagStyle(mPublishTime, 0, false);
            }
        }

        // Runs for both layouts; in the large-image case it repeats the background and source
        // colours and replaces the grey topic colour set earlier with the theme's colour resource.
        mTopic.setText(mNewsEntity.getTopic());
        mSource.setText(mNewsEntity.getSource());
        // The one-argument setTextSize takes the size in sp.
        mPublishTime.setTextSize(8);
        if (BaseApplication.isNightMode) {
            mBackground.setBackgroundResource(R.drawable.night_newsdetail_listview_item_backgroud);
            mSource.setTextColor(getContext().getResources().getColor(R.color.night_source));
            mTopic.setTextColor(getContext().getResources().getColor(R.color.night_tv_topic));
        } else {
            mBackground.setBackgroundResource(R.drawable.listview_item_backgroud);
            mSource.setTextColor(getContext().getResources().getColor(R.color.day_source));
            mTopic.setTextColor(getContext().getResources().getColor(R.color.news_source_day));

        }
    }

    /**
     * Needs an earlier fillAd, since it passes mNewsEntity straight back in.
     */
    public void updataNightView() {
        fillAd(mNewsEntity);
    }
}
