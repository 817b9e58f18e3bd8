/*
 * Exercises the picture-set detail screen. A feed row marked as a picture set is opened through
 * NewsJumpUtils, and the test checks its pager for page count, caption and page counter. It then
 * saves the shown picture to external storage, favourites the set, and submits an error report
 * through the feedback screen that the test backend's store must record. withText, a depth-first
 * search for a view by visible text, is also used by the other test classes.
 */
package com.cyralin.eastfirst.business.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivity;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.view.activity.FeedBackErrorActivity;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageNewsJobsTest {

    /**
     * Used both to open the set and as the key expected in the uploaded error report.
     */
    static final String URL = "http://mini.news.example/tiyu/n2007.html"; // a picture set in stubs/server/data

    @org.junit.After
    public void leaveFresh() {
        new NewsDetailJobsTest().resetSingletons();
    }

    @Before
    public void freshApp() {
        new NewsDetailJobsTest().freshApp();
    }

    /**
     * Checks the view itself before its children, then walks children in index order and returns
     * the first match. Matching is by substring, so part of a longer label is enough. Returns null
     * when nothing in the tree matches.
     */
    public static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached by a non-matching leaf view or a group with no matching descendant.
        return null;
    }

    @Test
    public void pictureSetShowsCaptionsAndReportsAnError() throws Exception {
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(URL);
        info.setTopic("图集：城市马拉松赛道风光");
        // The pager count asserted below is expected to equal this picnums value of 4.
        info.setIstuji(1);
        info.setPicnums("4");
        info.setMiniimg(new ArrayList<Image>());
        // A bare Activity serves only as the launcher; the intent it starts is captured and used
        // to build the gallery.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        NewsJumpUtils.openGalleryDetail(feed, info, "0", "tiyu", "list");
        Intent intent = shadowOf(feed).getNextStartedActivity();
        NewsDetailImageNewsActivity gallery = Robolectric.buildActivity(NewsDetailImageNewsActivity.class, intent).setup().get();
        final ViewPager pager = gallery.findViewById(R.id.image_news_viewpager);
        // Pages arrive asynchronously, so the adapter count is polled before it is checked.
        NewsDetailJobsTest.idleUntil(() -> pager.getAdapter().getCount() > 0);
        assertEquals(4, pager.getAdapter().getCount());

        // Index 1 is the second page, so the counter is expected to read 2/4, index plus one over
        // the total.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withText(pager, "沿江赛段") != null);
        assertTrue(withText(gallery.getWindow().getDecorView(), "2/4") != null);

        // save the picture on screen, and keep the set as a favourite
        gallery.findViewById(R.id.tv_baocun).performClick();
        String saved = gallery.getString(R.string.image_download_sucess);
        // The success toast is the signal that the save finished; only then is the file checked on
        // disk.
        NewsDetailJobsTest.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The file name is the picture URL passed through DeviceUtils.encodeString plus a .png
        // suffix, in the app's external pictures directory.
        assertTrue(new java.io.File(gallery.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                com.cyralin.common.utils.DeviceUtils.encodeString("http://img.news.example/img/n2007_2.png") + ".png").isFile());
        gallery.findViewById(R.id.layout_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FavoriteManager.getInstance(gallery).contains(info));

        // Settings -> "report an error" -> choose a reason -> submit
        View config = ReflectionHelpers.getField(gallery.findViewById(R.id.image_news_title_bar), "mConfigView");
        config.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If the dialog lacks the label, withText returns null and this line throws a
        // NullPointerException instead of failing an assertion.
        withText(dialog.getWindow().getDecorView(), gallery.getString(R.string.widget_feedback_error)).performClick();
        Intent report = shadowOf(gallery).getNextStartedActivity();
        FeedBackErrorActivity feedback = Robolectric.buildActivity(FeedBackErrorActivity.class, report).setup().get();
        ListView reasons = feedback.findViewById(R.id.screen_list);
        // Position 1 picks the second reason, so the report's type must equal element 1 of
        // screen_feedback_reasons.
        reasons.performItemClick(null, 1, 1);
        feedback.findViewById(R.id.screen_bottom_button).performClick();
        // The feedback activity finishes once it has submitted, so the store is read only after
        // that.
        NewsDetailJobsTest.idleUntil(feedback::isFinishing);
        // Each upload to /error/upload is recorded as a map of its fields.
        List<Map<String, String>> got = TestBaseApplication.backend().getStore().getReports("/error/upload");
        assertEquals(1, got.size());
        assertEquals(feedback.getResources().getStringArray(R.array.screen_feedback_reasons)[1], got.get(0).get("type"));
        assertEquals(URL, got.get(0).get("key"));
    }
}
