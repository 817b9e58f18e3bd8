package com.cyralin.eastfirst.common.view.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.cyralin.eastfirst.business.found.FoundPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundJobsTest {

    @Test
    public void foundTabs() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FoundPager pager = new FoundPager(activity);
        activity.setContentView(pager.rootView);
        pager.initData();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
