package com.cyralin.eastfirst.common.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cyralin.eastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MineProbeTest {
    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(20); }
    }
    @Test
    public void probe() throws Exception {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName("com.cyralin.eastnews", MainActivity.class.getName());
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
        android.support.v4.app.FragmentActivity main = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        com.cyralin.eastfirst.common.view.pager.MainUserPager pager = new com.cyralin.eastfirst.common.view.pager.MainUserPager(main);
        main.setContentView(pager.rootView);
        pager.initData();
        idle(1000);
        int[] rows = {R.id.iv_usr_image, R.id.tv_login_tip, R.id.rl_favorite, R.id.rl_history_read, R.id.rl_task_center, R.id.rl_mall,
            R.id.rl_integral, R.id.rl_download_mode, R.id.rl_notify, R.id.iv_setting, R.id.rl_feedback, R.id.rl_invite_friends,
            R.id.ll_despoil_treasure, R.id.layout_qq, R.id.layout_wechat, R.id.layout_sina};
        for (int id : rows) {
            String name = main.getResources().getResourceEntryName(id);
            try {
                View v = main.findViewById(id);
                System.out.println("ROW " + name + " view=" + (v == null ? null : v.getClass().getSimpleName() + " vis=" + v.getVisibility()));
                if (v != null) v.performClick();
                idle(300);
                Intent next = shadowOf(main).getNextStartedActivity();
                System.out.println("ROW " + name + " -> " + (next == null ? null : next.getComponent() + " " + next.getExtras()));
            } catch (Throwable t) {
                System.out.println("ROW " + name + " FAIL " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
