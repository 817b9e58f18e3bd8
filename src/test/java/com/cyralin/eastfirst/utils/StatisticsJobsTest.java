/*
 * Drives the app under Robolectric against a local server store and checks the statistics it
 * reports: tab clicks minus the labels the server mutes, install reports keyed on the stored app
 * version, log-file uploads only for accounts on a server list, online pings while an article is
 * open, and the account id after a first login. Reports from earlier tests stay in the store, so
 * each test counts an endpoint's reports first and asserts only on the ones past that count. setUp
 * and tearDown reset the update offer, two global config keys and the click-log switches so one
 * test's settings do not reach the next. Click and install records are Base64 text with
 * tab-separated fields, read through decode.
 */
package com.cyralin.eastfirst.utils;

import static com.cyralin.eastfirst.common.data.DataTestSupport.idleUntil;
import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.LoginJobsTest;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.ota.UpdateJobsTest;
import com.cyralin.eastfirst.common.domain.interactor.helper.*;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.*;
import java.time.Duration;
import java.util.*;

import server.Store;

/** Click log and mute list, launch/install/status, log trace upload, reading online pings, account id report. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {

    /**
     * Robolectric's application, used for preferences, resources and the cache directory.
     */
    private Context app;
    private Store store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = store();
        // Replaces the update offer only for the duration of each test; tearDown puts the usual
        // offer back.
        store.setLatestVersion(0, "0");
        LoginJobsTest.reset();
    }

    @After
    public void tearDown() {
        store.setLatestVersion(1200, "9.9.0"); // the seed's offer, for the tests that follow
        store.setGlobal("dadian_off_list", "");
        store.setGlobal("need_log_user_accids", "");
        // Clears the saved click-log switches that the muted list fills in, so the labels muted in
        // one test are not still muted in the next.
        ClickLog.saveSwitches(app, null);
    }

    @Test
    public void clickLogReportsTabClicksExceptTheServersMutedLabels() throws Exception {
        // A comma-separated list of click labels the app must not report.
        store.setGlobal("dadian_off_list", "107,229");
        MainActivity main = LoginJobsTest.open(MainActivity.class, new Intent(app, MainActivity.class));
        // Clicking before the app has read this list would report the found tab's label, so wait
        // until it is muted.
        idleUntil(() -> ClickLog.isReportingOff("107"));
        // Index of this test's first click report; labels(before) reads from here on.
        int before = store.getReports("/appstatistics/click").size();
        main.findViewById(R.id.rb_bottom_subscribt).performClick(); // video tab: "106"
        main.findViewById(R.id.rb_bottom_found).performClick();     // found tab: "107", muted
        main.findViewById(R.id.rb_bottom_mine).performClick();      // mine tab: "6"
        // The mine tab is clicked last, so its label shows the clicks have been sent; the extra
        // 500 ms lets a late report of the muted label arrive before its absence is asserted.
        idleUntil(() -> labels(before).contains("6"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> labels = labels(before);
        assertTrue(labels.toString(), labels.contains("106"));
        assertFalse(labels.toString(), labels.contains("107"));
        // the record: imei, qid, ..., label, url ("null" when none), channel, accid, app type
        String[] f = decode(store.getReports("/appstatistics/click").get(before + labels.indexOf("106")).get("code")).split("\t");
        assertEquals(DeviceUtils.getImei(app), f[0]);
        assertEquals(BaseApplication.qidInfo, f[1]);
        // A tab click has no url, so field 9 holds the text "null".
        assertEquals("null", f[9]);
    }

    @Test
    public void installIsReportedOncePerInstallAndAgainAfterAnUpdate() throws Exception {
        BaseApplication.isDebugMode = false;
        int installs = store.getReports("/appstatistics/install").size();
        int onlines = store.getReports("/appstatistics/online").size();
        LoginJobsTest.open(MainActivity.class, new Intent(app, MainActivity.class));
        // The online report comes from the same launch, so once it arrives the launch's install
        // report should already be counted.
        idleUntil(() -> store.getReports("/appstatistics/online").size() > onlines);
        assertEquals(installs + 1, store.getReports("/appstatistics/install").size());
        // The last field is 0 for a fresh install; after an update it is 1.
        assertTrue(decode(store.getReports("/appstatistics/install").get(installs).get("code")).endsWith("\t0"));

        // Same stored version as the first launch, so no second install report.
        StatsReporter.reportAppLaunch(); // the next launch of the same version
        idleUntil(() -> store.getReports("/appstatistics/online").size() > onlines + 1);
        assertEquals(installs + 1, store.getReports("/appstatistics/install").size());

        // The stored 0.9 differs from AppConfig.versionName, so the next launch counts as an
        // update, reports an install ending in 1 and saves the current version.
        PreferenceUtils.putString(app, "app_ver", "0.9"); // the install held an older version
        StatsReporter.reportAppLaunch();
        idleUntil(() -> store.getReports("/appstatistics/install").size() > installs + 1);
        assertTrue(decode(store.getReports("/appstatistics/install").get(installs + 1).get("code")).endsWith("\t1"));
        assertEquals(AppConfig.versionName, PreferenceUtils.getString(app, "app_ver", null));
    }

    @Test
    public void earlierDaysLogsAreUploadedOnlyForListedAccounts() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginJobsTest.quickLogin(LoginJobsTest.loginIntent(), "13800000731");
        String accid = LoginJobsTest.am().getAccid();
        // One logged event makes the reporter write today's log file into the logtrace cache
        // directory.
        StatisticsReporter.postStatistics("GET_NEWS_INFO", "success", "load size:20");
        File dir = CacheWriter.getDir(app, "logtrace");
        idleUntil(() -> dir.listFiles().length > 0);
        File yesterday = new File(dir, "yesterday.log");
        FileOutputStream out = new FileOutputStream(yesterday);
        out.write("device\taccid\tGET_NEWS_INFO\tsuccess\n".getBytes("UTF-8"));
        out.close();
        // 26 hours back is always an earlier calendar day, whatever the time of day when the test
        // runs.
        yesterday.setLastModified(System.currentTimeMillis() - 26 * 3600 * 1000L);
        int uploads = store.getReports("/appstatistics/logupload").size();
        // Taken now because a successful upload deletes the file.
        String md5 = DeviceUtils.getFileMd5(yesterday);

        // not listed: nothing leaves the phone
        new StatisticsReporter(host).uploadPendingLogs();
        // The upload runs off the main thread, so both the looper and real time are let pass
        // before asserting that nothing was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        assertEquals(uploads, store.getReports("/appstatistics/logupload").size());

        // listed by the server's global config (read at start): the earlier day's file goes, today's stays
        store.setGlobal("need_log_user_accids", "{" + accid + "}");
        LoginJobsTest.open(MainActivity.class, new Intent(app, MainActivity.class));
        // Starting the main screen reads the global config and saves the list under
        // white_user_list, which the uploader checks.
        idleUntil(() -> PreferenceUtils.getString(app, "white_user_list", "").contains(accid));
        new StatisticsReporter(host).uploadPendingLogs();
        idleUntil(() -> !yesterday.exists());
        Map<String, String> up = store.getReports("/appstatistics/logupload").get(uploads);
        assertTrue(up.toString(), up.get("name").contains(md5));
        // The sign holds the MD5 of the file's MD5 followed by the app's report key.
        assertTrue(up.toString(), up.get("sign").contains(DeviceUtils.md5(md5 + app.getString(R.string.report_key))));
        assertEquals(1, store.getReports("/appstatistics/logupload").size() - uploads);
        // Only today's file is left in the directory.
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void readingAnArticlePingsOnlineEveryTenSecondsUntilLeft() throws Exception {
        int pings = store.getReports("/apponline/online").size();
        ActivityController<NewsDetailHardwareActivity> detail = openFromFeed("娱乐", "话剧巡演下月启程 覆盖十座城市"); // preload 1
        idleUntil(() -> store.getReports("/apponline/online").size() > pings);
        assertTrue(last("/apponline/online").get("param").contains("http://mini.news.example/yule/n2013.html"));
        // Lets the first ping's work finish before the count is taken, so the 10 s below yields
        // exactly one more.
        Thread.sleep(500);
        int first = store.getReports("/apponline/online").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> store.getReports("/apponline/online").size() > first);
        assertEquals(first + 1, store.getReports("/apponline/online").size());

        // Pausing the page must stop the timer: 30 s more would otherwise add three pings.
        detail.pause(); // the reader leaves: the pings stop
        Thread.sleep(500);
        int left = store.getReports("/apponline/online").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertEquals(left, store.getReports("/apponline/online").size());
    }

    /** The main screen's feed of a channel: a tap on the row with this topic opens its page. */
    public static ActivityController<NewsDetailHardwareActivity> openFromFeed(String channel, String topic) throws Exception {
        MainActivity main = LoginJobsTest.open(MainActivity.class, null);
        ArrayList<View> tab = new ArrayList<View>();
        idleUntil(() -> {
            main.getWindow().getDecorView().findViewsWithText(tab, channel, View.FIND_VIEWS_WITH_TEXT);
            return !tab.isEmpty();
        });
        tab.get(0).performClick();
        ListView[] feed = new ListView[1];
        idleUntil(() -> {
            for (View v : UpdateJobsTest.views(main.getWindow().getDecorView(), new ArrayList<View>())) {
                // Keeps the last ListView in the tree whose rows include the topic.
                feed[0] = v instanceof ListView && position((ListView) v, topic) >= 0 ? (ListView) v : feed[0];
            }
            return feed[0] != null;
        });
        // the user reads the list a moment: the list has preloaded the rows it shows
        NewsEntity row = (NewsEntity) feed[0].getAdapter().getItem(position(feed[0], topic));
        idleUntil(() -> com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.HtmlPreloader.getInstance(main).getCachedHtml(row) != null);
        // Drops intents queued earlier, so the next started activity is the one this click opens.
        shadowOf(main).clearNextStartedActivities();
        feed[0].getAdapter().getView(position(feed[0], topic), null, feed[0]).performClick();
        return Robolectric.buildActivity(NewsDetailHardwareActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Index of the first NewsEntity row whose topic equals the given one; -1 when none matches or
     * the list has no adapter yet.
     */
    static int position(ListView list, String topic) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof NewsEntity && topic.equals(((NewsEntity) row).getTopic())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aNewAccountsIdIsReportedAfterItsFirstLogin() throws Exception {
        // a first QQ login: the sign-in stand-in accepts, the user-type login makes a new account
        Activity at = LoginJobsTest.open(LoginActivity.class, LoginJobsTest.loginIntent());
        at.findViewById(R.id.tv_qq).performClick();
        for (int hop = 0; hop < 3 && !LoginJobsTest.am().isOnLine(); hop++) {
            Intent next = shadowOf(at).getNextStartedActivity();
            if (next != null) {
                at = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            }
            idleUntil(() -> LoginJobsTest.am().isOnLine());
        }
        String accid = LoginJobsTest.am().getAccid();
        // last gives an empty map before any report, so the wait keeps polling instead of failing.
        idleUntil(() -> accid.equals(last("/appstatistics/reportaccid").get("accid")));
        assertEquals(accid, last("/appstatistics/reportaccid").get("accid"));
    }

    /**
     * Field 8 (the label) of each click report from index from to the end.
     */
    private List<String> labels(int from) {
        List<String> labels = new ArrayList<String>();
        List<Map<String, String>> all = store.getReports("/appstatistics/click");
        for (int i = from; i < all.size(); i++) {
            labels.add(decode(all.get(i).get("code")).split("\t")[8]);
        }
        return labels;
    }

    private static String decode(String code) {
        try {
            // Spaces are turned back into '+', since a '+' in a form-encoded value arrives as a
            // space; a bad record fails the test as an AssertionError.
            return new String(Base64.decode(code.replace(' ', '+'), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Map<String, String> last(String path) {
        List<Map<String, String>> all = store.getReports(path);
        // An empty map rather than an exception when the endpoint has no reports yet.
        return all.isEmpty() ? Collections.<String, String>emptyMap() : all.get(all.size() - 1);
    }
}
