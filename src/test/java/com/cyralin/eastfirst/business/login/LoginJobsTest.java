/*
 * Drives the app's login flows end to end under Robolectric. Each test opens real activities,
 * types into their fields and clicks their buttons, then checks the result in two places: the
 * AccountManager singleton and the account records read through store(). The static helpers build
 * on each other: open() registers the class with onTop and then creates the activity, type() fills
 * an EditText, quickLogin() chains them into an SMS login, and mineTab() reaches the screen most
 * flows start from. NotifyCenter and the login state outlive each test, so reset() runs before
 * every test, and tests that log in through a third party also call freshThirdParty() first.
 * Replies that arrive later are awaited with idleUntil on a condition rather than a fixed wait.
 */
package com.cyralin.eastfirst.business.login;

import static com.cyralin.eastfirst.common.data.DataTestSupport.idleUntil;
import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import com.cyralin.eastfirst.common.view.activity.SmsVerifyActivity;
import com.cyralin.eastfirst.common.view.activity.ResetPasswordActivity;
import com.cyralin.eastfirst.common.view.activity.PersonageCentreActivity;
import com.cyralin.eastfirst.common.view.activity.UserCenterActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.StartupHelper;
import com.cyralin.eastfirst.common.domain.interactor.helper.RegisterGiftHelper;
import com.cyralin.eastfirst.common.data.DataTestSupport.Reply;
import com.cyralin.eastnews.wxapi.WXEntryActivity;
import com.cyralin.eastfirst.business.thirdplatform.manager.ThirdLoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.WeChatLoginManager;
import com.cyralin.common.utils.DeviceUtils;
import android.widget.TextView;
import android.widget.ListView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.login.view.activity.ResetPwdActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.InviteFriendActivity;
import com.cyralin.eastfirst.common.view.activity.MineBonusActivity;
import com.cyralin.eastfirst.common.view.activity.SettingActivity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** The app's main screen with its mine tab selected. */
    public static FragmentActivity mineTab() throws Exception {
        // A null intent is accepted here, since open() passes it straight to
        // Robolectric.buildActivity.
        FragmentActivity main = open(MainActivity.class, null);
        // Clicking the mine tab's bottom button switches tabs; idling the main looper afterwards
        // lets the switch and anything it posts finish before callers look up views.
        main.findViewById(R.id.rb_bottom_mine).performClick();
        ShadowLooper.idleMainLooper();
        // Drops every activity MainActivity started while it came up. A caller's later
        // getNextStartedActivity() then returns the intent from its own click and not one left
        // over from startup.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Registers the class with onTop before the activity exists. setup() then runs create,
        // start, post-create, resume and visible, so the returned activity is fully shown.
        onTop(cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * setText runs the field's text watchers just as typing would. That is why, in the bad-phone
     * test, emptying the phone field makes tv_get_code unclickable. An id that is not an EditText
     * throws ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the phone, asks for the SMS code, types what the stand-in sent and logs in. */
    public static LoginActivity quickLogin(Intent toLogin, String phone) throws Exception {
        LoginActivity login = open(LoginActivity.class, toLogin);
        // The screen can open in password mode, with the SMS layout hidden; tv_quick_login
        // switches modes, so it is clicked only when the SMS layout is not visible.
        if (login.findViewById(R.id.layout_sms_code).getVisibility() != View.VISIBLE) {
            login.findViewById(R.id.tv_quick_login).performClick();
        }
        type(login, R.id.et_tel, phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // The code shows up in the store only once the request has gone through, so this wait also
        // proves the request was sent.
        idleUntil(() -> store().getSmsCode(phone) != null);
        // Reads the code back from the store, so the login uses exactly the code that was issued
        // for this phone.
        type(login, R.id.et_code, store().getSmsCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        // Waits for both the account manager to report online and the screen to finish. The
        // finished activity is still returned, so callers can read the activity it started next
        // (for example, MineBonusActivity for "from" 1).
        idleUntil(() -> am().isOnLine() && login.isFinishing());
        return login;
    }

    /**
     * Carries no extras; callers add "from" themselves when they need a follow-up screen.
     */
    public static Intent loginIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
    }

    public static AccountManager am() {
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Observers left by the last test's activities go (NotifyCenter is process-wide); nobody is logged in. */
    public static void reset() {
        // Activities from earlier tests may still be registered as observers on the process-wide
        // NotifyCenter, and they would react to this test's login events.
        NotifyCenter.getInstance().deleteObservers();
        am().logout(RuntimeEnvironment.getApplication());
        // Runs whatever the logout posted to the main thread before the test starts.
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void loggedOut() {
        reset();
    }

    @Test
    public void smsQuickLoginFromTheMineAvatar() throws Exception {
        FragmentActivity host = mineTab();
        host.findViewById(R.id.iv_usr_image).performClick();
        // With nobody logged in, the avatar starts login for a result. Passing along that exact
        // intent keeps any extras the mine tab put on it.
        LoginActivity login = quickLogin(shadowOf(host).getNextStartedActivityForResult().intent, "13800000001");
        assertTrue(am().isOnLine());
        // The accid and token the app holds must equal the ones the store issued for this phone.
        assertEquals(store().findAccount("13800000001").accid, am().getAccid());
        assertEquals(store().findAccount("13800000001").token, am().getAccountToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void badPhoneAndWrongSmsCodeAreRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class, loginIntent());
        // An empty phone leaves the get-code button unclickable, so no request can start.
        type(login, R.id.et_tel, "");
        assertFalse(login.findViewById(R.id.tv_get_code).isClickable());
        // Five digits keep the button clickable, but the number is refused locally with a toast,
        // and no code is recorded for it in the store.
        type(login, R.id.et_tel, "12345");
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals("手机号码不合法,请重新填写", ShadowToast.getTextOfLatestToast());
        assertNull(store().getSmsCode("12345"));

        type(login, R.id.et_tel, "13800000002");
        login.findViewById(R.id.tv_get_code).performClick();
        idleUntil(() -> store().getSmsCode("13800000002") != null);
        // Picks a code that cannot match: "111111" if the store issued "000000", otherwise
        // "000000".
        String wrong = store().getSmsCode("13800000002").equals("000000") ? "111111" : "000000";
        type(login, R.id.et_code, wrong);
        login.findViewById(R.id.tv_login).performClick();
        // The refusal comes back from the server later, so the test waits for its toast before
        // checking.
        idleUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(am().isOnLine());
        // After a failed login the screen stays open so the user can try again.
        assertFalse(login.isFinishing());
    }

    /** Asking again while the code sent is unused brings up the image code; a wrong one is refused with a
     *  new image, the right one sends the SMS. */
    @Test
    public void repeatedSmsRequestAsksForTheImageCode() throws Exception {
        LoginActivity login = open(LoginActivity.class, loginIntent());
        if (login.findViewById(R.id.layout_sms_code).getVisibility() != View.VISIBLE) {
            login.findViewById(R.id.tv_quick_login).performClick();
        }
        String phone = "13800000021";
        type(login, R.id.et_tel, phone);
        login.findViewById(R.id.tv_get_code).performClick();
        idleUntil(() -> store().getSmsCode(phone) != null);
        String first = store().getSmsCode(phone);
        // Moves the main looper's clock 61 seconds forward so tasks the screen delayed by up to a
        // minute have run. The first code is still unused at the second request.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        login.findViewById(R.id.tv_get_code).performClick();
        idleUntil(() -> login.findViewById(R.id.layout_image_code).isShown());
        assertTrue(login.findViewById(R.id.layout_image_code).isShown());
        // The image code the store expects for this phone, used to build a wrong answer and later
        // the right one.
        String image = store().getCaptcha(phone);
        // Same trick as with the SMS code: "1111" if the captcha is "0000", otherwise "0000".
        type(login, R.id.et_image_code, image.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.tv_get_code).performClick();
        // A refused image code makes the store issue a new captcha, so a changed captcha signals
        // the refusal.
        idleUntil(() -> !image.equals(store().getCaptcha(phone)));
        // The SMS code is unchanged, which shows the wrong image code sent no SMS.
        assertEquals(first, store().getSmsCode(phone));
        type(login, R.id.et_image_code, store().getCaptcha(phone));
        login.findViewById(R.id.tv_get_code).performClick();
        // The right image code sends a new SMS, so the stored code moves away from the first one.
        idleUntil(() -> !first.equals(store().getSmsCode(phone)));
        assertNotEquals(first, store().getSmsCode(phone));
    }

    @Test
    public void loginFromTheBonusAndInviteRowsGoesOnToThem() throws Exception {
        FragmentActivity host = mineTab();
        // The bonus row clicked while logged out starts login instead of the bonus page.
        host.findViewById(R.id.rl_integral).performClick();
        Intent toLogin = shadowOf(host).getNextStartedActivity();
        // The bonus row tags its login with "from" 1; the default of 0 makes a missing extra fail
        // here.
        assertEquals(1, toLogin.getIntExtra("from", 0));
        LoginActivity login = quickLogin(toLogin, "13800000003");
        // After logging in from the bonus row, the login screen goes on to MineBonusActivity.
        assertEquals(MineBonusActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        am().logout(login);
        // The second login builds its intent directly with "from" 3. This checks that 3 leads to
        // InviteFriendActivity without clicking the invite row.
        login = quickLogin(loginIntent().putExtra("from", 3), "13800000003");
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordInSettingsLogOutAndLogInWithIt() throws Exception {
        quickLogin(loginIntent(), "13800000004");
        SettingActivity settings = open(SettingActivity.class, null);
        settings.findViewById(R.id.rl_modify_pwd).performClick();
        // Changing the password first asks for confirmation in a dialog; its confirm button starts
        // ResetPwdActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Activity reset = open(ResetPwdActivity.class, shadowOf(settings).getNextStartedActivity());
        // No button is clicked here, so the code this wait sees must come from ResetPwdActivity
        // asking for it when it opens.
        idleUntil(() -> store().getSmsCode("13800000004") != null);
        // "abc12" is refused locally, and the toast is already there with no waiting.
        type(reset, R.id.et_pwd, "abc12");
        type(reset, R.id.et_code, store().getSmsCode("13800000004"));
        reset.findViewById(R.id.tv_confirm).performClick();
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        // Only the password changes; the SMS code typed before stays in its field.
        type(reset, R.id.et_pwd, "newpass1");
        reset.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "新密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新密码设置成功", ShadowToast.getTextOfLatestToast());

        // Log out in the settings
        onTop(SettingActivity.class);
        settings.findViewById(R.id.btn_exit_login).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(am().isOnLine());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // Logging out from settings also closes the settings screen.
        assertTrue(settings.isFinishing());

        // Account and password, the wrong one refused, the new one remembered
        LoginActivity login = open(LoginActivity.class, loginIntent());
        // Here the password layout is the one that must be visible, so the mode switch is clicked
        // only when it is hidden.
        if (login.findViewById(R.id.layout_password).getVisibility() != View.VISIBLE) {
            login.findViewById(R.id.tv_quick_login).performClick();
        }
        type(login, R.id.et_tel, "13800000004");
        type(login, R.id.et_password, "wrongpass");
        login.findViewById(R.id.tv_login).performClick();
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(am().isOnLine());
        type(login, R.id.et_password, "newpass1");
        // Turns on saving the password before this successful login.
        login.findViewById(R.id.iv_save_password).performClick();
        login.findViewById(R.id.tv_login).performClick();
        idleUntil(am()::isOnLine);
        assertTrue(am().isOnLine());
        assertEquals(store().findAccount("13800000004").accid, am().getAccid());
        // A successful password login leaves "user_login_type" set to 2; the default of 0 makes a
        // missing value fail.
        assertEquals(2, PreferenceUtils.getInt(login, "user_login_type", 0));
    }

    @Test
    public void forgotPasswordVerifiesBySmsAndSetsANewOne() throws Exception {
        // Creates the account by SMS login, so the forgot-password check below finds it.
        quickLogin(loginIntent(), "13800000005");
        am().logout(RuntimeEnvironment.getApplication());
        // "from" 3 is given here and checked on the way back to login at the end of the test.
        LoginActivity login = open(LoginActivity.class, loginIntent().putExtra("from", 3));
        if (login.findViewById(R.id.layout_password).getVisibility() != View.VISIBLE) {
            login.findViewById(R.id.tv_quick_login).performClick();
        }
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Intent toVerify = shadowOf(login).getNextStartedActivity();
        // Forgot password opens the SMS check with "type" 1.
        assertEquals(1, toVerify.getIntExtra("type", 0));
        Activity verify = open(SmsVerifyActivity.class, toVerify);
        type(verify, R.id.screen_input, "13800000095");
        verify.findViewById(R.id.screen_side_button).performClick();
        // A number with no account is refused with a toast, and no code is issued for it.
        idleUntil(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(store().getSmsCode("13800000095"));
        type(verify, R.id.screen_input, "13800000005");
        verify.findViewById(R.id.screen_side_button).performClick();
        idleUntil(() -> store().getSmsCode("13800000005") != null);
        type(verify, R.id.screen_input2, store().getSmsCode("13800000005"));
        // The correct code makes the SMS check start ResetPasswordActivity, whose intent is opened
        // next.
        verify.findViewById(R.id.screen_main_button).performClick();
        Activity reset = open(ResetPasswordActivity.class,
                shadowOf(verify).getNextStartedActivity());
        type(reset, R.id.edit_password, "secret12");
        // Two different entries are refused locally, before any request.
        type(reset, R.id.edit_repassword, "secret13");
        reset.findViewById(R.id.btn_submit).performClick();
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edit_repassword, "secret12");
        reset.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> "重置密码成功，请使用新密码登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重置密码成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());
        // The store keeps the password in the form DeviceUtils.encryptPassword produces, not the
        // typed text.
        assertEquals(DeviceUtils.encryptPassword("secret12"), store().findAccount("13800000005").password);
        Intent back = shadowOf(reset).getNextStartedActivity();
        // After the reset the user is sent back to login, and the "from" value given at the start
        // is still on the intent.
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(3, back.getIntExtra("from", 0));
    }

    /** ResetPasswordActivity as the SMS check opens it: the password typed twice and sent. */
    static Activity setPassword(Intent toReset, String password) {
        // Returns right after the click without waiting; callers wait for the server's answer
        // themselves.
        Activity reset = open(ResetPasswordActivity.class, toReset);
        type(reset, R.id.edit_password, password);
        type(reset, R.id.edit_repassword, password);
        reset.findViewById(R.id.btn_submit).performClick();
        return reset;
    }

    // After the SMS check (type 8) the phone is bound to the account with a password; a wrong code sets nothing
    @Test
    public void smsCheckedRegisterBindsThePhoneAndSetsItsPassword() throws Exception {
        quickLogin(loginIntent(), "13800000006");
        // Opens the SMS check with "type" 8 and no component, as the register flow does; the phone
        // is already logged in.
        Activity verify = open(SmsVerifyActivity.class, new Intent().putExtra("type", 8));
        type(verify, R.id.screen_input, "13800000006");
        verify.findViewById(R.id.screen_side_button).performClick();
        idleUntil(() -> store().getSmsCode("13800000006") != null);
        String code = store().getSmsCode("13800000006");
        type(verify, R.id.screen_input2, code);
        verify.findViewById(R.id.screen_main_button).performClick();
        // Kept unchanged so it can be used again after the failed attempt.
        Intent toReset = shadowOf(verify).getNextStartedActivity();
        // The copy carries the same extras, and putExtra replaces only "code" with a wrong one
        // ("111111" if the real code is "000000", otherwise "000000").
        setPassword(new Intent(toReset).putExtra("code", code.equals("000000") ? "111111" : "000000"), "secret16");
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The refused attempt left the account's password empty in the store.
        assertEquals("", store().findAccount("13800000006").password);
        Activity reset = setPassword(toReset, "secret16");
        // peekNextStartedActivity waits without consuming the intent, so the next line still gets
        // it.
        idleUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DeviceUtils.encryptPassword("secret16"), store().findAccount("13800000006").password);
        // Login info slot 1 now holds the phone and the password exactly as typed.
        assertEquals("secret16", am().getLoginInfo(1).getPassword());
        assertEquals("13800000006", am().getLoginInfo(1).getAccount());
    }

    // The register gift reads the account from what RegisterGiftHelper sends and adds its points once
    @Test
    public void registerGiftGoesToTheLoggedInAccount() throws Exception {
        quickLogin(loginIntent(), "13800000007");
        Store.Account account = store().findAccount("13800000007");
        int bonus = account.bonus;
        // Receives the helper's answer; await() returns the value it was given.
        Reply gift = new Reply();
        new RegisterGiftHelper().registerGift(RuntimeEnvironment.getApplication(), gift);
        assertEquals("50", gift.await());
        // account is the store's own record, so its bonus read after the call shows the 50 points
        // added once.
        assertEquals(bonus + 50, account.bonus);
    }

    @Test
    public void weChatLoginFromTheMineTab() throws Exception {
        // Login managers left from earlier tests would still hold an older Application.
        freshThirdParty();
        FragmentActivity host = mineTab();
        host.findViewById(R.id.layout_wechat).performClick();
        Intent wx = shadowOf(host).getNextStartedActivity();
        onTop(WXEntryActivity.class);
        // Builds WXEntryActivity directly from the intent the WeChat button started, so the login
        // finishes within the test.
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        idleUntil(am()::isOnLine);
        assertTrue(am().isOnLine());
        Store.Account account = store().getAccount(am().getAccid());
        assertNotNull(account);
        // A login through this entry creates an account whose usertype is 4.
        assertEquals(4, account.usertype);
        // The nickname the app shows for the current login is the one stored for the account.
        assertEquals(account.nickname, am().getCurrentLoginInfo(host).getNickname());
    }

    // A known QQ account logs in again after the user logged out in the settings
    @Test
    public void qqLoginFromTheMineTabAgainAfterLogout() throws Exception {
        freshThirdParty();
        String first = null;
        // Two rounds: the first logs in and then out; the second must log in again as the same
        // account.
        for (int round = 0; round < 2; round++) {
            FragmentActivity host = mineTab();
            host.findViewById(R.id.layout_qq).performClick();
            Intent sdk = shadowOf(host).getNextStartedActivity();
            onTop(MainActivity.class);
            // The class comes from the intent's component, so the test follows whichever activity
            // the QQ button starts.
            Robolectric.buildActivity(Class.forName(sdk.getComponent().getClassName()).asSubclass(Activity.class), sdk).setup();
            idleUntil(am()::isOnLine);
            assertTrue(am().isOnLine());
            // Only the first round records the accid and logs out through settings.
            if (first == null) {
                first = am().getAccid();
                SettingActivity settings = open(SettingActivity.class, null);
                settings.findViewById(R.id.btn_exit_login).performClick();
                ShadowLooper.idleMainLooper();
                assertFalse(am().isOnLine());
            }
        }
        // Logging in again found the existing account rather than creating a new one.
        assertEquals(first, am().getAccid());
    }

    @Test
    public void autoLoginAtStartRenewsTheToken() throws Exception {
        quickLogin(loginIntent(), "13800000006");
        Store.Account account = store().findAccount("13800000006");
        String before = account.token;
        int logins = account.logincnt;
        // Auto-login at startup should count one more login and replace the token in both the
        // store and the app.
        new StartupHelper().autoLogin();
        // Waits until the login counter has risen and the app's token matches the store's new one.
        idleUntil(() -> account.logincnt > logins && account.token.equals(am().getAccountToken()));
        assertEquals(logins + 1, account.logincnt);
        assertNotEquals(before, account.token);
        assertEquals(account.token, am().getAccountToken());
        assertTrue(am().isOnLine());

        // a user who logged out is not logged in again at the next start
        am().logout(RuntimeEnvironment.getApplication());
        new StartupHelper().autoLogin();
        // The condition never holds, so idleUntil gives any login started by autoLogin its whole
        // wait before the counter is checked again.
        idleUntil(() -> false);
        assertEquals(logins + 1, account.logincnt);
        assertFalse(am().isOnLine());
    }

    @Test
    public void profileAndBoundAccountsShowTheLoggedInUser() throws Exception {
        quickLogin(loginIntent(), "13800000007");
        Store.Account account = store().findAccount("13800000007");
        FragmentActivity host = mineTab();
        // While logged in, the avatar opens the profile screen instead of login.
        host.findViewById(R.id.iv_usr_image).performClick();
        Intent toProfile = shadowOf(host).getNextStartedActivity();
        Activity profile = open(PersonageCentreActivity.class, toProfile);
        String shown = ((TextView) profile.findViewById(R.id.screen_info)).getText().toString();
        // The shown text is the failure message, so a mismatch prints what the profile actually
        // showed.
        assertTrue(shown, shown.contains(account.nickname) && shown.contains(account.accid));

        SettingActivity settings = open(SettingActivity.class, null);
        settings.findViewById(R.id.rl_bound_account).performClick();
        Activity center = open(UserCenterActivity.class,
                shadowOf(settings).getNextStartedActivity());
        ListView bound = (ListView) center.findViewById(R.id.screen_list);
        // After an SMS-only login the bound list holds one row, the phone.
        assertEquals(1, bound.getAdapter().getCount());
        assertTrue(bound.getAdapter().getItem(0).toString().contains("13800000007"));
    }

    /** The third-party managers keep the Application they were made with; each test has a new one. */
    static void freshThirdParty() throws Exception {
        // Clears the static "instance" field of both managers by reflection, so they are made
        // again with this test's Application. A renamed field fails with NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{ThirdLoginManager.class, WeChatLoginManager.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void userCenterBindsAndUnbindsQq() throws Exception {
        freshThirdParty();
        quickLogin(loginIntent(), "13800000008");
        Store.Account account = store().findAccount("13800000008");
        // "type" 1 opens the user center showing the bound accounts list.
        Intent toCenter = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("type", 1);
        Activity center = open(UserCenterActivity.class, toCenter);
        center.findViewById(R.id.screen_action).performClick();
        // The action button shows a dialog; its first item starts QQLoginActivity, whose intent is
        // built next.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        onTop(com.cyralin.eastfirst.business.thirdplatform.view.activity.QQLoginActivity.class);
        Robolectric.buildActivity(com.cyralin.eastfirst.business.thirdplatform.view.activity.QQLoginActivity.class,
                shadowOf(center).getNextStartedActivity()).setup();
        ListView bound = (ListView) center.findViewById(R.id.screen_list);
        // Binding adds a second row next to the phone.
        idleUntil(() -> bound.getAdapter().getCount() == 2);
        // The store's bound map, keyed by 3, holds the QQ openid, and the app's login info slot 3
        // holds the same value.
        String openid = account.bound.get(3);
        assertNotNull(openid);
        assertEquals(openid, am().getLoginInfo(3).getAccount());
        assertTrue(am().isOnLine());

        // The row order is not assumed: qq is the index of the row that does not show the phone.
        int qq = bound.getAdapter().getItem(0).toString().contains("13800000008") ? 1 : 0;
        bound.performItemClick(null, 1 - qq, 0); // the phone login itself stays
        // Clicking the QQ row unbinds it: the list drops to one row, the store and login info slot
        // 3 lose QQ, and the phone binding stays.
        bound.performItemClick(null, qq, 0);
        idleUntil(() -> bound.getAdapter().getCount() == 1);
        assertNull(account.bound.get(3));
        assertNotNull(account.bound.get(1));
        assertNull(am().getLoginInfo(3));
    }

    @Test
    public void qqAndWeiboLoginFromTheLoginScreen() throws Exception {
        freshThirdParty();
        int[] buttons = {R.id.tv_qq, R.id.tv_sina};
        for (int i = 0; i < 2; i++) {
            // The first round leaves the user logged in, so each round starts from a fresh logout.
            reset();
            LoginActivity login = open(LoginActivity.class, loginIntent());
            login.findViewById(buttons[i]).performClick();
            Intent sdk = shadowOf(login).getNextStartedActivity();
            // Login stays marked as on top while the third-party activity is built, so the result
            // reaches it.
            onTop(LoginActivity.class);
            Robolectric.buildActivity(Class.forName(sdk.getComponent().getClassName()).asSubclass(Activity.class), sdk).setup();
            idleUntil(am()::isOnLine);
            assertTrue(am().isOnLine());
            Store.Account account = store().getAccount(am().getAccid());
            // QQ logins create usertype 3, Weibo logins usertype 5.
            assertEquals(i == 0 ? 3 : 5, account.usertype);
            assertEquals(account.nickname, am().getCurrentLoginInfo(login).getNickname());
        }
    }
}
