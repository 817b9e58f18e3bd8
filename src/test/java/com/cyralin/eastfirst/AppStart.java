package com.cyralin.eastfirst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastnews.R;
import com.oa.eastfirst.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start of the app (README "Start"): under Robolectric, with the backend stand-in running, it creates
 * BaseApplication, runs WelcomeActivity until it opens MainActivity, then selects each bottom tab, printing what each
 * screen shows and saving a screenshot of each under target/screens/. Not a test: run it with
 * mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle(100);
            next = shadowOf(welcome.get()).getNextStartedActivity();
            if (i == 5) {
                show("welcome", welcome.get());
            }
        }
        System.out.println("WelcomeActivity opened: " + next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = {R.id.ll_news_bottom, R.id.rb_bottom_subscribt, R.id.rb_bottom_found, R.id.rb_bottom_search,
                R.id.rb_bottom_mine};
        String[] names = {"news", "video", "found", "search", "mine"};
        try {
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                idle(3000);
                show(names[i], main);
            }
        } finally {
            System.out.println("backend stand-in requests: " + TestBaseApplication.backend().getStore().getRequestLog());
            System.out.println("unrouted: " + TestBaseApplication.backend().getStore().getUnrouted());
        }
    }

    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        StringBuilder out = new StringBuilder("== " + name + " (" + activity.getClass().getSimpleName() + ")\n");
        describe(decor, out, "  ");
        System.out.println(out);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream file = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    static void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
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
