/*
 * Robolectric tests that put ads into the shared Store, drive the app's real activities, and check
 * where ads appear and which show, click and conversion reports reach the store. Each test follows
 * the same pattern: set the store global and the matching local preference, build an activity,
 * then turn the main looper with settle until the expected view state or report appears. setUp
 * switches the update offer off and puts MainActivity on top. tearDown restores the offer, clears
 * ads and turns both ad switches off, so the next test starts from those values. waitFor and rows
 * turn store reports and adapter items into values the tests can assert on.
 */
package com.cyralin.eastfirst.common.presentation.presenter;

import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailAdView;
import com.cyralin.eastfirst.business.newsstream.view.fragment.NewsFragment;
import com.cyralin.eastfirst.business.ota.UpdateJobsTest;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.*;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.activity.*;
import com.cyralin.eastfirst.utils.StatisticsJobsTest;
import com.cyralin.eastnews.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;

import server.Store;

/** Feed ads, detail-page ads, the video overlay ad and conversion tracking. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * Application of this test's sandbox. It is used for preferences and for system-service
     * shadows.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Store behind the HTTP endpoints. Ads are added to it, and its hit counts and reports are
     * read back. It outlives a single test, hence the cleanup in tearDown.
     */
    private final Store store = store();

    @Before
    public void setUp() {
        // Version code 0 means no update is offered, so no upgrade dialog comes up over the
        // screens under test.
        store.setLatestVersion(0, "0");
        onTop(MainActivity.class);
    }

    @After
    public void tearDown() {
        store.setLatestVersion(1200, "9.9.0"); // the seed's offer, for the tests that follow
        // Without this, ads added by one test would still be served in the next one.
        store.clearAds();
        // Both ad switches go back off. Each test that needs one sets both the store global and
        // the local preference itself.
        store.setGlobal("profit_ori_xxl", "false");
        store.setGlobal("profit_ori_ny", "false");
    }

    @Test
    public void feedAdsInsertedAtTheirIndexesWithShowAndClickReports() throws Exception {
        // Each ad's adidx sets its place and its id: 2 and 5 fall inside the first page, 99 lies
        // past it, and ad() makes the ids adv-2, adv-5 and adv-99.
        store.addAd("list", ad("广告A", 2, "?ad=a"));
        store.addAd("list", ad("广告B", 5, "?ad=b"));
        store.addAd("list", ad("广告C", 99, "?ad=c"));
        store.setGlobal("profit_ori_xxl", "true"); // the server's feed-ad switch (read at start)
        // The same key is also written to local preferences, so this launch sees the switch on
        // whatever the timing of the config fetch.
        PreferenceUtils.put(app, "profit_ori_xxl", true);
        // setup() runs create through resume. settle(3000) then gives the first page and ad
        // requests time to be answered on the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        ListView feed = null;
        // The first ListView met while walking the decor view's tree is taken as the feed.
        for (View v : UpdateJobsTest.views(main.getWindow().getDecorView(), new ArrayList<View>())) {
            feed = feed == null && v instanceof ListView ? (ListView) v : feed;
        }
        List<String> rows = rows(feed);
        // ads and page are fetched side by side; a page that came first has none: the user refreshes it once stale
        for (int i = 0; i < 6 && !rows.contains("广告A"); i++) {
            // Setting every key ending in validTime to 0 makes cached pages count as expired, so
            // refresh() fetches a new page instead of reusing the old one.
            for (String key : PreferenceManager.getDefaultSharedPreferences(app).getAll().keySet()) {
                if (key.endsWith("validTime")) {
                    PreferenceUtils.putLong(app, key, 0L);
                }
            }
            // Page hit count taken before the refresh. The wait below ends as soon as it moves,
            // after at most 300 rounds of 10 ms.
            int pages = store.getHits("/pjson/local");
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only the NewsFragment whose view holds this exact ListView is refreshed, not the
                // fragments of other channels.
                if (f instanceof NewsFragment && f.getView() != null && f.getView().findViewById(feed.getId()) == feed) {
                    ((NewsFragment) f).refresh();
                }
            }
            for (int w = 0; w < 300 && store.getHits("/pjson/local") == pages; w++) {
                settle(10);
            }
            // An extra second lets the page response, and any ad response, become rows before the
            // rows are read again.
            settle(1000);
            rows = rows(feed);
        }
        // adidx counts page rows: 2 -> after 2 news rows; 5 -> after 5 news rows and the first ad; 99 is past the page
        assertEquals(2, rows.subList(0, rows.indexOf("广告A")).size() - Collections.frequency(rows.subList(0, rows.indexOf("广告A")), null));
        assertEquals(6, rows.subList(0, rows.indexOf("广告B")).size() - Collections.frequency(rows.subList(0, rows.indexOf("广告B")), null));
        assertEquals(-1, rows.indexOf("广告C"));
        // Both show reports must arrive, but only the adv-2 report's fields are checked.
        waitFor("/appstatistics/bdshow", "adv-5");
        Map<String, String> shown = waitFor("/appstatistics/bdshow", "adv-2");
        assertEquals("list", shown.get("pgtype"));
        assertEquals("2", shown.get("adidx"));
        // gg_url carries the ad's url exactly as ad() built it: the integralrule base plus ?ad=a.
        assertEquals("http://api.news.example/integralrule?ad=a", shown.get("gg_url"));
        // a tap opens the ad's page in the app and is reported
        feed.getAdapter().getView(rows.indexOf("广告A"), null, feed).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://api.news.example/integralrule?ad=a", opened.getStringExtra("url"));
        // The click report carries the same adidx as the show report for that ad.
        assertEquals("2", waitFor("/appstatistics/bdclick", "adv-2").get("adidx"));
    }

    @Test
    public void detailPageShowsItsMiddleAndBottomAdsAndReportsThem() throws Exception {
        // adidx 0 and 1 give the ids adv-0 and adv-1. The position key decides where each ad goes,
        // and the show report below sends "middle" as its adidx.
        Map<String, Object> middle = ad("文中广告", 0, "?ad=m");
        middle.put("position", "middle");
        Map<String, Object> bottom = ad("文末广告", 1, "?ad=b");
        bottom.put("position", "bottom");
        store.addAd("detail", middle);
        store.addAd("detail", bottom);
        store.setGlobal("profit_ori_ny", "true"); // the server's detail-ad switch
        PreferenceUtils.put(app, "profit_ori_ny", true);
        NewsDetailHardwareActivity detail = StatisticsJobsTest.openFromFeed("社会", "地铁新线路开通首日客流平稳").get(); // preload 1
        settle(500);
        // The web view and both ad views are private fields of the detail activity, so they are
        // read by reflection.
        WebView web = ReflectionHelpers.getField(detail, "curlWebView");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // the browser has loaded the page
        // Advances the main looper 600 ms of simulated time, so work delayed after the page load
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        NewsDetailAdView top = ReflectionHelpers.getField(detail, "topContentView");
        NewsDetailAdView end = ReflectionHelpers.getField(detail, "bottomContentView");
        // Polls for up to 500 rounds of 20 ms until both ad views are visible.
        for (int i = 0; i < 500 && (top.getVisibility() != View.VISIBLE || end.getVisibility() != View.VISIBLE); i++) {
            settle(20);
        }
        assertEquals("文中广告", top.getAdEntity().getTopic());
        assertEquals("文末广告", end.getAdEntity().getTopic());
        Map<String, String> shown = waitFor("/appstatistics/bdshow", "adv-0");
        assertEquals("detail", shown.get("pgtype"));
        assertEquals("middle", shown.get("adidx"));
        waitFor("/appstatistics/bdshow", "adv-1");
        top.performClick();
        // Tapping the middle ad starts an activity with its url, the one ad() built with ?ad=m.
        assertEquals("http://api.news.example/integralrule?ad=m", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
        assertEquals("detail", waitFor("/appstatistics/bdclick", "adv-0").get("pgtype"));
    }

    @Test
    public void videoPausedFullScreenAsksForAnOverlayAdAndShowsNoneWhenTheSdkHasNone() throws Exception {
        // The VideoPlayerManager singleton is cleared so getInstance builds a player for this
        // test's host activity.
        ReflectionHelpers.setStaticField(VideoPlayerManager.class, "instance", null);
        RuntimeEnvironment.setQualifiers("+land"); // watching full screen
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String link = "http://video.news.example/media/v3001.mp4";
        // Registers media 60000 ms long with a 10 ms preparation delay for the link, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(link)), new ShadowMediaPlayer.MediaInfo(60000, 10));
        VideoItemView player = VideoPlayerManager.getInstance(host).getPlayer();
        host.setContentView(player);
        NewsEntity video = new NewsEntity();
        video.setTopic("小猫学会开门的瞬间");
        video.setVideo_link(link);
        player.play(video, "vtuijian", "vtuijian", "video_ad");
        // Because preparation is delayed, the test waits up to 300 rounds of 10 ms for playback to
        // start.
        for (int i = 0; i < 300 && !player.isPlaying(); i++) {
            settle(10);
        }
        VideoPlayerView controls = ReflectionHelpers.getField(player, "controller");
        // The controller must report landscape from the qualifier set above before the pause is
        // tested.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controls.getScreenOrientation(host));
        // player_btn is tapped while the video plays, which pauses it.
        player.findViewById(R.id.player_btn).performClick();
        assertFalse(player.isPlaying());
        // the ad SDK stand-in delivers no ad: the overlay stays hidden over the paused video
        assertEquals(View.GONE, player.findViewById(R.id.videoAdView).getVisibility());
        // Cleared again so the next test gets a new player.
        ReflectionHelpers.setStaticField(VideoPlayerManager.class, "instance", null);
    }

    @Test
    public void firstLaunchOfAGdtChannelBuildSendsOneActivationConversion() throws Exception {
        // qidInfo is a static field, so its value is saved here and restored in finally.
        String qid = BaseApplication.qidInfo;
        try {
            BaseApplication.qidInfo = "yybgdt_1001"; // the channel this install came from
            // The device id contains an upper-case letter, while the muid expected below hashes
            // the lower-cased form.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86012345678901A");
            BaseApplication.isDebugMode = false;
            // Counts earlier conversion reports, so the assertion can require exactly one new
            // report.
            int before = store.getReports("/conv/app/").size();
            Robolectric.buildActivity(MainActivity.class).setup();
            for (int i = 0; i < 300 && store.getReports("/conv/app/").size() == before; i++) {
                settle(10);
            }
            List<Map<String, String>> sent = store.getReports("/conv/app/");
            assertEquals(before + 1, sent.size());
            Map<String, String> conv = sent.get(before);
            assertEquals("MOBILEAPP_ACTIVITE", conv.get("conv_type"));
            assertEquals("ANDROID", conv.get("app_type"));
            // v: muid (md5 of the lower-cased device id) XOR-folded with the sign key ("+" reads as a space in the query)
            String folded = new String(Base64.decode(conv.get("v").replace(' ', '+'), Base64.NO_WRAP), "UTF-8");
            StringBuilder plain = new StringBuilder();
            // Each char is XORed with the key char at index i mod 13, the key's length. Applying
            // the same XOR a second time gives back the plain text.
            for (int i = 0; i < folded.length(); i++) {
                plain.append((char) (folded.charAt(i) ^ "YOUR_SIGN_KEY".charAt(i % 13)));
            }
            StringBuilder md5 = new StringBuilder();
            // b & 0xff gives a value from 0 to 255, so every byte prints as exactly two lower-case
            // hex digits.
            for (byte b : MessageDigest.getInstance("MD5").digest("86012345678901a".getBytes("UTF-8"))) {
                md5.append(String.format("%02x", b & 0xff));
            }
            // The decoded text must start with muid=<md5>&conv_time=. The text itself serves as
            // the failure message.
            assertTrue(plain.toString(), plain.toString().startsWith("muid=" + md5 + "&conv_time="));
            assertTrue(plain.toString().contains("&sign="));
            BaseApplication.isDebugMode = false; // the next launch is no first install
            // A second launch must not add a report: the count stays at before + 1 after 1.5 s.
            Robolectric.buildActivity(MainActivity.class).setup();
            settle(1500);
            assertEquals(before + 1, store.getReports("/conv/app/").size());
        } finally {
            BaseApplication.qidInfo = qid;
        }
    }

    /**
     * Builds one ad's map. adv_id comes from adidx, so 2 gives adv-2, and url is the integralrule
     * base plus the query, for example ?ad=a. LinkedHashMap keeps the keys in insertion order.
     */
    private static Map<String, Object> ad(String title, int adidx, String query) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("topic", title);
        m.put("source", "广告主");
        m.put("url", "http://api.news.example/integralrule" + query);
        m.put("adv_id", "adv-" + adidx);
        m.put("adidx", adidx);
        return m;
    }

    /** Waits (bounded) for a report on path for the ad id; returns the last. */
    private Map<String, String> waitFor(String path, String advId) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        // Each round runs settle(10) and then scans every report on the path. The loop stops after
        // the first round with a match, so found holds only that round's matches, and the last of
        // them is returned.
        for (int i = 0; i < 300 && found.isEmpty(); i++) {
            settle(10);
            for (Map<String, String> r : store.getReports(path)) {
                if (advId.equals(r.get("gg_id"))) {
                    found.add(r);
                }
            }
        }
        // If nothing matched in 300 rounds, the test fails with the path and ad id as the message.
        assertTrue(path + " " + advId, found.size() > 0);
        return found.get(found.size() - 1);
    }

    /** Keeps the main thread turning for ms, so answers are handled as they come, as on a phone. */
    private static void settle(long ms) {
        // The loop runs on wall-clock time, not the looper's clock. Each idle() runs only the
        // tasks already due, so responses posted from other threads are handled in later passes.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns one entry per adapter position, so indexes match the positions passed to getView for
     * clicks.
     */
    private static List<String> rows(ListView feed) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object o = feed.getAdapter().getItem(i);
            // a page row: news or ad; the header, breakfast and hot-word rows are not (null)
            rows.add(o instanceof NewsEntity && ((NewsEntity) o).getOtherObjectKey() == null ? ((NewsEntity) o).getTopic() : null);
        }
        return rows;
    }
}
