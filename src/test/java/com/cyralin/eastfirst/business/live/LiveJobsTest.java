package com.cyralin.eastfirst.business.live;

import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.live.data.model.AnchorRoomInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.business.live.network.ReportRequester;
import com.cyralin.eastfirst.business.live.view.activity.LiveFansActivity;
import com.cyralin.eastfirst.business.live.view.activity.LiveFinishActivity;
import com.cyralin.eastfirst.business.live.view.activity.LiveHistoryActivity;
import com.cyralin.eastfirst.business.live.view.activity.LiveAnchorInfoActivity;
import com.cyralin.eastfirst.business.live.view.activity.LivePlayCreateRoomActivity;
import com.cyralin.eastfirst.business.live.view.activity.LivePublisherActivity;
import com.cyralin.eastfirst.business.live.view.activity.LiveCenterActivity;
import com.cyralin.eastfirst.business.live.view.activity.LiveGuanZhuActivity;
import com.cyralin.eastfirst.business.live.view.activity.LivePersonInfoActivity;
import com.cyralin.eastfirst.business.live.view.activity.LivePlayerActivity;
import com.cyralin.eastfirst.business.live.view.fragment.ZhiBoFragment;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.video.impl.VideoPlayerManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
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

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private Store store;
    /** The channel the app had selected; visible video pages overwrite these statics. */
    private final String[] channel = {BaseApplication.currentChannelType, BaseApplication.selectedChannelType};
    private final List<ActivityController<?>> opened = new ArrayList<>();

    static List<JsonObject> seed(String array) throws Exception {
        JsonElement root = JsonParser.parseReader(new FileReader("stubs/server/data/live.json"));
        List<JsonObject> rows = new ArrayList<>();
        root.getAsJsonObject().getAsJsonArray(array).forEach(e -> rows.add(e.getAsJsonObject()));
        return rows;
    }

    @Before
    public void setUp() throws Exception {
        // singletons of the app outlive a test in this sandbox; a phone starts them afresh with the app
        ReflectionHelpers.setStaticField(VideoPlayerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        store = TestBaseApplication.backend().getStore();
    }

    @After
    public void tearDown() {
        // a closed screen leaves NotifyCenter, which outlives the test
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        BaseApplication.currentChannelType = channel[0];
        BaseApplication.selectedChannelType = channel[1];
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        onTop(type);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** MainActivity → video tab → the live channel; returns the room list once rooms are shown. */
    private ListView openLiveList(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_bottom_subscribt).performClick();
        final ViewPager pager = main.findViewById(R.id.videoviewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        int live = -1;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i) instanceof ZhiBoFragment) {
                live = i;
            }
        }
        pager.setCurrentItem(live);
        final ZhiBoFragment fragment = (ZhiBoFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(live);
        idleUntil(() -> fragment.getView() != null);
        final ListView list = fragment.getView().findViewById(R.id.videolistView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    private static List<LiveRoomInfo.Rooms> rooms(ListView list) {
        List<LiveRoomInfo.Rooms> rooms = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof LiveRoomInfo.Rooms) {
                rooms.add((LiveRoomInfo.Rooms) list.getAdapter().getItem(i));
            }
        }
        return rooms;
    }

    /** The live channel lists the stand-in's rooms, live ones first; a tap opens the player on that room. */
    @Test
    public void liveListShowsTheStandInRoomsAndATapOpensTheRoom() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ListView list = openLiveList(main);
        List<String> expected = new ArrayList<>();
        List<String> ended = new ArrayList<>();
        for (JsonObject room : seed("rooms")) {
            ("0".equals(room.get("livestatus").getAsString()) ? expected : ended).add(room.get("title").getAsString());
        }
        expected.addAll(ended);
        List<String> shown = new ArrayList<>();
        for (LiveRoomInfo.Rooms room : rooms(list)) {
            shown.add(room.getTitle());
        }
        assertEquals(expected, shown);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(expected.get(0), ((LiveRoomInfo.Rooms) next.getSerializableExtra("room")).getTitle());
    }

    /** Logs in on the login screen a live screen opened, with the SMS code the stand-in sent to the phone;
     *  returns the screen the login screen opens next. */
    private Intent logInAs(Intent loginIntent, String mobile) throws Exception {
        final LoginActivity login = open(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.et_tel)).setText(mobile);
        String earlier = store.getSmsCode(mobile);
        login.findViewById(R.id.tv_get_code).performClick();
        idleUntil(() -> store.getSmsCode(mobile) != null && !store.getSmsCode(mobile).equals(earlier));
        ((EditText) login.findViewById(R.id.et_code)).setText(store.getSmsCode(mobile));
        int centre = store.getHits("/liveshow/getliveuserinfo");
        int authority = store.getHits("/liveshow/getuserauthority");
        login.findViewById(R.id.tv_login).performClick();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        idleUntil(() -> store.getHits("/liveshow/getliveuserinfo") > centre
                && store.getHits("/liveshow/getuserauthority") > authority);
        // the answers reach the app a moment after the stand-in counts the requests
        long settle = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > settle);
        return next[0];
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Going live signed out asks to log in; after the login the account holds the live profile the
     *  stand-in keeps and its authority, and a user who may not go live lands on the follow list. */
    @Test
    public void goLiveSignedOutLogsInThenLoadsLiveProfile() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ListView list = openLiveList(main);
        list.findViewById(R.id.layout_live).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(7, login.getIntExtra("from", 0));

        Intent next = logInAs(login, "13955500001");
        String accid = store.findAccount("13955500001").accid;
        AccountManager account = AccountManager.getInstance(main);
        assertEquals(accid, account.getAccid());
        assertEquals(accid, account.getAnchorInfo().getUserinfo().getAccid());
        assertFalse(account.getCurrentLoginInfo(main).isHasAuthority());
        assertEquals(LiveGuanZhuActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Rule: "go live" needs camera and microphone, then a login, then the authority; the live centre needs
     *  the authority; an anchor without a complete profile is sent to fill it in first. */
    @Test
    public void goLiveAndLiveCentreRouteByLoginAndAuthority() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ListView list = openLiveList(main);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        list.findViewById(R.id.layout_live).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        list.findViewById(R.id.layout_live_center).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(9, login.getIntExtra("from", 0));
        logInAs(login, "13955500002");
        // signed in without authority: the centre still asks to log in
        list.findViewById(R.id.layout_live_center).performClick();
        login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // the operator makes the account an anchor; the next login brings the authority
        store.findAccount("13955500002").anchor = true;
        logInAs(login, "13955500002");
        assertTrue(AccountManager.getInstance(main).getCurrentLoginInfo(main).isHasAuthority());
        list.findViewById(R.id.layout_live_center).performClick();
        assertEquals(LiveCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.layout_live).performClick();
        Intent entry = shadowOf(main).getNextStartedActivity();
        // the stand-in's profile has no picture yet
        assertEquals(LivePersonInfoActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(8, entry.getIntExtra("from", 0));
    }

    /** Signs a new user in (SMS login from the live list) and, when anchor, lets the stand-in's operator
     *  make the account an anchor before a second login brings the authority. */
    private String signIn(MainActivity main, ListView list, String mobile, boolean anchor) throws Exception {
        list.findViewById(R.id.layout_live).performClick();
        logInAs(shadowOf(main).getNextStartedActivity(), mobile);
        if (anchor) {
            store.findAccount(mobile).anchor = true;
            list.findViewById(R.id.layout_live_center).performClick();
            logInAs(shadowOf(main).getNextStartedActivity(), mobile);
        }
        return store.findAccount(mobile).accid;
    }

    /** Profile completion as a user goes through it: an anchor without a picture fills in the profile (picture uploaded to
     *  the stand-in), then creates a room there; returns what the room screen opens. */
    private Intent createRoom(MainActivity main, ListView list, String mobile) throws Exception {
        signIn(main, list, mobile, true);
        list.findViewById(R.id.layout_live).performClick();
        LivePersonInfoActivity info = open(LivePersonInfoActivity.class, shadowOf(main).getNextStartedActivity());
        info.findViewById(R.id.iv_head).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/external/images/1");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(info.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idleUntil(() -> store.findAccount(mobile).headpic.length() > 0);
        ((EditText) info.findViewById(R.id.et_nickname)).setText("晨光主播" + mobile.substring(9));
        info.findViewById(R.id.btn_save).performClick();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(info).getNextStartedActivity()) != null);
        assertEquals(LivePlayCreateRoomActivity.class.getName(), next[0].getComponent().getClassName());
        LivePlayCreateRoomActivity create = open(LivePlayCreateRoomActivity.class, next[0]);
        create.findViewById(R.id.btn_start_live).performClick();
        idleUntil(() -> (next[0] = shadowOf(create).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Profile completion sends the anchor on to room creation, which the stand-in does for this anchor. */
    @Test
    public void anchorCompletesProfileThenCreatesRoom() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        Intent publish = createRoom(main, openLiveList(main), "13955500003");
        String accid = store.findAccount("13955500003").accid;
        assertEquals("晨光主播03", AccountManager.getInstance(main).getAnchorInfo().getUserinfo().getNickname());
        assertEquals("晨光主播03", store.findAccount("13955500003").nickname);
        assertEquals(LivePublisherActivity.class.getName(), publish.getComponent().getClassName());
        AnchorRoomInfo room = (AnchorRoomInfo) publish.getSerializableExtra("room");
        assertEquals(accid, store.getRoom(room.getRoomId()).get("accid").getAsString());
        // the picture reached the stand-in as the picture, under the anchor's id; the seeded rooms stay
        assertTrue(store.findAccount("13955500003").headpic.startsWith("http://live.news.example/portrait/" + accid + "_"));
        for (JsonObject seeded : seed("rooms")) {
            assertEquals(seeded.get("title"), store.getRoom(seeded.get("roomid").getAsString()).get("title"));
        }
    }

    /** Another phone enters the room at the stand-in. */
    private static void viewerEnters(String roomid, String device) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://live.news.example/liveshow/enter?roomid=" + roomid + "&ime=" + device).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static android.view.View withText(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The anchor pushes; the viewer count comes from the stand-in (viewers plus the anchor);
     *  ending the live ends the room at the stand-in and the finish page shows the count. */
    @Test
    public void publisherShowsViewersAndEndsTheLive() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        Intent publish = createRoom(main, openLiveList(main), "13955500009");
        String roomid = ((AnchorRoomInfo) publish.getSerializableExtra("room")).getRoomId();
        viewerEnters(roomid, "viewer-phone-1");
        LivePublisherActivity publisher = open(LivePublisherActivity.class, publish);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        TextView online = (TextView) field(publisher.findViewById(R.id.ll_publishtop), "onlineCountView");
        idleUntil(() -> online.getText().toString().contains("2"));
        assertEquals("当前：" + (store.getRoomVisitors(roomid).size() + 1) + "人", online.getText().toString());
        Thread.sleep(1000);  // a live of a second at least

        publisher.findViewById(R.id.iv_close).performClick();
        android.app.Dialog end = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        withText(end.getWindow().getDecorView(), publisher.getString(R.string.widget_live_end)).performClick();
        final Intent[] finish = new Intent[1];
        idleUntil(() -> (finish[0] = shadowOf(publisher).getNextStartedActivity()) != null);
        assertEquals("1", store.getRoom(roomid).get("livestatus").getAsString());
        assertEquals(LiveFinishActivity.class.getName(), finish[0].getComponent().getClassName());
        LiveFinishActivity page = open(LiveFinishActivity.class, finish[0]);
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_num_looker)).getText().toString());
        long lasted = Long.parseLong(store.getRoom(roomid).get("endtime").getAsString())
                - Long.parseLong(store.getRoom(roomid).get("starttime").getAsString());
        String shown = ((TextView) page.findViewById(R.id.tv_num_time)).getText().toString();
        assertEquals(String.format("00:00:%02d", lasted / 1000), shown);
        assertNotEquals("00:00:00", shown);
        assertEquals("晨光主播09", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
    }

    /** Reporting an anchor reaches the stand-in with the anchor's id. */
    @Test
    public void reportingAnAnchorReachesTheStandIn() throws Exception {
        String anchor = seed("anchors").get(0).get("accid").getAsString();
        int before = store.getReports("/liveshow/report").size();
        new ReportRequester().reportAnchor(anchor);
        idleUntil(() -> store.getReports("/liveshow/report").size() > before);
        assertEquals(anchor, store.getReports("/liveshow/report").get(before).get("accid"));
    }

    /** An anchor's page shows the stand-in's profile and the anchor's rooms; the follow button
     *  toggles the follow the stand-in keeps. */
    @Test
    public void anchorPageFollowTogglesAtTheStandIn() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ListView list = openLiveList(main);
        String me = signIn(main, list, "13955500004", false);
        String anchor = seed("anchors").get(1).get("accid").getAsString();
        LiveAnchorInfoActivity page = open(LiveAnchorInfoActivity.class,
                new Intent(main, LiveAnchorInfoActivity.class).putExtra("accid", anchor));
        TextView nickname = page.findViewById(R.id.tv_nickname);
        idleUntil(() -> seed("anchors").get(1).get("nickname").getAsString().equals(nickname.getText().toString()));
        assertEquals(seed("anchors").get(1).get("nickname").getAsString(), nickname.getText().toString());
        android.view.View follow = (android.view.View) field(field(page, "titleBar"), "mRightImgBtn");
        assertTrue(follow.isShown());
        // the playback list holds the anchor's rooms
        int hosted = 0;
        for (JsonObject room : seed("rooms")) {
            hosted += room.get("accid").getAsString().equals(anchor) ? 1 : 0;
        }
        android.widget.GridView grid = page.findViewById(R.id.gridView);
        final int expected = hosted;
        idleUntil(() -> grid.getAdapter().getCount() == expected);
        assertEquals(hosted, grid.getAdapter().getCount());

        follow.performClick();
        // the stand-in keeps the follow before its reply reaches the page: the next tap reads the page's state
        idleUntil(() -> store.getFollows(me).contains(anchor)
                && "1".equals(((LiveUserInfo) field(page, "userInfo")).getFollowstatus()));
        assertEquals(Collections.singletonList(anchor), store.getFollows(me));
        follow.performClick();
        idleUntil(() -> store.getFollows(me).isEmpty());
        assertTrue(store.getFollows(me).isEmpty());
    }

    /** Follows the anchor on the anchor's page, as a user does. */
    private LiveAnchorInfoActivity follow(MainActivity main, String me, String anchor) throws Exception {
        LiveAnchorInfoActivity page = open(LiveAnchorInfoActivity.class,
                new Intent(main, LiveAnchorInfoActivity.class).putExtra("accid", anchor));
        idleUntil(() -> field(page, "userInfo") != null);
        ((android.view.View) field(field(page, "titleBar"), "mRightImgBtn")).performClick();
        idleUntil(() -> store.getFollows(me).contains(anchor));
        return page;
    }

    /** "Go live" without authority opens the list of anchors the user follows; unfollowing there
     *  reaches the stand-in. */
    @Test
    public void followListShowsFollowedAnchorsAndUnfollows() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ListView list = openLiveList(main);
        String me = signIn(main, list, "13955500005", false);
        JsonObject anchor = seed("anchors").get(0);
        follow(main, me, anchor.get("accid").getAsString());
        list.findViewById(R.id.layout_live).performClick();
        LiveGuanZhuActivity follows = open(LiveGuanZhuActivity.class, shadowOf(main).getNextStartedActivity());
        ListView rows = follows.findViewById(R.id.listView);
        idleUntil(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        TextView name = rows.findViewById(R.id.tv_nickname);
        assertEquals(anchor.get("nickname").getAsString(), name.getText().toString());

        rows.findViewById(R.id.tv_follow).performClick();
        idleUntil(() -> store.getFollows(me).isEmpty());
        assertTrue(store.getFollows(me).isEmpty());
    }

    /** The fan count on an anchor's page opens the fans list, which shows who follows the anchor. */
    @Test
    public void fansListShowsTheAnchorsFollowers() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ListView list = openLiveList(main);
        String me = signIn(main, list, "13955500006", false);
        String anchor = seed("anchors").get(0).get("accid").getAsString();
        LiveAnchorInfoActivity page = follow(main, me, anchor);
        page.findViewById(R.id.tv_fans).performClick();
        LiveFansActivity fans = open(LiveFansActivity.class, shadowOf(page).getNextStartedActivity());
        ListView rows = fans.findViewById(R.id.listView);
        idleUntil(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        TextView name = rows.findViewById(R.id.tv_nickname);
        assertEquals(store.findAccount("13955500006").nickname, name.getText().toString());
    }

    /** Watching a room from the list enters it at the stand-in (viewer counted and shown) and plays the
     *  stream; closing the player leaves the room. */
    @Test
    public void watchingARoomCountsTheViewerUntilLeaving() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ListView list = openLiveList(main);
        String me = signIn(main, list, "13955500007", false);
        // the first seeded live room: rooms other tests went live in stay at the stand-in
        int at = 1;
        while (roomOf(((LiveRoomInfo.Rooms) list.getAdapter().getItem(at)).getAccid()) == null) {
            at++;
        }
        list.performItemClick(list.getChildAt(at), at, at);
        Intent watch = shadowOf(main).getNextStartedActivity();
        LiveRoomInfo.Rooms room = (LiveRoomInfo.Rooms) watch.getSerializableExtra("room");
        String roomid = roomOf(room.getAccid());
        onTop(LivePlayerActivity.class);
        ActivityController<LivePlayerActivity> c = Robolectric.buildActivity(LivePlayerActivity.class, watch).setup();
        LivePlayerActivity player = c.get();
        idleUntil(() -> store.getRoomVisitors(roomid).contains(me));
        assertTrue(store.getRoomVisitors(roomid).contains(me));
        TextView count = player.findViewById(R.id.tv_num);
        idleUntil(() -> String.valueOf(store.getRoomVisitors(roomid).size()).equals(count.getText().toString()));
        assertEquals(String.valueOf(store.getRoomVisitors(roomid).size()), count.getText().toString());
        assertEquals(android.view.View.GONE, player.findViewById(R.id.pb_loading).getVisibility());
        // the play's start is counted at the stand-in
        idleUntil(() -> store.getReports("/liveshow/countstate").stream()
                .anyMatch(m -> room.getRoomkey().equals(m.get("avc")) && "1".equals(m.get("f"))));
        assertTrue(store.getReports("/liveshow/countstate").stream()
                .anyMatch(m -> room.getRoomkey().equals(m.get("avc")) && "1".equals(m.get("f"))));

        c.pause().stop().destroy();
        idleUntil(() -> !store.getRoomVisitors(roomid).contains(me));
        assertFalse(store.getRoomVisitors(roomid).contains(me));
    }

    private String roomOf(String anchor) throws Exception {
        for (JsonObject room : seed("rooms")) {
            if (room.get("accid").getAsString().equals(anchor) && "0".equals(room.get("livestatus").getAsString())) {
                return room.get("roomid").getAsString();
            }
        }
        return null;
    }

    /** The history lists the playback the user watched (not its anchor's live room), with its start
     *  time shown as the app shows times; clearing it clears it at the stand-in. */
    @Test
    public void historyListsWatchedRoomsAndClears() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ListView list = openLiveList(main);
        String me = signIn(main, list, "13955500008", false);
        int at = 1;
        while (!seed("rooms").get(2).get("title").getAsString().equals(((LiveRoomInfo.Rooms) list.getAdapter().getItem(at)).getTitle())) {
            at++;
        }
        list.performItemClick(list.getChildAt(at), at, at);
        LiveRoomInfo.Rooms watched = (LiveRoomInfo.Rooms) shadowOf(main).peekNextStartedActivity().getSerializableExtra("room");
        open(LivePlayerActivity.class, shadowOf(main).getNextStartedActivity());
        idleUntil(() -> !store.getVisitHistory(me).isEmpty());

        LiveHistoryActivity history = open(LiveHistoryActivity.class, new Intent(main, LiveHistoryActivity.class));
        ListView rows = history.findViewById(R.id.listView);
        idleUntil(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        LiveRoomInfo.Rooms first = (LiveRoomInfo.Rooms) rows.getItemAtPosition(rows.getHeaderViewsCount());
        assertEquals(watched.getTitle(), first.getTitle());
        assertEquals(com.cyralin.common.utils.date.TimeUtils.formatTime(Long.parseLong(watched.getStarttime())),
                ((TextView) rows.findViewById(R.id.tv_time)).getText().toString());

        ((android.view.View) field(field(history, "titleBar"), "mRightBtn")).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> store.getVisitHistory(me).isEmpty());
        assertTrue(store.getVisitHistory(me).isEmpty());
    }

    /** The anchor's beauty and whiteness bars and a quality choice reach the RTMP pusher; share opens the
     *  share dialog on the link of this anchor's room. (The 5-minute idle end runs on a java.util.Timer, which
     *  Robolectric's clock does not drive.) */
    @Test
    public void publisherBeautyQualityAndShare() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        Intent publish = createRoom(main, openLiveList(main), "13955500011");
        AnchorRoomInfo room = (AnchorRoomInfo) publish.getSerializableExtra("room");
        LivePublisherActivity publisher = open(LivePublisherActivity.class, publish);
        publisher.findViewById(R.id.iv_setting).performClick();
        Object beauty = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) field(beauty, "mBeautyBar")).setProgress(6);
        ((android.widget.SeekBar) field(beauty, "mWhitenessBar")).setProgress(3);
        ((android.view.View) ((List<?>) field(beauty, "mQualityViews")).get(3)).performClick();
        Object pusher = field(field(publisher, "publisher"), "pusher");
        Field level = pusher.getClass().getSuperclass().getDeclaredField("beautyLevel");
        Field white = pusher.getClass().getSuperclass().getDeclaredField("whitenessLevel");
        Field config = pusher.getClass().getSuperclass().getDeclaredField("config");
        level.setAccessible(true);
        white.setAccessible(true);
        config.setAccessible(true);
        assertEquals(6, level.get(pusher));
        assertEquals(3, white.get(pusher));
        Field bitrate = config.getType().getDeclaredField("videoBitrate");
        bitrate.setAccessible(true);
        assertEquals(1500, bitrate.get(config.get(pusher)));

        publisher.findViewById(R.id.iv_share).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.cyralin.eastfirst.business.share.view.dialog.ShareDialog);
        String url = (String) field(publisher, "shareUrl");
        String accid = store.findAccount("13955500011").accid;
        assertTrue(url, url.contains("accid=" + accid + "&roomkey=" + room.getRoomkey()));
        // the anchor ends the live, so the room leaves the top of the live list other tests read
        publisher.findViewById(R.id.iv_close).performClick();
        withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                publisher.getString(R.string.widget_live_end)).performClick();
        idleUntil(() -> "1".equals(store.getRoom(room.getRoomId()).get("livestatus").getAsString()));
    }
}
