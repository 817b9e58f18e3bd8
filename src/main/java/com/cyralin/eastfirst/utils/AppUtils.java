/*
 * Static helpers shared across the app. They resolve the application Context through
 * BaseApplication, read resources, convert dp, format dates, run work on the main thread or a
 * single background thread, show one reused Toast, and style news tag labels. The main-thread
 * Handler is built lazily, and init only builds it ahead of time. Relative-time text comes from
 * TimeUtils; the String overload first tries several date layouts and then delegates to it.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用级工具：全局 Context、资源、主线程调度、字号、时间显示和标签样式
 */
public class AppUtils {

    /** 字号（sp），与 "text_size" 偏好一致 */
    public static final int TEXT_SIZE_SMALL = 16;
    /**
     * Sizes step by 2 sp, from 16 for small up to 22 for biggest.
     */
    public static final int TEXT_SIZE_MIDDLE = 18;
    public static final int TEXT_SIZE_BIG = 20;
    public static final int TEXT_SIZE_BIGGEST = 22;

    /** 当前字号 */
    public static int textSize = TEXT_SIZE_MIDDLE;

    /**
     * Built lazily under the class lock by getMainHandler and reused afterwards.
     */
    private static Handler mainHandler;
    /**
     * A single worker thread, so runAsync tasks run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();
    /**
     * One Toast is reused, so a new message replaces the text on screen instead of queueing behind
     * it; it is only touched on the main thread.
     */
    private static Toast toast;

    /**
     * Indexed by the tag type used in setTagStyle; both color arrays must keep the same length and
     * order as this one.
     */
    private static final String[] TAG_TEXTS = {"广告", "热门", "视频", "专题", "独家", "推荐", "暖新闻"};
    private static final int[] TAG_COLORS_DAY = {0xFF999999, 0xFFF44B50, 0xFF2A90D7, 0xFF2A90D7, 0xFFF44B50, 0xFFF44B50, 0xFFFF8A00};
    private static final int[] TAG_COLORS_NIGHT = {0xFF5F5F5F, 0xFF8E3A3D, 0xFF2C5A7E, 0xFF2C5A7E, 0xFF8E3A3D, 0xFF8E3A3D, 0xFF8A5A1F};

    /**
     * 在主线程调用，准备主线程 Handler
     */
    public static void init() {
        getMainHandler();
    }

    public static Context getContext() {
        return BaseApplication.getAppContext();
    }

    public static Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return getContext().getResources().getStringArray(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    public static View inflateLayout(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public static int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 日期，如 2017-03-10
     */
    public static String formatDate(long timeMillis) {
        // Creates a new SimpleDateFormat on each call because that class is not thread-safe, so
        // concurrent callers never share one.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 系统字体缩放比例
     */
    public static float getFontScale() {
        return getContext().getResources().getConfiguration().fontScale;
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            // Bound to the main looper, so it posts to the UI thread whichever thread creates it.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 在主线程执行；已在主线程时立即执行
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers detects the main thread. On the main thread the runnable runs
        // synchronously before this method returns; on any other thread it is queued and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * 在后台线程执行
     */
    public static void runAsync(Runnable runnable) {
        asyncExecutor.execute(runnable);
    }

    public static void showToast(final String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Toast is created once with the application context; later calls only swap
                // its text.
                if (toast == null) {
                    toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                }
                toast.show();
            }
        });
    }

    /**
     * 沉浸式状态栏
     */
    public static void setTranslucentStatusBar(Activity activity) {
        // The translucent status flag exists only from KitKat (API 19) on; older systems are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setCurrentActivity(Activity activity) {
        BaseApplication.currentActivity = activity;
    }

    /**
     * 光标移到末尾
     */
    public static void fixCursor(EditText editText) {
        CharSequence text = editText.getText();
        // A null Editable puts the cursor at 0.
        editText.setSelection(text == null ? 0 : text.length());
    }

    /**
     * 按 type 查找频道位置，找不到返回 -1
     */
    public static int indexOfChannel(List<TitleInfo> channels, String type) {
        if (channels == null || type == null) {
            return -1;
        }
        // Returns the first match and skips null entries: for the list [null, A] and type A, the
        // result is 1.
        for (int i = 0; i < channels.size(); i++) {
            TitleInfo info = channels.get(i);
            if (info != null && type.equals(info.getType())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 新闻标签：0 广告 1 热门 2 视频 3 专题 4 独家 5 推荐 6 暖新闻
     */
    public static void setTagStyle(TextView textView, Integer type, boolean night) {
        // Null, negative or too-large types fall back to index 0; for example, type 9 shows the
        // first tag text.
        int index = (type == null || type < 0 || type >= TAG_TEXTS.length) ? 0 : type;
        int color = night ? TAG_COLORS_NIGHT[index] : TAG_COLORS_DAY[index];
        textView.setText(TAG_TEXTS[index]);
        textView.setTextColor(color);
        GradientDrawable border = new GradientDrawable();
        // A transparent fill, so only the stroke in the tag color shows.
        border.setColor(0x00000000);
        // Stroke width, corner radius and padding below are raw pixel values, not dp.
        border.setStroke(1, color);
        border.setCornerRadius(2);
        textView.setBackgroundDrawable(border);
        textView.setPadding(4, 0, 4, 0);
    }

    /**
     * 相对时间：刚刚 / N分钟前 / N小时前 / 一天前 / 两天前 / 三天前
     */
    public static String getRelativeTime(long timeMillis) {
        return TimeUtils.formatTime(timeMillis);
    }

    /**
     * 日期文本（如 2017-03-10 12:30:00）转相对时间；无法解析时原样返回
     */
    public static String getRelativeTime(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // Layouts are tried from most to least precise, because parse accepts a matching prefix
        // and ignores the rest. "2017-03-10 12:30" fails the first layout and matches the second;
        // if "yyyy-MM-dd" came first, it would match and silently drop the time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                Date parsed = new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
                if (parsed != null) {
                    return getRelativeTime(parsed.getTime());
                }
            } catch (ParseException e) {
                // 尝试下一种格式
            }
        }
        // Text that matches none of the layouts is returned unchanged, so callers can display it
        // as is.
        return date;
    }
}
