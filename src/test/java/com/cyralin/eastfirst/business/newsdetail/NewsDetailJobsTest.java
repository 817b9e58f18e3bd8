/*
 * Covers the article detail screen and the features reached from it. These are loading the web
 * article, recording reads in history and on the backend, the JavaScript bridge, and link routing
 * by host. They also include local and server favourites, image saving, list preloading and the
 * settings dialog. Most tests open an article through openFromRow, which starts the detail
 * activity as a feed row would, then drive the main looper with idleUntil until background results
 * arrive. The other test classes call freshApp, resetSingletons, idleUntil and item, so changes to
 * them affect every test class.
 */
package com.cyralin.eastfirst.business.newsdetail;

import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Singletons are cleared first, then the detail activity is registered as the top task.
        resetSingletons();
        onTop(NewsDetailHardwareActivity.class);
    }

    /** Also after each test, so later test classes build these from their own app. */
    @org.junit.After
    public void resetSingletons() {
        // Each listed class must hold its singleton in a static field named instance;
        // ReflectionHelpers throws if a class has no such field.
        for (Class<?> c : new Class<?>[]{com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper.class, ReadHistoryDao.class,
                FavoriteManager.class, FavoritesManager.class, com.cyralin.eastfirst.utils.analytics.NotifyCenter.class,
                com.cyralin.eastfirst.common.domain.interactor.FavoritesManager.class,
                com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // Night mode is a static flag, so it would otherwise carry over from
        // settingsDialogChangesFontSizeAndNightMode into later tests.
        com.cyralin.eastfirst.BaseApplication.isNightMode = false;
    }

    /**
     * Checks the condition, then runs the main looper and sleeps 20 ms, until the condition is
     * true or ten seconds pass. It never throws on timeout, so callers assert the condition again
     * afterwards. The sleep lets background threads post their results, and the final idle runs
     * anything posted after the last check.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A throwaway host activity lets NewsJumpUtils build the intent, with position 0, channel
     * toutiao and source list. The detail activity is then built from that captured intent through
     * setup, so it is resumed on return.
     */
    public static NewsDetailHardwareActivity openFromRow(TopNewsInfo info) {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        NewsJumpUtils.openNewsDetail(feed, info, "0", "toutiao", "list");
        Intent intent = shadowOf(feed).getNextStartedActivity();
        return Robolectric.buildActivity(NewsDetailHardwareActivity.class, intent).setup().get();
    }

    public static TopNewsInfo item(String url, String topic, int preload) {
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(url);
        info.setTopic(topic);
        info.setPreload(preload);
        info.setMiniimg(new java.util.ArrayList<Image>()); // as feed rows carry it
        return info;
    }

    @Test
    public void webArticleLoadsItsUrlAndIsSavedToHistory() throws Exception {
        server.Store store = com.cyralin.eastfirst.TestBaseApplication.backend().getStore();
        // Read before opening, so the check below tests an increase of exactly one rather than an
        // absolute count.
        int reads = store.getHits("/taskfinish/read_news");
        NewsDetailHardwareActivity detail = openFromRow(item("http://mini.news.example/a/160101000000001.html", "First read", 0));
        // The WebView is the activity's private field curlWebView, read by reflection.
        final WebView web = ReflectionHelpers.getField(detail, "curlWebView");
        // task by task, as theme scripts are loaded into the page after it
        String article = "http://mini.news.example/a/160101000000001.html?";
        String loaded = null;
        // Checking after every single task catches the article URL before a later load replaces it
        // as the last loaded URL. When the looper is empty, a 10 ms sleep lets background work
        // post more tasks. The loop stops after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; loaded == null && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            String url = shadowOf(web).getLastLoadedUrl();
            // The prefix ends with '?', so only the article URL followed by a query string counts.
            loaded = url != null && url.startsWith(article) ? url : null;
        }
        assertTrue(loaded != null);

        // the read is reported to the stand-in (the daily reading task)
        idleUntil(() -> store.getHits("/taskfinish/read_news") > reads);
        assertEquals(reads + 1, store.getHits("/taskfinish/read_news"));
        // Mine -> history lists what was read
        idleUntil(() -> !ReadHistoryDao.getInstance(detail).queryAll().isEmpty());
        // Built only after the read is stored, so the list holds it from the start.
        HistoryReadActivity history = Robolectric.buildActivity(HistoryReadActivity.class).setup().get();
        ListView list = history.findViewById(R.id.screen_list);
        assertEquals(1, list.getAdapter().getCount());
        TextView topic = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_topic);
        assertEquals("First read", topic.getText().toString());
        // a read two days earlier is dated in the words the search results use
        com.cyralin.eastfirst.common.domain.model.HistorysItem older = new com.cyralin.eastfirst.common.domain.model.HistorysItem();
        // 49 hours is two days and one hour back, so this row's label is expected to be the
        // two-days-earlier text asserted below.
        older.setReadTime(System.currentTimeMillis() - 49 * 3600000L);
        ReadHistoryDao.getInstance(detail).insert(older);
        // A fresh activity reads the list again. The older item sits at position 1 behind the
        // first read, so the list runs newest first.
        list = Robolectric.buildActivity(HistoryReadActivity.class).setup().get().findViewById(R.id.screen_list);
        assertEquals("两天前", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void pageBridgeOpensGalleryAndLinkedNews() throws Exception {
        NewsDetailHardwareActivity detail = openFromRow(item("http://mini.news.example/a/160101000000002.html", "Bridge", 0));
        WebView web = ReflectionHelpers.getField(detail, "curlWebView");
        // The object the activity registered under the JavaScript name NewsDetail; its methods are
        // called by reflection as page script would call them.
        Object bridge = shadowOf(web).getJavascriptInterface("NewsDetail");
        // Images are separated by '@_@' and fields by '#_#', four fields each. The asserts below
        // show the second field becomes src and the fourth the image height, e.g. 90 for b.
        ReflectionHelpers.callInstanceMethod(bridge, "getImageInfo", ReflectionHelpers.ClassParameter.from(String.class,
                "a#_#http://img.news.example/1.jpg#_#100#_#80@_@b#_#http://img.news.example/2.jpg#_#120#_#90"));
        // The index goes in as the string "1" and comes out in the gallery intent as int extra
        // index 1.
        ReflectionHelpers.callInstanceMethod(bridge, "showImageGallery", ReflectionHelpers.ClassParameter.from(String.class, "1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsDetailImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("index", -1));
        List<Image> images = (List<Image>) gallery.getSerializableExtra("imagelist");
        assertEquals("http://img.news.example/2.jpg", images.get(1).getSrc());
        assertEquals(90, images.get(1).getImgheight());

        // The position string is passed unchanged into the next detail intent as the index extra.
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
        // The first click marks the article as a favourite; the same click further down removes
        // it.
        detail.findViewById(R.id.iv_titlebar_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.screen_list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the row reopens the article, and the started intent carries the same URL.
        list.getAdapter().getView(0, null, list).performClick(); // opens it again
        assertEquals("http://mini.news.example/a/160101000000004.html",
                ((TopNewsInfo) shadowOf(favourites).getNextStartedActivity().getSerializableExtra("topNewsInfo")).getUrl());
        // A fresh item with the same URL and an empty topic is still a favourite, so the lookup
        // does not depend on the topic.
        assertTrue(FavoritesManager.getInstance().isFavorite(item("http://mini.news.example/a/160101000000004.html", "", 0)));

        detail.findViewById(R.id.iv_titlebar_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FavoriteManager.getInstance(detail).getAll().isEmpty());
    }

    @Test
    public void linksInThePageAreRoutedByHost() throws Exception {
        NewsDetailHardwareActivity detail = openFromRow(item("http://mini.news.example/a/160101000000006.html", "Links", 0));
        WebView web = ReflectionHelpers.getField(detail, "curlWebView");
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // A link on the news host is consumed and opens another detail activity tagged
        // newsDetailNews.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://mini.news.example/b/160101000000007.html"));
        Intent news = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsDetailHardwareActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://mini.news.example/b/160101000000007.html", ((TopNewsInfo) news.getSerializableExtra("topNewsInfo")).getUrl());
        assertEquals("newsDetailNews", news.getStringExtra("from"));

        // The authorisation URL is consumed and starts the login flow tagged newsDetailLogin.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://api.weibo.com/oauth2/authorize"));
        assertEquals("newsDetailLogin", shadowOf(detail).getNextStartedActivity().getStringExtra("from"));

        // An image URL is consumed without starting anything, while an unknown host returns false
        // so the WebView loads it itself; the null check covers both.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://img.news.example/img/n2001.png"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.example.org/page.html"));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        // The home host starts MainActivity and also finishes the detail screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://home.news.example/"));
        assertEquals(com.cyralin.eastfirst.common.view.activity.MainActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void historyListsTheLatestReadFirstOncePerArticle() throws Exception {
        String a = "http://mini.news.example/a/160101000000008.html";
        String b = "http://mini.news.example/a/160101000000009.html";
        // a is opened twice with b in between, and the short sleep keeps the read times apart, so
        // the expected order is a then b.
        for (String url : new String[]{a, b, a}) {
            // The topic is the last path segment, e.g. 160101000000008.html.
            openFromRow(item(url, url.substring(url.lastIndexOf('/') + 1), 0));
            Thread.sleep(5);
        }
        // Waits until the second read of a has been merged into a single row and a is first as the
        // latest read.
        idleUntil(() -> ReadHistoryDao.getInstance(RuntimeEnvironment.getApplication()).queryAll().size() == 2
                && a.equals(ReadHistoryDao.getInstance(RuntimeEnvironment.getApplication()).queryAll().get(0).getUrl()));
        java.util.List<com.cyralin.eastfirst.common.domain.model.HistorysItem> read = ReadHistoryDao.getInstance(RuntimeEnvironment.getApplication()).queryAll();
        assertEquals(2, read.size());
        assertEquals(a, read.get(0).getUrl());
        assertEquals(b, read.get(1).getUrl());
    }

    @Test
    public void longPressedImageIsSavedToPictures() throws Exception {
        NewsDetailHardwareActivity detail = openFromRow(item("http://mini.news.example/a/160101000000010.html", "Pictures", 0));
        WebView web = ReflectionHelpers.getField(detail, "curlWebView");
        String src = "http://img.news.example/img/n2001.png";
        // Makes the WebView report an image hit with the picture's URL as the extra.
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
        // Robolectric's WebView provider answers no long press itself; the listener gets it as on a phone
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog opened by the long press offers the save action.
        dialog.findViewById(R.id.tv_pictrue_save).performClick();
        String done = detail.getString(R.string.image_download_sucess);
        idleUntil(() -> done.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Named by the same rule as in ImageNewsJobsTest: the encoded URL plus .png in the
        // external pictures directory.
        java.io.File saved = new java.io.File(detail.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                com.cyralin.common.utils.DeviceUtils.encodeString(src) + ".png");
        assertTrue(saved.isFile());
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        // The saved file must decode as an image 160 pixels wide.
        assertEquals(160, picture.getWidth()); // the stand-in's picture, as sent
    }

    @Test
    public void loggedInFavouriteIsKeptByTheServerAndDeletedFromTheList() throws Exception {
        // Logs in with a phone number through CommentJobsTest's helper, so the favourite is also
        // sent to the backend under this account's accid.
        com.cyralin.eastfirst.business.commentary.CommentJobsTest.logIn(
                new Intent(RuntimeEnvironment.getApplication(), com.cyralin.eastfirst.business.login.view.activity.LoginActivity.class), "13900000013");
        String accid = com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.getInstance(RuntimeEnvironment.getApplication()).getAccid();
        server.Store store = com.cyralin.eastfirst.TestBaseApplication.backend().getStore();
        String url = "http://mini.news.example/shehui/n2001.html";
        NewsDetailHardwareActivity detail = openFromRow(item(url, "城市公园完成改造 周末向市民开放", 0));
        detail.findViewById(R.id.iv_titlebar_favorite).performClick();
        // Waits until both the server's list for this accid and the local table hold the item.
        idleUntil(() -> store.getFavourites(accid).size() == 1 && FavoriteManager.getInstance(detail).getAll().size() == 1);
        assertEquals(1, store.getFavourites(accid).size());
        assertTrue(store.getFavourites(accid).get(0).toString().contains("n2001"));

        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.screen_list);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // The row is not ticked through a view. The item in the activity's private items list is
        // selected directly and reported through onItemCheckedChanged, as a checkbox tap would.
        favourites.findViewById(R.id.screen_action).performClick(); // edit
        java.util.List<com.cyralin.eastfirst.common.domain.model.FavoritesItem> items = ReflectionHelpers.getField(favourites, "items");
        items.get(0).setSelected(true);
        favourites.onItemCheckedChanged(items.get(0));
        // The delete button is expected to clear the item on the server, in the list and in the
        // local table, as the three checks below require.
        favourites.findViewById(R.id.screen_bottom_button).performClick();
        idleUntil(() -> store.getFavourites(accid).isEmpty());
        assertTrue(store.getFavourites(accid).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(FavoriteManager.getInstance(detail).getAll().isEmpty());
    }

    @Test
    public void listPreloadFetchesArticlesOnceAndServesThemFromTheCache() throws Exception {
        // The preloader and the cache keep their own singletons outside resetSingletons, so they
        // are cleared here to start with an empty cache.
        for (Class<?> c : new Class<?>[]{com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.HtmlPreloader.class,
                com.cyralin.eastfirst.business.newsdetail.data.source.NewsDetailCache.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        server.Store store = com.cyralin.eastfirst.TestBaseApplication.backend().getStore();
        // Preload 1 marks a row for native preloading. The preload 0 row is a web page, and its
        // hit count must stay at zero.
        TopNewsInfo nativeRow = item("http://mini.news.example/yule/n2004.html", "", 1);
        TopNewsInfo webRow = item("http://mini.news.example/yule/n2005.html", "", 0);
        java.util.List<TopNewsInfo> rows = java.util.Arrays.asList(nativeRow, webRow);
        new com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.PreloadController<TopNewsInfo>()
                .collectNativeNews(rows, null, 0, 2); // the list scrolled over rows 0..1
        com.cyralin.eastfirst.business.newsdetail.data.source.NewsDetailCache cache =
                com.cyralin.eastfirst.business.newsdetail.data.source.NewsDetailCache.getInstance(RuntimeEnvironment.getApplication());
        // The entry is found through a fresh item with the same URL and preload flag, not the
        // original row object.
        idleUntil(() -> cache.getNewsHtml(item(nativeRow.getUrl(), "", 1)) != null);
        String html = cache.getNewsHtml(item(nativeRow.getUrl(), "", 1));
        String topic = null;
        // The expected topic is read from the backend's data file by rowkey n2004. If the key is
        // missing, topic stays null and contains throws.
        for (JsonElement e : JsonParser.parseReader(new java.io.FileReader("stubs/server/data/news.json")).getAsJsonObject().getAsJsonArray("items")) {
            if ("n2004".equals(e.getAsJsonObject().get("rowkey").getAsString())) {
                topic = e.getAsJsonObject().get("topic").getAsString();
            }
        }
        assertTrue(html, html.contains(topic));
        // Exactly one fetch of the native article.
        assertEquals(1, store.getHits("/yule/n2004.html"));
        assertEquals(0, store.getHits("/yule/n2005.html")); // web pages are not preloaded

        // a later open is served from the cache, the page is not fetched again
        final String[] got = new String[1];
        // The subscriber records the delivered HTML, or the error's text, in got[0].
        cache.fetchNewsHtml(RuntimeEnvironment.getApplication(), item(nativeRow.getUrl(), "", 1), new com.cyralin.common.base.BaseRxSubscriber<String>() {
            @Override
            public boolean handleData(String s) {
                return true;
            }

            @Override
            public void onNext(String s) {
                got[0] = s;
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                got[0] = "error " + e;
            }
        });
        idleUntil(() -> got[0] != null);
        assertEquals(html, got[0]);
        // The hit count is still 1, so the second fetch was served from the cache.
        assertEquals(1, store.getHits("/yule/n2004.html"));
    }

    @Test
    public void settingsDialogChangesFontSizeAndNightMode() throws Exception {
        NewsDetailHardwareActivity detail = openFromRow(item("http://mini.news.example/a/160101000000011.html", "Fonts", 0));
        WebView web = ReflectionHelpers.getField(detail, "curlWebView");
        detail.findViewById(R.id.iv_titlebar_config).performClick();
        android.app.Dialog settings = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The big option sets text zoom to 115 times the app's font scale, truncated to int; e.g.
        // a scale of 1.0 gives 115.
        settings.findViewById(R.id.big).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) (115.0F * com.cyralin.eastfirst.utils.AppUtils.getFontScale()), web.getSettings().getTextZoom());

        settings.findViewById(R.id.layout_night).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(com.cyralin.eastfirst.BaseApplication.isNightMode);
        // The last loaded URL must contain updateTheme('0'); it is also the assertion message, so
        // a failure shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("updateTheme('0')"));
        // Reset at once, so the rest of the test class starts in day mode.
        com.cyralin.eastfirst.BaseApplication.isNightMode = false;
    }
}
