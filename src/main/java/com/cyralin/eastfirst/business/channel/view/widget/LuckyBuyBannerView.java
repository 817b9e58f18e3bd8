/*
 * Compound view whose only job is to inflate a fixed banner layout into itself at construction;
 * the one-argument constructor delegates with a null AttributeSet, and no other behavior is
 * defined.
 */
package com.cyralin.eastfirst.business.channel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cyralin.eastnews.R;

public class LuckyBuyBannerView extends LinearLayout{

    private Context context;

    public LuckyBuyBannerView(Context context) {
        this(context, null);
    }


    public LuckyBuyBannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        inflateLayout(context);
    }
    private void inflateLayout(Context context) {
        //将布局资源文件解析成对应的View对象，并添加到当前视图中
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated views are added as children of this view.
        inflater.inflate(R.layout.lucky_buy_banner_layout, this, true);
    }
}
