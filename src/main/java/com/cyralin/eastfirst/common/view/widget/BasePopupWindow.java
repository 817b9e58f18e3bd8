/*
 * Wraps subclass content in an outer frame so that taps outside the content dismiss the popup. The
 * constructor builds the frame, asks the subclass for its view, then sets the size, focus and a
 * transparent background. setOutsideBackgroundColor tints the frame, and delayedShowCenter shows
 * the popup centered over the parent view.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：子类在 onCreateContentView 中提供内容，内容居中放在一层外部背景上；
 * 点击外部背景关闭窗口。宽高传 Integer.MIN_VALUE 表示自适应内容，之后可用 setSize 设置。
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected Context mContext;
    protected View mParentView;
    private FrameLayout mRootLayout;

    public BasePopupWindow(Context context, View parentView, int viewWidth, int viewHeight) {
        super(context);
        this.mContext = context;
        this.mParentView = parentView;

        mRootLayout = new FrameLayout(context);
        // The abstract hook runs from this constructor, before any subclass field initializers, so
        // it can only use state set earlier.
        View content = onCreateContentView();
        // A clickable content view consumes its own taps, so only touches on the frame reach the
        // dismiss listener.
        content.setClickable(true);
        mRootLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mRootLayout);
        setSize(viewWidth, viewHeight);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background is fully transparent, so any visible backdrop comes only from
        // setOutsideBackgroundColor.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * 创建窗口内容
     */
    protected abstract View onCreateContentView();

    public void setSize(int width, int height) {
        // For example, setSize(Integer.MIN_VALUE, 300) gives a WRAP_CONTENT width and a height of
        // 300.
        setWidth(width == Integer.MIN_VALUE ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
        setHeight(height == Integer.MIN_VALUE ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
    }

    /**
     * 内容外部的背景颜色（一般为半透明遮罩）
     */
    public void setOutsideBackgroundColor(int color) {
        mRootLayout.setBackgroundColor(color);
    }

    /**
     * 延迟 delayMillis 毫秒后在父视图中居中显示
     */
    public void delayedShowCenter(long delayMillis) {
        if (mParentView == null) {
            return;
        }
        mParentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay ends, because the popup may already be showing or the
                // parent may have no window token by then.
                if (!isShowing() && mParentView.getWindowToken() != null) {
                    showAtLocation(mParentView, Gravity.CENTER, 0, 0);
                }
            }
        }, delayMillis);
    }
}
