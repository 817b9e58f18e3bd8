package com.cyralin.eastfirst.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;

import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone's getRunningTasks lists the caller's own task; BaseActivity.isTopActivity reads it. */
    static void topTask(Class<?> top) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), top);
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
    }

    @Test
    public void channelsFromTheStandInBecomeTabs() throws Exception {
        topTask(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_bottom_subscribt).performClick();
        final ViewPager pager = main.findViewById(R.id.videoviewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        System.out.println("VIDEO pages " + pager.getAdapter().getCount());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) System.out.println(" - " + pager.getAdapter().getPageTitle(i));
        assertTrue(pager.getAdapter().getCount() > 0);
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        final android.widget.ListView list = f.getView().findViewById(R.id.videolistView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        System.out.println("LIST " + list.getAdapter().getCount() + " children " + list.getChildCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println(" * " + list.getAdapter().getItem(i));
        View row = list.getChildAt(1);
        System.out.println("ROW " + row);
        row.findViewById(R.id.layout_info).performClick();
        System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
    }
}
