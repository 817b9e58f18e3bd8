/*
 * Exercises the app's update check and its APK downloads against the backend Store under
 * Robolectric. Each test first sets the offered version and forced flag on the store, then starts
 * MainActivity and picks out the upgrade dialog. It drives that dialog by clicking views whose
 * text equals a string resource. A download is waited for by idling the main looper in 10 ms steps
 * until an install Intent is recorded. That Intent must carry the package-archive type and a path
 * in the app's external files folder, and for the update it must name an APK whose manifest holds
 * the offered version name. The 24-hour gate on the check and the notification cancel of an
 * in-page APK download are covered too.
 */
package com.cyralin.eastfirst.business.ota;

import static com.cyralin.eastfirst.TestBaseApplication.find;
import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.interactor.messaging.ApkDownloadManager;
import com.cyralin.eastfirst.common.view.activity.*;
import com.cyralin.eastfirst.common.view.widget.dialog.*;
import com.cyralin.eastfirst.service.NotificationClickService;
import com.cyralin.eastnews.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

import server.Store;

/** Update check, dialog, download with notification progress, install; in-app APK download and its cancel. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    /**
     * The Robolectric application, used for resources, preferences, system services and the
     * Intents it starts.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The backend's shared store, whose offer the tests set and whose per-path hit counts they
     * read.
     */
    private final Store store = store();

    @Before
    public void setUp() {
        // Every test starts with an optional offer of version code 1200, name 9.9.0.
        store.setLatestVersion(1200, "9.9.0");
        store.setForcedUpdate(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its SD card in
        onTop(MainActivity.class);
    }

    @After
    public void tearDown() {
        // Puts the offer back, since a test may have changed it to forced or to version 0.
        store.setLatestVersion(1200, "9.9.0"); // the seed's offer, for the tests that follow
        store.setForcedUpdate(false);
    }

    @Test
    public void optionalUpdateIsDownloadedWithProgressAndInstalled() throws Exception {
        // The offer must be the optional dialog with its "later" button.
        MainActivity main = startMain();
        Dialog offer = MineJobsTest.shown(NormalUpgradeDialog.class); // the start's other dialogs come at their own pace
        assertTrue(offer instanceof NormalUpgradeDialog && offer.isShowing());
        assertTrue(texts(offer).contains(app.getString(R.string.widget_upgrade_later)));
        // "Upgrade now" leads to a second dialog, taken here as the latest dialog shown.
        click(offer, R.string.widget_upgrade_now);
        click(ShadowDialog.getLatestDialog(), R.string.widget_upgrade_continue); // on mobile data the user is asked first
        Intent install = null;
        // Polls up to 500 rounds of idle plus a 10 ms sleep, about 5 s of sleeping in all. If no
        // activity is started, install stays null and the next line fails with a
        // NullPointerException.
        for (int i = 0; i < 500 && install == null; i++) {
            idle();
            install = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // downloaded into the app's own folder, which other apps can't write
        assertTrue(install.getData().getPath().startsWith(app.getExternalFilesDir(null).getAbsolutePath() + "/"));
        // Reads the APK's AndroidManifest.xml as text; the \A delimiter makes Scanner return the
        // whole stream as one token, which must contain the offered 9.9.0.
        ZipFile apk = new ZipFile(new File(install.getData().getPath()));
        assertTrue(new Scanner(apk.getInputStream(apk.getEntry("AndroidManifest.xml")), "UTF-8").useDelimiter("\\A").next()
                .contains("versionName=9.9.0"));
        // A notification with id 0 must have been posted for the download, and success_loaded must
        // be stored as true.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
        assertTrue(PreferenceUtils.getBoolean(app, "success_loaded", false));
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndNoOfferWhenUpToDate() throws Exception {
        store.setForcedUpdate(true);
        startMain();
        Dialog forced = MineJobsTest.shown(ForeceUpgradeDialog.class);
        assertTrue(forced instanceof ForeceUpgradeDialog);
        // The forced dialog can't be cancelled and has no "later" button.
        assertFalse(shadowOf(forced).isCancelable());
        assertFalse(texts(forced).contains(app.getString(R.string.widget_upgrade_later)));
        // Clears the recorded dialogs so that the second start is judged only by the dialogs it
        // opens itself.
        ShadowDialog.reset();
        // An offer of version code 0 must bring up neither the forced nor the optional dialog.
        store.setLatestVersion(0, "0.0.1");
        startMain();
        assertNull(MineJobsTest.shown(ForeceUpgradeDialog.class));
        assertNull(MineJobsTest.shown(NormalUpgradeDialog.class));
    }

    @Test
    public void updateCheckWaits24HoursAfterFirstOpen() throws Exception {
        MainActivity main = startMain();
        int before = store.getHits("/software/update");
        // "days" holds the first-open time. One hour ago is 3,600,000 ms back, inside 24 h, so the
        // endpoint's hit count must stay the same. 25 h ago is 90,000,000 ms back, so it must rise
        // by exactly one. The L suffix keeps the product in long.
        PreferenceUtils.putLong(app, "days", System.currentTimeMillis() - 3600 * 1000L);
        main.checkUpdate();
        waitIdle();
        assertEquals(before, store.getHits("/software/update"));
        PreferenceUtils.putLong(app, "days", System.currentTimeMillis() - 25 * 3600 * 1000L);
        main.checkUpdate();
        waitIdle();
        assertEquals(before + 1, store.getHits("/software/update"));
    }

    @Test
    public void webPageApkDownloadCancelledFromItsNotification() throws Exception {
        Intent page = new Intent(app, WebViewActivity.class).putExtra("url", "http://api.news.example/integralrule");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        String url = "http://dl.news.example/download/com.example.game.apk";
        ReflectionHelpers.setStaticField(ApkDownloadManager.class, "instance", null); // a fresh app's manager
        idle();
        WebView view = find(web.getWindow().getDecorView(), WebView.class);
        // Calls the WebView's registered download listener directly, as the page would for an APK
        // link, with content length 0.
        shadowOf(view).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the download has started: its notification shows
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must use the download layout.
        assertEquals(R.layout.download_notification_layout, shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
        Intent cancel = new Intent(app, NotificationClickService.class).setAction("cancel").putExtra("apkUrl", url);
        // FLAG_NO_CREATE returns null unless a matching PendingIntent exists. Matching compares
        // the component and the "cancel" action but not the apkUrl extra, so a non-null result
        // shows the notification registered a cancel target.
        assertNotNull(PendingIntent.getService(app, 0, cancel, PendingIntent.FLAG_NO_CREATE)); // its cancel button
        // handleIntent runs the service's work on the test thread, so the cancel has run when this
        // returns.
        Robolectric.buildIntentService(NotificationClickService.class, cancel).handleIntent();
        waitIdle();
        // After the cancel, no install is started and no notification is left.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(0, shadowOf(nm).size());
        // the cancelled download is forgotten: the same address is taken again and installs
        int hits = store.getHits("/download/com.example.game.apk");
        // The same URL is handed to the manager again and must fetch the file once more, not be
        // taken as already in progress.
        ApkDownloadManager.getInstance(app).downloadApk(app, app.getPackageName(), url);
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            idle();
            // This install is started from the application context, so its Intent is recorded on
            // the application rather than on an activity.
            install = shadowOf((Application) app).getNextStartedActivity();
        }
        assertEquals(hits + 1, store.getHits("/download/com.example.game.apk"));
        assertTrue(install.getData().getPath().endsWith(".apk"));
        assertTrue(install.getData().getPath().startsWith(app.getExternalFilesDir(null).getAbsolutePath() + "/"));
    }

    private MainActivity startMain() throws Exception {
        // Builds and sets up a new MainActivity, then idles 150 rounds, about 1.5 s of sleeps, so
        // its start-up requests and dialogs can arrive.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitIdle();
        return main;
    }

    private static void idle() throws InterruptedException {
        // Runs every task queued on the main looper, then sleeps 10 ms so that background threads
        // can post their results for the next round.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static void waitIdle() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            idle();
        }
    }

    private static String texts(Dialog d) {
        // Appends each TextView's text followed by "|" in tree order; the result serves only for
        // contains checks.
        StringBuilder sb = new StringBuilder();
        for (View v : views(d.getWindow().getDecorView(), new ArrayList<View>())) {
            sb.append(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        }
        return sb.toString();
    }

    private void click(Dialog d, int text) {
        // Clicks the first TextView whose text equals the string exactly, and fails the test if
        // none does.
        for (View v : views(d.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof TextView && app.getString(text).equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        fail("no button " + app.getString(text));
    }

    public static List<View> views(View v, List<View> out) {
        // Walks the tree depth-first, adding each parent before its children, into the given list,
        // and returns that same list.
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
