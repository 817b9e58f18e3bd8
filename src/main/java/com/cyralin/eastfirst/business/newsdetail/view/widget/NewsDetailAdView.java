/*
 * Wraps AdView as a detail-page ad slot that stays hidden until bindAd gets a non-null entity. The
 * bound entity is kept so the click handler can pass it to the listener and so night-mode changes
 * can redraw it. Binding null clears it, which hides the view and makes clicks do nothing.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.view.View;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.widget.AdView;

/**
 * 新闻详情页中的广告位：在绑定广告之前不显示；绑定后用 AdView 显示广告卡片，点击交给 OnAdClickListener。
 */
public class NewsDetailAdView extends AdView {

    public interface OnAdClickListener {
        void onAdClick(View view, NewsEntity newsEntity);
    }

    private NewsEntity mAdEntity;
    private OnAdClickListener mOnAdClickListener;

    public NewsDetailAdView(Context context) {
        super(context);
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener is set and an ad is bound.
                if (mOnAdClickListener != null && mAdEntity != null) {
                    mOnAdClickListener.onAdClick(v, mAdEntity);
                }
            }
        });
    }

    public void setNewsDetailContentViewOnAdClickListener(OnAdClickListener listener) {
        this.mOnAdClickListener = listener;
    }

    /**
     * 显示广告，entity 为 null 时隐藏
     */
    public void bindAd(NewsEntity entity) {
        mAdEntity = entity;
        if (entity == null) {
            setVisibility(View.GONE);
            return;
        }
        // The card is filled before the view becomes visible.
        fillAd(entity);
        setVisibility(View.VISIBLE);
    }

    public NewsEntity getAdEntity() {
        return mAdEntity;
    }

    /**
     * 日/夜间模式切换后按当前模式重绘已绑定的广告
     */
    public void onNightModeChanged(int theme) {
        // Skips the redraw when no ad is bound.
        if (mAdEntity != null) {
            updataNightView();
        }
    }
}
