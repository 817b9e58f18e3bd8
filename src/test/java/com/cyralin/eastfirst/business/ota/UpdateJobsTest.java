package com.cyralin.eastfirst.business.ota;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.common.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Test
    public void probe() throws Exception {
        android.app.ActivityManager.RunningTaskInfo t = new android.app.ActivityManager.RunningTaskInfo();
        t.topActivity = new android.content.ComponentName("com.cyralin.eastnews", MainActivity.class.getName());
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService("activity")).setTasks(java.util.Collections.singletonList(t));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        System.out.println("HITS " + TestBaseApplication.backend().getStore().getRequestLog());
        System.out.println("UNROUTED " + TestBaseApplication.backend().getStore().getUnrouted());
    }
}
