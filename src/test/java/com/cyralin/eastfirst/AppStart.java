package com.cyralin.eastfirst;

import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static com.cyralin.eastfirst.TestBaseApplication.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastnews.R;
import com.oa.eastfirst.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the app (README "Start"): under Robolectric, with the backend stand-in running (TestBaseApplication
 * brings it up), it creates BaseApplication, runs WelcomeActivity (splash items from the stand-in, countdown, skip)
 * until it opens MainActivity, then selects each bottom tab, printing what each screen shows and saving a screenshot
 * of each under target/screens/. Not a test (its name does not end in Test); run it with
 * mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // the device's task list: the resumed activity is on top (BaseActivity.isTopActivity reads it)
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new TopActivityTracker());

        // the splash: items from the stand-in, a countdown on the skip button, then skip
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView skip = welcome.findViewById(R.id.tv_pass);
        Intent next = null;
        for (int i = 0; i < 50 && next == null && skip.getVisibility() != View.VISIBLE; i++) {
            waitFor(() -> false, 100);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        show("welcome", welcome);
        if (next == null) {
            waitFor(() -> false, 1100);
            System.out.println("a second later the skip button reads: " + skip.getText() + "; skip");
            skip.performClick();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        System.out.println("WelcomeActivity opened: " + next + "\n");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> false, 3000);
        int[] tabs = {R.id.ll_news_bottom, R.id.rb_bottom_subscribt, R.id.rb_bottom_found, R.id.rb_bottom_search,
                R.id.rb_bottom_mine};
        String[] names = {"news", "video", "found", "search", "mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            waitFor(() -> false, 3000);
            show(names[i], main);
            if ("found".equals(names[i])) {
                // the first page of "found" is a web page, which Robolectric does not draw: show "热文" as well
                clickText(main.getWindow().getDecorView(), "热文");
                waitFor(() -> false, 3000);
                show("found_hot", main);
            }
        }
        System.out.println("requests the backend stand-in answered: "
                + TestBaseApplication.backend().getStore().getRequestLog().size());
    }

    /** Keeps ActivityManager's running-task list at the resumed activity, as the system does. */
    static class TopActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {
            onTop(activity.getClass());
        }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        StringBuilder out = new StringBuilder("== " + name + " (" + activity.getClass().getSimpleName() + ")\n");
        describe(decor, out, "  ");
        System.out.println(out);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream file = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    /** Texts, web pages and list sizes of the views on screen (pages a pager keeps aside are left out). */
    static void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof WebView) {
            out.append(indent).append("[web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
        }
        if (view instanceof AbsListView) {
            out.append(indent).append("[list: ").append(((AbsListView) view).getCount()).append(" items]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent);
            }
        }
    }
}
