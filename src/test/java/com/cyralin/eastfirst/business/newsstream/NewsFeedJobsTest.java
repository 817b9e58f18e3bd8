package com.cyralin.eastfirst.business.newsstream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.cyralin.eastfirst.business.newsstream.view.pager.NewsStreamPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedJobsTest {

    @Test
    public void smoke() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsStreamPager pager = new NewsStreamPager(activity);
        activity.setContentView(pager.rootView);
        pager.initData();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        assertNotNull(pager.rootView);
    }
}
