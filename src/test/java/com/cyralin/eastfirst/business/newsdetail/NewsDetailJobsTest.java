package com.cyralin.eastfirst.business.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.common.data.db.history.dao.ReadHistoryDao;
import com.cyralin.eastfirst.common.view.activity.HistoryReadActivity;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageGalleryActivity;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.view.activity.FavoritesActivity;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;

import java.util.List;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailJobsTest {

    /** Singletons of app classes survive between tests in one sandbox; a phone's getRunningTasks lists the caller's task. */
    @org.junit.Before
    public void freshApp() {
        for (Class<?> c : new Class<?>[]{com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper.class, ReadHistoryDao.class,
                FavoriteManager.class, FavoritesManager.class, com.cyralin.eastfirst.utils.analytics.NotifyCenter.class,
                com.cyralin.eastfirst.common.domain.interactor.FavoritesManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), NewsDetailHardwareActivity.class);
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static NewsDetailHardwareActivity openFromRow(TopNewsInfo info) {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        NewsJumpUtils.openNewsDetail(feed, info, "0", "toutiao", "list");
        Intent intent = shadowOf(feed).getNextStartedActivity();
        return Robolectric.buildActivity(NewsDetailHardwareActivity.class, intent).setup().get();
    }

    static TopNewsInfo item(String url, String topic, int preload) {
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(url);
        info.setTopic(topic);
        info.setPreload(preload);
        return info;
    }

    @Test
    public void webArticleLoadsItsUrlAndIsSavedToHistory() throws Exception {
        NewsDetailHardwareActivity detail = openFromRow(item("http://mini.news.example/a/160101000000001.html", "First read", 0));
        final WebView web = ReflectionHelpers.getField(detail, "curlWebView");
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://mini.news.example/a/160101000000001.html?"));

        // H2: Mine -> history lists what was read
        idleUntil(() -> !ReadHistoryDao.getInstance(detail).queryAll().isEmpty());
        HistoryReadActivity history = Robolectric.buildActivity(HistoryReadActivity.class).setup().get();
        ListView list = history.findViewById(R.id.screen_list);
        assertEquals(1, list.getAdapter().getCount());
        TextView topic = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_topic);
        assertEquals("First read", topic.getText().toString());
    }

    @Test
    public void pageBridgeOpensGalleryAndLinkedNews() throws Exception {
        NewsDetailHardwareActivity detail = openFromRow(item("http://mini.news.example/a/160101000000002.html", "Bridge", 0));
        WebView web = ReflectionHelpers.getField(detail, "curlWebView");
        Object bridge = shadowOf(web).getJavascriptInterface("NewsDetail");
        ReflectionHelpers.callInstanceMethod(bridge, "getImageInfo", ReflectionHelpers.ClassParameter.from(String.class,
                "a#_#http://img.news.example/1.jpg#_#100#_#80@_@b#_#http://img.news.example/2.jpg#_#120#_#90"));
        ReflectionHelpers.callInstanceMethod(bridge, "showImageGallery", ReflectionHelpers.ClassParameter.from(String.class, "1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsDetailImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("index", -1));
        List<Image> images = (List<Image>) gallery.getSerializableExtra("imagelist");
        assertEquals("http://img.news.example/2.jpg", images.get(1).getSrc());
        assertEquals(90, images.get(1).getImgheight());

        ReflectionHelpers.callInstanceMethod(bridge, "openNews", ReflectionHelpers.ClassParameter.from(String.class,
                "http://mini.news.example/a/160101000000003.html"), ReflectionHelpers.ClassParameter.from(String.class, "2"));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsDetailHardwareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://mini.news.example/a/160101000000003.html",
                ((TopNewsInfo) next.getSerializableExtra("topNewsInfo")).getUrl());
        assertEquals("2", next.getStringExtra("index"));
    }

    @Test
    public void favouriteToggledInDetailIsListedAndRemoved() throws Exception {
        NewsDetailHardwareActivity detail = openFromRow(item("http://mini.news.example/a/160101000000004.html", "Keep me", 0));
        detail.findViewById(R.id.iv_titlebar_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.screen_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(FavoritesManager.getInstance().isFavorite(item("http://mini.news.example/a/160101000000004.html", "", 0)));

        detail.findViewById(R.id.iv_titlebar_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FavoriteManager.getInstance(detail).getAll().isEmpty());
    }
}
