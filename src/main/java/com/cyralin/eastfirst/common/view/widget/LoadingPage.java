/*
 * A frame that stacks a loading view, an error hint, an empty hint and a top notification bar.
 * Once the first success arrives, the subclass's content view joins them. Only one state view is
 * visible at a time. show() runs the subclass's onLoad on a new thread and posts the result to the
 * main looper, where it sets the state and updates visibility. A flag blocks a second load while
 * one is running, and once content exists a reload keeps it visible instead of switching to the
 * loading view.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 按加载结果切换显示的页面：加载中、加载失败（点击重试）、无内容、加载成功（子类提供的视图）。
 * show() 在后台线程执行 onLoad，结果回到主线程后切换显示；顶部可显示一条通知（如“已为你更新 N 条”）。
 */
public abstract class LoadingPage extends FrameLayout {

    public enum ResultState {
        STATE_SUCCESSED,
        STATE_ERROR,
        STATE_EMPTY
    }

    /**
     * Internal states: ResultState covers only outcomes, while the loading state exists only here.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_SUCCESSED = 3;

    /**
     * Bound to the main looper, so load results and delayed hides run on the UI thread even though
     * onLoad runs on a worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = STATE_LOADING;
    private View mLoadingView;
    private TextView mErrorView;
    private TextView mEmptyView;
    private View mSuccessView;
    private TextView mNotifyView;
    private String mChannelType;
    /**
     * True from the start of show() until its result is posted back; it makes overlapping calls to
     * show() return early.
     */
    private boolean mLoading;

    public LoadingPage(Context context) {
        super(context);
        initView(context);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        LinearLayout loading = new LinearLayout(context);
        loading.setGravity(Gravity.CENTER);
        loading.setOrientation(LinearLayout.VERTICAL);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        loading.addView(progressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));
        TextView loadingText = createHint(context, R.string.widget_loading);
        loading.addView(loadingText);
        mLoadingView = loading;
        addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mErrorView = createHint(context, R.string.widget_load_failed);
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reuses the last channel and passes refresh as false, so it never calls
                // refreshListView.
                show(mChannelType, false);
            }
        });
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyView = createHint(context, R.string.widget_empty);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mNotifyView = new TextView(context);
        mNotifyView.setGravity(Gravity.CENTER);
        mNotifyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mNotifyView.setTextColor(Color.WHITE);
        mNotifyView.setBackgroundColor(0xCC2196F3);
        mNotifyView.setVisibility(View.GONE);
        // Added last so it draws above the state views; the content view is later inserted at
        // index 0, below all of them.
        addView(mNotifyView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32), Gravity.TOP));

        updateViews();
    }

    private TextView createHint(Context context, int textRes) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setText(textRes);
        return tv;
    }

    private void updateViews() {
        mLoadingView.setVisibility(mState == STATE_LOADING ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(mState == STATE_ERROR ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(mState == STATE_EMPTY ? View.VISIBLE : View.GONE);
        // The content view is created on the first success and kept after that; a null from the
        // subclass leaves no content view.
        if (mState == STATE_SUCCESSED && mSuccessView == null) {
            mSuccessView = onCreateSuccessedView();
            if (mSuccessView != null) {
                addView(mSuccessView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        if (mSuccessView != null) {
            mSuccessView.setVisibility(mState == STATE_SUCCESSED ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 加载 channelType 的数据；refresh 为 true 且已显示过内容时，加载成功后调用 refreshListView
     */
    public void show(String channelType, final boolean refresh) {
        // The channel is stored even while a load is running, so a later retry uses it, but no
        // second load starts.
        mChannelType = channelType;
        if (mLoading) {
            return;
        }
        mLoading = true;
        // With content already shown, the loading view is skipped and the old content stays
        // visible until the result arrives.
        if (mState != STATE_SUCCESSED) {
            mState = STATE_LOADING;
            updateViews();
        }
        final String type = channelType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; a null result falls into the error branch below.
                final ResultState result = onLoad(type);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading = false;
                        // Read before updateViews, which may create the content view, so the first
                        // success does not count as having had content.
                        boolean hadContent = mSuccessView != null;
                        if (result == ResultState.STATE_SUCCESSED) {
                            mState = STATE_SUCCESSED;
                        } else if (result == ResultState.STATE_EMPTY) {
                            mState = STATE_EMPTY;
                        } else {
                            mState = STATE_ERROR;
                        }
                        updateViews();
                        // Example: the first load succeeds, so hadContent is false and there is no
                        // refresh; a later show(type, true) that succeeds calls refreshListView
                        // after the content is made visible.
                        if (refresh && hadContent && mState == STATE_SUCCESSED) {
                            refreshListView();
                        }
                    }
                });
            }
        }).start();
    }

    public void showNotifyInfo(String info) {
        mNotifyView.setText(info);
        mNotifyView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏顶部通知，delay 为 true 时 1.5 秒后隐藏
     */
    public void hiddenNotifyInfo(boolean delay) {
        if (delay) {
            // The posted hide runs 1500 ms later and hides whatever notification is showing at
            // that moment.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotifyView.setVisibility(View.GONE);
                }
            }, 1500);
        } else {
            mNotifyView.setVisibility(View.GONE);
        }
    }

    /** 加载成功后显示的视图 */
    public abstract View onCreateSuccessedView();

    /** 在后台线程中加载数据，返回结果状态 */
    public abstract ResultState onLoad(String channelType);

    /** 刷新已显示的内容 */
    public abstract void refreshListView();
}
