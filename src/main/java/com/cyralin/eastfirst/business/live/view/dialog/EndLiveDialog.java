package com.cyralin.eastfirst.business.live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 结束直播确认框：显示当前在线人数，“继续直播”回调 onCancel，“结束直播”回调 onConfirm，点击后关闭。
 */
public class EndLiveDialog extends Dialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private TextView mMessageView;
    private Listener mListener;

    public EndLiveDialog(Activity activity) {
        super(activity, R.style.WeslyDialog);
        initView(activity);
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Activity activity) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackgroundDrawable(bg);

        mMessageView = new TextView(activity);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setTextColor(Color.parseColor("#333333"));
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = dp(20);
        mMessageView.setPadding(pad, pad, pad, pad);
        root.addView(mMessageView);

        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#e1e1e1"));
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = createButton(R.string.widget_live_continue, Color.parseColor("#666666"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        TextView confirm = createButton(R.string.widget_live_end, Color.parseColor("#ff4b50"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
        buttons.addView(cancel);
        View vLine = new View(activity);
        vLine.setBackgroundColor(Color.parseColor("#e1e1e1"));
        buttons.addView(vLine, new LinearLayout.LayoutParams(Math.max(1, dp(0.5f)), LinearLayout.LayoutParams.MATCH_PARENT));
        buttons.addView(confirm);
        root.addView(buttons);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }
    }

    private TextView createButton(int textRes, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(textRes);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, dp(46), 1));
        return tv;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * 显示确认框，onlineNum 为当前在线人数
     */
    public void show(int onlineNum) {
        mMessageView.setText(getContext().getString(R.string.widget_live_end_message, onlineNum));
        show();
    }

    public CharSequence getMessage() {
        return mMessageView.getText();
    }
}
