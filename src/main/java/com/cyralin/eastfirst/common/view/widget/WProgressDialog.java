/*
 * A loading dialog built in code: an indeterminate spinner with an optional line of text below it,
 * in a vertical box. The box background comes from setBoxBackground, which subclasses override to
 * restyle it. The window background is made transparent so only the box shows.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 加载中的进度框：半透明深色圆角背景上的转圈和提示文字
 */
public class WProgressDialog extends Dialog {

    private TextView mMessageView;

    public WProgressDialog(Context context) {
        super(context, R.style.WeslyDialog);
        initView(context);
    }

    public static WProgressDialog createDialog(Context context) {
        return new WProgressDialog(context);
    }

    private void initView(Context context) {
        // The framework requires window features to be requested before content is set, so this
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: at density 1.5, pad is 24px and the text's top gap (pad /
        // 2) is 12px.
        int pad = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set and must rely only on its arguments.
        setBoxBackground(layout, density);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(14);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setPadding(0, pad / 2, 0, 0);
        // Hidden at first, so a dialog with no message shows only the spinner.
        mMessageView.setVisibility(View.GONE);
        layout.addView(mMessageView);

        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Taps outside the box do not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 转圈和文字所在框的背景：半透明深色圆角
     */
    protected void setBoxBackground(LinearLayout layout, float density) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(bg);
    }

    /**
     * 设置加载提示文字，为空时只显示转圈
     */
    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
        // A null or zero-length message hides the text view, so the spinner stays centred with no
        // empty gap below it.
        mMessageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public CharSequence getMessage() {
        return mMessageView.getText();
    }
}
