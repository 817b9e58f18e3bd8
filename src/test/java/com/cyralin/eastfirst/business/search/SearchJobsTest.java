package com.cyralin.eastfirst.business.search;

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
import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.view.newssearch.NewsSearchView;
import com.cyralin.eastfirst.business.search.view.pager.SearchPager;
import com.cyralin.eastfirst.common.view.activity.HotWordSearchActivity;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The search tab as MainActivity builds it. */
    static NewsSearchView openSearchTab(FragmentActivity activity) {
        SearchPager pager = new SearchPager(activity);
        activity.setContentView(pager.rootView);
        pager.initData();
        return (NewsSearchView) pager.fl_content.getChildAt(0);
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
        ListAdapter adapter = ((ListView) view.findViewById(R.id.listview_news)).getAdapter();
        return ((NewsSearchAdapter) adapter).getNewsList();
    }

    @Test
    public void searchTabShowsHotWordsSearchesStoredNewsAndOpensAResult() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final NewsSearchView view = openSearchTab(activity);
        final GridView hot = (GridView) view.findViewById(R.id.gridview_hotkeys);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return hot.getAdapter().getCount() > 0;
            }
        });
        assertEquals("NBA", hot.getAdapter().getItem(0));

        search(view, "NBA");
        List<NewsSearchInfo.NewsData> found = rows(view);
        assertEquals(3, found.size()); // two stored articles and one stored video name NBA
        for (NewsSearchInfo.NewsData row : found) {
            assertTrue(row.getTitle(), row.getTitle().contains("NBA"));
        }
        assertTrue(TestBaseApplication.backend().getStore().getHits("/search_all/appsearch") > 0);

        ListView list = (ListView) view.findViewById(R.id.listview_news);
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(String.valueOf(next.getExtras()), String.valueOf(next.getExtras()).contains(found.get(0).getUrl()));

        // the same search from a given word
        HotWordSearchActivity byWord = Robolectric.buildActivity(HotWordSearchActivity.class,
                new Intent().putExtra("key", "暴雨")).setup().get();
        final NewsSearchView other = (NewsSearchView) ((android.view.ViewGroup) byWord.findViewById(R.id.screen_content)).getChildAt(0);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) other.findViewById(R.id.listview_news)).getAdapter() != null;
            }
        });
        assertTrue(rows(other).get(0).getTitle().contains("暴雨"));
    }

    @Test
    public void emptyKeywordIsRefusedAndHistoryKeepsSixNewestFirstAcrossViews() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsSearchView view = openSearchTab(activity);
        view.searchHistory.clear();
        int hits = TestBaseApplication.backend().getStore().getHits("/search_all/appsearch");
        ((EditText) view.findViewById(R.id.edit_search)).setText("   ");
        view.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertEquals(hits, TestBaseApplication.backend().getStore().getHits("/search_all/appsearch"));
        assertTrue(view.searchHistory.isEmpty());

        for (String w : Arrays.asList("a1", "a2", "a3", "a4", "a5", "a6", "a7", "a3")) {
            view.setToSearch(w);
        }
        List<String> expected = Arrays.asList("a3", "a7", "a6", "a5", "a4", "a2");
        assertEquals(expected, view.searchHistory);
        Thread.sleep(300); // history is written on a background executor
        NewsSearchView reopened = openSearchTab(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertEquals(expected, reopened.searchHistory);
    }

    @Test
    public void loadMoreSendsBackThePageKeysSoPagesDoNotRepeat() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final NewsSearchView view = openSearchTab(activity);
        search(view, "keji shehui 宠物"); // 10 articles and 3 videos stored
        assertEquals(10, rows(view).size());
        ListView list = (ListView) view.findViewById(R.id.listview_news);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list); // scrolled to the footer
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(view).size() > 10;
            }
        });
        Set<String> urls = new HashSet<String>();
        for (NewsSearchInfo.NewsData row : rows(view)) {
            urls.add(row.getUrl());
        }
        assertEquals(13, rows(view).size());
        assertEquals(13, urls.size());
    }

    @Test
    public void luckyKeywordOpensThePointsPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsSearchView view = openSearchTab(activity);
        search(view, "夺宝");
        NewsSearchInfo.NewsData head = rows(view).get(0);
        assertEquals("拼运气", head.getTitle());
        ListView list = (ListView) view.findViewById(R.id.listview_news);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_subscribe_head).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntegralActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IntegralActivity.SOURCE_SEARCH, next.getIntExtra("source", -1));
    }
}
