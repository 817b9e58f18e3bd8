/*
 * Lets the user drag the page content to the right, then either dismisses it or snaps it back. All
 * touch logic is in handleTouch. It is fed either by an OnTouchListener on a separate touch view,
 * or, when the touch view is this layout, by onInterceptTouchEvent until a slide starts and by
 * onTouchEvent after that. The drag is shown by scrolling this layout's content to negative x
 * offsets. Once mFinished is set, nothing here clears it, so later drags are ignored.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 右滑关闭页面的布局：在触摸视图上向右滑动时内容跟随手指，松手时超过三分之一宽度则滑出并回调
 * onSildingFinish，否则回到原位。按下时回调 onTouchDown。
 */
public class SildingFinishLayout extends RelativeLayout {

    public interface OnSildingFinishListener {
        void onSildingFinish();

        void onTouchDown();
    }

    private OnSildingFinishListener mListener;
    private View mTouchView;
    private boolean mAllowSlide = true;
    /**
     * The system touch slop in pixels. A drag shorter than this never starts a slide.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSliding;
    private boolean mFinished;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.mListener = listener;
    }

    public void setAllowSlide(boolean allowSlide) {
        this.mAllowSlide = allowSlide;
    }

    /**
     * 设置接收右滑手势的视图，传入本布局时由本布局拦截子视图的横向滑动
     */
    public void setTouchView(View touchView) {
        this.mTouchView = touchView;
        if (touchView != null && touchView != this) {
            touchView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The value before the call matters on UP. handleTouch clears mSliding there,
                    // yet the event that ends a slide must still be consumed.
                    boolean wasSliding = mSliding;
                    handleTouch(event);
                    return wasSliding || mSliding;
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchView == this) {
            handleTouch(ev);
            // Once a slide starts, returning true takes the gesture away from the child and sends
            // the remaining events to onTouchEvent.
            if (mSliding) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchView == this && mSliding) {
            handleTouch(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mSliding = false;
                if (mListener != null) {
                    mListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mAllowSlide || mFinished) {
                    break;
                }
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // A slide starts only for a mostly horizontal drag to the right. dx 30 with dy 10
                // starts one (30 > 20), given a slop below 30. dx 30 with dy 20 does not (30 <
                // 40).
                if (!mSliding && dx > mTouchSlop && dx > Math.abs(dy) * 2) {
                    mSliding = true;
                }
                if (mSliding) {
                    // A negative scroll moves the content right. Dragging back past the start
                    // point is clamped to 0, so the content never moves left.
                    scrollTo(-(int) Math.max(0, dx), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    float moved = event.getRawX() - mDownX;
                    // A drag past a third of the width dismisses the page. On a layout 1080 px
                    // wide, a 400 px drag exceeds 360 and finishes; a 300 px drag snaps back.
                    if (moved > getWidth() / 3f) {
                        mFinished = true;
                        scrollTo(-getWidth(), 0);
                        if (mListener != null) {
                            mListener.onSildingFinish();
                        }
                    } else {
                        scrollTo(0, 0);
                    }
                }
                mSliding = false;
                break;
            default:
                break;
        }
    }
}
