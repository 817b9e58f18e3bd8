/*
 * Compound view that inflates a fixed layout into itself and colors its location icon and divider
 * line from the global night-mode flag. Both constructors end in initView, which inflates, looks
 * up the two child views, then applies the theme once; updateTheme can be called again later.
 */
package com.cyralin.eastfirst.business.channel.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

public class CityChangeView extends LinearLayout{

    private ImageView locationImage;
    private Context context;
    private View lineView;

    public CityChangeView(Context context) {
        // Passes a null AttributeSet so both construction paths share the same setup.
        this(context, null);
    }


    public CityChangeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        //将布局资源文件解析成对应的View对象，并添加到当前视图中
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below can find them; updateTheme has to run after these lookups, because it
        // uses both fields.
        inflater.inflate(R.layout.change_city_view_layout, this, true);
        locationImage = findViewById(R.id.location_img);
        lineView = findViewById(R.id.line);
        updateTheme();
    }

    /**
     * Call again whenever the theme flag changes. When isNightMode is true, only the icon changes
     * and the line keeps whatever color it already had.
     */
    public void updateTheme() {
        if (BaseApplication.isNightMode) {
            locationImage.setImageResource(R.drawable.weather_location_night);
        } else {
            lineView.setBackgroundColor(Color.parseColor("#e8e8e8"));
            locationImage.setImageResource(R.drawable.weather_location_day);
        }
    }
}
