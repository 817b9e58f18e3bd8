/*
 * Shows a city name and its weather in a horizontal row, driven by local broadcasts keyed by the
 * "cityName" extra. An update_weather broadcast for this view's city shows the loading text and
 * starts a fetch. A get_weather broadcast carrying a WeatherInfo stores it and shows the weather
 * text. The receiver is registered in the constructor and again on attach, and is removed on
 * detach.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.WeatherFetcher;
import com.cyralin.eastfirst.common.domain.model.WeatherInfo;
import com.cyralin.eastnews.R;

/**
 * 城市频道顶部的天气行：显示城市名和天气状态。收到本地广播 update_weather（同城市）时请求天气，
 * 收到 get_weather（同城市）时显示结果。
 */
public class WeatherHeaderView extends LinearLayout {

    /**
     * The only city this view reacts to; when it is null, every broadcast is ignored.
     */
    private String mCityName;
    private TextView mCityView;
    private TextView mWeatherView;
    /**
     * The most recent result; it stays null until a matching get_weather broadcast carries a
     * WeatherInfo.
     */
    private WeatherInfo mWeatherInfo;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cityName = intent.getStringExtra("cityName");
            // Broadcasts for any other city, or with no cityName extra, are dropped before the
            // action is checked.
            if (mCityName == null || !mCityName.equals(cityName)) {
                return;
            }
            if ("update_weather".equals(intent.getAction())) {
                mWeatherView.setText(R.string.widget_weather_loading);
                // The fetch result is not shown here; the text changes only when a get_weather
                // broadcast for this city arrives.
                WeatherFetcher.fetchWeather(getContext().getApplicationContext(), cityName, cityName);
            } else if ("get_weather".equals(intent.getAction())) {
                Object response = intent.getSerializableExtra("response");
                // A missing or non-WeatherInfo response is ignored and the current text stays as
                // it is.
                if (response instanceof WeatherInfo) {
                    mWeatherInfo = (WeatherInfo) response;
                    WeatherInfo.Weather weather = mWeatherInfo.getWeatherinfo();
                    if (weather != null) {
                        // For example, weather "Sunny" and temp "25" display as "Sunny 25℃".
                        mWeatherView.setText(weather.getWeather() + " " + weather.getTemp() + "℃");
                    } else {
                        mWeatherView.setText(R.string.widget_weather_updated);
                    }
                }
            }
        }
    };

    public WeatherHeaderView(Activity activity, String cityName) {
        super(activity);
        this.mCityName = cityName;
        initView(activity);
        // 在构造时注册，保证紧接着发出的 update_weather 能收到
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_weather");
        filter.addAction("get_weather");
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, filter);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(12), dp(8), dp(12), dp(8));
        // Night mode is read once here, so these colours do not follow later mode changes.
        boolean night = BaseApplication.isNightMode;

        ImageView icon = new ImageView(context);
        icon.setImageResource(night ? R.drawable.weather_location_night : R.drawable.weather_location_day);
        addView(icon, new LayoutParams(dp(16), dp(16)));

        mCityView = new TextView(context);
        mCityView.setText(mCityName);
        mCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mCityView.setTextColor(night ? Color.parseColor("#8a8a8a") : Color.parseColor("#333333"));
        mCityView.setPadding(dp(6), 0, dp(12), 0);
        addView(mCityView);

        mWeatherView = new TextView(context);
        mWeatherView.setText(R.string.widget_weather_loading);
        mWeatherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mWeatherView.setTextColor(night ? Color.parseColor("#6a6a6a") : Color.parseColor("#666666"));
        addView(mWeatherView);
    }

    public WeatherInfo getWeatherInfo() {
        return mWeatherInfo;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops delivery to a view that is off screen and releases the manager's reference to this
        // receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_weather");
        filter.addAction("get_weather");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        // Unregistering first leaves exactly one registration, whether the constructor's
        // registration is still active or was removed by an earlier detach.
        manager.unregisterReceiver(mReceiver);
        manager.registerReceiver(mReceiver, filter);
    }
}
