/*
 * Tests the found tab of the main screen under Robolectric. openFoundTab builds MainActivity,
 * switches to the found tab and taps a title in the indicator strip, then returns the FoundView.
 * shown then picks the fragment in the view pager that is currently visible, and each test checks
 * that page: which fragment each tab maps to, the mall's signed login URL and web bridge actions,
 * the hot-news rank order and ranges, and the user rank URL. openFoundTab sets the shared activity
 * field, so every test calls it first, and every controller it builds is torn down after the test.
 */
package com.cyralin.eastfirst.common.view.widget;

import static com.cyralin.eastfirst.TestBaseApplication.find;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.hotnews.view.fragment.NewsRankFragment;
import com.cyralin.eastfirst.business.hotnews.view.widget.HotNewsViewConfig;
import com.cyralin.eastfirst.business.sensastion.view.fragment.UserRankFragment;
import com.cyralin.eastfirst.business.subscribe.view.fragement.SubscribtFragment;
import com.cyralin.eastfirst.business.webmall.view.fragment.WebMallFragment;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastnews.R;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FoundJobsTest {

    /**
     * Runs before each test and resets onTop to Object.class, so each test starts from the same
     * neutral value before openFoundTab sets MainActivity.
     */
    @org.junit.Before
    public void noBaseActivityOnTop() {
        onTop(Object.class);
    }

    /**
     * Holds every activity controller a test builds, so closeOpened can end them all. The mall
     * test also reads index 0 as the first main screen.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();
    /**
     * Set by openFoundTab and read by shown and by the started-activity checks, so it is only
     * valid after openFoundTab has run.
     */
    private FragmentActivity activity;

    @org.junit.After
    public void closeOpened() {
        for (org.robolectric.android.controller.ActivityController<?> screen : opened) {
            // Drives each controller through pause, stop and destroy in lifecycle order. This
            // includes a second main screen if the mall test added one.
            screen.pause().stop().destroy();
        }
    }

    /** The title at index in a MagicIndicator tab strip. */
    public static View tab(View page, int index) {
        // Takes the children of the LinearLayout found inside the indicator as the titles, from
        // left to right. fourTabsEachShowTheirPage confirms that index equals the pager position.
        return find(page.findViewById(R.id.magic_indicator), LinearLayout.class).getChildAt(index);
    }

    /** The app's main screen, its found tab, and there the tab at index tapped by its title. */
    View openFoundTab(int index) throws Exception {
        onTop(MainActivity.class);
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        opened.add(main);
        activity = main.setup().get();
        activity.findViewById(R.id.rb_bottom_found).performClick();
        // Idling the main looper lets posted fragment and layout work finish before the view tree
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes one queued started intent, so the empty loop drains the queue. Later
        // getNextStartedActivity calls then see only intents caused by the test's own taps.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the start itself opened are not this test's
        }
        View found = find(activity.getWindow().getDecorView(), FoundView.class);
        tab(found, index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    static Fragment shown(FragmentActivity activity, View found) {
        ViewPager pager = (ViewPager) found.findViewById(R.id.viewpager);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A ViewPager keeps neighbouring pages alive, so several fragments can have views in
            // the pager; the user-visible hint singles out the current one. If none matches, null
            // is returned and callers that use the result fail with a NullPointerException.
            if (f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void fourTabsEachShowTheirPage() throws Exception {
        View found = openFoundTab(0);
        Class<?>[] pages = {WebMallFragment.class, SubscribtFragment.class, NewsRankFragment.class, UserRankFragment.class};
        // Opening lands on page 0, so walking down from 3 makes every tap move to a different
        // page, including the final tap back to 0.
        for (int i = 3; i >= 0; i--) {
            tab(found, i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, ((ViewPager) found.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(pages[i], shown(activity, found).getClass());
        }
    }

    @Test
    public void mallLoadsTheSignedUrlAndHandlesBridgeActions() throws Exception {
        View found = openFoundTab(0);
        // The mall WebView is the first child of ll_webcontent. It loads asynchronously, so the
        // test waits until a URL has been recorded.
        final ViewGroup content = (ViewGroup) shown(activity, found).getView().findViewById(R.id.ll_webcontent);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl() != null;
            }
        });
        WebView web = (WebView) content.getChildAt(0);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/autoLogin/login", url.getPath());
        String ts = url.getQueryParameter("timestamp");
        // The timestamp is in milliseconds and must lie within one minute of the test's own clock.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) < 60000); // the stand-in's clock
        com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager account =
                com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.getInstance(activity);
        String uid = url.getQueryParameter("uid");
        assertEquals(account.isOnLine() ? account.getAccid() : "not_login", uid);
        // Rebuilds the signature from app key, credits, secret, timestamp and uid in that order.
        // BigInteger with signum 1 reads the digest as positive, and %032x pads with leading
        // zeros, so a digest starting with byte 0x0a still yields 32 hex characters beginning
        // "0a".
        String signed = AppConfig.mallAppKey + url.getQueryParameter("credits") + AppConfig.mallSecret + ts + uid;
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertEquals(md5, url.getQueryParameter("sign"));
        // The text after filter= in rurl is Base64. Once decoded, it must begin as a query string
        // naming the OS and version.
        assertTrue(new String(Base64.decode(url.getQueryParameter("rurl").split("filter=")[1], Base64.DEFAULT)).startsWith("os=Android&ver="));

        // Calling the WebViewClient directly acts like a navigation inside the page. An
        // m_action=newWebViewWithUrl parameter sends the whole URL to IntegralActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://mall.example/item?id=3&m_action=newWebViewWithUrl");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntegralActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://mall.example/item?id=3&m_action=newWebViewWithUrl", page.getStringExtra("url"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-m-action://backToNotWebView");
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("type", -1));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-m-action://shareWithWebdata");
        // A share action starts no screen. The client instead loads a JavaScript call back into
        // the same WebView, which is why the last loaded URL changes.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("onData('shareWithWebdata'")); // the page is asked for what to share

        // Android hands "back to the app" to the running main screen if its launch mode lets it, else
        // makes a new one; the user lands on the mine tab
        @SuppressWarnings("unchecked")
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                (org.robolectric.android.controller.ActivityController<MainActivity>) opened.get(0);
        // With LAUNCH_MULTIPLE, a new controller is built from the intent and added to opened for
        // teardown. Otherwise the intent goes to the existing main screen, and main keeps pointing
        // at it. Either way, type 1 must end with the mine radio button checked.
        if (activity.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode
                == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
            opened.add(main = Robolectric.buildActivity(MainActivity.class, back).setup());
        } else {
            main.newIntent(back);
        }
        assertTrue(((android.widget.RadioButton) main.get().findViewById(R.id.rb_bottom_mine)).isChecked());
    }

    static int heat(TopNewsInfo row) {
        server.Store store = com.cyralin.eastfirst.TestBaseApplication.backend().getStore();
        int clicks = 0;
        for (java.util.Map<String, String> click : store.getReports("/appstatistics/newsclick")) {
            clicks += row.getUrl().equals(click.get("url")) ? 1 : 0;
        }
        // Each recorded click on the row's url counts 10 and each comment counts 1; for example, 2
        // clicks and 5 comments give 25. The clicks are read from the backend store.
        return clicks * 10 + row.getComment_count();
    }

    @Test
    public void hotRankListsNewsByHeatPerRangeAndOpensDetail() throws Exception {
        HotNewsViewConfig.selectedType = "toutiao";
        View found = openFoundTab(2);
        // The rank view is the first child of layout_contain in the visible fragment.
        final HotNewsViewConfig rank = (HotNewsViewConfig) ((ViewGroup) shown(activity, found).getView()
                .findViewById(R.id.layout_contain)).getChildAt(0);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rank.getNewsList().size() > 0;
            }
        });
        List<TopNewsInfo> rows = rank.getNewsList();
        assertEquals(10, rows.size()); // real-time: the ten hottest stored items
        for (int i = 1; i < rows.size(); i++) { // by the heat the stand-in recorded: clicks, comments
            assertTrue(heat(rows.get(i - 1)) >= heat(rows.get(i)));
        }
        ListView list = null;
        // Scans the rank view's children for a ViewGroup whose first child is a ListView; if
        // several match, the last one wins.
        for (int i = 0; i < rank.getChildCount(); i++) {
            if (rank.getChildAt(i) instanceof ViewGroup && ((ViewGroup) rank.getChildAt(i)).getChildAt(0) instanceof ListView) {
                list = (ListView) ((ViewGroup) rank.getChildAt(i)).getChildAt(0);
            }
        }
        assertNotNull(list);
        java.util.Set<Integer> kinds = new java.util.HashSet<Integer>();
        for (int i = 0; i < rows.size(); i++) { // rows without pictures take the text layout (3)
            boolean pictures = rows.get(i).getMiniimg() != null && rows.get(i).getMiniimg().size() > 0;
            int kind = list.getAdapter().getItemViewType(i);
            assertEquals(!pictures, kind == 3);
            kinds.add(kind);
        }
        // Requiring more than one view type proves the data mixes text-only rows with picture
        // rows.
        assertTrue(kinds.toString(), kinds.size() > 1);
        // getView builds a fresh row view for position 0. Clicking it starts the detail screen
        // with the row's TopNewsInfo as a serializable extra.
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(rows.get(0).getUrl(), ((TopNewsInfo) detail.getSerializableExtra("topNewsInfo")).getUrl());

        // thirty days: another range, more rows
        ((ViewGroup) rank.getChildAt(1)).getChildAt(2).performClick();
        // The third child of the rank view's second child switches the range. The wait ends once
        // more than ten rows arrive, and exactly twenty are then expected.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rank.getNewsList().size() > 10;
            }
        });
        assertEquals(20, rank.getNewsList().size());
    }

    @Test
    public void userRankShowsTheRankPage() throws Exception {
        View found = openFoundTab(3);
        WebView web = (WebView) shown(activity, found).getView().findViewById(R.id.wv_user_rank);
        // The user rank WebView loads ApiUrls.topListUrl without any added parameters.
        assertEquals(com.cyralin.eastfirst.config.ApiUrls.topListUrl, shadowOf(web).getLastLoadedUrl());
    }
}
