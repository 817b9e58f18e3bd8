/*
 * Tests news search through MainActivity's search tab and HotWordSearchActivity under Robolectric.
 * A search sets the edit field's text and clicks the search button. idleUntil then polls until the
 * results ListView is visible with an adapter, and rows are read straight from NewsSearchAdapter's
 * news list. The tests check hot words, paging by tens, rejection of an empty keyword, and the
 * history's six-newest-first order with its reload in a new view. They also check that the lucky
 * item leads to the points page and that subscribe and catalog rows act as expected. Hit counts on
 * /search_all/appsearch in the backend store show whether a search reached the server.
 */
package com.cyralin.eastfirst.business.search;

import static com.cyralin.eastfirst.TestBaseApplication.find;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.business.subscribe.view.activity.SubScribtActivity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.view.newssearch.NewsSearchView;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.activity.HotWordSearchActivity;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @org.junit.Rule
    public final TestBaseApplication.Screens screens = new TestBaseApplication.Screens();
    /**
     * Set by openSearchTab; started Intents from the search view are read from this activity.
     */
    private FragmentActivity activity;

    @org.junit.Before
    public void noBaseActivityOnTop() {
        onTop(Object.class);
    }

    /** The app's main screen and its search tab. */
    NewsSearchView openSearchTab() throws Exception {
        onTop(MainActivity.class);
        // A fresh MainActivity is opened through the Screens rule, and the search tab is selected
        // by clicking its bottom button.
        activity = screens.open(Robolectric.buildActivity(MainActivity.class));
        activity.findViewById(R.id.rb_bottom_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes one recorded Intent, so the loop ends with the queue empty and the
        // next read returns an Intent this test caused.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the start itself opened are not this test's
        }
        // The tab's NewsSearchView is found by type anywhere in the window's view tree.
        return find(activity.getWindow().getDecorView(), NewsSearchView.class);
    }

    static void search(final NewsSearchView view, String word) throws Exception {
        ((EditText) view.findViewById(R.id.edit_search)).setText(word);
        view.findViewById(R.id.btn_search).performClick();
        final ListView list = (ListView) view.findViewById(R.id.listview_news);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
            }
        });
    }

    static List<NewsSearchInfo.NewsData> rows(NewsSearchView view) {
        // Reads the adapter's own news list, so rows added by a later page show up here as soon as
        // the adapter holds them.
        ListAdapter adapter = ((ListView) view.findViewById(R.id.listview_news)).getAdapter();
        return ((NewsSearchAdapter) adapter).getNewsList();
    }

    @Test
    public void searchTabShowsHotWordsSearchesStoredNewsAndOpensAResult() throws Exception {
        final NewsSearchView view = openSearchTab();
        final GridView hot = (GridView) view.findViewById(R.id.gridview_hotkeys);
        // Hot words load asynchronously; the first one in the seed is NBA.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hot.getAdapter().getCount() > 0;
            }
        });
        View first = hot.getAdapter().getView(0, null, hot);
        assertEquals("NBA", ((android.widget.TextView) first.findViewById(R.id.text_hotwords)).getText().toString());

        first.performClick(); // a tapped hot word is searched
        final ListView results = (ListView) view.findViewById(R.id.listview_news);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return results.getVisibility() == View.VISIBLE && results.getAdapter() != null;
            }
        });
        // Every row must name NBA, there must be at least three, and exactly one may have isvideo
        // "1".
        List<NewsSearchInfo.NewsData> found = rows(view);
        int videos = 0;
        for (NewsSearchInfo.NewsData row : found) { // stored articles and videos naming NBA
            assertTrue(row.getTitle(), row.getTitle().contains("NBA"));
            videos += "1".equals(row.getIsvideo()) ? 1 : 0;
        }
        assertTrue(found.size() >= 3);
        assertEquals(1, videos);
        assertTrue(TestBaseApplication.backend().getStore().getHits("/search_all/appsearch") > 0);

        ListView list = (ListView) view.findViewById(R.id.listview_news);
        // Tapping the first result must start an activity whose topNewsInfo extra has that row's
        // URL.
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(found.get(0).getUrl(), ((TopNewsInfo) next.getSerializableExtra("topNewsInfo")).getUrl());

        // the same search from a given word
        HotWordSearchActivity byWord = screens.open(Robolectric.buildActivity(HotWordSearchActivity.class,
                new Intent().putExtra("key", "马拉松")));
        // HotWordSearchActivity searches the key extra by itself; its NewsSearchView is the first
        // child of screen_content.
        final NewsSearchView other = (NewsSearchView) ((android.view.ViewGroup) byWord.findViewById(R.id.screen_content)).getChildAt(0);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) other.findViewById(R.id.listview_news)).getAdapter() != null;
            }
        });
        assertTrue(rows(other).get(0).getTitle().contains("马拉松"));
    }

    @Test
    public void emptyKeywordIsRefusedAndHistoryKeepsSixNewestFirstAcrossViews() throws Exception {
        NewsSearchView view = openSearchTab();
        // History is cleared first so that the six-entry check is not affected by earlier
        // searches.
        view.searchHistory.clear();
        int hits = TestBaseApplication.backend().getStore().getHits("/search_all/appsearch");
        ((EditText) view.findViewById(R.id.edit_search)).setText("   ");
        view.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertEquals(hits, TestBaseApplication.backend().getStore().getHits("/search_all/appsearch"));
        assertTrue(view.searchHistory.isEmpty());

        // Trace: after a1 to a7 the list is a7,a6,a5,a4,a3,a2, since a1 drops out as the seventh.
        // The second a3 then moves to the front rather than being added twice, giving
        // a3,a7,a6,a5,a4,a2.
        for (String w : Arrays.asList("a1", "a2", "a3", "a4", "a5", "a6", "a7", "a3")) {
            view.setToSearch(w);
            Thread.sleep(150); // a user's pace: each search's history is written on a background thread
        }
        List<String> expected = Arrays.asList("a3", "a7", "a6", "a5", "a4", "a2");
        assertEquals(expected, view.searchHistory);
        Thread.sleep(300); // history is written on a background executor
        // A new search view reads history back from storage and must give the same order.
        NewsSearchView reopened = openSearchTab();
        assertEquals(expected, reopened.searchHistory);
    }

    @Test
    public void oneRowAnswersShowTheRowAndPagesOfTenRunToTheLastOneRowPage() throws Exception {
        final NewsSearchView view = openSearchTab();
        search(view, "暴雨"); // one hit
        assertEquals(1, rows(view).size());
        assertTrue(rows(view).get(0).getTitle().contains("暴雨"));

        ((EditText) view.findViewById(R.id.edit_search)).setText("本地晚报 文娱观察"); // 11 hits
        view.findViewById(R.id.btn_search).performClick();
        // The list is already visible from the one-hit search, so the wait is on more than one
        // row.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(view).size() > 1;
            }
        });
        // The first page holds ten of the eleven hits.
        assertEquals(10, rows(view).size());
        ListView list = (ListView) view.findViewById(R.id.listview_news);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list); // scrolled to the footer
        // Drawing the footer asks for the next page, which holds the one remaining row.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(view).size() > 10;
            }
        });
        Set<String> urls = new HashSet<String>();
        for (NewsSearchInfo.NewsData row : rows(view)) {
            urls.add(row.getUrl());
        }
        // Eleven distinct URLs show that the second page added its one row without repeating any
        // from the first.
        assertEquals(11, urls.size()); // all 11, each once, the last page of one row shown
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void luckyKeywordOpensThePointsPage() throws Exception {
        NewsSearchView view = openSearchTab();
        search(view, "一元夺宝"); // items are tagged 夺宝
        NewsSearchInfo.NewsData head = rows(view).get(0);
        // The lucky item comes first, titled 拼运气.
        assertEquals("拼运气", head.getTitle());
        ListView list = (ListView) view.findViewById(R.id.listview_news);
        for (int i = 0; i < list.getAdapter().getCount(); i++) { // every row of the result is drawn
            list.getAdapter().getView(i, null, list);
        }
        // Its head area, not the whole row, opens IntegralActivity with source SOURCE_SEARCH; the
        // -1 default makes a missing extra fail.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_subscribe_head).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntegralActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IntegralActivity.SOURCE_SEARCH, next.getIntExtra("source", -1));
    }

    @Test
    public void subscribeRowTogglesAChannelAndCatalogRowOpensItsPage() throws Exception {
        final ChannelManager channels = ChannelManager.getInstance(RuntimeEnvironment.getApplication());
        // The topic list is built from the channels the app fetched at start, so the test waits
        // until the fetch has finished and has given some.
        idleUntil(new Callable<Boolean>() { // the channel list the app fetched at its start is in place
            public Boolean call() {
                return !channels.isRequesting() && !channels.getAvailableChannels().isEmpty();
            }
        });
        // type 1 opens the screen as a list of channels that can be subscribed to.
        HotWordSearchActivity topics = screens.open(Robolectric.buildActivity(HotWordSearchActivity.class,
                new Intent().putExtra("type", 1)));
        final ListView rows = (ListView) topics.findViewById(R.id.list_hotkeys);
        TitleInfo channel = (TitleInfo) rows.getAdapter().getItem(0);
        List<TitleInfo> selected = ChannelManager.getInstance(topics).getSelectedChannels();
        assertFalse(selected.contains(channel));
        // The first tap adds the channel to the selected list, and a second tap removes it again.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_text_item).performClick();
        assertTrue(selected.contains(channel));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_text_item).performClick();
        assertFalse(selected.contains(channel));

        final NewsSearchView view = openSearchTab();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The catalog adapter is created asynchronously when the search view opens.
                return view.catalogAdapter != null;
            }
        });
        ((EditText) view.findViewById(R.id.edit_search)).setText("马拉");
        final ListView catalogs = (ListView) view.findViewById(R.id.listview_catalog);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return catalogs.getAdapter().getCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, catalogs.getVisibility());
        assertEquals(1, catalogs.getAdapter().getCount());
        catalogs.getAdapter().getView(0, null, catalogs).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubScribtActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the catalog opens SubScribtActivity with that catalog, titled 马拉松, as its
        // subcatalog extra.
        assertEquals("马拉松", ((SubscribtCatalogInfo) next.getSerializableExtra("subcatalog")).getTitle());
    }
}
