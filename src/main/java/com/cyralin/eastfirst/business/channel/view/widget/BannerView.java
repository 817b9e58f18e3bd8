/*
 * A plain FrameLayout subclass with the three standard view constructors, so it can be inflated
 * from XML or built in code. It adds no behavior of its own.
 */
package com.cyralin.eastfirst.business.channel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 新闻列表顶部的横幅容器：城市频道放入切换城市横幅（CityChangeView），
 * 幸运购频道放入幸运购横幅（LuckyBuyBannerView），点击由页面处理。
 */
public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
