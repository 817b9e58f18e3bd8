package com.cyralin.eastfirst.business.newsstream;

import static com.cyralin.eastfirst.TestBaseApplication.http;
import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.channel.manage.AreaChannelCache;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.LocationHelper;
import com.cyralin.eastfirst.common.view.activity.CityListActivity;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.widget.WeatherHeaderView;
import android.support.v4.view.ViewPager;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsbreakfirst.NewsBreakfastPlayer;
import com.cyralin.eastfirst.business.newsbreakfirst.bean.NewsBreakfastInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.newsstream.adapter.NewsStreamAdapter;
import com.cyralin.eastfirst.business.newsstream.view.fragment.NewsFragment;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.HotKeyword;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.SignView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.domain.model.WeatherInfo;
import com.cyralin.eastfirst.common.view.activity.HotWordSearchActivity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastnews.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The news tab's behaviour, started from MainActivity's news tab against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedJobsTest {

    static final String LOCAL = "/pjson/local";

    MainActivity main;

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c.getSuperclass() != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void resetSingleton(Class<?> c) throws Exception {
        ReflectionHelpers.setStaticField(c, "instance", null);
    }

    /** The main screen's start takes one location fix (AppStartupManager → LocationHelper) and reloads the
     *  channels for its city: waits until the fix is taken and the stand-in has seen no new request for a while. */
    public static void afterLocationFix() throws Exception {
        final LocationHelper helper = LocationHelper.getInstance(RuntimeEnvironment.getApplication());
        idleUntil(() -> field(helper, "locationClient") == null);
        final int[] served = {-1};
        idleUntil(() -> {
            int now = store().getRequestLog().size();
            boolean quiet = now == served[0];
            served[0] = now;
            Thread.sleep(300);
            return quiet;
        });
    }

    /** The app's singletons outlive a test; the next test's app start makes its own. */
    @After
    public void resetStatics() throws Exception {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
        resetSingleton(ChannelManager.class);
        resetSingleton(NewsBreakfastPlayer.class);
        resetSingleton(LocationHelper.class);
        resetSingleton(AreaChannelCache.class);
        // the app's notices reach every activity still registered; this test's screen is gone
        NotifyCenter.getInstance().deleteObserver(main);
        SignView.isCanClick = true;
        PageHolder.page = 0;
    }

    /** The sign-in the login screens finish with (NormalLoginPresenter.saveLoginInfo). */
    public static void login(String accid) {
        Context app = RuntimeEnvironment.getApplication();
        LoginInfo info = new LoginInfo();
        info.setAccid(accid);
        info.setPlatform(1);
        HashMap<Integer, LoginInfo> map = new HashMap<>();
        map.put(1, info);
        AccountInfo account = new AccountInfo(map, true, 1);
        account.setAccid(accid);
        AccountManager.getInstance(app).saveAccountInfo(app, account, 0);
    }

    /** Opens the app on the news tab and waits for the named channel's first page. */
    NewsFragment openNewsTab(final String channelName) throws Exception {
        onTop(MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shownChannel(channelName);
    }

    /** The named channel's page, once its view exists (null before). */
    NewsFragment page(String channelName) throws Exception {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment && channelName.equals(((TitleInfo) field(f, "titleInfo")).getName())
                    && field(f, "rootView") != null) {
                return (NewsFragment) f;
            }
        }
        return null;
    }

    /** Waits until the named channel's page shows news. */
    NewsFragment shownChannel(final String channelName) throws Exception {
        idleUntil(() -> page(channelName) != null && news(page(channelName)).size() > 0);
        assertTrue("channel " + channelName + " shows news", page(channelName) != null);
        return page(channelName);
    }

    ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.newsviewpager);
    }

    static List<NewsEntity> news(Object fragment) throws Exception {
        return field(fragment, "newsList");
    }

    static int indexOfTopic(List<NewsEntity> list, String topic) {
        for (int i = 0; i < list.size(); i++) {
            if (topic.equals(list.get(i).getTopic())) {
                return i;
            }
        }
        return -1;
    }

    static int indexOfKey(List<NewsEntity> list, String otherObjectKey) {
        for (int i = 0; i < list.size(); i++) {
            if (otherObjectKey.equals(list.get(i).getOtherObjectKey())) {
                return i;
            }
        }
        return -1;
    }

    static List<Map<String, String>> listRequests() {
        return store().getReports(LOCAL);
    }

    static Map<String, String> lastListRequest() {
        List<Map<String, String>> sent = listRequests();
        return sent.get(sent.size() - 1);
    }

    /** A new story in the stand-in, at the top of its channel and of the headlines. */
    static JsonObject seed(String channel, String topic) {
        JsonObject row = store().addNews(channel, topic + " " + System.nanoTime(), "Seed source");
        row.addProperty("hotnews", "0");
        row.addProperty("isJian", "0");
        row.addProperty("isvideo", "0");
        row.addProperty("comment_count", 0);
        return row;
    }

    /** The row view the list shows for position i of the fragment's list. */
    static View row(NewsFragment fragment, int i) throws Exception {
        XListView listView = field(fragment, "mLvNewsList");
        NewsStreamAdapter adapter = field(fragment, "newsAdapter");
        return adapter.getView(i, null, listView);
    }

    /** The user's pull-down gesture on the list. */
    static void pullDown(XListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /** A pull after the 20-minute cache window: a fresh first page (load mode 0). */
    void pullFreshPage(final NewsFragment fragment, String type) throws Exception {
        PreferenceUtils.put(main, type + "validTime", System.currentTimeMillis() - 21 * 60 * 1000L);
        final int count = listRequests().size();
        final XListView listView = field(fragment, "mLvNewsList");
        pullDown(listView);
        idleUntil(() -> listRequests().size() > count && !listView.isPullRefreshing());
    }

    // The headline channel lists the stand-in's newest rows; a tap opens the article detail.
    @Test
    public void headlineChannelListsNewsAndTapOpensDetail() throws Exception {
        JsonObject seeded = seed("shehui", "C1 seeded headline");
        NewsFragment fragment = openNewsTab("头条");
        List<NewsEntity> list = news(fragment);
        int row = indexOfTopic(list, seeded.get("topic").getAsString());
        assertTrue("seeded row shown", row >= 0);
        NewsStreamAdapter adapter = field(fragment, "newsAdapter");
        assertEquals(list.size(), adapter.getCount());

        row(fragment, row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailHardwareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(seeded.get("url").getAsString(), ((TopNewsInfo) next.getSerializableExtra("topNewsInfo")).getUrl());
    }

    // Rules: the first load sends no keys and tells of N new items; a pull within the cache window sends the
    // page's keys back with pgnum -1 and adds only newer rows above a divider; load-more sends endkey back with
    // the next page number; after the 20-minute window a pull is a fresh first page.
    @Test
    public void pagingKeysAndCacheWindow() throws Exception {
        NewsFragment fragment = openNewsTab("头条");
        Map<String, String> first = lastListRequest();
        assertEquals("1", first.get("pgnum"));
        assertEquals("", first.get("startkey") == null ? "" : first.get("startkey"));
        TextView notify = field(fragment, "mTvNotify");
        final List<NewsEntity> list = news(fragment);
        // the stand-in's first page holds 15 rows
        assertTrue(notify.getText().toString(), notify.getText().toString().contains("15"));
        String newestUrl = list.get(0).getUrl();

        Object model = field(field(fragment, "presenter"), "model");
        String newKey = field(model, "newKey");
        String endKey = field(model, "endKey");
        final JsonObject fresh = seed("keji", "C1 pulled");
        XListView listView = field(fragment, "mLvNewsList");
        pullDown(listView);
        idleUntil(() -> indexOfTopic(list, fresh.get("topic").getAsString()) == 0);
        Map<String, String> pull = lastListRequest();
        assertEquals("-1", pull.get("pgnum"));
        assertEquals(newKey, pull.get("newkey"));
        assertEquals(endKey, pull.get("startkey"));
        assertEquals("divider_flag", list.get(1).getType());
        assertEquals(newestUrl, list.get(2).getUrl());
        assertTrue(notify.getText().toString().contains("1"));

        final int before = list.size();
        ((View) field(listView, "mFooterView")).performClick();
        idleUntil(() -> list.size() > before);
        Map<String, String> more = lastListRequest();
        assertEquals(endKey, more.get("startkey"));
        assertEquals("2", more.get("pgnum"));
        assertEquals(-1, indexOfTopic(list.subList(0, before), list.get(before).getTopic()));

        pullFreshPage(fragment, "toutiao");
        assertEquals("1", lastListRequest().get("pgnum"));
    }

    // A pull with nothing newer comes back empty and is tried once more with the cloud key, which the app
    // fetches once and from which it takes the signing type; a comment then carries its signature.
    @Test
    public void emptyPullFetchesTheCloudKeyThatSignsComments() throws Exception {
        NewsFragment fragment = openNewsTab("头条");
        login(register());
        pullDown((XListView) field(fragment, "mLvNewsList"));
        idleUntil(() -> com.cyralin.eastfirst.utils.analytics.FavoritesHolder.getInstance().getCachedKey() != null);
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(news(fragment).get(0).getUrl());
        info.setMiniimg(new java.util.ArrayList<com.cyralin.eastfirst.common.domain.model.Image>());
        String aid = new com.cyralin.eastfirst.business.commentary.review.CommentFetchRequest(main, info, "0", "toutiao", "0").getArticleId();
        new com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter(main, null, info, "0", "toutiao").sendComment("签名");
        idleUntil(() -> store().getComments(aid).size() == 1);
        assertTrue(((String) store().getComments(aid).get(0).get("key")).length() > 0);

        // a later empty pull is retried with the stored key, and no new key is asked for
        int keyFetches = store().getHits("/getkey/key");
        int count = listRequests().size();
        XListView listView = field(fragment, "mLvNewsList");
        pullDown(listView);
        idleUntil(() -> listRequests().size() >= count + 2 && !listView.isPullRefreshing());
        assertEquals(keyFetches, store().getHits("/getkey/key"));
    }

    // Rule: a keyword channel (column type 1) pages by the stkey/lastcol keys the stand-in answered; load-more
    // sends each one back in its own field, with the channel's maintype.
    @Test
    public void keywordChannelSendsItsKeysBackInPlace() throws Exception {
        for (int i = 0; i < 10; i++) {
            seed("tiyu", "NBA round " + i);
        }
        openNewsTab("头条");
        ChannelManager.getInstance(main).addChannel(new TitleInfo("nba", "NBA", "", 1), 1);
        ChannelManager.getInstance(main).notifyChannelUpdate();
        idleUntil(() -> pager().getAdapter().getCount() > 5);
        pager().setCurrentItem(1);
        NewsFragment nba = shownChannel("NBA");
        List<Map<String, String>> sent = store().getReports("/pjson");
        Map<String, String> first = sent.get(sent.size() - 1);
        assertEquals("nba", first.get("keywords"));
        assertEquals("nba", first.get("maintype"));
        assertEquals("", first.get("stkey_zixun"));

        Object model = field(field(nba, "presenter"), "model");
        String[][] keys = {{"stkey_zixun", "stkeyZixun"}, {"lastcol_zixun", "lastcolZixun"},
                {"stkey_video", "stkeyVideo"}, {"lastcol_video", "lastcolVideo"}, {"splitwordsarr", "splitWords"}};
        Map<String, String> answered = new HashMap<>();
        for (String[] key : keys) {
            answered.put(key[0], (String) field(model, key[1]));
        }
        assertTrue(!"".equals(answered.get("stkey_zixun")));
        final int count = sent.size();
        ((XListView.IXListViewListener) field(field(nba, "mLvNewsList"), "mListViewListener")).onLoadMore();
        idleUntil(() -> store().getReports("/pjson").size() > count);
        sent = store().getReports("/pjson");
        Map<String, String> more = sent.get(sent.size() - 1);
        for (String[] key : keys) {
            assertEquals(key[0], answered.get(key[0]), more.get(key[0]));
        }
        assertEquals("nba", more.get("maintype"));
    }

    // "Not interested" on a row, with a reason ticked, removes the row and reports the reason.
    @Test
    public void notInterestedRemovesRowAndReportsReason() throws Exception {
        JsonObject seeded = seed("yule", "C3 dull story");
        NewsFragment fragment = openNewsTab("头条");
        List<NewsEntity> list = news(fragment);
        int row = indexOfTopic(list, seeded.get("topic").getAsString());
        View rowView = row(fragment, row);
        main.setContentView(rowView);
        shadowOf(Looper.getMainLooper()).idle();
        rowView.findViewById(R.id.iv_close).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        ((ViewGroup) content.getChildAt(1)).getChildAt(1).performClick();
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        idleUntil(() -> !store().getReports("/newsoperate/close").isEmpty());

        assertEquals(-1, indexOfTopic(list, seeded.get("topic").getAsString()));
        Map<String, String> report = store().getReports("/newsoperate/close").get(0);
        assertEquals(seeded.get("url").getAsString(), report.get("url"));
        assertEquals("2", report.get("reason"));
        assertEquals(String.valueOf(row), report.get("newsidx"));
    }

    static String register() throws Exception {
        String mobile = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        http("http://" + AppConfig.secureApiHost + "/mobilelogin/getsms", "mobile_num=" + mobile);
        JsonObject registered = new com.google.gson.JsonParser().parse(http(UrlConstants.registerUrl,
                "accountname=" + mobile + "&code=" + store().getSmsCode(mobile) + "&password=pw123456")).getAsJsonObject();
        return registered.get("msg").getAsString();
    }

    // A signed-in user's tap signs today in at the stand-in; the icon shows the state and then hides.
    @Test
    public void signTapWhenSignedInSignsToday() throws Exception {
        final String accid = register();
        openNewsTab("头条");
        login(accid);
        final View sign = main.findViewById(R.id.sign);
        sign.performClick();
        idleUntil(() -> http("http://" + AppConfig.apiHost + "/sign/get_sign_info", "accid=" + accid).contains("\"today_signed\":true")
                && sign.getVisibility() == View.GONE);
        assertTrue(http("http://" + AppConfig.apiHost + "/sign/get_sign_info", "accid=" + accid).contains("\"today_signed\":true"));
        assertEquals(View.GONE, sign.getVisibility());

        // signed out and in with an account not signed today: the icon shows again without a tab change
        AccountManager.getInstance(main).logout(main);
        login(register());
        idleUntil(() -> sign.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, sign.getVisibility());
    }

    // A fresh headline page carries the stand-in's hot words; a tap on one opens the hot-word search.
    @Test
    public void hotWordRowOpensHotWordSearch() throws Exception {
        NewsFragment fragment = openNewsTab("头条");
        final Object model = field(field(fragment, "presenter"), "model");
        idleUntil(() -> field(model, "hotKeyword") != null);
        pullFreshPage(fragment, "toutiao");
        List<NewsEntity> list = news(fragment);
        int row = indexOfKey(list, "hot_word");
        assertTrue(row > 0);
        GridView grid = (GridView) row(fragment, row).findViewById(R.id.gridView);
        String word = ((HotKeyword) list.get(row).getOtherObject()).getRet().get(0);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HotWordSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(word, next.getStringExtra("key"));
        assertEquals(5, next.getIntExtra("from", 0));
    }

    // With news sound on, a fresh headline page starts with the breakfast row; on mobile data the first
    // play tap asks and confirming plays; seek and pause drive the player and are reported.
    @Test
    public void breakfastRowPlaysSeeksAndPauses() throws Exception {
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "sound_news", true);
        NewsFragment fragment = openNewsTab("头条");
        final Object model = field(field(fragment, "presenter"), "model");
        idleUntil(() -> field(model, "breakfastInfo") != null);
        // the breakfast is fetched beside the first page; a fresh page carries it if the first did not
        if (indexOfKey(news(fragment), "news_breakfast") != 0) {
            pullFreshPage(fragment, "toutiao");
        }
        List<NewsEntity> list = news(fragment);
        assertEquals(0, indexOfKey(list, "news_breakfast"));
        NewsBreakfastInfo info = (NewsBreakfastInfo) list.get(0).getOtherObject();
        String url = info.getData().get(0).getUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));

        View rowView = row(fragment, 0);
        assertEquals(info.getData().get(0).getTitle(), ((TextView) rowView.findViewById(R.id.tv_title)).getText().toString());
        View play = rowView.findViewById(R.id.iv_start);
        play.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        final NewsBreakfastPlayer player = NewsBreakfastPlayer.getInstance(main);
        idleUntil(player::isPlaying);
        assertTrue("playing", player.isPlaying());

        SeekBar seekBar = (SeekBar) rowView.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("seeked to " + player.getCurrentPosition(), player.getCurrentPosition() >= 90000);
        play.performClick();
        assertTrue("paused", !player.isPlaying());
        idleUntil(() -> store().getReports("/appstatistics/audiosvt").size() >= 2);
        List<Map<String, String>> reports = store().getReports("/appstatistics/audiosvt");
        assertEquals("play", reports.get(0).get("action"));
        assertEquals("pause", reports.get(reports.size() - 1).get("action"));
        assertEquals(url, reports.get(0).get("audiourl"));
    }

    // The city of the start's location fix (the location stand-in's default, 北京) joins the channels as the third tab;
    // its page starts with the weather row, answered by the stand-in, and after a pull shows the city banner,
    // whose tap opens the city list.
    @Test
    public void locatedCityChannelShowsWeatherAndCityBanner() throws Exception {
        openNewsTab("头条");
        idleUntil(() -> ChannelManager.getInstance(main).getSelectedChannels().size() > 2
                && "北京".equals(ChannelManager.getInstance(main).getSelectedChannels().get(2).getName()));
        idleUntil(() -> pager().getAdapter().getCount() > 5);
        pager().setCurrentItem(2);
        NewsFragment city = shownChannel("北京");
        List<NewsEntity> list = news(city);
        assertEquals("weather_flag", list.get(0).getType());
        final WeatherHeaderView weather = (WeatherHeaderView) row(city, 0);
        idleUntil(() -> weather.getWeatherInfo() != null);
        assertTrue(store().getHits("/data/city/北京.js") > 0);
        WeatherInfo.Weather served = weather.getWeatherInfo().getWeatherinfo();
        assertEquals("北京", served.getCity());
        assertTrue(((TextView) weather.getChildAt(2)).getText().toString().contains(served.getTemp() + "℃"));

        pullDown((XListView) field(city, "mLvNewsList"));
        View banner = ((View) field(city, "rootView")).findViewById(R.id.click_change_location);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("北京", next.getStringExtra("FROM_BANNER"));
        assertEquals("北京", next.getStringExtra("FROM_TITLE"));
    }

    // A channel named after the lucky word (subscribed from search) shows the lucky-buy banner, which opens
    // the points mall.
    @Test
    public void luckyWordChannelBannerOpensIntegralPage() throws Exception {
        String lucky = RuntimeEnvironment.getApplication().getString(R.string.lucky_despoil_treasure_str);
        openNewsTab("头条");
        ChannelManager.getInstance(main).addChannel(new TitleInfo(lucky, lucky, "", 1), 1);
        ChannelManager.getInstance(main).notifyChannelUpdate();
        idleUntil(() -> {
            pager().setCurrentItem(1);
            return page(lucky) != null;
        });
        View banner = ((View) field(page(lucky), "rootView")).findViewById(R.id.click_change_location);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntegralActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IntegralActivity.SOURCE_SEARCH, next.getIntExtra("source", -1));
    }

    // In an Olympics channel the stand-in's medal counts turn the medal row on; after a pull it tops the
    // list with those counts, and a tap opens the served page from "olympic".
    @Test
    public void olympicChannelMedalRowOpensOlympicPage() throws Exception {
        JsonObject olympic = ((JsonObject) field(store(), "config")).getAsJsonObject("olympic");
        olympic.addProperty("num1", String.valueOf(System.nanoTime() % 1000));
        seed("aoyun", "C7 奥运 news");
        openNewsTab("头条");
        ChannelManager.getInstance(main).addChannel(new TitleInfo("aoyun", "奥运", "", 1), 1);
        ChannelManager.getInstance(main).notifyChannelUpdate();
        idleUntil(() -> {
            pager().setCurrentItem(1);
            return page("奥运") != null && field(field(page("奥运"), "newsAdapter"), "aoyunInfo") != null;
        });
        NewsFragment fragment = page("奥运");
        pullFreshPage(fragment, "aoyun");
        assertEquals("aoyun_flag", news(fragment).get(0).getType());
        View medals = row(fragment, 0);
        assertEquals(olympic.get("num1").getAsString(), ((TextView) medals.findViewById(R.id.tv_jin)).getText().toString());
        medals.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(olympic.get("url").getAsString(), ((TopNewsInfo) next.getSerializableExtra("topNewsInfo")).getUrl());
        assertEquals("olympic", next.getStringExtra("from"));
    }
}
