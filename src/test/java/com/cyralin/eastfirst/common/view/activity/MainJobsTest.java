/*
 * Robolectric tests for MainActivity's frame: bottom-tab paging, reloading the feed, the
 * double-back exit, the gift dialog, the foreground ad after a return, listener cleanup, night
 * mode and the network/unlock receiver. Most tests start the screen through startMain, which keeps
 * the ActivityController so tearDown can pause, stop and destroy the activity. A test that
 * destroys the activity itself sets the field to null, so tearDown skips it. Waiting is done with
 * TestBaseApplication.waitFor, given a condition and a limit in ms, and hits reads request counts
 * from the backend's store. tearDown also sets the static BaseActivity.isAppOnForeground back to
 * true.
 */
package com.cyralin.eastfirst.common.view.activity;

import static com.cyralin.eastfirst.TestBaseApplication.http;
import static com.cyralin.eastfirst.TestBaseApplication.find;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static com.cyralin.eastfirst.TestBaseApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.search.view.newssearch.NewsSearchView;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.FoundView;
import com.cyralin.eastfirst.receiver.NetChangeOrUnlockReceiver;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

/** The main frame, shared activity behaviour, night mode across screens and the network/unlock receiver. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * A new application for each test. It is used for preferences and system-service shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the activity until tearDown destroys it. It is null when the test never started the
     * screen or already destroyed it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void tearDown() {
        // NotifyCenter keeps its observers for the whole sandbox: a destroyed activity leaves it
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Static flag that outlives the test. It is set back to true so the next test starts in
        // the foreground state.
        BaseActivity.isAppOnForeground = true;
    }

    /**
     * Puts MainActivity on top, builds it through resume, then waits 1.5 s. The condition is
     * always false, so the wait is a timed pause for start-up requests.
     */
    private void startMain() throws Exception {
        onTop(MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> false, 1500);
    }

    /**
     * Request count for a path on the backend's store. Comparing it before and after a step shows
     * whether a new fetch was made.
     */
    private static int hits(String path) {
        return TestBaseApplication.backend().getStore().getHits(path);
    }

    @Test
    public void bottomTabsSwitchPagesAndEachPageIsBuilt() throws Exception {
        startMain();
        ViewPager pager = main.findViewById(R.id.vp_content_pager);
        assertEquals(0, pager.getCurrentItem());

        // Each bottom button sets one pager index: rb_bottom_subscribt 1, rb_bottom_found 2,
        // rb_bottom_search 3, rb_bottom_mine 4. ll_news_bottom goes back to 0.
        main.findViewById(R.id.rb_bottom_subscribt).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.rb_bottom_found).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(find(pager, FoundView.class));

        main.findViewById(R.id.rb_bottom_search).performClick();
        assertEquals(3, pager.getCurrentItem());
        final NewsSearchView search = find(pager, NewsSearchView.class);
        assertNotNull(search);
        // the search page's hot words are the stand-in's
        JSONObject hot = new JSONObject(http("http://search.news.example/hotwords/hot?type=now", null));
        String firstWord = hot.getJSONArray("ret").getString(0);
        assertTrue(waitFor(() -> hasText(search, firstWord), 5000));

        main.findViewById(R.id.rb_bottom_mine).performClick();
        assertEquals(4, pager.getCurrentItem());

        main.findViewById(R.id.ll_news_bottom).performClick();
        // The switch back to the news page may not happen at once, so the test waits up to 2 s
        // before asserting.
        waitFor(() -> pager.getCurrentItem() == 0, 2000);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     * contentEquals compares against any CharSequence, including spanned text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tappingTheNewsTabAgainReloadsTheChannel() throws Exception {
        startMain();
        final ListView list = find(main.findViewById(R.id.vp_content_pager), ListView.class);
        // Waits until the feed has more than two items, so the first page is in before hits are
        // counted.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 5000));
        // Both feed endpoints are added together, so a reload through either one raises the sum.
        final int before = hits("/pjson/local") + hits("/pjson");
        main.findViewById(R.id.ll_news_bottom).performClick();
        assertTrue(waitFor(() -> hits("/pjson/local") + hits("/pjson") > before, 5000));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        startMain();
        // The first back press only arms the exit. The second press, well within two seconds here,
        // moves the task to the back instead of finishing it.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void registerGiftCodeOpensItsDialog() throws Exception {
        startMain();
        // A NotifyMsgEntity(7, 88) sent through NotifyCenter must lead to a shown dialog whose
        // text names the 88 points.
        NotifyCenter.getInstance().notifyObservers(new NotifyMsgEntity(7, 88));
        assertTrue(waitFor(() -> giftDialog() != null, 3000));
        assertTrue(giftDialog().isShowing());
    }

    /**
     * Scans every dialog shown so far for the exact gift text. Returns null when no dialog has it.
     */
    private static Dialog giftDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (hasText(dialog.getWindow().getDecorView(), "恭喜您获得注册有礼活动赠送的88积分")) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void returningAfterSixHoursShowsTheForegroundAdForThreeSeconds() throws Exception {
        startMain();
        // The process list marks the app as in the background, and the connectivity shadow reports
        // a connected Wi-Fi network. Both are set before any return is simulated.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        // back one hour after leaving: no ad
        controller.pause().stop();
        // A last_show_ad_time one hour back is under the six-hour gap, so no skip text appears.
        // Seven hours back, set below, is over the gap.
        PreferenceUtils.putLong(app, "last_show_ad_time", System.currentTimeMillis() - 3600 * 1000L);
        controller.restart().start().resume();
        assertFalse(hasText(main.getWindow().getDecorView(), "跳过"));

        // back seven hours after leaving: the ad covers the screen, then goes
        controller.pause().stop();
        PreferenceUtils.putLong(app, "last_show_ad_time", System.currentTimeMillis() - 7 * 3600 * 1000L);
        controller.restart().start().resume();
        // The skip text must be present right after resume. The wait then allows up to 5 s for
        // both the plain text and the "1 second left" variant to be gone.
        assertTrue(hasText(main.getWindow().getDecorView(), "跳过"));
        assertTrue(waitFor(() -> !hasText(main.getWindow().getDecorView(), "跳过")
                && !hasText(main.getWindow().getDecorView(), "跳过 1"), 5000));
    }

    @Test
    public void theForegroundAdShowsAgainOnALaterReturn() throws Exception {
        startMain();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Two rounds, each with the time pushed seven hours back, show that the ad is not limited
        // to the first return.
        for (int i = 0; i < 2; i++) {
            controller.pause().stop();
            PreferenceUtils.putLong(app, "last_show_ad_time", System.currentTimeMillis() - 7 * 3600 * 1000L);
            controller.restart().start().resume();
            assertTrue(hasText(main.getWindow().getDecorView(), "跳过"));
            // the countdown runs out: no skip text is left
            assertTrue(waitFor(() -> java.util.stream.Stream.of("跳过", "跳过 1", "跳过 2", "跳过 3")
                    .noneMatch(skip -> hasText(main.getWindow().getDecorView(), skip)), 5000));
        }
    }

    // Closing the main screen leaves no listener of its pages with the breakfast player or the offline downloads.
    @Test
    public void closedMainScreenLeavesNoListenerBehind() throws Exception {
        // Both singletons keep a private listeners list, read here by reflection. The list objects
        // themselves are held, so their sizes are read live after each step.
        List<?> progress = org.robolectric.util.ReflectionHelpers.getField(
                com.cyralin.eastfirst.business.newsbreakfirst.NewsBreakfastPlayer.getInstance(app), "listeners");
        List<?> downloads = org.robolectric.util.ReflectionHelpers.getField(
                com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager.getInstance(), "listeners");
        int progressBefore = progress.size();
        int downloadsBefore = downloads.size();
        startMain();
        assertTrue(progress.size() > progressBefore);
        // Opening the mine page makes it register its download listener.
        main.findViewById(R.id.rb_bottom_mine).performClick();
        assertTrue(downloads.size() > downloadsBefore);
        // Destroyed here, and controller set to null, so tearDown does not take the activity
        // through the lifecycle a second time.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(progressBefore, progress.size());
        assertEquals(downloadsBefore, downloads.size());
    }

    @Test
    public void nightModeFromMineRethemesTheFrame() throws Exception {
        startMain();
        main.findViewById(R.id.rb_bottom_mine).performClick();
        // The night toggle is on the mine page. One tap sets night mode, stores "night" under the
        // mode key and recolours the bottom bar. A second tap brings the normal colour back.
        main.findViewById(R.id.iv_night_toggle).performClick();
        assertTrue(BaseApplication.isNightMode);
        assertEquals("night", PreferenceUtils.getString(app, "mode", null));
        assertEquals(app.getResources().getColor(R.color.bg_radiogroup_night),
                ((ColorDrawable) main.findViewById(R.id.rg_content_bottom).getBackground()).getColor());
        main.findViewById(R.id.iv_night_toggle).performClick();
        assertFalse(BaseApplication.isNightMode);
        assertEquals(app.getResources().getColor(R.color.bg_radiogroup),
                ((ColorDrawable) main.findViewById(R.id.rg_content_bottom).getBackground()).getColor());
    }

    @Test
    public void receiverIsRegisteredAndReportsAMobileNetwork() throws Exception {
        startMain();
        boolean registered = false;
        // registered takes its value from the last NetChangeOrUnlockReceiver in the list. It is
        // true only if that receiver's filter has all three actions.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof NetChangeOrUnlockReceiver) {
                registered = wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)
                        && wrapper.getIntentFilter().hasAction(Intent.ACTION_USER_PRESENT)
                        && wrapper.getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            }
        }
        assertTrue(registered);

        // A temporary NotifyCenter observer collects each NotifyMsgEntity code. It is removed in
        // finally so it does not outlive the test.
        final List<Integer> codes = new ArrayList<>();
        Observer observer = (o, data) -> codes.add(((NotifyMsgEntity) data).getCode());
        NotifyCenter.getInstance().addObserver(observer);
        try {
            // The active network is set to a connected mobile one before the broadcast, so the
            // receiver sees TYPE_MOBILE when it handles it.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                            true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> codes.contains(NetChangeOrUnlockReceiver.CODE_MOBILE_NETWORK), 2000);
            assertTrue(codes.contains(NetChangeOrUnlockReceiver.CODE_MOBILE_NETWORK));
        } finally {
            NotifyCenter.getInstance().deleteObserver(observer);
        }
    }
}
