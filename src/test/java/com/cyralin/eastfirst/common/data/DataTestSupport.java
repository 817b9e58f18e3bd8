/*
 * Static helpers shared by the data and manager tests: access to the backend Store and the
 * Robolectric application, a reset of app singletons, and a polling wait on the main looper. They
 * also include reflection that reads and replaces static instance fields, recorders for subscriber
 * and CommentCallback replies, and an SMS quick login. The recorders and the login all wait
 * through idleUntil, so a reply that never comes fails an assertion after about 10 s instead of
 * hanging. swap is the one means by which freshApp and the tests force a singleton to be built
 * again.
 */
package com.cyralin.eastfirst.common.data;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelDbStore;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.channel.manage.ChannelStore;
import com.cyralin.eastfirst.common.data.db.history.dao.ReadHistoryDao;
import com.cyralin.eastfirst.common.data.local.db.dao.CacheDao;
import com.cyralin.eastfirst.common.data.local.db.dao.ChannelDao;
import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoriteManager;
import com.cyralin.eastfirst.common.data.local.db.dao.MessageDeleter;
import com.cyralin.eastfirst.business.login.LoginContract;
import com.cyralin.eastfirst.business.login.presenter.SmsCodePresenter;
import com.cyralin.eastfirst.common.data.remote.CommentCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.storage.local.news.NewsCache;
import com.cyralin.eastfirst.utils.analytics.FavoritesManager;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.Store;

/** Shared by the data/manager-layer tests: the stand-in's state, bounded waits, result recorders. */
public final class DataTestSupport {

    /**
     * The Store of the backend the test application starts; tests read requests, hit counts,
     * accounts, SMS codes and favourites from it.
     */
    public static Store store() {
        return TestBaseApplication.backend().getStore();
    }

    /**
     * Maps each title to its name in list order, so TitleInfo lists can be compared with
     * assertEquals.
     */
    public static List<String> names(List<TitleInfo> list) {
        List<String> out = new ArrayList<>();
        for (TitleInfo t : list) {
            out.add(t.getName());
        }
        return out;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each test has its own app and files, while singletons of earlier tests in this sandbox stay: the ones
     * holding a database are dropped, and a new NotifyCenter keeps only the app's singleton observers (not the
     * activities and fragments of finished tests).
     */
    public static void freshApp() throws Exception {
        // Each listed class must declare a static field named instance; getDeclaredField throws
        // NoSuchFieldException otherwise.
        for (Class<?> owner : new Class<?>[]{DatabaseHelper.class, CacheDao.class, ChannelDao.class,
                FavoriteManager.class, MessageDeleter.class, NewsCache.class, ReadHistoryDao.class,
                ChannelStore.class, ChannelDbStore.class}) {
            swap(owner, "instance", null);
        }
        // The center is replaced before observers are added, so the new one starts with none from
        // finished tests.
        swap(NotifyCenter.class, "instance", null);
        NotifyCenter center = NotifyCenter.getInstance();
        for (Class<?> owner : new Class<?>[]{ChannelManager.class, FavoritesManager.class,
                com.cyralin.eastfirst.common.domain.interactor.FavoritesManager.class}) {
            // Reading the field and writing the same value back keeps the existing singleton; swap
            // here serves only to read the private field.
            Object singleton = swap(owner, "instance", null);
            swap(owner, "instance", singleton);
            // Null means that manager has not been created in this sandbox yet, so there is
            // nothing to register.
            if (singleton != null) {
                // The cast requires each of these managers to implement java.util.Observer; any
                // other type throws ClassCastException.
                center.addObserver((Observer) singleton);
            }
        }
    }

    /** Idles the main looper until the condition holds or 10 s pass. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // On timeout the method simply returns; callers follow it with an assertion on the same
        // condition.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle, so one that already holds returns at once
        // without running the looper.
        while (!done.call() && System.currentTimeMillis() < end) {
            // Runs main-looper tasks due within 50 ms, then sleeps 20 ms so work on other threads
            // can post its results.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Sets an app singleton field (null: the next getInstance builds it again from stored state); returns the old one. */
    public static Object swap(Class<?> owner, String field, Object value) throws Exception {
        // Only fields declared on owner itself are found, not inherited ones, and
        // get(null)/set(null, ...) need the field to be static.
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    /** What a loader hands its BaseRxSubscriber. */
    public static class Got<T> extends BaseRxSubscriber<T> {
        /**
         * Both fields are volatile because the callbacks may run on another thread while await
         * polls on the test thread.
         */
        public volatile T value;
        public volatile Throwable error;

        @Override
        public boolean handleData(T t) {
            return true;
        }

        @Override
        public void onNext(T t) {
            // Only the latest item is kept; a later onNext overwrites an earlier value.
            value = t;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // A null throwable is replaced so that error is still non-null and await fails instead
            // of waiting out the timeout.
            error = e == null ? new Throwable("onError(null)") : e;
        }

        /**
         * Returns on the first value or error; an error is rethrown as an AssertionError carrying
         * the cause, and a timeout fails the null check.
         */
        public T await() throws Exception {
            idleUntil(() -> value != null || error != null);
            if (error != null) {
                throw new AssertionError(error);
            }
            assertNotNull("no reply in 10 s", value);
            return value;
        }
    }

    /** What a request class hands its CommentCallback: the parsed data, or an error. */
    public static class Reply implements CommentCallback {
        /**
         * Success without a payload is stored as Boolean.TRUE, so await can tell a completed call
         * from no reply.
         */
        public volatile Object data;
        public volatile String error;

        public Object await() throws Exception {
            idleUntil(() -> data != null || error != null);
            if (error != null) {
                throw new AssertionError(error);
            }
            assertNotNull("no reply in 10 s", data);
            return data;
        }

        public boolean OnSucess() {
            data = Boolean.TRUE;
            return true;
        }

        public boolean OnSucess(Object d) {
            // A null payload also counts as success, for the same reason.
            data = d == null ? Boolean.TRUE : d;
            return true;
        }

        /**
         * Every error variant stores a non-null message, so await fails with it in the assertion.
         */
        public boolean onError() {
            error = "error";
            return true;
        }

        public boolean onError(int code) {
            error = "error " + code;
            return true;
        }

        public boolean onError(String message) {
            error = message;
            return true;
        }

        public boolean onError(int code, String message) {
            error = code + " " + message;
            return true;
        }

        public boolean onNotWorkError() {
            error = "no network";
            return true;
        }
    }

    /** Logs a mobile number in by SMS quick login (SmsCodePresenter → QuickLoginApi), as the login page does. */
    public static Store.Account login(final String mobile) throws Exception {
        // The view callbacks do nothing; completion is detected by polling the store and
        // AccountManager instead.
        LoginContract.LoginView view = new LoginContract.LoginView() {
            public void hideLoading() {
            }

            public void showCaptcha(Bitmap captcha) {
            }

            public void showLoading() {
            }

            public void onLoginSuccess() {
            }

            public void onSmsCodeSent() {
            }
        };
        SmsCodePresenter presenter = new SmsCodePresenter(view);
        // Asks for the code; the backend records it, and the next line waits until it can be read.
        presenter.sendSmsCode(mobile, "", false);
        idleUntil(() -> store().getSmsCode(mobile) != null);
        // Submits the code read from the store, as the user would type it on the login page.
        presenter.quickLogin(mobile, "", store().getSmsCode(mobile), false);
        final AccountManager am = AccountManager.getInstance(app());
        // Waits until AccountManager is online with the accid the backend gave this number, so the
        // login has finished on both sides; the null check comes first because the account may not
        // exist yet.
        idleUntil(() -> am.isOnLine() && store().findAccount(mobile) != null
                && store().findAccount(mobile).accid.equals(am.getAccid()));
        Store.Account account = store().findAccount(mobile);
        assertNotNull("quick login made no account", account);
        return account;
    }
}
