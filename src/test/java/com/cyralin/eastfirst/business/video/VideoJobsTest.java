/*
 * Robolectric tests for the video tab and its screens, run against a local server whose Store
 * records requests, reports, hits and favourites. setUp clears singletons and the tap throttle,
 * marks Wi-Fi as the active network and registers every seed video's link with ShadowMediaPlayer
 * as 60-second media so players can prepare and run. openVideoTab builds MainActivity, taps the
 * bottom button and waits for the pager's channels; videoList, row and topics then read each
 * page's list. Some tests edit the store's video list through reflection and undo it in finally,
 * and tearDown destroys MainActivity and restores the two channel statics saved when the test
 * instance was created.
 */
package com.cyralin.eastfirst.business.video;

import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest.idleUntil;
import static com.cyralin.eastfirst.business.newsstream.NewsFeedJobsTest.afterLocationFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.live.view.fragment.ZhiBoFragment;
import com.cyralin.eastfirst.business.video.adapter.VideoListAdapter;
import com.cyralin.eastfirst.business.video.impl.VideoOperationLogger;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.activity.VideoDetailActivity;
import com.cyralin.eastfirst.business.video.view.activity.WebViewForVideoActivity;
import com.cyralin.eastfirst.business.video.view.fragement.VideoFragment;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.VideoItemView;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListViewHeader;
import com.cyralin.eastfirst.utils.ClickUtils;
import com.cyralin.eastnews.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Taken from the test backend in setUp; tests read hits, reports and favourites from it and
     * change its videos list.
     */
    private Store store;
    /** The channel the app had selected; visible video pages overwrite these statics. */
    private final String[] channel = {BaseApplication.currentChannelType, BaseApplication.selectedChannelType};
    /**
     * Kept so tearDown can destroy MainActivity; it stays null in tests that never open the video
     * tab.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private ViewPager pager;

    /**
     * Replaces the active network with a connected, available one of the given type; Wi-Fi is set
     * in setUp and mobile data is set only where the data warning is tested.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** The stand-in's seed videos; each link plays for 60 s on the system player stand-in. */
    static List<JsonObject> seedVideos() throws Exception {
        // The path is relative to the working directory; items come back in file order, which the
        // list tests expect as newest first.
        JsonElement root = JsonParser.parseReader(new FileReader("stubs/server/data/videos.json"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : root.getAsJsonObject().getAsJsonArray("items")) {
            rows.add(e.getAsJsonObject());
            // The media is keyed by a DataSource made from the video_link URI, so a player given
            // that link prepares at once and reports a 60000 ms duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(e.getAsJsonObject().get("video_link").getAsString())),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        return rows;
    }

    @Before
    public void setUp() throws Exception {
        // singletons and the tap throttle outlive a test in this sandbox; a phone starts them afresh with the app
        ReflectionHelpers.setStaticField(VideoPlayerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VideoOperationLogger.class, "instance", null);
        // With lastClickTime at 0 the first tap in a test is never taken as a repeat of the
        // previous test's tap.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        onTop(MainActivity.class);
        network(ConnectivityManager.TYPE_WIFI);
        // Called for its media registrations only; the returned rows are not used here.
        seedVideos();
        store = TestBaseApplication.backend().getStore();
    }

    @After
    public void tearDown() {
        // a closed screen leaves NotifyCenter, which outlives the test
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        BaseApplication.currentChannelType = channel[0];
        BaseApplication.selectedChannelType = channel[1];
    }

    private void openVideoTab() throws Exception {
        // Built with setup() directly so the controller can drive configuration changes and the
        // teardown lifecycle.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        afterLocationFix();
        main.findViewById(R.id.rb_bottom_subscribt).performClick();
        pager = main.findViewById(R.id.videoviewpager);
        // The pager's adapter is filled only after the channel list arrives, so both the adapter
        // and a non-zero count are awaited.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
    }

    private Fragment page(int i) {
        // Returns what the adapter's getItem gives; the tests treat it as the page's fragment and
        // wait for its view.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
    }

    private ListView videoList(int page) throws Exception {
        idleUntil(() -> page(page).getView() != null);
        final ListView list = page(page).getView().findViewById(R.id.videolistView);
        // The adapter is the HeaderViewListAdapter wrapper, as the share test unwraps it, so
        // header and footer views add to the count; more than 2 is taken as the data having
        // arrived.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    /**
     * Keeps adapter order and skips items that are not NewsEntity, such as header and footer
     * entries, and entities without a topic.
     */
    private static List<String> topics(ListView list) {
        List<String> topics = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsEntity && ((NewsEntity) item).getTopic() != null) {
                topics.add(((NewsEntity) item).getTopic());
            }
        }
        return topics;
    }

    /** The on-screen row that shows the video with this topic. */
    private static View row(ListView list, String topic) {
        // Only on-screen children are searched; child i shows adapter position firstVisible + i,
        // and a topic scrolled out of view fails with an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof NewsEntity && topic.equals(((NewsEntity) item).getTopic())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + topic);
    }

    private int reports(String action) {
        int n = 0;
        // A record counts when the text of its whole map contains action, so a match in any key or
        // value is counted.
        for (Map<String, String> r : store.getReports("/getwapdata/videoact")) {
            if (r.toString().contains(action)) {
                n++;
            }
        }
        return n;
    }

    /** The video tab shows the stand-in's video channels as tabs; channel 400001 is the live list. */
    @Test
    public void videoTabShowsTheStandInChannels() throws Exception {
        openVideoTab();
        JsonObject channels = JsonParser.parseReader(new FileReader("stubs/server/data/channels.json")).getAsJsonObject();
        List<JsonObject> video = new ArrayList<>();
        channels.getAsJsonArray("video").forEach(e -> video.add(e.getAsJsonObject()));
        // One pager page per entry in the channels file's video array, titled with that entry's
        // name, in the same order.
        assertEquals(video.size(), pager.getAdapter().getCount());
        for (int i = 0; i < video.size(); i++) {
            assertEquals(video.get(i).get("name").getAsString(), pager.getAdapter().getPageTitle(i).toString());
            boolean live = "400001".equals(video.get(i).get("type").getAsString());
            assertEquals(live ? ZhiBoFragment.class : VideoFragment.class, page(i).getClass());
        }
    }

    /** The first channel lists the stand-in's videos newest first; a tap opens the video's detail. */
    @Test
    public void videoListLoadsAndATapOpensTheDetail() throws Exception {
        List<JsonObject> rows = seedVideos();
        openVideoTab();
        ListView list = videoList(0);
        List<String> expected = new ArrayList<>();
        for (JsonObject row : rows) {
            expected.add(row.get("topic").getAsString());
        }
        // The list must hold exactly the seed topics in file order, with no extra or missing rows.
        assertEquals(expected, topics(list));

        // The info area, not the cover, is tapped, so the row opens the detail screen instead of
        // playing inline.
        row(list, expected.get(0)).findViewById(R.id.layout_info).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        TopNewsInfo info = (TopNewsInfo) next.getSerializableExtra("topNewsInfo");
        assertEquals(rows.get(0).get("url").getAsString(), info.getUrl());
        assertEquals(rows.get(0).get("video_link").getAsString(), info.getVideo_link());
    }

    /**
     * autoRefresh makes the header show its refresh time; the private mHeaderView is read by
     * reflection to get that label.
     */
    private static CharSequence pullLabel(ListView list) throws Exception {
        ((XListView) list).autoRefresh();
        Field header = XListView.class.getDeclaredField("mHeaderView");
        header.setAccessible(true);
        return ((XListViewHeader) header.get(list)).getRefreshTime();
    }

    /** Rule: pulling a channel down shows when that channel, not another, was last refreshed. */
    @Test
    public void refreshTimeIsKeptPerChannel() throws Exception {
        openVideoTab();
        ListView first = videoList(0);
        // Moving to page 2 makes the pager create the third page's view so its list can be loaded.
        pager.setCurrentItem(2);
        ListView third = videoList(2);
        // Waits until neither list is still refreshing, so the preference writes below come after
        // both initial loads.
        idleUntil(() -> !((XListView) first).isPullRefreshing() && !((XListView) third).isPullRefreshing());
        long now = System.currentTimeMillis();
        Context app = RuntimeEnvironment.getApplication();
        // The keys are the prefix plus each channel's type; the first channel is set 7,200,000 ms
        // ago and the third 300,000 ms ago, so each label can only match its own channel's time.
        PreferenceUtils.putLong(app, "video_channel_refresh_time" + "vtuijian", now - 2 * 3600000L);
        PreferenceUtils.putLong(app, "video_channel_refresh_time" + "vgaoxiao", now - 5 * 60000L);
        String label = main.getString(R.string.dragdown_last_refresh_time);
        assertEquals(label + TimeUtils.formatTime(now - 5 * 60000L), pullLabel(third).toString());
        pager.setCurrentItem(0);
        assertEquals(label + TimeUtils.formatTime(now - 2 * 3600000L), pullLabel(first).toString());
    }

    /** A pull within the cache window asks for the videos newer than the list's and puts them on top. */
    @Test
    public void pullBringsNewerVideosOnTop() throws Exception {
        openVideoTab();
        ListView list = videoList(0);
        idleUntil(() -> !((XListView) list).isPullRefreshing());
        // Reads the store's private videos list so a row can be put in front of the seed videos.
        List<JsonObject> videos = org.robolectric.util.ReflectionHelpers.getField(store, "videos");
        JsonObject fresh = videos.get(0).deepCopy();
        fresh.addProperty("topic", "刚上传的视频");
        fresh.addProperty("url", "http://mini.news.example/video/v3999.html");
        // The key Long.MAX_VALUE / 2 is set far above ordinary keys so the row counts as newer
        // than every row in the list.
        fresh.addProperty("key", Long.MAX_VALUE / 2);
        // The insert and the removal in finally both lock the store object while changing the
        // shared list.
        synchronized (store) {
            videos.add(0, fresh);
        }
        try {
            ((XListView) list).autoRefresh();
            idleUntil(() -> topics(list).contains("刚上传的视频"));
            assertEquals("刚上传的视频", topics(list).get(0));
        } finally {
            synchronized (store) {
                // Removing the row restores the seed list for later tests even when the pull
                // fails.
                videos.remove(fresh);
            }
        }
    }

    /** A cover tap on mobile data asks first, then plays inline; landscape moves the player to
     *  MainActivity's full-screen container and portrait hides that container again; plays are logged at the stand-in. */
    @Test
    public void coverTapAsksOnMobileDataThenPlaysInlineAndFullScreen() throws Exception {
        openVideoTab();
        ListView list = videoList(0);
        // Mobile data is set only after the list has loaded, so the cover tap meets the warning
        // dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        // Position 1 is taken as the first video row, and row finds it among the children shown on
        // screen.
        View row = row(list, ((NewsEntity) list.getItemAtPosition(1)).getTopic());
        // videoContainer is the row's inline host, where the player must be attached after the
        // confirm.
        ViewGroup container = ((VideoListAdapter.ViewHolder) row.getTag()).videoContainer;
        // The play count is taken before the tap, so only plays started by this test are counted.
        int playsBefore = reports("play");

        row.findViewById(R.id.layout_video_cover).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.tv_confirm).performClick();
        VideoItemView player = VideoPlayerManager.getInstance(main).getPlayer();
        assertSame(container, player.getParent());
        idleUntil(player::isPlaying);
        assertTrue(player.isPlaying());
        idleUntil(() -> reports("play") > playsBefore);
        assertTrue(reports("play") > playsBefore);

        // The qualifier change alone does not reach the activity; configurationChange delivers it,
        // and the player must move to the full-screen container.
        RuntimeEnvironment.setQualifiers("+land");
        mainController.configurationChange(main.getResources().getConfiguration());
        ViewGroup full = main.findViewById(R.id.layout_video_full_container);
        assertSame(full, player.getParent());
        assertEquals(View.VISIBLE, full.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        mainController.configurationChange(main.getResources().getConfiguration());
        // Idling runs the work still queued on the main looper before the container's visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, full.getVisibility());
        assertSame(container, player.getParent()); // back in its row
    }

    /** Rule: a video played to its end stops, shows the replay/share cover and logs "playend". */
    @Test
    public void playedToTheEndOffersReplay() throws Exception {
        openVideoTab();
        ListView list = videoList(0);
        // On Wi-Fi the cover tap plays at once, with no dialog.
        row(list, ((NewsEntity) list.getItemAtPosition(1)).getTopic()).findViewById(R.id.layout_video_cover).performClick();
        VideoItemView player = VideoPlayerManager.getInstance(main).getPlayer();
        idleUntil(player::isPlaying);
        assertTrue(player.isPlaying());
        int ends = reports("playend");
        // Idling for 61 s runs one second past the 60000 ms registered for the link, so playback
        // reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        View share = player.findViewById(R.id.videoShareView);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertTrue(!player.isPlaying());
        idleUntil(() -> reports("playend") > ends);
        // Exactly one playend record is added by playing to the end once.
        assertEquals(ends + 1, reports("playend"));
    }

    /** The detail screen plays the video, lists related videos from the stand-in and moves the
     *  player to its full-screen container in landscape and back. */
    @Test
    public void videoDetailPlaysAndListsRelatedVideos() throws Exception {
        List<JsonObject> rows = seedVideos();
        openVideoTab();
        row(videoList(0), rows.get(0).get("topic").getAsString()).findViewById(R.id.layout_info).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The read count is taken before the detail screen exists, so the one new hit can be
        // attributed to it.
        int reads = store.getHits("/taskfinish/read_news");
        onTop(VideoDetailActivity.class);
        // The detail screen is built from the intent the row tap produced, with the same extras.
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, next).setup();
        VideoDetailActivity detail = c.get();
        ViewGroup small = detail.findViewById(R.id.layout_video_small_container);
        // nothing played in the row, so the detail starts its own player from the beginning
        assertTrue(next.getBooleanExtra("restart", false));
        // The player is the small container's first child.
        VideoItemView player = (VideoItemView) small.getChildAt(0);
        idleUntil(player::isPlaying);
        assertTrue(player.isPlaying());

        final ListView related = detail.findViewById(R.id.video_listView);
        idleUntil(() -> !topics(related).isEmpty());
        List<String> sameType = new ArrayList<>();
        for (JsonObject row : rows) {
            // Related videos are the other seed rows with the first row's type, in file order; the
            // first row is excluded by identity.
            if (row.get("type").equals(rows.get(0).get("type")) && row != rows.get(0)) {
                sameType.add(row.get("topic").getAsString());
            }
        }
        assertEquals(sameType, topics(related));
        // The first read of the day is reported
        idleUntil(() -> store.getHits("/taskfinish/read_news") > reads);
        assertEquals(reads + 1, store.getHits("/taskfinish/read_news"));

        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(detail.getResources().getConfiguration());
        assertSame(detail.findViewById(R.id.layout_video_full_container), player.getParent());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange(detail.getResources().getConfiguration());
        // Back in portrait the same player object returns to the small container.
        assertSame(small, player.getParent());
        c.pause().stop().destroy();
    }

    /** The web video screen loads the link it is given. */
    @Test
    public void webVideoScreenLoadsTheLink() throws Exception {
        // The second seed row is used; only its url goes into the intent.
        JsonObject row = seedVideos().get(1);
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(row.get("url").getAsString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewForVideoActivity.class)
                .putExtra("topNewsInfo", info).putExtra("url", info.getUrl());
        WebViewForVideoActivity activity = Robolectric.buildActivity(WebViewForVideoActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.curlWebView);
        // The shadow records the last URL the WebView was asked to load.
        assertEquals(info.getUrl(), shadowOf(web).getLastLoadedUrl());
    }

    /** A signed-in user's row actions: the favourite icon saves the video at the stand-in, share opens the
     *  share dialog on the video's link with the user's id, and the comment icon opens the video's detail. */
    @Test
    public void rowFavouriteShareAndCommentEntry() throws Exception {
        // The nanosecond suffix gives a fresh account each run, so its favourites start empty.
        String accid = "m2user" + System.nanoTime();
        JsonObject video = seedVideos().get(1);
        openVideoTab();
        // Signing in after the tab opens, before the list is read, makes the row actions run as
        // this user.
        com.cyralin.eastfirst.business.newsstream.NewsFeedJobsTest.login(accid);
        ListView list = videoList(0);
        String topic = video.get("topic").getAsString();
        try {
            row(list, topic).findViewById(R.id.iv_video_save).performClick();
            idleUntil(() -> store.getFavourites(accid).size() > 0);
            assertEquals(video.get("url").getAsString(), store.getFavourites(accid).get(0).get("url").getAsString());

            row(list, topic).findViewById(R.id.iv_video_share).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof com.cyralin.eastfirst.business.share.view.dialog.ShareDialog);
            Field shareUrl = VideoListAdapter.class.getDeclaredField("shareUrl");
            shareUrl.setAccessible(true);
            Object adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // shareUrl is a private field of the wrapped VideoListAdapter; only its prefix, the
            // video url plus the ttaccid parameter and the start of a further parameter, is
            // checked.
            assertTrue(((String) shareUrl.get(adapter)).startsWith(video.get("url").getAsString() + "?ttaccid=" + accid + "&"));

            // The throttle is reset so the comment tap right after the share tap is not dropped.
            ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
            row(list, topic).findViewById(R.id.iv_video_comment).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(video.get("url").getAsString(), ((TopNewsInfo) next.getSerializableExtra("topNewsInfo")).getUrl());
        } finally {
            // Logging out in finally stops the session from reaching later tests.
            AccountManager.getInstance(main).logout(main);
        }
    }

    /** With more videos at the stand-in than a page holds, a tap on the list's footer appends the rows
     *  older than the page's end key, so the list then holds all of the stand-in's videos newest first. */
    @SuppressWarnings("unchecked")
    @Test
    public void footerLoadsTheNextPage() throws Exception {
        // The store's videos list and its nextKey counter are private, so both are reached by
        // reflection.
        Field videosField = Store.class.getDeclaredField("videos");
        Field nextKey = Store.class.getDeclaredField("nextKey");
        videosField.setAccessible(true);
        nextKey.setAccessible(true);
        List<JsonObject> videos = (List<JsonObject>) videosField.get(store);
        List<JsonObject> added = new ArrayList<>();
        // Adds 13 copies of the last seed video, each with the next key from nextKey and put at
        // index 0; with a counter starting at k, rows k to k+12 end up with k+12 first, so the
        // list stays newest first.
        for (int i = 0; i < 13; i++) {
            long key = (long) nextKey.get(store);
            nextKey.set(store, key + 1);
            JsonObject row = videos.get(videos.size() - 1).deepCopy();
            row.addProperty("key", key);
            row.addProperty("topic", "M2 page video " + key);
            row.addProperty("url", "http://mini.news.example/video/m2p" + key + ".html");
            row.addProperty("rowkey", "m2p" + key);
            added.add(row);
            videos.add(0, row);
        }
        try {
            List<String> expected = new ArrayList<>();
            videos.forEach(v -> expected.add(v.get("topic").getAsString()));
            openVideoTab();
            ListView list = videoList(0);
            // The first page is taken as 20 rows, so at least 20 topics are awaited before the
            // footer is tapped.
            idleUntil(() -> topics(list).size() >= 20);
            Field footer = XListView.class.getDeclaredField("mFooterView");
            footer.setAccessible(true);
            ((View) footer.get(list)).performClick();
            idleUntil(() -> topics(list).size() > 20);
            assertEquals(expected, topics(list));
        } finally {
            // Removing the added rows restores the store's list; the counter keeps its advanced
            // value.
            videos.removeAll(added);
        }
    }
}
