/*
 * Shows the shared player's track as a bottom bar with a title, elapsed and total time, a seek bar
 * set in percent, and play and close buttons. It registers a progress listener with the player
 * singleton and redraws on every tick. updateProgress shows the bar only while the position is
 * strictly between 0 and 100 percent, so it appears during playback and hides at start, stop,
 * close and completion. Clicks call into the player and post a click log, and the theme follows
 * BaseApplication.isNightMode.
 */
package com.cyralin.eastfirst.business.newsbreakfirst;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyralin.common.utils.time.TimeFormatter;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

public class NewsBreakfastView extends RelativeLayout {

    private Context context;
    private TextView nameText;
    private ImageView playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageView closeButton;
    private NewsBreakfastPlayer.ProgressListener progressListener;

    public NewsBreakfastView(Context context) {
        super(context);
        init(context);
    }

    public NewsBreakfastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.bottom_news_breakfast, this);
        this.context = context;
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        nameText = (TextView) findViewById(R.id.tv_name);
        currentTimeText = (TextView) findViewById(R.id.tv_time_current);
        totalTimeText = (TextView) findViewById(R.id.tv_time_total);
        playButton = (ImageView) findViewById(R.id.iv_start);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        // Draws the player's current state at once, so a view built mid-track shows the right
        // position. A view built with no player stays hidden, because 0 of 0 gives 0 percent.
        updateProgress(NewsBreakfastPlayer.getInstance(this.context).getCurrentPosition(), NewsBreakfastPlayer.getInstance(this.context).getDuration());

        updateTheme();

        bindListeners();
    }

    /**
     * When BaseApplication.isNightMode is set, the night resources are used, otherwise the day
     * ones. Call this again after that flag changes.
     */
    public void updateTheme() {
        if (BaseApplication.isNightMode) {
            setBackgroundResource(R.drawable.night_listview_item_backgroud);
            nameText.setTextColor(getResources().getColor(R.color.color_6));
            currentTimeText.setTextColor(getResources().getColor(R.color.main_blue_night));
            totalTimeText.setTextColor(getResources().getColor(R.color.color_3));
            closeButton.setImageResource(R.drawable.bottom_news_breakfast_close_night);
            seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.news_breakfast_seek_progress_night));
            seekBar.setThumb(context.getResources().getDrawable(R.drawable.news_breakfast_seek_thumb_night));
        } else {
            setBackgroundResource(R.drawable.listview_item_backgroud_day);
            nameText.setTextColor(getResources().getColor(R.color.color_1));
            currentTimeText.setTextColor(getResources().getColor(R.color.main_red_day));
            totalTimeText.setTextColor(getResources().getColor(R.color.color_5));
            closeButton.setImageResource(R.drawable.bottom_news_breakfast_close);
            seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.news_breakfast_seek_progress));
            seekBar.setThumb(context.getResources().getDrawable(R.drawable.news_breakfast_seek_thumb));
        }

        // The play icon also depends on the theme, so it is refreshed here.
        updatePlayIcon(playButton);
    }

    /**
     * Chooses among four icons, start or stop in a day or night form, by isPlaying and the night
     * flag.
     */
    private void updatePlayIcon(ImageView playButton) {
        if (BaseApplication.isNightMode) {
            if (NewsBreakfastPlayer.getInstance(context).isPlaying()) {
                playButton.setImageResource(R.drawable.bottom_news_breakfast_stop_night);
            } else {
                playButton.setImageResource(R.drawable.bottom_news_breakfast_start_night);
            }
        } else {
            if (NewsBreakfastPlayer.getInstance(context).isPlaying()) {
                playButton.setImageResource(R.drawable.bottom_news_breakfast_stop);
            } else {
                playButton.setImageResource(R.drawable.bottom_news_breakfast_start);
            }
        }
    }

    private void bindListeners() {
        // An empty listener makes the bar clickable, so taps on its background are consumed rather
        // than reaching the views beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NewsBreakfastPlayer.getInstance(context).getMediaPlayer() == null) {
                    // The network check needs an Activity for its dialog, so with any other
                    // context this click leaves playback unchanged.
                    if (getContext() instanceof Activity) {
                        if (NewsBreakfastPlayer.getInstance(context).checkNetworkAndConfirm(((Activity) getContext()))) {
                            // Prepared here only when the check returned true; a confirmed mobile
                            // dialog prepares on its own.
                            NewsBreakfastPlayer.getInstance(context).prepare();
                        }
                    }
                } else {
                    if (NewsBreakfastPlayer.getInstance(context).isPlaying()) {
                        NewsBreakfastPlayer.getInstance(context).pause();
                    } else {
                        NewsBreakfastPlayer.getInstance(context).play();
                    }
                }
                //Click
                ClickLog.report("166", "");

                // Right after prepare, isPlaying is still false, so the start icon stays until the
                // first tick after onPrepared redraws it.
                updatePlayIcon(playButton);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Click
                ClickLog.report("167", "");

                setVisibility(GONE);
                // close then sends progress 0, which would also hide the bar through
                // updateProgress.
                NewsBreakfastPlayer.getInstance(context).close();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // progress is a percent, so a 90000 ms track dragged to 30 seeks to 27000 ms.
                // Updates from setProgress have fromUser false and are skipped.
                if (NewsBreakfastPlayer.getInstance(context).isPlaying() && fromUser) {
                    NewsBreakfastPlayer.getInstance(context).seekTo(NewsBreakfastPlayer.getInstance(context).getDuration() * progress / 100);
                }

            }
        });
        progressListener = new NewsBreakfastPlayer.ProgressListener() {
            @Override
            public void onProgress(int progress, int duration) {
                updateProgress(progress, duration);
            }
        };
        // Registered here and again in onAttachedToWindow; the player ignores the duplicate.
        NewsBreakfastPlayer.getInstance(context).addListener(progressListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NewsBreakfastPlayer.getInstance(context).addListener(progressListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detach so the singleton stops calling into a view that is off screen;
        // reattaching adds it back.
        NewsBreakfastPlayer.getInstance(context).removeListener(progressListener);
        super.onDetachedFromWindow();
    }


    private void updateProgress(int progress, int duration) {
        nameText.setText(NewsBreakfastPlayer.getInstance(context).getTitle());
        currentTimeText.setText(TimeFormatter.formatTime(progress)+"/");
        totalTimeText.setText(TimeFormatter.formatTime(duration));
        // A zero duration becomes 1 so the division cannot fail; a progress of 45000 out of 90000
        // gives 50.
        int totalProgress = duration == 0 ? 1 : duration;
        int percent = progress * 100 / totalProgress;
        seekBar.setProgress(percent);
        // 0 percent covers not started, stopped or closed, and 100 covers completed, so both hide
        // the bar.
        if (percent != 0 && percent != 100) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        updatePlayIcon(playButton);
    }
}
