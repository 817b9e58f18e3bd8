package com.cyralin.eastfirst.business.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.MineBonusActivity;
import com.cyralin.eastfirst.common.view.pager.MainUserPager;
import com.cyralin.eastnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    static Store store() {
        return TestBaseApplication.backend().getStore();
    }

    /** Idles the main looper until the condition holds or 10 s pass. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The activity the running task shows on top (BaseActivity.isTopActivity reads it). */
    static void onTop(Class<?> cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The mine tab as MainActivity builds it; returns its host activity. */
    static FragmentActivity mineTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainUserPager pager = new MainUserPager(host);
        host.setContentView(pager.rootView);
        pager.initData();
        ShadowLooper.idleMainLooper();
        return host;
    }

    static LoginActivity openLogin(Intent intent) {
        onTop(LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Before
    public void loggedOut() {
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void smsQuickLoginFromTheMineAvatar() throws Exception {
        FragmentActivity host = mineTab();
        host.findViewById(R.id.iv_usr_image).performClick();
        Intent toLogin = shadowOf(host).getNextStartedActivityForResult().intent;
        final LoginActivity login = openLogin(toLogin);
        type(login, R.id.et_tel, "13800000001");
        login.findViewById(R.id.tv_get_code).performClick();
        idleUntil(() -> store().getSmsCode("13800000001") != null);
        String code = store().getSmsCode("13800000001");
        assertNotNull(code);
        type(login, R.id.et_code, code);
        login.findViewById(R.id.tv_login).performClick();
        final AccountManager am = AccountManager.getInstance(login);
        idleUntil(am::isOnLine);
        assertTrue(am.isOnLine());
        assertEquals(store().findAccount("13800000001").accid, am.getAccid2());
        assertTrue(login.isFinishing());
    }
}
