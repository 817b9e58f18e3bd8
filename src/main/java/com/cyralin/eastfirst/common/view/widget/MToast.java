/*
 * Wraps the platform Toast so callers can pass either a Toast length constant or a millisecond
 * count. The static helpers return silently when the context (or, for the String helpers, the
 * text) is null. makeText builds a plain toast from the application context when one exists.
 * showToastWithImageHorizontal builds its own row of icon, text and bonus and puts it in place of
 * the standard view. The instance methods only forward to the wrapped Toast.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 应用内统一的 Toast。duration 可以是 Toast.LENGTH_SHORT/LENGTH_LONG，也可以是毫秒数
 * （不少于 2000 毫秒按长时间显示）。
 */
public class MToast {

    private Toast mToast;

    private MToast(Toast toast) {
        this.mToast = toast;
    }

    public static MToast makeText(Context context, CharSequence text, int duration) {
        // Prefers the application context, so the toast does not keep a reference to an Activity.
        // The given context is used only when getApplicationContext returns null.
        Toast toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, toToastDuration(duration));
        return new MToast(toast);
    }

    public static void showToast(Context context, String text, int duration) {
        if (context == null || text == null) {
            return;
        }
        makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int textRes, int duration) {
        if (context == null) {
            return;
        }
        // Only a null context is guarded here. getString throws if textRes is not a string
        // resource.
        makeText(context, context.getString(textRes), duration).show();
    }

    /**
     * center 为 true 时在屏幕中央显示
     */
    public static void showToast(Context context, int textRes, int duration, boolean center) {
        if (context == null) {
            return;
        }
        MToast toast = makeText(context, context.getString(textRes), duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * 横向的图文 Toast：左边图标，右边文字 + 高亮的奖励值（如 "+10"）
     */
    public static void showToastWithImageHorizontal(Context context, String text, String bonus, int imageRes, int duration) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This joined message is only the toast's initial text, because setView below replaces the
        // standard view. For text "Read" and bonus "+10" it is "Read +10".
        String msg = (text == null ? "" : text) + (bonus == null ? "" : " " + bonus);
        Toast toast = Toast.makeText(appContext, msg, toToastDuration(duration));

        int pad = dp(appContext, 12);
        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is half the horizontal padding: with pad at 12dp, the row gets 12dp on
        // each side and 6dp at top and bottom.
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(appContext, 6));
        layout.setBackgroundDrawable(bg);

        ImageView image = new ImageView(appContext);
        image.setImageResource(imageRes);
        layout.addView(image, new LinearLayout.LayoutParams(dp(appContext, 24), dp(appContext, 24)));

        TextView textView = new TextView(appContext);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        textView.setPadding(pad / 2, 0, 0, 0);
        layout.addView(textView);

        TextView bonusView = new TextView(appContext);
        bonusView.setTextColor(0xFFFFC107);
        bonusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bonusView.setText(bonus);
        bonusView.setPadding(pad / 2, 0, 0, 0);
        layout.addView(bonusView);

        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void setText(CharSequence text) {
        mToast.setText(text);
    }

    public void show() {
        mToast.show();
    }

    public void cancel() {
        mToast.cancel();
    }

    /**
     * Maps both kinds of input to a platform length. LENGTH_LONG, or any value of 2000 or more,
     * gives LONG, so 3000 becomes LONG. A value of 1500, LENGTH_SHORT and any negative value give
     * SHORT.
     */
    private static int toToastDuration(int duration) {
        if (duration == Toast.LENGTH_LONG || duration >= 2000) {
            return Toast.LENGTH_LONG;
        }
        return Toast.LENGTH_SHORT;
    }

    /**
     * Uses the same rounding as the views: 24dp at density 2 gives 48.5, which truncates to 48.
     */
    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
