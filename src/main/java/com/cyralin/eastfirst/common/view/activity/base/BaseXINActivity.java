/*
 * Adds a right-swipe exit and four fling callbacks on top of BaseActivity. A GestureDetector
 * created in onCreate receives single-pointer touch events from dispatchTouchEvent once
 * setSwipeEnabled(true) has been called; events it does not consume go through normal dispatch.
 * onScroll closes the activity on a mostly horizontal rightward drag below topOffset in portrait.
 * onFling reports the direction to the SwipeListener set by the subclass.
 */
package com.cyralin.eastfirst.common.view.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastnews.R;

/**
 * 右滑退出，并回调上下左右滑动手势
 */
public class BaseXINActivity extends BaseActivity implements GestureDetector.OnGestureListener {

    private boolean swipeEnabled = false;
    private boolean scrollEnabled = false;
    private GestureDetector gestureDetector;
    private SwipeListener swipeListener;
    /**
     * Minimum y that both ends of the swipe-exit gesture must exceed; it is computed once in
     * onCreate.
     */
    int topOffset;

    /**
     * 创建 BaseXINActivity
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // E.g. a screen width of 1080 and a 60 px status bar give 1080 * 9 / 16 = 607 (integer
        // division), then 607 + 60 + 100 = 767.
        topOffset = ScreenUtils.getScreenWidth(this) * 9 / 16 + ScreenUtils.getStatusBarHeight((Context) this) + 100;
        initGestureDetector();
    }

    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getApplicationContext(),this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 多点触控时不处理滑动手势
        boolean dispatch = true;
        if(ev.getPointerCount() > 1){
            if(!super.dispatchTouchEvent(ev)){
                dispatch = false;
            }
        }
        else if(swipeEnabled) {
            // 手势未消费时交给默认分发
            if(!gestureDetector.onTouchEvent(ev)){
                // The detector returns true only when onScroll triggers the exit, since onDown,
                // onSingleTapUp and onFling all return false; every other event still reaches the
                // views.
                if(!super.dispatchTouchEvent(ev)){
                    dispatch = false;
                }
            }
        }else{
            // With swiping disabled the detector sees no events at all, so neither the exit nor
            // the fling callbacks fire.
            dispatch = super.dispatchTouchEvent(ev);
        }
        return dispatch;
    }


    /**
     * 设置是否可以左右移动
     *
     * @param enabled 是否可以左右移动
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }


    /**
     * 设置是否可以滚动
     *
     * @param enabled 是否可以滚动
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }


    /**
     * 设置状态栏是否透明（内容延伸到状态栏下）
     *
     * @param translucent 是否透明
     */
    public void setStatusBarTranslucent(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * 设置滑动监听器
     *
     * @param listener 滑动监听器
     */
    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }





    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The exit needs a rightward drag of more than 150 px, less than 60 px of vertical drift, both
     * the start and the current point below topOffset, and portrait orientation. E.g. a drag from
     * (100, 900) to (260, 930) with topOffset 767 exits. Returning true makes dispatchTouchEvent
     * withhold the event from the views.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // 右滑返回
        if (e2.getX() - e1.getX() > 150 && Math.abs(e1.getY()-e2.getY()) < 60 && e1.getY() > topOffset && e2.getY() > topOffset) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A fling is horizontal when |dx| > |dy|. A leftward move over 50 px calls onSwipeLeft, and
     * any rightward move calls onSwipeRight. Leftward moves of 50 px or less report nothing.
     * Vertical flings call onSwipeUp for an upward move over 50 px, and onSwipeDown otherwise,
     * small upward moves included. Nothing is reported without a listener, and returning false
     * leaves the event to normal dispatch.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float dx = e1.getX() - e2.getX();
        float dy = e1.getY() - e2.getY();

        //横向滑动
        if (Math.abs(dx) > Math.abs(dy)) {
            if ((e1.getX() - e2.getX()) > 50) {
                if (swipeListener != null){
                    //向左
                    swipeListener.onSwipeLeft();
                }
            } else if (dx < 0) {
                if (swipeListener != null){

                    //向右
                    swipeListener.onSwipeRight();
                }
            }
        }
        //纵向滑动
        else{
            if ((e1.getY() - e2.getY()) > 50) {
                if (swipeListener != null){

                    //向上
                    swipeListener.onSwipeUp();
                }
            } else {
                if (swipeListener != null){

                    //向下
                    swipeListener.onSwipeDown();
                }
            }
        }
        return false;
    }



    /**
     * 手势监听器
     */
    public interface SwipeListener{

        /**
         * 向左
         */
        void onSwipeLeft();

        /**
         * 向右
         */
        void onSwipeRight();

        /**
         * 向上
         */
        void onSwipeUp();

        /**
         * 向下
         */
        void onSwipeDown();
    }


}
