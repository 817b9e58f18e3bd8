package com.cyralin.eastfirst.business.channel;

import static com.cyralin.eastfirst.TestBaseApplication.http;
import static com.cyralin.eastfirst.common.data.DataTestSupport.names;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static com.cyralin.eastfirst.business.newsstream.NewsFeedJobsTest.field;
import static com.cyralin.eastfirst.business.newsstream.NewsFeedJobsTest.login;
import static com.cyralin.eastfirst.business.newsstream.NewsFeedJobsTest.afterLocationFix;
import static com.cyralin.eastfirst.business.newsstream.NewsFeedJobsTest.idleUntil;
import static com.cyralin.eastfirst.business.newsstream.NewsFeedJobsTest.resetSingleton;
import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.channel.manage.AreaChannelCache;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.LocationHelper;
import android.support.v4.view.ViewPager;
import org.robolectric.shadows.ShadowDialog;
import com.cyralin.eastfirst.business.channel.view.activity.ChannelManageActivity;
import com.cyralin.eastfirst.business.newsstream.view.widget.NewsView;
import com.cyralin.eastfirst.business.subscribe.view.activity.SubScribtMenuActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.presentation.adapter.OtherChannelAdapter;
import com.cyralin.eastfirst.common.presentation.adapter.UserChannelAdapter;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastnews.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Channel management and the channel service, from the news tab against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /**
     * Holds every activity a test created, only so resetStatics can remove each from
     * NotifyCenter's observers; storing them as Object lets screen accept any activity type.
     */
    final List<Object> screens = new ArrayList<>();

    <T> T screen(T activity) {
        // Returns the same activity so screen() can wrap a Robolectric build chain inline.
        screens.add(activity);
        return activity;
    }

    @After
    public void resetStatics() throws Exception {
        // Logging out here leaves the next test starting with no account.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
        resetSingleton(ChannelManager.class);
        // the app's notices reach every activity still registered; this test's screens are gone
        for (Object screen : screens) {
            // The cast requires each recorded screen to implement Observer; a screen that did not
            // would throw ClassCastException here.
            NotifyCenter.getInstance().deleteObserver((java.util.Observer) screen);
        }
        resetSingleton(AreaChannelCache.class);
        resetSingleton(LocationHelper.class);
        // Without this, the city that the located-city test sets would leak into later tests'
        // location.
        System.clearProperty("location.city");
        PageHolder.page = 0;
    }

    /**
     * Returns whatever instance is current, so a call after resetSingleton gets a newly built
     * manager, which is how tests simulate a next start.
     */
    static ChannelManager channels() {
        return ChannelManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Depth-first search that returns the first NewsView in the tree, or null if there is none.
     */
    static NewsView newsView(View v) {
        if (v instanceof NewsView) {
            return (NewsView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NewsView found = newsView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the private titles field of the news tab's NewsView by reflection; the unchecked cast
     * assumes the field holds TitleInfo entries.
     */
    static List<String> tabs(MainActivity main) throws Exception {
        return names((List<TitleInfo>) field(newsView(main.getWindow().getDecorView()), "titles"));
    }

    /**
     * Waits until some channels are selected and no request is in flight, so a check does not read
     * a list that a pending request will still replace.
     */
    static void waitForChannels() throws Exception {
        idleUntil(() -> channels().getSelectedChannels().size() > 0 && !channels().isRequesting());
    }

    // A new user's channels are the stand-in's default list: the isup entries selected, the rest addable.
    @Test
    public void defaultChannelsComeFromTheStandIn() throws Exception {
        waitForChannels();
        JsonObject served = new JsonParser().parse(http(ApiUrls.specialAreaUrl, null)).getAsJsonObject();
        List<String> up = new ArrayList<>();
        List<String> down = new ArrayList<>();
        for (JsonElement e : served.getAsJsonArray("default_list")) {
            JsonObject c = e.getAsJsonObject();
            (c.get("isup").getAsInt() == 1 ? up : down).add(c.get("name").getAsString());
        }
        assertEquals(up, names(channels().getSelectedChannels()));
        assertEquals(down, names(channels().getAvailableChannels()));
    }

    // From the news tab's arrow the user removes, adds and drags channels; back on the news tab the tabs
    // follow, the order is kept for the next start, and "more" opens the subscription menu.
    @Test
    public void manageChannelsReorderAddRemoveAndKeep() throws Exception {
        // Marks MainActivity as the top task before it starts, so BaseActivity.isTopActivity
        // treats it as the screen on show.
        onTop(MainActivity.class);
        final MainActivity main = screen(Robolectric.buildActivity(MainActivity.class).setup().get());
        afterLocationFix();
        main.findViewById(R.id.iv_news_arrow).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelManageActivity.class.getName(), open.getComponent().getClassName());

        onTop(ChannelManageActivity.class);
        ChannelManageActivity manage = screen(Robolectric.buildActivity(ChannelManageActivity.class, open).setup().get());
        GridView userGrid = (GridView) manage.findViewById(R.id.userGridView);
        GridView otherGrid = (GridView) manage.findViewById(R.id.otherGridView);
        final UserChannelAdapter user = (UserChannelAdapter) userGrid.getAdapter();
        OtherChannelAdapter other = (OtherChannelAdapter) otherGrid.getAdapter();
        // Uses index 3 for the removal and addable index 1 for the addition, so the grids must
        // start with at least four selected and two addable channels.
        final List<String> expected = names(user.getItems());
        final String removed = expected.get(3);
        String added = other.getItem(1).getName();

        manage.findViewById(R.id.tv_edit).performClick();
        user.getView(3, null, userGrid).findViewById(R.id.screen_channel_delete).performClick();
        // The removed channel must reappear at the head of the addable grid. That shifts the
        // channel originally at index 1, so it is found again by name below.
        idleUntil(() -> !names(user.getItems()).contains(removed));
        expected.remove(removed);
        assertEquals(removed, other.getItem(0).getName());

        int at = 0;
        while (!added.equals(other.getItem(at).getName())) {
            at++;
        }
        otherGrid.performItemClick(other.getView(at, null, otherGrid), at, at);
        expected.add(added);
        // exchange(3, 1) moves the item at 3 to position 1, mirrored on expected; for example,
        // [a,b,c,d,e] becomes [a,d,b,c,e].
        user.exchange(3, 1);
        expected.add(1, expected.remove(3));
        // The second tv_edit click leaves edit mode before the order is compared.
        manage.findViewById(R.id.tv_edit).performClick();
        assertEquals(expected, names(user.getItems()));

        manage.findViewById(R.id.iv_add_subscribe).performClick();
        Intent more = shadowOf(manage).getNextStartedActivity();
        assertEquals(SubScribtMenuActivity.class.getName(), more.getComponent().getClassName());
        // The default of 0 makes the check fail if the "from" extra is missing, not only if it
        // differs from 10.
        assertEquals(10, more.getIntExtra("from", 0));

        onTop(MainActivity.class);
        // back: the system finishes the screen (Robolectric's back dispatch does not reach the finish() override)
        manage.finish();
        // Waits until the news tabs follow the managed list after the manage screen finishes.
        idleUntil(() -> expected.equals(tabs(main)));
        assertEquals(expected, tabs(main));
        idleUntil(() -> !store().getReports("/appstatistics/column").isEmpty());
        assertFalse(store().getReports("/appstatistics/column").isEmpty());

        // A new ChannelManager must read back the same order, which shows the list was stored for
        // the next start.
        resetSingleton(ChannelManager.class);
        assertEquals(expected, names(channels().getSelectedChannels()));
    }

    // Signing in with no stored list uploads the local one; signing in to an account that has one
    // brings it down in place of the local list.
    @Test
    public void channelListSyncsWithTheAccount() throws Exception {
        waitForChannels();
        final List<String> local = names(channels().getSelectedChannels());

        // The nanoTime suffix gives an account with no stored list, so login should upload the
        // local list.
        final String fresh = "d2new" + System.nanoTime();
        login(fresh);
        idleUntil(() -> http(UrlConstants.getUrl, "ttaccid=" + fresh).contains(local.get(1)));
        JsonObject stored = new JsonParser().parse(http(UrlConstants.getUrl, "ttaccid=" + fresh)).getAsJsonObject();
        List<String> uploaded = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(stored.get("info").getAsString()).getAsJsonArray()) {
            uploaded.add(e.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(local, uploaded);

        String other = "d2old" + System.nanoTime();
        // Stores three channels, each with type, name and columntype 0, under the other account
        // through the put endpoint before login, so that account already has a list when the user
        // signs in.
        JsonArray theirs = new JsonArray();
        for (String[] c : new String[][]{{"toutiao", "头条"}, {"junshi", "军事"}, {"keji", "科技"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("type", c[0]);
            o.addProperty("name", c[1]);
            o.addProperty("columntype", 0);
            theirs.add(o);
        }
        http(UrlConstants.putUrl, "ttaccid=" + other + "&info=" + URLEncoder.encode(theirs.toString(), "UTF-8"));
        login(other);
        // Waits for a name from the stored list, then expects exactly that list, with no local
        // channel kept.
        idleUntil(() -> names(channels().getSelectedChannels()).contains("军事"));
        assertEquals(Arrays.asList("头条", "军事", "科技"), names(channels().getSelectedChannels()));
    }

    // The located city joins the channels as the third tab; when a later start is located in another
    // city, selecting the old city's tab offers the switch, and confirming puts the new city in its place.
    @Test
    public void locatedCityChannelAndSwitchCityDialog() throws Exception {
        onTop(MainActivity.class);
        // location.city is unset on this first start, and the city tab expected at index 2 is 北京
        // with isgps 1.
        final MainActivity first = screen(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitForChannels();
        idleUntil(() -> tabs(first).size() > 2 && "北京".equals(tabs(first).get(2)));
        assertEquals("北京", tabs(first).get(2));
        assertEquals(1, channels().getSelectedChannels().get(2).getIsgps());

        // the next start is located in 上海
        resetSingleton(ChannelManager.class);
        // All three singletons are reset and location.city is set before building the next
        // MainActivity, so it reads its location afresh as a new start would.
        resetSingleton(AreaChannelCache.class);
        resetSingleton(LocationHelper.class);
        System.setProperty("location.city", "上海市");
        final MainActivity next = screen(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Waits until the cache sees the changed city before selecting tab index 2, since the
        // switch offer depends on it.
        idleUntil(() -> AreaChannelCache.getInstance(next).isGpsChanged());
        ((ViewPager) next.findViewById(R.id.newsviewpager)).setCurrentItem(2);
        final android.app.Dialog[] offer = new android.app.Dialog[1]; // the start may show other dialogs
        // Scans every shown dialog and keeps the last CommonHintDialog, polling until one appears.
        idleUntil(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                offer[0] = shown instanceof CommonHintDialog ? shown : offer[0];
            }
            return offer[0] != null;
        });
        assertTrue(((TextView) offer[0].findViewById(R.id.tv_content)).getText().toString().contains("上海"));
        // Confirming must put 上海 at tab index 2 and drop 北京 from the selected channels.
        offer[0].findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "上海".equals(tabs(next).get(2)));
        assertEquals("上海", names(channels().getSelectedChannels()).get(2));
        assertFalse(names(channels().getSelectedChannels()).contains("北京"));
    }
}
