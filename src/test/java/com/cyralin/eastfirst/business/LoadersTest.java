package com.cyralin.eastfirst.business;

import static com.cyralin.eastfirst.common.data.DataTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.review.CommentFetchRequest;
import com.cyralin.eastfirst.business.commentary.review.ReviewSubmitRequest;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.hotnews.remote.hotlist.HotNewsRepository;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.network.LiveRoomLoader;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.ota.bean.CheckInfo;
import com.cyralin.eastfirst.business.ota.update.VersionChecker;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.request.helper.NewsSearchFetcher;
import com.cyralin.eastfirst.business.search.request.helper.SubscribeRepository;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.business.video.data.repository.VideoInformationRepository;
import com.cyralin.eastfirst.common.data.DataTestSupport.Got;
import com.cyralin.eastfirst.common.data.DataTestSupport.Reply;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.DailyTaskManager;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TaskEntity;
import com.cyralin.eastfirst.common.http.api.DataCallback;
import com.cyralin.eastfirst.common.presentation.presenter.FeedAdPresenter;
import com.cyralin.eastfirst.common.view.fragemnt.CommentPageCallback;
import com.cyralin.eastfirst.config.ApiUrls;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.Store;

/** One loader of each area against the running backend stand-in: what it sends and what it parses. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    /**
     * Scans every logged request line for the substring and stops at the first match, so it only
     * tells whether any logged request contained the part, not which one or how many.
     */
    static boolean logged(String part) {
        for (String line : store().getRequestLog()) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    // Video feed, hot rank and search: each reply is parsed into the rows the lists show.
    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from the app state freshApp sets up, not from
        // what the previous test left behind.
        freshApp();
    }

    @Test
    public void videoHotRankAndSearchListsParseTheStandInsRows() throws Exception {
        Context c = app();
        Got<InformationEntity> videos = new Got<>();
        // Requests the vgaoxiao video type, page "1"; the type then has to show up in a logged
        // request line, which is how the test proves the loader sent it.
        new VideoInformationRepository().loadInformation(c, videos, "vgaoxiao", "1", "", "", "");
        List<NewsEntity> rows = videos.await().getData();
        assertFalse(rows.isEmpty());
        assertTrue(logged("type=vgaoxiao"));
        // Every parsed video row must carry isvideo "1"; the row's topic is the failure message,
        // so the offending row can be identified.
        for (NewsEntity row : rows) {
            assertEquals(row.getTopic(), "1", row.getIsvideo());
        }

        Got<List<TopNewsInfo>> hot = new Got<>();
        new HotNewsRepository().loadHotNews(c, "toutiao", ApiUrls.newsRankRealtimeUrl, hot);
        assertFalse(hot.await().isEmpty());
        for (TopNewsInfo row : hot.value) {
            // rows without pictures are dropped unless they are picture-less news (ispicnews -1)
            assertTrue(row.getTopic(), row.getIspicnews() == -1
                    || !row.getLbimg().isEmpty() && !row.getMiniimg().isEmpty());
        }

        // The nanoTime suffix makes the search word unique in the shared store, so exactly one hit
        // is expected: the article added next, identified by its url.
        String word = "LT" + System.nanoTime();
        JsonObject added = store().addNews("keji", word + " 新款芯片发布", "loaders");
        Got<NewsSearchInfo> found = new Got<>();
        new NewsSearchFetcher().searchNews(c, word, "", "0", "", "0", "", "", found);
        List<NewsSearchInfo.NewsData> hits = found.await().getNewsList();
        assertEquals(1, hits.size());
        assertEquals(added.get("url").getAsString(), hits.get(0).getUrl());
    }

    // A logged-in user's live room, comment round trip, bonus and daily tasks.
    @Test
    public void liveCommentsBonusAndTasksForALoggedInUser() throws Exception {
        final Context c = app();
        // The phone number is "137" followed by the last eight digits of nanoTime, zero padded;
        // for example, nanoTime 123456789012 gives 13756789012.
        final Store.Account account = login("137" + String.format("%08d", System.nanoTime() % 100000000L));
        final AccountManager am = AccountManager.getInstance(c);

        // A one-element array lets the anonymous callback publish its result: the room on success,
        // or a "failed <code>" string on failure. The wait ends on either, and the instanceof
        // assertion then prints the failure text as its message.
        final Object[] room = new Object[1];
        new LiveRoomLoader().loadRoom("k1001", new DataCallback<LiveRoomInfo>() {
            public void onSuccess(int code, LiveRoomInfo data) {
                room[0] = data;
            }

            public void onFailure(int code, String message) {
                room[0] = "failed " + code;
            }
        });
        idleUntil(() -> room[0] != null);
        assertTrue(String.valueOf(room[0]), room[0] instanceof LiveRoomInfo);
        assertEquals("新品手机上手体验", ((LiveRoomInfo) room[0]).getRoomInfo().getTitle());

        TopNewsInfo article = new TopNewsInfo();
        article.setUrl("http://mini.news.example/shehui/n2001.html");
        article.setType("shehui");
        String text = "评论 " + System.nanoTime();
        Reply submitted = new Reply();
        // The comment is submitted before the fetch, and the assertion expects the just-submitted
        // text first in the fetched list. The stored entry's userid then shows the comment was
        // attributed to the logged-in account's accid.
        new ReviewSubmitRequest(c, article, "0", "detail", "0").submit(text, submitted);
        submitted.await();
        CommentFetchRequest fetch = new CommentFetchRequest(c, article, "0", "detail", "0");
        Reply listed = new Reply();
        fetch.fetch(fetch.getArticleId(), "", listed);
        List<String> texts = new ArrayList<>();
        for (CommentInfo comment : ((ReviewInfo) listed.await()).getData()) {
            texts.add(comment.getContent());
        }
        assertEquals(text, texts.get(0));
        Map<String, Object> stored = store().getComments(fetch.getArticleId()).get(0);
        assertEquals(account.accid, stored.get("userid"));

        // the bonus is read after login and written into the current login
        idleUntil(() -> store().getHits("/ucenter/bonus/read") > 0
                && am.getCurrentLoginInfo(c).getBonus() == account.bonus && account.bonus > 0);
        // The wait above also requires account.bonus > 0, so an account with zero bonus cannot
        // pass by matching an unset login bonus. If the wait timed out, this assertion reports the
        // two values.
        assertEquals(account.bonus, am.getCurrentLoginInfo(c).getBonus());

        // Clearing the static instance makes getInstance build a new DailyTaskManager, so the
        // listener wait below sees tasks loaded for this login rather than an earlier test's list.
        swap(DailyTaskManager.class, "instance", null);
        final boolean[] updated = new boolean[1];
        DailyTaskManager tasks = DailyTaskManager.getInstance();
        tasks.setListener(c, () -> updated[0] = true);
        idleUntil(() -> updated[0]);
        List<Integer> ids = new ArrayList<>();
        for (TaskEntity t : tasks.getTaskList()) {
            ids.add(t.getId());
        }
        assertEquals(Arrays.asList(2, 8, 4, 7, 11, 10), ids);
        assertEquals("the daily tasks 2/7/11 (reading, comments, sharing) are not yet done", 3, tasks.countUnfinishedTaskList(c));
        // The unfinished count stays 3 after logout, so the count comes from the already loaded
        // task list and is not cleared when the login ends.
        am.logout(c);
        assertEquals(3, tasks.countUnfinishedTaskList(c));
    }

    // An empty cached catalogue is no local data: the fetched catalogue still reaches the page.
    @Test
    public void emptyCachedCatalogueGivesWayToTheFetchedOne() throws Exception {
        Context c = app();
        // Writes an empty list under the same cache key the repository reads, so the load must
        // treat empty as absent and still deliver a non-empty fetched catalogue.
        CacheWriter.write(c, "data", "sub_catalog", new ArrayList<SubscribtCatalogInfo>());
        Got<List<SubscribtCatalogInfo>> catalog = new Got<>();
        new SubscribeRepository<List<SubscribtCatalogInfo>>().loadSubscribe(c, 0, catalog);
        assertFalse(catalog.await().isEmpty());
    }

    // Subscribe catalogue (cached under the key it reads back), splash ads and the version check.
    @Test
    public void subscribeSplashAdsAndVersion() throws Exception {
        Context c = app();
        // Removing the key makes the first load a fetch. The second load must return the cached
        // catalogue (matched by first title), and the hit count snapshotted between the loads must
        // still rise, so the cached answer is followed by another request to /subscribe/list.
        CacheWriter.remove(c, "data", "sub_catalog");
        Got<List<SubscribtCatalogInfo>> catalog = new Got<>();
        new SubscribeRepository<List<SubscribtCatalogInfo>>().loadSubscribe(c, 0, catalog);
        List<SubscribtCatalogInfo> fetched = catalog.await();
        assertFalse(fetched.isEmpty());
        Got<List<SubscribtCatalogInfo>> cached = new Got<>();
        final int hits = store().getHits("/subscribe/list");
        new SubscribeRepository<List<SubscribtCatalogInfo>>().loadSubscribe(c, 0, cached);
        assertEquals(fetched.get(0).getTitle(), cached.await().get(0).getTitle());
        idleUntil(() -> store().getHits("/subscribe/list") > hits);

        // the start screen's ads: as many as the feed count allows (count / 3, or / 2 once several are served)
        Got<InformationEntity> open = new Got<>();
        new AdModel(c).getAdFromServer("open", null, null, null, open);
        final int served = open.await().getData().size();
        assertTrue(served > 0);
        final List<?>[] shown = new List<?>[1];
        // With 10 slots, as the existing comment describes: one served ad gives min(10/3, 1) = 1
        // shown; five served give min(10/2, 5) = 5.
        FeedAdPresenter.adDivisor = 3;
        // The snapshot makes the wait require a new ad request, not one made earlier in the
        // sandbox.
        final int requests = store().getHits("/admethod/appad");
        new FeedAdPresenter(c, new CommentPageCallback() {
            public void showAds(List<NewsEntity> data) {
                shown[0] = new ArrayList<>(data);
            }

            public void onChannelCount(int count) {
            }
        }).loadAds(10);
        idleUntil(() -> store().getHits("/admethod/appad") > requests && shown[0] != null);
        assertEquals(Math.min(10 / (served > 1 ? 2 : 3), served), shown[0].size());

        VersionChecker checker = new VersionChecker(c);
        try {
            // A latest version of 999999 must produce code 1002 carrying the offered name, while
            // latest version 0 must produce code 0; forced update is switched off first.
            store().setForcedUpdate(false);
            store().setLatestVersion(999999, "99.0.0");
            Got<CheckInfo> offer = new Got<>();
            checker.checkVersion(offer);
            assertEquals(1002, offer.await().getCode());
            assertEquals("99.0.0", offer.value.getData().getVersionName());
            store().setLatestVersion(0, "0");
            Got<CheckInfo> none = new Got<>();
            checker.checkVersion(none);
            assertEquals(0, none.await().getCode());
        } finally {
            store().setLatestVersion(1200, "9.9.0"); // the seed's offer, for the tests that follow
        }
    }
}
