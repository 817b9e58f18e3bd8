/*
 * Launches WelcomeActivity under Robolectric and checks the splash screen against the items the
 * local backend serves: the countdown and image swap, the skip button, taps on a news item and on
 * an ad, and the fallback when the backend cannot be reached. Tests fetch the same items over HTTP
 * themselves, so expected urls and counts follow the served data. launch first waits for the
 * channel list, because a launch without channels requests no splash. The next screen is read from
 * the Robolectric shadow's queue of started activities, and the static divisor is reset around
 * each test.
 */
package com.oa.eastfirst.activity;

import static com.cyralin.eastfirst.TestBaseApplication.http;
import static com.cyralin.eastfirst.TestBaseApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.common.presentation.presenter.FeedAdPresenter;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.activity.WebViewActivity;
import com.cyralin.eastnews.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.Map;

/** The splash screen, from its launch, on the splash items the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity welcome;

    /**
     * Runs before and after each test, so a lowered value never reaches another test class either.
     */
    @Before
    @After
    public void resetDivisor() {
        // a static of the app's: one splash answer with several items lowers it for the rest of the process
        FeedAdPresenter.adDivisor = 3;
    }

    private void launch() throws Exception {
        channelsLoaded();
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome = controller.get();
    }

    private static void channelsLoaded() throws Exception {
        // a first launch has no channels yet, and then asks for no splash: wait for the stand-in's channel list
        final ChannelManager channels = ChannelManager.getInstance(RuntimeEnvironment.getApplication());
        // At least three selected channels within five seconds.
        assertTrue(waitFor(() -> channels.getSelectedChannels() != null && channels.getSelectedChannels().size() >= 3, 5000));
    }

    private Intent waitForNextActivity(long millis) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array keeps the first
        // one seen; null if none came within millis.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(welcome).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    private TextView skipButton() {
        return welcome.findViewById(R.id.tv_pass);
    }

    /** The splash items as the stand-in answers the app's "open" ad request. */
    private static JSONArray standInSplash() throws Exception {
        // Sends pgtype=open, as the app's splash request does, and returns the answer's data
        // array.
        return new JSONObject(http("http://ad.news.example/admethod/appad", "pgtype=open")).getJSONArray("data");
    }

    /**
     * A down and an up 50 ms apart at (10, 10), sent through dispatchTouchEvent so the view's
     * touch handling runs, not only its click listener.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void splashCountsDownFromItsItemsSwapsImagesAndOpensMain() throws Exception {
        JSONArray items = standInSplash();
        launch();
        assertTrue("no splash items", waitFor(() -> skipButton().getVisibility() == View.VISIBLE, 5000));

        // more than one item lowers the seconds per item to 2; the count starts at items × seconds
        assertEquals(2, FeedAdPresenter.adDivisor);
        // Two items at 2 seconds each start the count at 4.
        int seconds = items.length() * FeedAdPresenter.adDivisor;
        String skipNews = welcome.getString(R.string.skip_news);
        assertEquals(String.format(skipNews, "" + seconds), skipButton().getText().toString());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_ad_a).getVisibility());

        // after one item's seconds the second image shows (the second item is an ad)
        assertTrue(waitFor(() -> welcome.findViewById(R.id.iv_ad_a).getVisibility() == View.GONE, 4000));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_ad_b).getVisibility());
        // The label switches to the ad text with one item's seconds gone, e.g. 4 - 2 = 2.
        assertEquals(String.format(welcome.getString(R.string.skip_ad), "" + (seconds - FeedAdPresenter.adDivisor)),
                skipButton().getText().toString());

        // The rest of the countdown must end in the main screen within 4 s.
        Intent next = waitForNextActivity(4000);
        assertNotNull("the countdown did not end in MainActivity", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipOpensMainAtOnce() throws Exception {
        launch();
        assertTrue(waitFor(() -> skipButton().getVisibility() == View.VISIBLE, 5000));
        skipButton().performClick();
        // The click starts the main screen at once, so no wait is needed.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tapOnANewsItemOpensItsDetailAndReportsTheClick() throws Exception {
        // The first item is a news item; its url should reach the detail page and the click
        // report.
        String url = standInSplash().getJSONObject(0).getString("url");
        launch();
        assertTrue(waitFor(() -> skipButton().getVisibility() == View.VISIBLE, 5000));
        tap(welcome.findViewById(R.id.iv_ad_a));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(NewsDetailHardwareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, ((TopNewsInfo) next.getSerializableExtra("topNewsInfo")).getUrl());
        assertEquals("from_splash_ad", next.getStringExtra("from"));
        assertTrue(welcome.isFinishing());
        // The click report is sent in the background; it is matched by its gg_url field.
        assertTrue("click not reported", waitFor(() -> reported("/appstatistics/bdclick", url), 5000));
    }

    @Test
    public void tapOnAnAdOpensItsPageAndComingBackOpensMain() throws Exception {
        JSONObject ad = standInSplash().getJSONObject(1);
        // The second item is marked as an ad.
        assertEquals("1", ad.getString("isadv"));
        launch();
        assertTrue(waitFor(() -> skipButton().getVisibility() == View.VISIBLE, 5000));
        tap(welcome.findViewById(R.id.iv_ad_b));

        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ad.getString("url"), page.getStringExtra("url"));
        // While the ad page is open the splash starts nothing else.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Returning from the ad page runs the splash's stop-to-resume path, which must open the
        // main screen.
        controller.pause().stop().restart().start().resume();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutAnAnswerMainOpensAfterThreeSeconds() throws Exception {
        // the stand-in is unreachable for this launch (not the one before, which brought the channels): the
        // proxy points at a closed port
        channelsLoaded();
        int closed;
        // Binds a free port and closes it at once, leaving a port nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            long start = SystemClock.uptimeMillis();
            launch();
            // Nothing within 2.5 s, then the main screen within 2 s more, and no sooner than 3 s
            // after launch.
            assertNull(waitForNextActivity(2500));
            Intent next = waitForNextActivity(2000);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(SystemClock.uptimeMillis() - start >= 3000);
            // No items arrived, so the skip button never shows.
            assertEquals(View.GONE, skipButton().getVisibility());
        } finally {
            // Points the proxy back at the backend, even when an assertion fails, so later tests
            // can reach it.
            TestBaseApplication.backend().installProxy();
        }
    }

    /**
     * True when any report at the path carries the url in its gg_url field.
     */
    private static boolean reported(String path, String url) {
        for (Map<String, String> report : TestBaseApplication.backend().getStore().getReports(path)) {
            if (url.equals(report.get("gg_url"))) {
                return true;
            }
        }
        return false;
    }
}
