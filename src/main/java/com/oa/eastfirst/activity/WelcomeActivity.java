package com.oa.eastfirst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.presentation.presenter.FeedAdPresenter;
import com.cyralin.eastfirst.common.presentation.presenter.TitleLoader;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.WelcomeView;
import com.cyralin.eastfirst.common.view.fragemnt.CommentPageCallback;
import com.cyralin.eastfirst.utils.AdLinkOpener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfoUtils;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎页，即应用启动页
 */
public class WelcomeActivity extends Activity implements WelcomeView, CommentPageCallback {

    TitleLoader presenter;
    FeedAdPresenter adPresenter;
    List<NewsEntity> newsList;
    String skipText;
    String skipAdText;
    String skipNewsText;

    NewsEntity firstAd;
    NewsEntity secondAd;

    private RelativeLayout adsLayout;
    private TextView skipButton;
    private ImageView adImageA;
    private ImageView adImageB;
    GestureDetectorCompat leftGestureDetector;
    GestureDetectorCompat rightGestureDetector;

    private Handler loadHandler;


    private Timer countdownTimer;
    private Handler countdownHandler;

    /**
     * adIndex is the index of the next entry to preload, and its parity picks which image shows at
     * each swap.
     */
    private int adIndex = 0;
    /**
     * Seconds left on screen. It starts at entries × adDivisor and ends the splash at zero.
     */
    private int countdown;

    private boolean skipClicked;
    /**
     * Set when an ad link was opened outside this screen, so that coming back goes straight to
     * MainActivity.
     */
    private boolean returnedFromAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved view state is restored if the activity is recreated.
        super.onCreate(null);
        setContentView(R.layout.activity_welcome);

        // Post the 3-second fallback launch before loading, so MainActivity still opens if results
        // never arrive; showAds cancels it.
        scheduleLaunch();

        adPresenter = new FeedAdPresenter(this, this);
        presenter = new TitleLoader(this, this, this);
        presenter.load();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromAd) {
            Bundle newsBundle = getIntent().getBundleExtra("NewsBundle");
            launchMain(newsBundle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        // Removing pending messages keeps the delayed launch and countdown ticks from firing after
        // destroy. A null loadHandler also makes a late showAds return early.
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
            loadHandler = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    public void scheduleLaunch() {
        Bundle newsBundle = getIntent().getBundleExtra("NewsBundle");
        launchAfterDelay(newsBundle);
    }

    public void initViews() {
        adsLayout = (RelativeLayout) findViewById(R.id.adsRl);
        skipButton = (TextView) findViewById(R.id.tv_pass);
        adImageA = (ImageView) findViewById(R.id.iv_ad_a);
        adImageB = (ImageView) findViewById(R.id.iv_ad_b);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipClicked = true;
                // Stop the ticks first so the countdown cannot call launchMain a second time.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                Bundle newsBundle = getIntent().getBundleExtra("NewsBundle");
                launchMain(newsBundle);
            }
        });

        // The position argument ties each detector to one image: 0 opens firstAd, 1 opens
        // secondAd.
        leftGestureDetector = new GestureDetectorCompat(this, new AdGestureListener(0));
        rightGestureDetector = new GestureDetectorCompat(this, new AdGestureListener(1));

        adImageA.setOnTouchListener(leftTouchListener);
        adImageB.setOnTouchListener(rightTouchListener);
    }

    private View.OnTouchListener leftTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.e("zhangsan", "===>ad====>aTouch");

            leftGestureDetector.onTouchEvent(event);
            // Consuming every event keeps the whole gesture, including the up event the detector
            // needs to see a tap.
            return true;
        }
    };

    private View.OnTouchListener rightTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.e("zhangsan", "===>ad====>bTouch");

            rightGestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private class AdGestureListener extends GestureDetector.SimpleOnGestureListener {

        private int position;

        public AdGestureListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what lets the detector go on to report the single tap.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("zhangsan", "ad===>tap");

            if (position == 0) {
                onAdClicked(firstAd);
            } else {
                onAdClicked(secondAd);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are consumed and do nothing.
            return true;
        }
    }

    /**
     * A missing ad or empty URL goes straight to MainActivity. A numeric URL ignores the tap and
     * the countdown keeps running. Otherwise the countdown stops and the click is reported before
     * anything opens.
     */
    private void onAdClicked(NewsEntity ad) {

        if (ad == null || TextUtils.isEmpty(ad.getUrl())) {
            Bundle newsBundle = getIntent().getBundleExtra("NewsBundle");
            launchMain(newsBundle);
            return;
        }

        String adUrl = ad.getUrl();
        if (NumberUtils.isNumber(adUrl)) {
            return;
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        adPresenter.reportAdStat("click", ad, null);

        if ("1".equals(ad.getIsadv())) {
            AdLinkOpener.open(WelcomeActivity.this, ad.getUrl());
            // This screen stays open behind the external link, and onResume then continues to
            // MainActivity.
            returnedFromAd = true;
        } else {
            // Entries that are not ads replace the splash instead: the news page opens and this
            // activity finishes.
            NewsJumpUtils.openNews(this, null, adUrl, "from_splash_ad");
            finish();
        }
    }

    @Override
    public void showAds(List<NewsEntity> ads) {
        if (loadHandler == null || ads == null || ads.isEmpty()) {
            return;
        }

        // Results arrived, so the 3-second fallback is cancelled and the countdown now decides
        // when to leave.
        loadHandler.removeCallbacksAndMessages(null);
        newsList = new ArrayList<>();
        newsList.addAll(ads);
        if (newsList == null || newsList.size() == 0) {
            return;
        }

        skipAdText = getResources().getString(R.string.skip_ad);
        skipNewsText = getResources().getString(R.string.skip_news);

        // Each entry gets adDivisor seconds. For example, 3 entries and an adDivisor of 5 give 15.
        countdown = newsList.size() * FeedAdPresenter.adDivisor;

        // adIndex is 0 here. Afterwards it points at the entry preloaded into adImageB.
        firstAd = ads.get(adIndex);
        loadAdImage(firstAd, adImageA);
        adPresenter.reportAdStat("show", firstAd, null);
        adIndex++;

        if (adIndex < newsList.size()) {
            secondAd = newsList.get(adIndex);
            loadAdImage(secondAd, adImageB);
        }

        adImageA.setVisibility(View.VISIBLE);
        adImageB.setVisibility(View.VISIBLE);

        if ("1".equals(firstAd.getIsadv())) {
            skipText = skipAdText;
        } else {
            skipText = skipNewsText;
        }

        // The count is passed as a String, so skip_ad and skip_news must use %s; %d would throw.
        String buttonText = String.format(skipText, "" + countdown);
        skipButton.setText(buttonText);

        if (countdownHandler == null) {
            countdownHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 200：每秒倒计时；300：显示跳过按钮
                    switch (msg.what) {
                        case 200:
                            updateCountdown();
                            break;

                        case 300:
                            skipButton.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            };
            // The skip button appears 300 ms after the first results. Only the call that creates
            // the handler sends this.
            countdownHandler.sendEmptyMessageDelayed(300, 300);
        }

        // A daemon timer ticks once a second, first after one second. countdownTask is a single
        // TimerTask and can be scheduled only once, so this line must be reached only once.
        countdownTimer = new Timer(true);
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    /**
     * Runs on the handler's thread once per tick. With 3 entries and an adDivisor of 5, it counts
     * from 15, swaps at 10 and 5, and launches at 0.
     */
    private void updateCountdown() {
        countdown--;
        if (countdown == 0) skipButton.setVisibility(View.GONE);

        if (countdown == newsList.size() * FeedAdPresenter.adDivisor) {
            return;
        }

        if (countdown == 0) {
            // Cancel the task so no tick follows the launch.
            countdownTask.cancel();
            Bundle newsBundle = getIntent().getBundleExtra("NewsBundle");
            launchMain(newsBundle);
            return;
        } else if (countdown % FeedAdPresenter.adDivisor == 0) {
            // Even adIndex shows firstAd on adImageA and odd shows secondAd on adImageB. The
            // hidden image then preloads the entry at adIndex.
            if (adIndex % 2 == 0) {
                adImageA.setVisibility(View.VISIBLE);
                adImageB.setVisibility(View.GONE);

                adPresenter.reportAdStat("show", firstAd, null);

                adIndex++;
                if ("1".equals(firstAd.getIsadv())) {
                    skipText = skipAdText;
                } else {
                    skipText = skipNewsText;
                }

                if (adIndex < newsList.size()) {
                    secondAd = newsList.get(adIndex);
                    loadAdImage(secondAd, adImageB);
                }
            } else {
                adImageB.setVisibility(View.VISIBLE);
                adImageA.setVisibility(View.GONE);

                adPresenter.reportAdStat("show", secondAd, null);

                adIndex++;
                if ("1".equals(secondAd.getIsadv())) {
                    skipText = skipAdText;
                } else {
                    skipText = skipNewsText;
                }

                if (adIndex < newsList.size()) {
                    firstAd = newsList.get(adIndex);
                    loadAdImage(firstAd, adImageA);
                }
            }
        }

        String buttonText = String.format(skipText, "" + countdown);
        skipButton.setText(buttonText);
    }

    private void loadAdImage(NewsEntity ad, ImageView target) {
        // Entries without images leave the view as it was. Only the first image is used.
        if (ad == null || ad.getLbimg() == null || ad.getLbimg().size() == 0) {
            return;
        }


        ImageLoader.loadThumbnail(this, target, ad.getLbimg().get(0).getSrc());
    }

    @Override
    public void onChannelCount(int count) {
        adPresenter.loadAds(count);
    }

    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // The timer thread must not touch views, so each tick is handed to countdownHandler,
            // which runs updateCountdown.
            Message message = new Message();
            message.what = 200;
            Handler handler = countdownHandler;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    };


    private void launchAfterDelay(final Bundle bundle) {
        Runnable runhread = new Runnable() {
            @Override
            public void run() {
                launchMain(bundle);
            }
        };

        if (loadHandler == null) {
            loadHandler = new Handler();
        }
        // Fallback: with no results within 3000 ms, MainActivity opens anyway.
        loadHandler.postDelayed(runhread, 3000);
    }

    /**
     * Every exit path ends here: fallback, skip, countdown end, return from an ad link, and a tap
     * without a URL. It forwards NewsBundle when present and finishes this screen.
     */
    public void launchMain(Bundle bundle) {
        adPresenter.disableAds();

        boolean isFirstOpen = PreferenceUtils.getBoolean(AppUtils.getContext(), "is_app_first_open", true);
        if (isFirstOpen) {
            // Only the very first launch stores this value. It holds epoch milliseconds, not a day
            // count.
            long firstOpenTime = System.currentTimeMillis();
            PreferenceUtils.putBoolean(AppUtils.getContext(), "is_app_first_open", false);
            PreferenceUtils.putLong(AppUtils.getContext(), "days", firstOpenTime);
            DeviceInfoUtils.setFirstOpen(true);
        } else {
            DeviceInfoUtils.setFirstOpen(false);
        }
        Intent intent = new Intent(this, MainActivity.class);
        if (bundle != null) {
            intent.putExtra("NewsBundle", bundle);
        }
        startActivity(intent);
        finish();
        // Called after finish so the slide animation applies to this transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
