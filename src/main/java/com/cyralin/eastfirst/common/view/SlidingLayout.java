/*
 * Moves this layout sideways to follow horizontal swipes on a separate touch view, then snaps it
 * either fully off to the right or back to zero. setTouchView installs the listener, and
 * handleTouch runs every gesture. The gesture state lives in the fields: the down point, whether a
 * drag has begun, and the slidedOut flag that the next gesture starts from. A drag only begins
 * after the finger moves past the system touch slop, and more sideways than vertically.
 */
package com.cyralin.eastfirst.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 直播间清屏布局：在触摸视图上左右滑动时，本布局的内容跟随手指平移，
 * 松手时超过三分之一宽度则整体滑出（清屏），否则回到原位。
 */
public class SlidingLayout extends FrameLayout {

    private static final int ANIM_DURATION = 200;

    /**
     * Only this view's touches drive the sliding; the layout's own touches are not handled here.
     */
    private View touchView;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Set only when a finger is lifted after a drag; it decides both where the next drag starts
     * and where the snap animation ends.
     */
    private boolean slidedOut;
    private int touchSlop;

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置接收滑动手势的视图（通常为整个页面的根视图）
     */
    public void setTouchView(View view) {
        this.touchView = view;
        if (touchView != null) {
            touchView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return handleTouch(event);
                }
            });
        }
    }

    public boolean isSlidedOut() {
        return slidedOut;
    }

    private boolean handleTouch(MotionEvent event) {
        // Drags are measured from the current resting position: 0 when shown, the full width when
        // slid out.
        float base = slidedOut ? getWidth() : 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // Returning true on DOWN is what makes the touch view receive the MOVE and UP
                // events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Example with slop 8: dx 20 and dy 5 starts a drag, while dx 20 and dy 30 does
                // not, so vertical scrolling still reaches the touch view.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                if (dragging) {
                    // Clamped to [0, width]. With width 900 and slid out, dx -350 gives 550, and
                    // dx +200 stays at 900.
                    float x = Math.max(0, Math.min(getWidth(), base + dx));
                    setTranslationX(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float moved = event.getRawX() - downX;
                    // With width 900, the threshold is 300. A 400px right swipe slides out, and a
                    // 350px left swipe while out slides back. Anything shorter snaps to where it
                    // started.
                    if (!slidedOut && moved > getWidth() / 3f) {
                        slidedOut = true;
                    } else if (slidedOut && -moved > getWidth() / 3f) {
                        slidedOut = false;
                    }
                    animate().translationX(slidedOut ? getWidth() : 0).setDuration(ANIM_DURATION).start();
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }
}
