/*
 * Tests push behaviour under Robolectric: the notification switch and its effect on JPush and
 * MiPush, the hourly polling alarm tied to login and logout, the notifications-off prompt, the
 * notification-to-login jump, and the in-app push dialog. Screens are opened through
 * LoginJobsTest.open. Results are read from the shared backend store (reports and hit counts),
 * from push client state and from Robolectric shadows of the alarm and notification managers. push
 * feeds a JSON message through JPushInterface and advances the main looper; last returns the
 * newest report sent to a path.
 */
package com.cyralin.eastfirst.service;

import static com.cyralin.eastfirst.common.data.DataTestSupport.idleUntil;
import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.provider.Settings;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.LoginJobsTest;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastfirst.common.domain.model.*;
import com.cyralin.eastfirst.common.view.activity.*;
import com.cyralin.eastfirst.common.view.widget.dialog.PushDialog;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

import cn.jpush.android.api.JPushInterface;
import server.Store;

/** Push switch, tags and alias, hourly polling, notification prompt and jump after login; the in-app push dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private Context app;
    private Store store;

    @Before
    public void setUp() {
        // The store is shared backend state, so setUp and tearDown set its latest-version values
        // around each test. Because @After always runs, the restore happens even when a test
        // fails.
        app = RuntimeEnvironment.getApplication();
        store = store();
        store.setLatestVersion(0, "0");
        LoginJobsTest.reset();
    }

    @After
    public void tearDown() {
        store.setLatestVersion(1200, "9.9.0"); // the seed's offer, for the tests that follow
    }

    @Test
    public void pushSwitchReachesJPushAndMiPushAndIsReported() throws Exception {
        SettingActivity settings = LoginJobsTest.open(SettingActivity.class, new Intent(app, SettingActivity.class));
        // Counting reports first lets the wait below detect exactly one new status report.
        int reports = store.getReports("/appstatistics/status").size();
        // off: confirm in the dialog
        settings.findViewById(R.id.rl_notify_toggle).performClick();
        // Turning notifications off needs a confirming tap in the dialog. Turning them back on
        // below needs no dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.download_clear_ok).performClick();
        // idleUntil runs the lambda until the new status report has reached the store.
        idleUntil(() -> store.getReports("/appstatistics/status").size() > reports);
        assertFalse(PreferenceUtils.getBoolean(app, "notify_toggle", true));
        assertTrue(JPushInterface.isPushStopped(app));
        assertFalse(MiPushClient.getAllTopic(app).contains(AppConfig.pushAlias));
        // The status field is "0" after switching off and "1" after switching on.
        assertEquals("0", last("/appstatistics/status").get("status"));

        // on again: JPush resumes with the alias, MiPush gets the alias and the server's group tag
        settings.findViewById(R.id.rl_notify_toggle).performClick();
        // The group tag comes from the server after the switch, so the wait also requires a topic
        // with the tag prefix.
        idleUntil(() -> store.getReports("/appstatistics/status").size() > reports + 1
                && MiPushClient.getAllTopic(app).toString().contains(AppConfig.pushTagPrefix));
        assertTrue(PreferenceUtils.getBoolean(app, "notify_toggle", false));
        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals(AppConfig.pushAlias, JPushInterface.getAlias());
        assertTrue(MiPushClient.getAllTopic(app).contains(AppConfig.pushAlias));
        String tag = null;
        // Keeps the last topic that starts with the prefix. It must be followed by digits or
        // underscores, then "__g_", then at least one more character.
        for (String t : MiPushClient.getAllTopic(app)) {
            tag = t.startsWith(AppConfig.pushTagPrefix) ? t : tag;
        }
        assertTrue(String.valueOf(tag), tag.matches(AppConfig.pushTagPrefix + "[0-9_]+__g_.+"));
        assertEquals("1", last("/appstatistics/status").get("status"));
    }

    @Test
    public void loginStartsTheHourlyAlarmThatPollsMessages() throws Exception {
        MainActivity main = LoginJobsTest.open(MainActivity.class, new Intent(app, MainActivity.class));
        // Waits until startup has reached the update check, so the login event below finds the
        // main screen set up.
        idleUntil(() -> false == main.isFinishing() && store.getHits("/software/update") > 0);
        NotifyCenter.getInstance().notifyObservers(0); // a user has logged in
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // One hour is 3600 × 1000 = 3,600,000 ms.
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PollingService.class.getName(), fired.getComponent().getClassName());
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null); // the app's own, as after a start
        int polls = store.getHits("/messagelist/blend_with_directional");
        // Starts the service with the same intent the alarm would fire (flags 0, start id 1).
        // Success is shown by a new hit on the message list path.
        Robolectric.buildService(PollingService.class, fired).create().startCommand(0, 1);
        idleUntil(() -> store.getHits("/messagelist/blend_with_directional") > polls);
        assertTrue(store.getHits("/messagelist/blend_with_directional") > polls);
        NotifyCenter.getInstance().notifyObservers(2); // logged out: the alarm goes
        // After the logout event (2), no scheduled alarm remains.
        assertEquals(null, alarms.peekNextScheduledAlarm());
    }

    @Test
    public void notificationsOffPromptAndLoginFromANotificationJumpsToItsPage() throws Exception {
        // Notifications are disabled before the main screen opens, so its startup shows the
        // prompt.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = LoginJobsTest.open(MainActivity.class, new Intent(app, MainActivity.class));
        Dialog prompt = com.cyralin.eastfirst.common.view.activity.MineJobsTest.shown(android.app.AlertDialog.class);
        assertTrue(prompt.isShowing());
        ((android.app.AlertDialog) prompt).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens the system app-details settings, with a package: URI naming
        // this app.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // notifications on, the app started again and left: a news push shows as a notification, which leads
        // through login to its page
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        onTop(MainActivity.class);
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        String page = "http://api.news.example/integralrule?from=push";
        push("{\"url\":\"" + page + "\",\"content\":\"积分规则更新\",\"push_type\":0}");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("积分规则更新", shadowOf(shown).getContentText());
        // The notification's content intent leads to login. After a quick login, the next screen
        // is the pushed page, opened in WebViewActivity with the same url.
        Intent toLogin = shadowOf(shown.contentIntent).getSavedIntent();
        Intent next = shadowOf(LoginJobsTest.quickLogin(toLogin, "13800000516")).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("url"));
    }

    @Test
    public void inAppPushDialogOpensTheDetailOrTheH5Page() throws Exception {
        MainActivity main = LoginJobsTest.open(MainActivity.class, new Intent(app, MainActivity.class));
        push("{\"url\":\"http://mini.news.example/shehui/n2001.html\",\"content\":\"城市公园完成改造\",\"preload\":1,\"push_type\":0}");
        // With the app in the foreground, push_type 0 shows a PushDialog. Its OK button closes the
        // dialog and opens the news detail for the url.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailHardwareActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://mini.news.example/shehui/n2001.html", ((TopNewsInfo) detail.getSerializableExtra("topNewsInfo")).getUrl());

        // push_type 1 sends the OK button to WebViewActivity with the url instead of the detail
        // screen.
        push("{\"url\":\"http://api.news.example/integralrule\",\"content\":\"积分规则更新\",\"push_type\":1}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent h5 = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("http://api.news.example/integralrule", h5.getStringExtra("url"));
    }

    /** A news push comes from the push service. */
    private static void push(String json) {
        JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), json);
        // Advancing the main looper by 600 ms runs the work posted for the message within that
        // time, so the notification or dialog exists when push returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private Map<String, String> last(String path) {
        List<Map<String, String>> all = store.getReports(path);
        // Returns the newest report for the path. It throws IndexOutOfBoundsException when the
        // path has no reports.
        return all.get(all.size() - 1);
    }
}
