/*
 * Robolectric tests of the data layer, checked against the backend reached through store(). They
 * cover NewsStreamRepository paging with the start keys each reply returns, and its newsinfo
 * cache. They also cover the ChannelStore table's selected and unselected lists, ReadHistoryDao's
 * ordering and one row per URL, and HtmlPreloader's database copy of a preloaded page. setUp calls
 * freshApp before each test, so singletons that hold a database are built again for that test's
 * app. Every asynchronous result is awaited through Got.await or idleUntil, which idle the main
 * looper for at most 10 s.
 */
package com.cyralin.eastfirst.common.data;

import static com.cyralin.eastfirst.common.data.DataTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.cyralin.eastfirst.business.channel.manage.ChannelStore;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.HtmlPreloader;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.newsstream.data.repository.NewsStreamRepository;
import com.cyralin.eastfirst.common.data.db.history.dao.ReadHistoryDao;
import com.cyralin.eastfirst.common.data.local.db.dao.CacheDao;
import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.domain.model.HistorysItem;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Paging keys, cache keys read back and database round trips (values passed as SQL parameters). */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Collects each row's URL in row order, so two pages can be compared, or intersected, by URL
     * alone.
     */
    static List<String> urls(List<NewsEntity> rows) {
        List<String> out = new ArrayList<>();
        for (NewsEntity row : rows) {
            out.add(row.getUrl());
        }
        return out;
    }

    /**
     * Returns the newest request the backend recorded for the path; get(size - 1) throws when
     * nothing was sent to that path yet, so call it only after a request has completed.
     */
    static Map<String, String> lastSent(String path) {
        List<Map<String, String>> sent = store().getReports(path);
        return sent.get(sent.size() - 1);
    }

    // A keyword channel pages by the start keys each reply hands back; the page is cached under the key it is read with.
    @Before
    public void setUp() throws Exception {
        // Drops the singletons that hold a database so they are rebuilt against this test's
        // application.
        freshApp();
    }

    @Test
    public void keywordChannelPagesSendTheStartKeysBackAndAreCached() throws Exception {
        final Context c = app();
        // The nanoTime suffix makes the keyword unique in the store, so the 12 rows added below
        // are the only matches even if earlier tests added news.
        final String word = "dl" + System.nanoTime();
        // Twelve rows with a page size of 10 give a full first page and a second page of exactly
        // 2, as asserted below.
        for (int i = 0; i < 12; i++) {
            store().addNews("keji", word + " 第" + i + "条", "data");
        }
        final NewsStreamRepository repo = new NewsStreamRepository();
        Got<InformationEntity> first = new Got<>();
        // Empty start keys, lastcol values and split words ask for the first page.
        repo.fetchNewsList(c, first, word, "", "", "", "", "", "");
        InformationEntity page1 = first.await();
        assertEquals(10, page1.getData().size()); // pages of 10 rows
        assertEquals(word, lastSent("/pjson").get("keywords"));

        Got<InformationEntity> second = new Got<>();
        // Handing back the first page's stkey and lastcol values asks for the continuation;
        // lastcol_zixun goes out as 10, the count already delivered.
        repo.fetchNewsList(c, second, word, page1.getStkey_zixun(), page1.getLastcol_zixun(),
                page1.getStkey_video(), page1.getLastcol_video(), page1.getSplitwordsarr(), "");
        InformationEntity page2 = second.await();
        Map<String, String> sent = lastSent("/pjson");
        assertEquals(page1.getStkey_zixun(), sent.get("stkey_zixun"));
        assertEquals("10", sent.get("lastcol_zixun"));
        assertEquals(2, page2.getData().size());
        // retainAll leaves only URLs found on both pages; an empty result means no row was
        // delivered twice.
        List<String> seen = urls(page1.getData());
        seen.retainAll(urls(page2.getData()));
        assertTrue("pages repeat " + seen, seen.isEmpty());

        repo.saveCachedInformation(c, "newsinfo", word, page1);
        // The cache write may finish off the main thread, so the load is polled until it returns
        // non-null before the URLs are compared.
        idleUntil(() -> repo.loadCachedInformation(c, "newsinfo", word) != null);
        assertEquals(urls(page1.getData()), urls(repo.loadCachedInformation(c, "newsinfo", word).getData()));
    }

    // The channel table an older version kept: selected and unselected rows apart, in order, one row per channel
    // type; names with quotes pass as parameters.
    @Test
    public void channelTableKeepsSelectionOrderAndOneRowPerType() throws Exception {
        // ChannelStore is opened on the DatabaseHelper rebuilt for this app; deleteAll first
        // removes rows left by earlier tests.
        ChannelStore old = ChannelStore.getInstance(DatabaseHelper.getInstance(app()));
        old.deleteAll();
        // The apostrophe in A'1 checks that channel names are bound as SQL parameters and do not
        // break the statement.
        old.markSelected(new ArrayList<>(Arrays.asList(new TitleInfo("dl_a", "A'1", "", 1),
                new TitleInfo("dl_b", "B", "", 1))));
        old.markUnselected(new ArrayList<>(Arrays.asList(new TitleInfo("dl_c", "C", "", 0))));
        assertEquals(Arrays.asList("A'1", "B"), names(old.getSelectedChannels()));
        assertEquals(Arrays.asList("C"), names(old.getUnselectedChannels()));
        // Marking dl_b unselected moves its one row: it leaves the selected list and comes after C
        // in the unselected list, so the type never has two rows.
        old.markUnselected(new ArrayList<>(Arrays.asList(new TitleInfo("dl_b", "B", "", 1))));
        assertEquals(Arrays.asList("A'1"), names(old.getSelectedChannels()));
        assertEquals(Arrays.asList("C", "B"), names(old.getUnselectedChannels()));
        old.deleteAll();
    }

    // Reading history lists the latest read first and keeps one row per article; a preloaded article page is
    // kept in the database for the next start and "clear cache" removes it.
    @Test
    public void readingHistoryAndPreloadedPagesRoundTripThroughTheDatabase() throws Exception {
        final Context c = app();
        ReadHistoryDao history = ReadHistoryDao.getInstance(c);
        // Clearing first lets queryAll see only the rows inserted here.
        history.clear();
        HistorysItem a = new HistorysItem();
        // An apostrophe in both the URL and the topic checks that they pass through the SQL as
        // parameters.
        a.setUrl("http://mini.news.example/it's/a.html");
        a.setTopic("It's a");
        a.setReadTime(1000);
        HistorysItem b = new HistorysItem();
        b.setUrl("http://mini.news.example/b.html");
        b.setReadTime(2000);
        history.insert(a);
        history.insert(b);
        // b, read at 2000, is later than a at 1000, so it heads the list.
        assertEquals(b.getUrl(), history.queryAll().get(0).getUrl());
        a.setReadTime(3000);
        // Inserting a again with read time 3000 updates its row rather than adding one: two rows
        // remain, and a now comes first with its topic intact.
        history.insert(a);
        assertEquals(2, history.queryAll().size());
        assertEquals("It's a", history.queryAll().get(0).getTopic());
        history.clear();
        assertTrue(history.queryAll().isEmpty());

        final TopNewsInfo news = new TopNewsInfo();
        String topic = "DL page " + System.nanoTime();
        // addNews returns the added row as JSON; its url is the page the preloader fetches.
        news.setUrl(store().addNews("shehui", topic, "data").get("url").getAsString());
        CacheDao.getInstance(c).clear();
        // Nulling the singleton makes getInstance build a preloader with nothing held in memory
        // for this page.
        swap(HtmlPreloader.class, "instance", null);
        Got<String> html = new Got<>();
        HtmlPreloader.getInstance(c).preloadHtml(news, html);
        assertTrue(html.await().contains(topic));
        // Dropping the instance again after the preload means getCachedHtml below can only succeed
        // from what was written to the database.
        swap(HtmlPreloader.class, "instance", null);
        idleUntil(() -> HtmlPreloader.getInstance(c).getCachedHtml(news) != null);
        assertEquals(html.value, HtmlPreloader.getInstance(c).getCachedHtml(news));
        // Clearing CacheDao removes the stored page, so a fresh lookup returns null.
        CacheDao.getInstance(c).clear();
        assertNull(HtmlPreloader.getInstance(c).getCachedHtml(news));
    }
}
