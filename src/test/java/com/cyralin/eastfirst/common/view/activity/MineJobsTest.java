/*
 * Robolectric tests for the mine tab and the screens it opens: the menu rows, settings, invites,
 * the bonus ledger, the task center, the feedback chat, web pages and the gift guide. Each test
 * first calls LoginJobsTest's reset. The tests then use LoginJobsTest helpers (quickLogin,
 * loginIntent, mineTab, open, am) to log in and bring up screens, and read results back from the
 * shared Store: its accounts and its recorded reports. Work answered in the background is waited
 * for with idleUntil, given a condition. Tests that change the Store's version offer or globals,
 * or a static singleton, put them back in finally blocks so later tests keep the seeded values.
 */
package com.cyralin.eastfirst.common.view.activity;

import static com.cyralin.eastfirst.TestBaseApplication.find;
import static com.cyralin.eastfirst.common.data.DataTestSupport.idleUntil;
import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static com.cyralin.eastfirst.business.login.LoginJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.common.view.widget.dialog.StandardDialog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.lang.reflect.Field;
import java.io.File;
import org.robolectric.fakes.BaseCursor;
import android.provider.ContactsContract;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void loggedOut() {
        reset();
    }

    /**
     * Pops the next intent the activity started and returns its target class name, or null when
     * nothing was started. A popped intent is gone, so each call sees the next started activity.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void mineRowsOpenTheirPagesByLoginState() throws Exception {
        // While logged out, the integral row goes to LoginActivity with from=1, but favorites and
        // feedback open without a login.
        FragmentActivity mine = mineTab();
        mine.findViewById(R.id.rl_integral).performClick();
        Intent bonus = shadowOf(mine).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), bonus.getComponent().getClassName());
        assertEquals(1, bonus.getIntExtra("from", 0));
        mine.findViewById(R.id.rl_favorite).performClick();
        assertEquals(FavoritesActivity.class.getName(), next(mine));
        mine.findViewById(R.id.rl_feedback).performClick();
        assertEquals(OfflineFeedbackActivity.class.getName(), next(mine));

        // After logging in, a true value stored under <accid>_comment_key makes the mine tab show
        // the new-message dot and pass comment=true to MessageActivity.
        quickLogin(loginIntent(), "13900000001");
        PreferenceUtils.putBoolean(mine, am().getAccid() + "_comment_key", true);
        // mineTab() is called again so the page is built with the logged-in state.
        mine = mineTab();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.img_newmsg).getVisibility());
        mine.findViewById(R.id.rl_notify).performClick();
        Intent messages = shadowOf(mine).getNextStartedActivity();
        assertEquals(com.cyralin.eastfirst.business.message.view.activity.MessageActivity.class.getName(),
                messages.getComponent().getClassName());
        assertTrue(messages.getBooleanExtra("comment", false));
        mine.findViewById(R.id.rl_integral).performClick();
        assertEquals(MineBonusActivity.class.getName(), next(mine));
        mine.findViewById(R.id.rl_invite_friends).performClick();
        assertEquals(InviteFriendActivity.class.getName(), next(mine));
        mine.findViewById(R.id.rl_task_center).performClick();
        assertEquals(TaskCenterActivity.class.getName(), next(mine));
        // Settings is started for a result, so it is read from the for-result queue, not through
        // next().
        mine.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The last dialog of the type shown (the start shows others at its own pace). */
    public static <T extends Dialog> T shown(Class<T> type) {
        T last = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // isInstance also accepts subclasses, so the result may be a subtype of type.
            last = type.isInstance(shown) ? type.cast(shown) : last;
        }
        return last;
    }

    // The start fetches the stand-in's pop-up config (seed s_window); once stored, the mine page shows it
    @Test
    public void serverConfiguredPopupShowsOnce() throws Exception {
        FragmentActivity mine = mineTab();
        // Waits until a StandardDialog built from the fetched pop-up config has been shown.
        idleUntil(() -> shown(StandardDialog.class) != null);
        StandardDialog dialog = shown(StandardDialog.class);
        assertEquals("幸运夺宝开始了，去看看？", dialog.getmTitleView().getText().toString());
        // Clicking getmLoginView must start IntegralActivity with the configured url and
        // SOURCE_DIALOG as its source.
        dialog.getmLoginView().performClick();
        Intent page = shadowOf(mine).getNextStartedActivity();
        assertEquals(IntegralActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://duobao.news.example/duobao", page.getStringExtra("url"));
        assertEquals(IntegralActivity.SOURCE_DIALOG, page.getIntExtra("source", -1));

        // After notification 6 and an idle main looper, the latest StandardDialog must still be
        // the same object, so no second pop-up was shown.
        NotifyCenter.getInstance().notifyObservers(6);
        ShadowLooper.idleMainLooper();
        assertSame(dialog, shown(StandardDialog.class));
    }

    @Test
    public void settingsClearCacheIsRefusedWhileDownloading() throws Exception {
        // A 4096-byte file under the offline directory gives the clear something to delete. It
        // must survive the refused clear and be gone after the real one.
        File offline = RuntimeEnvironment.getApplication().getExternalFilesDir("offline");
        File page = new File(offline, "page.html");
        java.nio.file.Files.write(page.toPath(), new byte[4096]);
        FragmentActivity mine = mineTab();
        mine.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = open(SettingActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent);
        // The manager's private downloading flag is forced to true by reflection and reset in
        // finally, so a failing assertion cannot leave later tests with a download in progress.
        Field downloading = OffDownloadManager.class.getDeclaredField("downloading");
        downloading.setAccessible(true);
        downloading.set(OffDownloadManager.getInstance(), true);
        try {
            // While downloading, the tap only shows the downloading toast: the latest dialog is
            // the same object as before and the file is still there.
            Dialog before = ShadowDialog.getLatestDialog();
            settings.findViewById(R.id.rl_clear_buffer).performClick();
            assertEquals(settings.getString(R.string.setting_activity_downloading), ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog());
            assertTrue(page.exists());
        } finally {
            downloading.set(OffDownloadManager.getInstance(), false);
        }
        settings.findViewById(R.id.rl_clear_buffer).performClick();
        // With the flag back to false, the confirm dialog comes up. Its OK button starts the
        // deletion, which finishes in the background, so the test waits for the file to go.
        ShadowDialog.getLatestDialog().findViewById(R.id.download_clear_ok).performClick();
        idleUntil(() -> !page.exists());
        assertFalse(page.exists());
        // The toast names what was freed
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("已清除\\S+缓存"));

        // The user agreement: the page the opener passes is loaded
        settings.findViewById(R.id.user_agreement).performClick();
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        // open() builds the activity from the intent the settings page started. The web view's
        // last loaded url must equal that intent's url extra.
        IntegralActivity web = open(IntegralActivity.class, agreement);
        assertEquals(agreement.getStringExtra("url"),
                shadowOf((WebView) web.findViewById(R.id.screen_webview)).getLastLoadedUrl());
    }

    @Test
    public void inviteCodeIsCheckedAndRewardsBothAndShowsInBonus() throws Exception {
        // The inviter logs in and then out, so its account exists under its own accid. The invitee
        // then logs in with from=3.
        quickLogin(loginIntent(), "13900000002");
        String inviter = am().getAccid();
        am().logout(RuntimeEnvironment.getApplication());
        quickLogin(loginIntent().putExtra("from", 3), "13900000003");
        String invitee = am().getAccid();
        InviteFriendActivity invite = open(InviteFriendActivity.class, null);
        View codeLayout = invite.findViewById(R.id.layout_code);
        idleUntil(() -> codeLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, codeLayout.getVisibility());
        EditText code = (EditText) invite.findViewById(R.id.et_code);
        // Three codes are tried in turn. The invitee's own accid and an unknown code are both
        // refused with their toasts, and the inviter's accid is accepted.
        code.setText(invitee);
        invite.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "自己不可以邀请自己".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("自己不可以邀请自己", ShadowToast.getTextOfLatestToast());
        code.setText("nosuchcode");
        invite.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "请填写有效的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请填写有效的邀请码", ShadowToast.getTextOfLatestToast());
        code.setText(inviter);
        invite.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "恭喜您获得50积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("恭喜您获得50积分", ShadowToast.getTextOfLatestToast());
        // Both accounts in the store are rewarded: the inviter ends with 100 points and the
        // invitee with 50.
        assertEquals(100, store().getAccount(inviter).bonus);
        assertEquals(50, store().getAccount(invitee).bonus);

        // The bonus page lists the reward; the "spent" filter leaves nothing
        MineBonusActivity bonus = open(MineBonusActivity.class, null);
        ListView list = (ListView) bonus.findViewById(R.id.listview);
        // More than one row must be listed before filtering. radio_out must remove exactly one of
        // them, which the next assertion checks.
        idleUntil(() -> list.getAdapter().getCount() > 1);
        assertTrue(list.getAdapter().getCount() > 1);
        int before = list.getAdapter().getCount();
        bonus.findViewById(R.id.radio_out).performClick();
        idleUntil(() -> list.getAdapter().getCount() < before);
        assertEquals(before - 1, list.getAdapter().getCount());
        // The total text only has to contain 50, the invitee's balance. The text is also the
        // failure message.
        TextView total = (TextView) bonus.findViewById(R.id.screen_bonus_total);
        assertTrue(total.getText().toString(), total.getText().toString().contains("50"));
        bonus.findViewById(R.id.withdraw_money).performClick();
        // A one-element array lets the lambda keep its result. Each pass drains every
        // started-for-result intent and keeps the last one that carries an html extra.
        ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(bonus).getNextStartedActivityForResult()) != null; ) {
                page[0] = r.intent.hasExtra("html") ? r : page[0];
            }
            return page[0] != null;
        });
        // The withdraw request is recorded under the invitee's accid. The page is started with
        // request code 50, and its html contains the withdraw text.
        assertEquals(invitee, store().getReports("/withdraw").get(0).get("accid"));
        assertEquals(50, page[0].requestCode);
        assertTrue(page[0].intent.getStringExtra("html").contains("提现"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void yesterdaysIncomeAndTaskRowsFollowTheLedger() throws Exception {
        quickLogin(loginIntent(), "13900000007");
        // yesterday the user read twice and shared once
        String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        List<Map<String, String>> ledger = new java.util.ArrayList<>();
        // Three ledger lines of 10 points each, two read_news and one share. Yesterday's income
        // therefore totals 30, and reading alone gives 20.
        for (String task : new String[]{"read_news", "read_news", "share"}) {
            Map<String, String> line = new java.util.HashMap<>();
            line.put("task", task);
            line.put("bonus", "10");
            line.put("dt", "0");
            line.put("day", yesterday);
            ledger.add(line);
        }
        // The ledger is put straight into the Store's private reports map under the key
        // bonus:<accid> for the logged-in account.
        Field reports = Store.class.getDeclaredField("reports");
        reports.setAccessible(true);
        ((Map<String, Object>) reports.get(store())).put("bonus:" + am().getAccid(), ledger);
        FragmentActivity mine = mineTab();
        mine.findViewById(R.id.rl_integral).performClick();
        MineBonusActivity bonus = open(MineBonusActivity.class, shadowOf(mine).getNextStartedActivity());
        // Polls until the yesterday text reads 30.0, the float form of the sum.
        idleUntil(() -> bonus.findViewById(R.id.screen_bonus_yesterday) != null
                && "昨日收益：30.0".equals(((TextView) bonus.findViewById(R.id.screen_bonus_yesterday)).getText().toString()));
        assertEquals("昨日收益：30.0", ((TextView) bonus.findViewById(R.id.screen_bonus_yesterday)).getText().toString());
        // of which reading (the once-a-day reward animation's figure)
        com.cyralin.eastfirst.common.domain.model.LoginInfo info = org.robolectric.util.ReflectionHelpers.getField(bonus, "loginInfo");
        assertEquals(20f, info.getYesterdayreadbonus(), 0f);

        // task rows read as their kind: binding is a one-off, sharing counts up
        org.robolectric.util.ReflectionHelpers.setStaticField(com.cyralin.eastfirst.common.domain.interactor.messaging.DailyTaskManager.class, "instance", null);
        mine.findViewById(R.id.rl_task_center).performClick();
        ListView list = (ListView) open(TaskCenterActivity.class, shadowOf(mine).getNextStartedActivity()).findViewById(R.id.screen_list);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // Rows are keyed by their tv_name text. Each is built through getView, so its other
        // widgets are filled too.
        Map<String, View> rows = new java.util.HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.tv_name)).getText().toString(), row);
        }
        // The binding row shows its not-done text, and the sharing row shows 0/3: yesterday's
        // share is not counted in today's tally.
        assertEquals("未完成", ((TextView) rows.get("绑定手机").findViewById(R.id.tv_finish)).getText().toString());
        assertEquals("0/3", ((TextView) rows.get("分享新闻").findViewById(R.id.tv_detail)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void feedbackChatSendsTextAndShowsTheReply() throws Exception {
        FragmentActivity mine = mineTab();
        mine.findViewById(R.id.rl_feedback).performClick();
        OfflineFeedbackActivity chat = open(OfflineFeedbackActivity.class, shadowOf(mine).getNextStartedActivity());
        ListView list = (ListView) chat.findViewById(R.id.listView);
        ((EditText) chat.findViewById(R.id.tv_write_post)).setText("离线下载失败");
        chat.findViewById(R.id.send_button).performClick();
        // Waits for the first subquestion report. Its question field must hold the typed text.
        idleUntil(() -> !store().getReports("/newsoperate/subquestion").isEmpty());
        Map<String, String> sent = store().getReports("/newsoperate/subquestion").get(0);
        assertEquals("离线下载失败", sent.get("question"));
        int shown = list.getAdapter().getCount();
        String user = null;
        // The user id sent with the question is the first non-empty value among ttaccid, ime and
        // deviceid. The reply is filed under that id.
        for (String key : new String[]{"ttaccid", "ime", "deviceid"}) {
            if (user == null && sent.get(key) != null && !sent.get(key).isEmpty()) {
                user = sent.get(key);
            }
        }
        // answerChat stores a reply for that user. The chat list must then grow past its count
        // from before.
        store().answerChat(user, "请检查网络");
        idleUntil(() -> list.getAdapter().getCount() > shown);
        assertTrue(list.getAdapter().getCount() > shown);

        // a picture from the gallery goes up as Base64
        chat.findViewById(R.id.iv_camera).performClick();
        // The camera icon starts an ACTION_PICK for result. The result sent back holds a file URI
        // to a newly written 40×30 PNG.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = File.createTempFile("shot", ".png");
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        // The picture is sent as a second subquestion report. Its img field must Base64-decode
        // (flags 0, the default) into a bitmap.
        idleUntil(() -> store().getReports("/newsoperate/subquestion").size() > 1);
        String img = store().getReports("/newsoperate/subquestion").get(1).get("img");
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(android.util.Base64.decode(img, 0), 0, android.util.Base64.decode(img, 0).length));
    }

    @Test
    public void taskCenterSignsOnceADay() throws Exception {
        quickLogin(loginIntent(), "13900000004");
        String accid = am().getAccid();
        FragmentActivity mine = mineTab();
        assertEquals(View.GONE, mine.findViewById(R.id.icon_lucklybag).getVisibility()); // no prompt before signing
        mine.findViewById(R.id.rl_task_center).performClick();
        TaskCenterActivity tasks = open(TaskCenterActivity.class, shadowOf(mine).getNextStartedActivity());
        TextView sign = (TextView) tasks.findViewById(R.id.screen_header);
        String notYet = tasks.getString(R.string.screen_sign_not_yet);
        // The header starts at the not-signed string and changes to the signed-today string after
        // a tap. The tap adds 10 points to the account in the store.
        idleUntil(() -> notYet.equals(sign.getText().toString()));
        assertEquals(notYet, sign.getText().toString());
        sign.performClick();
        String today = tasks.getString(R.string.screen_sign_today);
        idleUntil(() -> today.equals(sign.getText().toString()));
        assertEquals(today, sign.getText().toString());
        assertEquals(10, store().getAccount(accid).bonus);
        // A second tap must not pay again. idleUntil on false just lets pending work run for its
        // full wait before the balance is checked.
        sign.performClick();
        idleUntil(() -> false);
        assertEquals(10, store().getAccount(accid).bonus);

        // Once signed, the mine tab prompts the lucky bag on the avatar
        PreferenceUtils.putBoolean(tasks, "lucklybag_inner", false);
        PreferenceUtils.putBoolean(tasks, "lucklybag_out", false);
        View prompt = mineTab().findViewById(R.id.icon_lucklybag);
        idleUntil(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, prompt.getVisibility());
    }

    @Test
    public void webViewActivityLoadsItsUrl() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://act.news.example/page");
        WebViewActivity web = open(WebViewActivity.class, intent);

        assertEquals("http://act.news.example/page", shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void inviteSyncsContactsWithConsent() throws Exception {
        // The contacts permission is granted first, so the sync is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // the address book holds one friend
        BaseCursor book = new BaseCursor() {
            int row = -1;
            @Override public boolean moveToNext() { return ++row < 1; }
            @Override public String getString(int column) { return column == 0 ? "张三" : "13912345678"; }
            @Override public void close() { }
        };
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, book);
        quickLogin(loginIntent(), "13900000005");
        InviteFriendActivity invite = open(InviteFriendActivity.class, null);
        invite.findViewById(R.id.bonus_item_invite_friends).performClick();
        assertEquals(InviteRewardsActivity.class.getName(), next(invite));
        invite.findViewById(R.id.im_sync_contact).performClick();
        // Accepting the consent dialog stores sync_contact as true and uploads the contact's
        // number to /contacts.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(PreferenceUtils.getBoolean(invite, "sync_contact", false));
        idleUntil(() -> !store().getReports("/contacts").isEmpty());
        assertEquals("13912345678", store().getReports("/contacts").get(0).get("mobiles"));
    }

    @Test
    public void inviteSharesToWeChatAndOpensContacts() throws Exception {
        Field handler = com.cyralin.eastfirst.utils.thirdplatfom.login.WeChatLoginHandler.class.getDeclaredField("instance");
        handler.setAccessible(true);
        handler.set(null, null); // it keeps the Application it was made with; each test has a new one
        quickLogin(loginIntent(), "13900000006");
        InviteFriendActivity invite = open(InviteFriendActivity.class, null);
        android.widget.GridView grid = (android.widget.GridView) invite.findViewById(R.id.gridview);
        grid.performItemClick(null, 1, 1); // WeChat chat (after moments)
        // The share intent is read from the application's shadow, not from the invite activity's.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.cyralin.eastnews.wxapi.WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Opening WXEntryActivity with that intent finishes the share, which shows the
        // share_completed toast.
        open(com.cyralin.eastnews.wxapi.WXEntryActivity.class, wx);
        assertEquals(invite.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, grid.getAdapter().getCount() - 3, 0); // the address book
        assertEquals(InviteContactActivity.class.getName(), next(invite));
    }

    @Test
    public void giftGuideOpensTheTaskCenterOnce() throws Exception {
        // no update offer here: its dialog would come over the guide whenever the stand-in's answer arrives
        store().setLatestVersion(0, "0");
        try {
            // The guide global is on only for the first start and is switched off in its finally
            // block. The second start then shows the gift dialog from what the first start stored.
            store().setGlobal("hongbao_guide", "true");
            try {
                PreferenceUtils.put(RuntimeEnvironment.getApplication(), "hongbaodialog", 0L);
                // the start fetches the global config; the guide shows from the next start on
                open(MainActivity.class, null);
                idleUntil(() -> PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "hongbaoguide", false));
            } finally {
                store().setGlobal("hongbao_guide", "false");
            }
            MainActivity main = open(MainActivity.class, null);
            Dialog gift = shown(com.cyralin.eastfirst.common.view.widget.dialog.LibaoDialog.class);
            assertNotNull(gift);
            // Intents from earlier starts are cleared, so the next started activity is the one the
            // gift's open button starts.
            shadowOf(main).clearNextStartedActivities();
            java.util.ArrayList<View> open = new java.util.ArrayList<View>();
            // The open button is found by its widget_libao_open text inside the dialog's decor
            // view.
            gift.getWindow().getDecorView().findViewsWithText(open, main.getString(R.string.widget_libao_open), View.FIND_VIEWS_WITH_TEXT);
            open.get(0).performClick();
            Intent tasks = shadowOf(main).getNextStartedActivity();
            assertEquals(TaskCenterActivity.class.getName(), tasks.getComponent().getClassName());
            assertFalse(gift.isShowing());
            // A third start shows no new LibaoDialog: the latest one is still the same object, so
            // the guide appears only once.
            open(MainActivity.class, null);
            assertSame(gift, shown(com.cyralin.eastfirst.common.view.widget.dialog.LibaoDialog.class));
        } finally {
            store().setLatestVersion(1200, "9.9.0"); // the seed's offer, for the tests that follow
        }
    }

    @Test
    public void settingsFontSizeIsSavedAndApplied() throws Exception {
        com.cyralin.eastfirst.preference.FontSizePreference sizes =
                com.cyralin.eastfirst.preference.FontSizePreference.getInstance(RuntimeEnvironment.getApplication());
        // Saves both the stored size and the applied AppUtils.textSize, and picks a target that
        // differs from the current size: 3, or 0 when the size is already 3.
        int before = sizes.getFontSize(), applied = com.cyralin.eastfirst.utils.AppUtils.textSize;
        int target = before == 3 ? 0 : 3;
        try {
            SettingActivity settings = open(SettingActivity.class, null);
            settings.findViewById(R.id.rl_font_size).performClick();
            ShadowLooper.idleMainLooper();
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // ll_font_size_4 selects index 3 and ll_font_size_1 selects index 0. tv_ok then
            // applies the choice.
            popup.getContentView().findViewById(target == 3 ? R.id.ll_font_size_4 : R.id.ll_font_size_1).performClick();
            popup.getContentView().findViewById(R.id.tv_ok).performClick();
            assertEquals(target, sizes.getFontSize());
            assertEquals(settings.getResources().getStringArray(R.array.font_size_item_name)[target],
                    ((TextView) settings.findViewById(R.id.tv_font_size)).getText().toString());
            // The applied size is also saved under text_size and must differ from the value before
            // the change.
            assertEquals(com.cyralin.eastfirst.utils.AppUtils.textSize, PreferenceUtils.getInt(settings, "text_size", -1));
            assertNotEquals(applied, com.cyralin.eastfirst.utils.AppUtils.textSize);
        } finally {
            // The saved size and AppUtils.textSize are restored so later tests keep the original
            // font size.
            sizes.setFontSize(before);
            com.cyralin.eastfirst.utils.AppUtils.textSize = applied;
        }
    }

    @Test
    public void settingsVersionCheckSaysLatestOrOffersTheUpdate() throws Exception {
        // The current version offer is read from the Store's private config, so it can be restored
        // in finally.
        Field config = Store.class.getDeclaredField("config");
        config.setAccessible(true);
        com.google.gson.JsonObject version = ((com.google.gson.JsonObject) config.get(store())).getAsJsonObject("version");
        int code = version.get("versionCode").getAsInt();
        String name = version.get("versionName").getAsString();
        SettingActivity settings = open(SettingActivity.class, null);
        try {
            // Offer 0 must give the already-latest toast. The latest dialog is remembered so the
            // wait below can detect a new one.
            store().setLatestVersion(0, "0");
            settings.findViewById(R.id.rl_current_version).performClick();
            idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
            Dialog none = ShadowDialog.getLatestDialog();
            // With a much higher version code, a NormalUpgradeDialog must come up showing the
            // config's description text.
            store().setLatestVersion(99999, "99.0.0");
            settings.findViewById(R.id.rl_current_version).performClick();
            idleUntil(() -> ShadowDialog.getLatestDialog() != none);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(offer), offer instanceof com.cyralin.eastfirst.common.view.widget.dialog.NormalUpgradeDialog);
            java.util.ArrayList<View> text = new java.util.ArrayList<View>();
            offer.getWindow().getDecorView().findViewsWithText(text, version.get("description").getAsString(), View.FIND_VIEWS_WITH_TEXT);
            assertTrue(offer.isShowing() && !text.isEmpty());
        } finally {
            store().setLatestVersion(code, name);
        }
    }

}
