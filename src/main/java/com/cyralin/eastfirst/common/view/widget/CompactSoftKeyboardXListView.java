/*
 * A chat list that jumps to its last row when it gets shorter, as when the soft keyboard opens. It
 * also hides the keyboard of a registered input field on every touch-down.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;

/**
 * 聊天列表：软键盘弹出使列表变矮时保持最后一条可见；按下列表时收起输入框的软键盘。
 */
public class CompactSoftKeyboardXListView extends XListView {

    private EditText mSoftEditText;

    public CompactSoftKeyboardXListView(Context context) {
        super(context);
    }

    public CompactSoftKeyboardXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactSoftKeyboardXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmSoftEditText(EditText editText) {
        this.mSoftEditText = editText;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 软键盘弹出，列表变矮：滚到最后一条
        if (oldh > 0 && h < oldh && getCount() > 0) {
            setSelection(getCount() - 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mSoftEditText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mSoftEditText.getWindowToken(), 0);
            }
        }
        // Only the keyboard is hidden; the event still goes through the normal intercept, so
        // scrolling and taps keep working.
        return super.onInterceptTouchEvent(ev);
    }
}
