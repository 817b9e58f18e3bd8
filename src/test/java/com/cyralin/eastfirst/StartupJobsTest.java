/*
 * Exercises application startup under Robolectric against the test backend. It checks the values
 * set by BaseApplication.onCreate, single AppInitializer steps, and the deferred work set off by
 * starting MainActivity or by StartupHelper.init. Expected answers are fetched with http and
 * compared with stored preferences, started services, broadcasts or backend hit counts. main is
 * set only by startMain and torn down after each test, so tests that never start MainActivity
 * leave it null. Background work is awaited with waitFor and a timeout, not by a fixed order of
 * calls.
 */
package com.cyralin.eastfirst;

import static com.cyralin.eastfirst.TestBaseApplication.http;
import static com.cyralin.eastfirst.TestBaseApplication.waitFor;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StartupHelper;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.service.StatisticalService;
import com.cyralin.eastnews.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Bootstrap, deferred startup tasks, the main interactor and the desktop shortcut, on the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * The application Robolectric created for this test; every preference read and write goes
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> main;

    @After
    public void destroyMain() {
        // main is null when startMain was not called. Otherwise the activity is paused, stopped
        // and destroyed, so it does not outlive the test.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private void startMain() {
        // MainActivity is put on top of the task list before it is built, as it would be on a
        // device.
        onTop(MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void bootstrapLoadsTheConfigAndRunsEachStep() throws Exception {
        // BaseApplication.onCreate has run for this test: keys and URLs come from the string resources
        assertEquals(app.getString(R.string.url_news_list), AppConfig.urlNewsList);
        assertEquals(app.getString(R.string.apptypeid), AppConfig.appTypeId);
        assertEquals(1, BaseApplication.initState);
        assertNotNull(BaseApplication.getInstance().getConfigManager());
        // qid info computed and stored, the statistics service started
        assertFalse(BaseApplication.qidInfo.isEmpty());
        // The computed qid info must be the same string that was stored under "qidinfo".
        assertEquals(BaseApplication.qidInfo, PreferenceUtils.getString(app, "qidinfo", null));
        // getNextStartedService removes and returns the earliest started service, so
        // StatisticalService must be the first service started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StatisticalService.class.getName(), service.getComponent().getClassName());
        // the deferred thread loads the channels from the stand-in
        final ChannelManager channels = ChannelManager.getInstance(app);
        // Channels load on a background thread, so this polls for up to 5000 ms for a non-empty
        // selection. The backend must also have answered at least one /specialarea request.
        assertTrue(waitFor(() -> channels.getSelectedChannels() != null && !channels.getSelectedChannels().isEmpty(), 5000));
        assertTrue(TestBaseApplication.backend().getStore().getHits("/specialarea") > 0);
    }

    /**
     * No assertion: the test passes as long as preloadDrawables returns without throwing.
     */
    @Test
    public void drawablePreloadMeetsOnlyDrawablesInThePinnedRange() {
        // getDrawable throws for any id in R.drawable.gif_earth_1..0x7f0200ed that is not a drawable
        new AppInitializer(BaseApplication.getInstance()).preloadDrawables();
    }

    @Test
    public void versionChangeFlagIsSetOnlyWhenTheStoredVersionDiffers() {
        AppInitializer initializer = new AppInitializer(BaseApplication.getInstance());
        int current = Integer.parseInt(DeviceUtils.getVersionCode(app));
        PreferenceUtils.putInt(app, "versioncode", current);
        PreferenceUtils.putBoolean(app, "needShowSharTip", false);
        // The stored version equals the current one, so the flag stays false.
        initializer.checkVersionChange();
        assertFalse(PreferenceUtils.getBoolean(app, "needShowSharTip", false));

        // Stored version differs: with current 12 the store holds 17. The check sets the flag to
        // true and writes 12 back as the stored version.
        PreferenceUtils.putInt(app, "versioncode", current + 5);
        initializer.checkVersionChange();
        assertTrue(PreferenceUtils.getBoolean(app, "needShowSharTip", false));
        assertEquals(current, PreferenceUtils.getInt(app, "versioncode", 0));
    }

    @Test
    public void mainStartsTheDeferredTasksWhichStoreTheStandInsSwitchesAndConfig() throws Exception {
        // Switches and config are fetched straight from the backend before MainActivity starts, so
        // the test knows which values should be stored.
        JSONObject switches = new JSONObject(http(ApiUrls.REMOTE_SWITCH_URL, null));
        JSONObject config = new JSONObject(http(ApiUrls.globalConfigUrl, null));
        // The added_shortcut flag, awaited for up to 8000 ms, marks the point after which the
        // switch and config values are checked.
        startMain();

        // Remote switches and config stored under the app's names
        assertTrue(waitFor(() -> PreferenceUtils.getBoolean(app, "added_shortcut", false), 8000));
        // Backend field names map to other preference keys: intervtime goes to post_online_time,
        // and jiguang to jiguang_taggle.
        assertEquals(switches.getInt("intervtime"), PreferenceUtils.get(app, "post_online_time", -1));
        assertEquals(switches.getInt("jiguang"), PreferenceUtils.get(app, "jiguang_taggle", -1));
        // The default is the opposite of the expected value, so a missing preference fails the
        // assertion instead of passing by chance.
        assertEquals(config.getBoolean("invite_friend"), PreferenceUtils.get(app, "invite_friends", !config.getBoolean("invite_friend")));
        assertEquals(config.getString("desktop_link_url"), PreferenceUtils.getString(app, "desktop_link_url", null));
        // list-ad rules fetched and their time kept
        assertTrue(waitFor(() -> PreferenceUtils.get(app, "list_ad_time", 0L) > 0, 5000));
        // The raw list-ad body is stored with the request URL itself as the key.
        assertEquals(http(ApiUrls.LIST_AD_URL, null), PreferenceUtils.getString(app, ApiUrls.LIST_AD_URL, null));

        // The launcher is asked for a shortcut to the configured link
        Intent shortcut = null;
        // Keeps the last INSTALL_SHORTCUT broadcast sent by the app.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent;
            }
        }
        assertNotNull(shortcut);
        // The shortcut's target intent must point at the configured desktop link.
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(config.getString("desktop_link_url"), target.getDataString());

        // The main interactor keeps the stand-in's check info
        String checkInfo = http(ApiUrls.updateInfoUrl + "?appver=" + AppConfig.appVersion, null);
        // The expected check info is requested with appver appended, the same query the main
        // interactor sends.
        assertTrue(waitFor(() -> checkInfo.equals(PreferenceUtils.getString(app, "checkinfo", null)), 5000));
    }

    @Test
    public void listAdRulesAreFetchedAtMostOnceADay() throws Exception {
        // Hits are measured against the count before this test, so earlier requests to the same
        // backend do not matter.
        final int before = TestBaseApplication.backend().getStore().getHits("/admethod/listad");
        // Last fetch set 25 hours back, so the rules count as older than a day and a fetch is due.
        PreferenceUtils.put(app, "list_ad_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        new StartupHelper().init(app);
        assertTrue(waitFor(() -> TestBaseApplication.backend().getStore().getHits("/admethod/listad") == before + 1, 5000));
        // The stored fetch time must have moved to within the last 60 seconds.
        assertTrue(waitFor(() -> System.currentTimeMillis() - PreferenceUtils.get(app, "list_ad_time", 0L) < 60000, 5000));

        new StartupHelper().init(app);
        // The condition is never true, so this waits the full 1000 ms to give a second fetch time
        // to happen.
        waitFor(() -> false, 1000);
        // Still one fetch: the time stored a moment ago is less than a day old.
        assertEquals(before + 1, TestBaseApplication.backend().getStore().getHits("/admethod/listad"));
    }
}
