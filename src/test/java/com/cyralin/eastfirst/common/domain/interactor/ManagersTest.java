/*
 * Robolectric tests of the app managers against the backend Store: AccountManager login
 * persistence and logout, and conversion at start of com.oa.eastfirst.domain objects found in the
 * caches. They also cover ChannelManager selection order and account sync, MessageManager unread
 * counts and refresh interval, and FavoritesManager adds and removals while offline and online.
 * loggedOut runs freshApp and logs out before each test, so each one starts without a session. A
 * manager is restarted by nulling its static instance with swap and calling getInstance again,
 * which reads its stored state back. freshChannels also removes the replaced ChannelManager from
 * NotifyCenter so that only the new one reacts.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import static com.cyralin.eastfirst.common.data.DataTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.cache.ObjectCacheStore;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.newsstream.data.repository.NewsStreamRepository;
import com.cyralin.eastfirst.business.video.impl.VideoChannelManager;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.channel.manage.ChannelStore;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.DataTestSupport.Got;
import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ChannelSyncCache;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.SystemMessageInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import server.Store;

/** Rules held by the managers: login state, channel selection and order, message counts, favourites sync. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    /**
     * Builds an 11-digit number from 139 and the low eight digits of nanoTime, zero-padded;
     * nanoTime 1234567890123 gives 13967890123.
     */
    static String mobile() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /**
     * Each row needs a url member; without one, get returns null and getAsString throws.
     */
    static boolean hasUrl(List<JsonObject> rows, String url) {
        for (JsonObject row : rows) {
            if (url.equals(row.get("url").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A new ChannelManager built from what is stored; the replaced one stops listening. */
    static ChannelManager freshChannels() throws Exception {
        // The manager returned by swap is unregistered before a new one is built from storage.
        NotifyCenter.getInstance().deleteObserver((Observer) swap(ChannelManager.class, "instance", null));
        return ChannelManager.getInstance(app());
    }

    @Before
    public void loggedOut() throws Exception {
        freshApp();
        // Logging out and idling the main looper ends any session an earlier test left and runs
        // the tasks the logout posted.
        AccountManager.getInstance(app()).logout(app());
        ShadowLooper.idleMainLooper();
    }

    // The SMS login is saved under the key AccountManager reads at start: a new manager finds the user online;
    // logout keeps the account but ends the session and the auto login.
    @Test
    public void loginIsReadBackAfterRestartAndLogoutEndsIt() throws Exception {
        Context c = app();
        AccountManager am = AccountManager.getInstance(c);
        assertFalse(am.isOnLine());
        String mobile = mobile();
        Store.Account account = login(mobile);
        LoginInfo info = am.getCurrentLoginInfo(c);
        assertEquals(mobile, info.getAccount());
        assertEquals(account.token, info.getQuickToken());

        // Nulling the instance makes getInstance read the saved account; assertNotSame proves a
        // new object was built.
        Object running = swap(AccountManager.class, "instance", null);
        AccountManager restarted = AccountManager.getInstance(c);
        assertNotSame(running, restarted);
        assertTrue(restarted.isOnLine());
        assertTrue(restarted.isNeedAutoLogin());
        assertEquals(account.accid, restarted.getAccid());
        restarted.logout(c);
        assertFalse(restarted.isOnLine());
        assertFalse(restarted.isNeedAutoLogin());
        // hasAccount stays true: logout ends the session but keeps the saved account.
        assertTrue(restarted.hasAccount());

        // Another restart checks that the logout was saved, not only held in memory.
        swap(AccountManager.class, "instance", null);
        assertFalse(AccountManager.getInstance(c).isOnLine());
        // The first manager is put back and logged out as well, so its in-memory session cannot
        // carry into later tests.
        swap(AccountManager.class, "instance", running);
        ((AccountManager) running).logout(c);
    }

    /** An object of an older version's class, its fields set as that version wrote them. */
    static Object old(Class<?> c, Object... fieldsAndValues) {
        // newInstance uses the class's no-argument constructor, and setField writes each
        // name/value pair; the arguments must alternate a String name and a value, or a cast or
        // index error is thrown.
        Object o = ReflectionHelpers.newInstance(c);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            ReflectionHelpers.setField(o, (String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return o;
    }

    // The account file, the channel caches and a news cache as an older version wrote them (classes of
    // com.oa.eastfirst.domain) are read and converted at the next start.
    @Test
    public void olderVersionsAccountChannelAndNewsCachesAreConvertedAtStart() throws Exception {
        Context c = app();
        Object login = old(com.oa.eastfirst.domain.LoginInfo.class, "account", "13900000077", "nickname", "老用户",
                "accid", "77001", "platform", 1, "bonus", 30);
        // The account is written where AccountManager reads at start; curPlatform 1 matches the
        // key of the one accountMap entry, so a current login exists.
        CacheWriter.write(c, "data", "user", old(com.oa.eastfirst.domain.AccountInfo.class, "accid", "77001",
                "onLine", true, "curPlatform", 1, "accountMap", new HashMap<>(Collections.singletonMap(1, login))));
        ArrayList<Object> channels = new ArrayList<>(Arrays.asList(
                old(com.oa.eastfirst.domain.TitleInfo.class, "type", "old_a", "name", "旧频道", "selected", 1),
                old(com.oa.eastfirst.domain.TitleInfo.class, "type", "old_b", "name", "旧视频", "selected", 0)));
        // The channel_sync map is keyed by accid- plus the account id and holds only old_a, the
        // selected channel.
        CacheWriter.write(c, "data", "channel_sync",
                new HashMap<>(Collections.singletonMap("accid-77001", new ArrayList<>(channels.subList(0, 1)))));
        // The same two channels are stored as the server channel list and, under the device id, as
        // the video channel list.
        CacheWriter.writeObject(c, "channeldata", "serverchannel", channels);
        ObjectCacheStore.saveObject(c, channels, DeviceUtils.getDeviceId(c), "video_channel_list");
        // A news cache under key old_a holds one row whose hotnews is the int 1.
        CacheWriter.writeObject(c, "newsinfo", "old_a", old(com.oa.eastfirst.domain.InformationEntity.class,
                "endkey", "k9", "data", new ArrayList<>(Collections.singletonList(old(com.oa.eastfirst.domain.NewsEntity.class,
                        "topic", "旧新闻", "url", "http://old.example/1.html", "hotnews", 1)))));

        // Dropping these three singletons makes each one reread and convert the stored objects
        // when it is next created.
        swap(AccountManager.class, "instance", null);
        swap(ChannelSyncCache.class, "instance", null);
        swap(VideoChannelManager.class, "instance", null);
        AccountManager am = AccountManager.getInstance(c);
        assertTrue(am.isOnLine());
        assertEquals("77001", am.getAccid());
        assertEquals("老用户", am.getCurrentLoginInfo(c).getNickname());
        // The account file now reads back as the current AccountInfo class, so it was written
        // again in that form.
        assertTrue(CacheWriter.read(c, "type_open_app", "data", "user") instanceof AccountInfo);
        ChannelManager channelManager = freshChannels();
        assertEquals(Arrays.asList("旧频道"), names(channelManager.getSelectedChannels()));
        assertEquals(Arrays.asList("旧视频"), names(channelManager.getAvailableChannels()));
        VideoChannelManager videos = VideoChannelManager.getInstance(c);
        videos.loadChannels();
        // The loop only sleeps and does not idle the looper, for at most 5 s, until loadChannels
        // has filled the list.
        for (long end = System.currentTimeMillis() + 5000; videos.getChannels().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("旧频道", "旧视频"), names(videos.getChannels()));
        InformationEntity news = new NewsStreamRepository().loadCachedInformation(c, "newsinfo", "old_a");
        assertEquals("k9", news.getEndkey());
        assertEquals("旧新闻", news.getData().get(0).getTopic());
        // The int 1 written above comes back as the string "1".
        assertEquals("1", news.getData().get(0).getHotnews());
        am.logout(c);
    }

    // Channels an older version kept only in its channel table are taken over at the next start, not lost.
    @Test
    public void channelsOfTheOlderChannelTableAreKeptAtStart() throws Exception {
        Context c = app();
        // Removing channel_sync leaves the ChannelStore table as the only stored selection.
        CacheWriter.remove(c, "data", "channel_sync");
        swap(ChannelSyncCache.class, "instance", null);
        ChannelStore old = ChannelStore.getInstance(DatabaseHelper.getInstance(c));
        old.markSelected(new ArrayList<>(Arrays.asList(new TitleInfo("dl_a", "旧甲", "", 1),
                new TitleInfo("dl_b", "旧乙", "", 1))));
        ChannelManager cm = freshChannels();
        // containsAll rather than equals, since other channels may be selected as well.
        assertTrue(names(cm.getSelectedChannels()).containsAll(Arrays.asList("旧甲", "旧乙")));
    }

    // An older version's account file whose current platform has no login entry starts logged out, without a crash.
    @Test
    public void olderAccountWithoutItsCurrentLoginStartsLoggedOut() throws Exception {
        Context c = app();
        Object login = old(com.oa.eastfirst.domain.LoginInfo.class, "nickname", "老用户", "accid", "77002", "platform", 1);
        // curPlatform 2 has no entry in accountMap, which holds only platform 1.
        CacheWriter.write(c, "data", "user", old(com.oa.eastfirst.domain.AccountInfo.class, "accid", "77002",
                "onLine", true, "curPlatform", 2, "accountMap", new HashMap<>(Collections.singletonMap(1, login))));
        Object running = swap(AccountManager.class, "instance", null);
        // finally puts the running manager back even when the assertion fails.
        try {
            assertFalse(AccountManager.getInstance(c).isOnLine());
        } finally {
            swap(AccountManager.class, "instance", running);
        }
    }

    // A stored empty selection does not stop the next save: the new selection is kept and read back.
    @Test
    public void channelsAreSavedOverAnEmptyStoredSelection() throws Exception {
        Context c = app();
        // An empty selection list is stored under the key accid- before saving.
        CacheWriter.write(c, "data", "channel_sync", new HashMap<>(Collections.singletonMap("accid-", new ArrayList<TitleInfo>())));
        // Saving through one manager and reading through a new one proves the selection reached
        // storage.
        freshChannels().saveChannels(new ArrayList<>(Collections.singletonList(new TitleInfo("toutiao", "头条", "", 1))));
        assertEquals(Arrays.asList("头条"), names(freshChannels().getSelectedChannels()));
    }

    // With no stored selection the server's isup == 1 channels are selected in server order and the rest are
    // offered; adding and removing keep the order, and a new manager reads the saved selection back.
    @Test
    public void channelSelectionComesFromTheServerKeepsItsOrderAndIsReadBack() throws Exception {
        Context c = app();
        // Both caches are removed so the selection can only come from refreshChannels.
        CacheWriter.remove(c, "data", "channel_sync");
        CacheWriter.remove(c, "channeldata", "serverchannel");
        final ChannelManager cm = freshChannels();
        assertTrue(cm.getSelectedChannels().isEmpty());
        cm.refreshChannels(c);
        idleUntil(() -> !cm.getSelectedChannels().isEmpty());

        List<String> up = new ArrayList<>();
        List<String> rest = new ArrayList<>();
        // The server list is split by isup in server order to build the expected selected and
        // available lists.
        for (TitleInfo t : cm.loadServerChannels(c)) {
            (t.getIsup() == 1 ? up : rest).add(t.getName());
        }
        assertFalse(up.isEmpty());
        assertFalse(rest.isEmpty());
        assertEquals(up, names(cm.getSelectedChannels()));
        assertEquals(rest, names(cm.getAvailableChannels()));

        TitleInfo added = cm.getAvailableChannels().get(0);
        // addChannel(added, 1) inserts at index 1; for example, up [A, B, C] becomes [A, X, B, C],
        // and X leaves the available list.
        cm.addChannel(added, 1);
        up.add(1, added.getName());
        assertEquals(up, names(cm.getSelectedChannels()));
        assertFalse(names(cm.getAvailableChannels()).contains(added.getName()));
        // The channel at index 2 is removed and goes to the head of the available list.
        TitleInfo removed = cm.getSelectedChannels().get(2);
        cm.removeChannel(removed);
        up.remove(removed.getName());
        assertEquals(up, names(cm.getSelectedChannels()));
        assertEquals(removed.getName(), cm.getAvailableChannels().get(0).getName());

        // A fresh manager must read the same order back from storage.
        assertEquals(up, names(freshChannels().getSelectedChannels()));
    }

    // On login an account without stored channels uploads the phone's selection, a change is synced, and on
    // another phone (nothing stored locally) the login brings the account's selection back.
    @Test
    public void channelSelectionFollowsTheAccount() throws Exception {
        Context c = app();
        final ChannelManager cm = freshChannels();
        // Server channels are fetched only when nothing is selected, so the login has a selection
        // to upload.
        if (cm.getSelectedChannels().isEmpty()) {
            cm.refreshChannels(c);
            idleUntil(() -> !cm.getSelectedChannels().isEmpty());
        }
        String mobile = mobile();
        // Counting /put hits before and after the login shows the upload it triggers.
        final int puts = store().getHits("/put");
        login(mobile);
        idleUntil(() -> store().getHits("/put") > puts);
        // Dropping the last channel and calling saveAndSync must cause one more /put.
        cm.removeChannel(cm.getSelectedChannels().get(cm.getSelectedChannels().size() - 1));
        final int synced = store().getHits("/put");
        cm.saveAndSync();
        idleUntil(() -> store().getHits("/put") > synced);
        // The selection after the change is what the second phone is expected to receive.
        final List<String> expected = names(cm.getSelectedChannels());
        AccountManager.getInstance(c).logout(c);

        // Removing the local selection and building a new manager gives a phone with nothing
        // stored.
        CacheWriter.remove(c, "data", "channel_sync");
        final ChannelManager other = freshChannels();
        assertTrue(other.getSelectedChannels().isEmpty());
        login(mobile);
        // The login must fill the already built manager with the account's selection.
        idleUntil(() -> expected.equals(names(other.getSelectedChannels())));
        assertEquals(expected, names(other.getSelectedChannels()));
        AccountManager.getInstance(c).logout(c);
    }

    // The message list's unread count: fetched messages count as unread, reading marks them all read and a
    // refresh keeps that; a refresh is due only once 30 minutes passed since the last one.
    @Test
    public void messageCountsAndTheRefreshWindow() throws Exception {
        final Context c = app();
        // Emptying the message table means every fetched message is new and unread.
        DatabaseHelper.getInstance(c).getDatabase().delete(DatabaseHelper.TABLE_MESSAGES, null, null);
        final int before = store().getHits("/messagelist/blend_with_directional");
        swap(MessageManager.class, "instance", null);
        final MessageManager mm = MessageManager.getInstance(c);
        ShadowLooper.idleMainLooper(); // its refresh starts on the main looper (a stray earlier request may hit first)
        // Waits for a new hit and for isRequesting to clear, so the reply has been processed and
        // stored.
        idleUntil(() -> store().getHits("/messagelist/blend_with_directional") > before && !mm.isRequesting);
        assertFalse(mm.getMessages().isEmpty());
        assertEquals(mm.getMessages().size(), mm.getUnreadCount());

        // loadLocalMessages leaves every message read, so the count drops to 0.
        mm.loadLocalMessages();
        assertEquals(0, mm.getUnreadCount());
        // A message added with the read flag false raises the count to 1.
        mm.addMessage(new SystemMessageInfo("local-1", 0, "t", "b", false, "2020-06-02 08:00", "", ""));
        assertEquals(1, mm.getUnreadCount());

        // One minute ago is inside the 30-minute window, so no fetch may update the time; the
        // sleep and second idle give any posted work a chance to run first.
        final long recent = System.currentTimeMillis() - 60 * 1000L;
        PreferenceUtils.put(c, "message_refresh_time", recent);
        mm.scheduleRefresh();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("not due yet", recent, PreferenceUtils.getLong(c, "message_refresh_time", 0L));
        // Thirty-one minutes ago is past the window, so a refresh runs and stores a newer time.
        final long old = System.currentTimeMillis() - 31 * 60 * 1000L;
        PreferenceUtils.put(c, "message_refresh_time", old);
        mm.scheduleRefresh();
        idleUntil(() -> PreferenceUtils.getLong(c, "message_refresh_time", 0L) > old && !mm.isRequesting);
        assertTrue("due after 30 minutes", PreferenceUtils.getLong(c, "message_refresh_time", 0L) > old);
        assertEquals("refetched messages keep their read state", 0, mm.getUnreadCount());
    }

    /**
     * Builds a shehui favourite whose topic is derived from its URL.
     */
    static TopNewsInfo news(String url) {
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(url);
        info.setTopic("fav " + url);
        info.setType("shehui");
        return info;
    }

    // Offline a favourite goes to the local table only; online it goes to the server and the local row gets the
    // server's column; removing it while its add is still in flight deletes the server copy when the add returns.
    @Test
    public void favouritesOfflineOnlineAndCancelledWhilePending() throws Exception {
        Context c = app();
        FavoritesManager fm = FavoritesManager.getInstance();
        // A nanoTime suffix makes this favourite new in every run.
        TopNewsInfo offline = news("http://mini.news.example/fav/off" + System.nanoTime() + ".html");
        Got<Boolean> saved = new Got<>();
        // While logged out, the add is still reported as true through the Got.
        fm.addFavorite(offline, saved);
        assertTrue(saved.await());
        assertTrue(fm.isFavorite(offline));

        final int fetches = store().getHits("/collection/getnews");
        Store.Account account = login(mobile());
        // the login first replaces the local favourites with the account's (four lists)
        idleUntil(() -> store().getHits("/collection/getnews") >= fetches + 4);
        // The short sleep and idle let the replacement of local favourites finish before new ones
        // are added.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        TopNewsInfo online = news("http://mini.news.example/shehui/n2001.html");
        Got<Boolean> put = new Got<>();
        fm.addFavorite(online, put);
        assertTrue(put.await());
        // The add reached the account's favourites on the backend.
        assertTrue(hasUrl(store().getFavourites(account.accid), online.getUrl()));
        String column = null;
        // Finds the local row for this URL; its column must be set and not empty.
        for (FavoritesItem item : FavoriteManager.getInstance(c).loadAll()) {
            if (online.getUrl().equals(item.getTopNewsInfo().getUrl())) {
                column = item.getColumn();
            }
        }
        assertNotNull(column);
        assertFalse(column.isEmpty());

        final TopNewsInfo cancelled = news("http://mini.news.example/fav/cancel" + System.nanoTime() + ".html");
        final int deletes = store().getHits("/collection/delete") + store().getHits("/collection/update");
        // With no callback for the add, removeFavorite follows at once, while the add request may
        // still be pending.
        fm.addFavorite(cancelled, null);
        Got<Boolean> removed = new Got<>();
        fm.removeFavorite(cancelled, removed);
        assertTrue(removed.await());
        // Waits for a delete or update hit, which comes only after the pending add has returned.
        idleUntil(() -> store().getHits("/collection/delete") + store().getHits("/collection/update") > deletes);
        // A short pause before checking that the backend no longer lists the URL.
        Thread.sleep(200);
        assertFalse(hasUrl(store().getFavourites(account.accid), cancelled.getUrl()));
        AccountManager.getInstance(c).logout(c);
    }
}
