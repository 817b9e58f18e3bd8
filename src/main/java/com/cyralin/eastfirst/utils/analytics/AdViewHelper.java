/*
 * Builds a full-screen white overlay with a skip label, then shows it, counts down and removes it.
 * createView must run first and its view must be added to a layout, since show and finish do
 * nothing to the overlay while adView is null. startCountdown updates the label every second and
 * calls finish when time runs out; finish removes the overlay and fires the callback once.
 */
package com.cyralin.eastfirst.utils.analytics;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.callback.TimeoutCallback;

/**
 * 回到前台时盖在页面上的开屏广告层：显示时记录展示时间（"last_show_ad_time"），
 * 倒计时结束或点“跳过”后移除
 */
public class AdViewHelper {

    private final Activity activity;
    private FrameLayout adView;
    private TextView skipView;
    private CountDownTimer timer;
    private TimeoutCallback callback;

    public AdViewHelper(Activity activity) {
        this.activity = activity;
    }

    public View createView() {
        adView = new FrameLayout(activity);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adView.setBackgroundColor(Color.WHITE);
        // A clickable overlay takes touches itself instead of passing them to the page underneath.
        adView.setClickable(true);
        // Stays hidden until show is called.
        adView.setVisibility(View.GONE);

        skipView = new TextView(activity);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x88000000);
        skipView.setPadding(24, 12, 24, 12);
        skipView.setText("跳过");
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping skip ends the ad early through the same path as the timeout, so the
                // callback still fires.
                finish();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(0, 48, 32, 0);
        adView.addView(skipView, lp);
        return adView;
    }

    public void show() {
        if (adView == null) {
            return;
        }
        adView.setVisibility(View.VISIBLE);
        // bringToFront lifts the overlay above sibling views that were added after it.
        adView.bringToFront();
        PreferenceUtils.putLong(activity, "last_show_ad_time", System.currentTimeMillis());
    }

    public void startCountdown(int millis, TimeoutCallback timeoutCallback) {
        this.callback = timeoutCallback;
        // Any earlier timer is cancelled, so two countdowns never both run against the same
        // overlay.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (skipView != null) {
                    // Rounds the remaining time up to whole seconds; for example, 4200 ms gives
                    // (4200+999)/1000 = 5, so the label never shows 0 while time remains.
                    skipView.setText("跳过 " + ((millisUntilFinished + 999) / 1000));
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        timer.start();
    }

    private void finish() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (adView != null) {
            adView.setVisibility(View.GONE);
            // The overlay is removed from its parent as well as hidden, so a later show has
            // nothing visible on screen until a new view from createView is attached.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
        }
        if (callback != null) {
            // The callback is cleared before it runs, so a skip tap and the timer finishing
            // together still call it only once.
            TimeoutCallback cb = callback;
            callback = null;
            cb.onTimeout();
        }
    }
}
