/*
 * Offers each key event to a registered listener before the input method sees it. It falls back to
 * normal pre-IME dispatch when no listener is set or the listener declines.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * 在输入法处理按键之前把按键（如返回键）交给监听者，监听者返回 true 表示已处理。
 */
public class EventPreImeRelativeLayout extends RelativeLayout {

    public interface EventPreImeRelativeLayoutListener {
        boolean dispatchKeyEventPreIme(KeyEvent event);
    }

    private EventPreImeRelativeLayoutListener mListener;

    public EventPreImeRelativeLayout(Context context) {
        super(context);
    }

    public EventPreImeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventPreImeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEventPreImeRelativeLayoutListener(EventPreImeRelativeLayoutListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Returning true consumes the event here, so the superclass pre-IME dispatch is skipped
        // for it.
        if (mListener != null && mListener.dispatchKeyEventPreIme(event)) {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
