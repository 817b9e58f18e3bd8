/*
 * Robolectric tests for subscribing to catalogs: the catalog list inside the main screen's found
 * tab, the standalone subscription menu, the guide screen that routes by login state, and one
 * catalog's news page. Each test opens a screen through the Screens rule, waits with idleUntil
 * until the backend data is in the lists, then taps rows and checks the result through
 * ChannelManager's selected channels. The helpers selected, catalogs and title carry that pattern
 * between tests. ChannelManager's cache and AccountManager's login outlive a test, so the login
 * tests log out in finally and most toggle tests end by unsubscribing again.
 */
package com.cyralin.eastfirst.business.subscribe;

import static com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest.idleUntil;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.business.subscribe.view.activity.SubScribtActivity;
import com.cyralin.eastfirst.business.subscribe.view.activity.SubScribtMenuActivity;
import com.cyralin.eastfirst.business.subscribe.view.activity.SubscribtTastGuideActivity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.FoundJobsTest;
import com.cyralin.eastfirst.common.view.widget.SubScribtView;
import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SubscribeJobsTest {

    /**
     * Activities in these tests are built through this rule's open method rather than by calling
     * setup() on the controller.
     */
    @org.junit.Rule
    public final TestBaseApplication.Screens screens = new TestBaseApplication.Screens();

    @Before
    public void noBaseActivityOnTop() {
        // Resets the onTop marker before every test; a test that needs a particular screen counted
        // as on top sets it again itself.
        onTop(Object.class);
    }

    /**
     * Matches by name only, scanning ChannelManager's selected channels, so a channel counts as
     * subscribed whatever its other TitleInfo fields hold; an empty selection gives false.
     */
    static boolean selected(Context context, String name) {
        for (TitleInfo t : ChannelManager.getInstance(context).getSelectedChannels()) {
            if (name.equals(t.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the categories from the stand-in; returns the catalog list. */
    static ListView catalogs(final SubScribtView view) throws Exception {
        // Child 0 of the view is the category list and child 1 the catalog list; only the
        // categories are awaited, so callers rely on the catalogs being filled along with them.
        final ListView categories = (ListView) view.getChildAt(0);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return categories.getAdapter().getCount() > 0;
            }
        });
        return (ListView) view.getChildAt(1);
    }

    static String title(ListView list, int i) {
        // Builds a fresh row with a null convertView, so the title comes from the adapter's
        // current data rather than from a row on screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_title)).getText().toString();
    }

    @Test
    public void mySubscriptionsTabListsCatalogsAndSubscribeTogglesTheChannel() throws Exception {
        onTop(MainActivity.class);
        MainActivity activity = screens.open(Robolectric.buildActivity(MainActivity.class));
        activity.findViewById(R.id.rb_bottom_found).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent already queued, so the getNextStartedActivity call after the catalog
        // tap sees only that tap's intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the start itself opened are not this test's
        }
        // The root view is searched so the tab strip is found wherever it sits in the window;
        // index 1 is the second tab.
        View found = activity.findViewById(R.id.magic_indicator).getRootView();
        FoundJobsTest.tab(found, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SubScribtView view = null;
        // Looks through all fragments for one whose layout_contain holds a SubScribtView as its
        // first child; if none matches, view stays null and catalogs fails.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.layout_contain) != null
                    && ((ViewGroup) f.getView().findViewById(R.id.layout_contain)).getChildAt(0) instanceof SubScribtView) {
                view = (SubScribtView) ((ViewGroup) f.getView().findViewById(R.id.layout_contain)).getChildAt(0);
            }
        }
        ListView list = catalogs(view);
        assertEquals(2, list.getAdapter().getCount()); // the first category's catalogs
        assertEquals("电池", title(list, 0));
        assertFalse(selected(activity, "电池"));
        // The row is rebuilt before each click, so the second click's effect depends on
        // ChannelManager's state and not on any flag kept in a view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.text_sub).performClick();
        assertTrue(selected(activity, "电池"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.text_sub).performClick();
        assertFalse(selected(activity, "电池"));

        ListView categories = (ListView) view.getChildAt(0);
        // Selecting category 1 refills the catalog list already held in list, so the same ListView
        // is read afterwards.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        assertEquals("马拉松", title(list, 1));
        list.getAdapter().getView(1, null, list).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubScribtActivity.class.getName(), open.getComponent().getClassName());
        // The catalog page test builds its intent with the same from value 2.
        assertEquals(2, open.getIntExtra("from", -1));
        assertEquals("马拉松", ((SubscribtCatalogInfo) open.getSerializableExtra("subcatalog")).getTitle());
    }

    @Test
    public void menuKeepsASubscriptionWhenOpenedAgain() throws Exception {
        SubScribtMenuActivity menu = screens.open(Robolectric.buildActivity(SubScribtMenuActivity.class));
        onTop(SubScribtMenuActivity.class);
        // The menu's SubScribtView is the second child of R.id.root.
        ListView list = catalogs((SubScribtView) ((ViewGroup) menu.findViewById(R.id.root)).getChildAt(1));
        list.getAdapter().getView(1, null, list).findViewById(R.id.text_sub).performClick(); // 手机
        // The menu is finished before the check, so the subscription must be in the cached
        // channels and not only in the open screen; the message prints that cache on failure.
        menu.finish();
        assertTrue(ChannelManager.getInstance(menu).loadCachedChannels().toString(),
                ChannelManager.getInstance(menu).loadCachedChannels().contains(new TitleInfo("", "手机", "", 1)));

        SubScribtMenuActivity again = screens.open(Robolectric.buildActivity(SubScribtMenuActivity.class));
        ListView list2 = catalogs((SubScribtView) ((ViewGroup) again.findViewById(R.id.root)).getChildAt(1));
        // Row 1 of the reopened menu must still be "手机" and show the subscription loaded from the
        // cache.
        View row = list2.getAdapter().getView(1, null, list2);
        assertEquals("手机", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        row.findViewById(R.id.text_sub).performClick(); // shown subscribed, so this unsubscribes
        assertFalse(selected(again, "手机"));
    }

    @Test
    public void guideSendsAGuestToLogin() throws Exception {
        // Logging out first makes the guide see a guest regardless of what earlier tests left
        // signed in.
        com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.getInstance(RuntimeEnvironment.getApplication())
                .logout(RuntimeEnvironment.getApplication()); // a guest
        SubscribtTastGuideActivity guide = screens.open(Robolectric.buildActivity(SubscribtTastGuideActivity.class));
        guide.findViewById(R.id.btn_toSubscribt).performClick();
        // The tap shows a dialog; its positive button leads to login.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent carries from 4, the entry point this guide passes.
        assertEquals(4, next.getIntExtra("from", -1));
    }

    @Test
    public void guideSendsASignedInUserToTheMenu() throws Exception {
        // Builds an 11-digit number from the nanosecond clock so each run signs in as a new user;
        // for example a remainder of 67890123 gives "13967890123", and the %08d padding keeps
        // short remainders at eight digits.
        com.cyralin.eastfirst.common.data.DataTestSupport.login("139" + String.format("%08d", System.nanoTime() % 100000000L));
        try {
            SubscribtTastGuideActivity guide = screens.open(Robolectric.buildActivity(SubscribtTastGuideActivity.class));
            guide.findViewById(R.id.btn_toSubscribt).performClick();
            Intent next = shadowOf(guide).getNextStartedActivity();
            assertEquals(SubScribtMenuActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(12, next.getIntExtra("from", -1));
            // For a signed-in user the guide opens the menu and finishes itself.
            assertTrue(guide.isFinishing());
        } finally {
            // Logging out in finally keeps the session from reaching later tests even when an
            // assertion fails.
            com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager.getInstance(RuntimeEnvironment.getApplication())
                    .logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void catalogPageListsItsNewsAndSubscribes() throws Exception {
        // The catalog is built locally with title and maintype "NBA", so the page's news query
        // uses that type.
        SubscribtCatalogInfo nba = new SubscribtCatalogInfo();
        nba.setTitle("NBA");
        nba.setMaintype("NBA");
        nba.setImg("http://img.news.example/img/sub3.png");
        final SubScribtActivity page = screens.open(Robolectric.buildActivity(SubScribtActivity.class,
                new Intent().putExtra("from", 2).putExtra("subcatalog", nba)));
        onTop(SubScribtActivity.class);
        final ListView list = (ListView) page.findViewById(R.id.lv_subscribt_news);
        // The list is ready only once its adapter is set and the list has become visible.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getVisibility() == View.VISIBLE;
            }
        });
        List<NewsSearchInfo.NewsData> rows = ((NewsSearchAdapter) list.getAdapter()).getNewsList();
        assertEquals("NBA", rows.get(0).getTitle()); // the catalog's head row
        assertTrue(rows.size() > 2);
        // The head row is skipped by subList, and rows without a url are skipped as well; each
        // remaining news row must mention the catalog's name.
        for (NewsSearchInfo.NewsData row : rows.subList(1, rows.size())) {
            if (row.getUrl() != null && row.getUrl().length() > 0) {
                assertTrue(row.getTitle(), row.getTitle().contains("NBA"));
            }
        }
        TextView sub = (TextView) page.findViewById(R.id.tv_subscribt_sub);
        // The button starts with the add text, switches to the cancel text after subscribing, and
        // a second tap removes the channel.
        assertEquals(page.getString(R.string.subscribt_add), sub.getText().toString());
        sub.performClick();
        assertTrue(selected(page, "NBA"));
        assertEquals(page.getString(R.string.subscribt_cancel), sub.getText().toString());
        sub.performClick();
        assertFalse(selected(page, "NBA"));
    }
}
