/*
 * Runs the message screen end to end under Robolectric. The test waits for the message manager's
 * background fetch to fill the message table, opens the message activity and checks its first row.
 * It then selects every row in edit mode and deletes them. Setup and teardown reuse
 * NewsDetailJobsTest's singleton reset and also clear the two message singletons, so each test
 * builds them from its own application.
 */
package com.cyralin.eastfirst.business.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.message.view.activity.MessageActivity;
import com.cyralin.eastfirst.business.newsdetail.ImageNewsJobsTest;
import com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest;
import com.cyralin.eastfirst.common.data.local.db.dao.MessageDeleter;
import com.cyralin.eastfirst.common.domain.interactor.messaging.MessageManager;
import com.cyralin.eastnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Runs after each test, so a later test class does not reuse message objects bound to this
     * test's application.
     */
    @org.junit.After
    public void leaveFresh() {
        new NewsDetailJobsTest().resetSingletons();
        ReflectionHelpers.setStaticField(MessageDeleter.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
    }

    @Before
    public void freshApp() {
        // freshApp already clears the shared singletons and marks the detail activity as on top;
        // the two message singletons are cleared as well before the test builds them.
        new NewsDetailJobsTest().freshApp();
        ReflectionHelpers.setStaticField(MessageDeleter.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
    }

    @Test
    public void systemMessagesSyncedInTheBackgroundAreListedAndDeleted() throws Exception {
        // The app's start builds the manager, which fetches the system messages from the stand-in
        MessageManager manager = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // Both conditions must hold, so the wait ends only once the request is over and at least
        // one row has been stored; idleUntil gives up after ten seconds without failing.
        NewsDetailJobsTest.idleUntil(() -> !manager.isRequesting
                && !MessageDeleter.getInstance(RuntimeEnvironment.getApplication()).loadAll().isEmpty());
        // Fails if the wait above timed out while a request was still running.
        assertEquals(0, manager.isRequesting ? 1 : 0);

        // Mine -> messages (with the comment dot set)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("comment", true);
        MessageActivity page = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        NewsDetailJobsTest.idleUntil(() -> page.findViewById(R.id.listView) != null);
        ListView list = page.findViewById(R.id.listView);
        // Adapter positions count header views first, so position getHeaderViewsCount() is the
        // first message row; withText searches that row's view tree for the expected text.
        assertTrue(ImageNewsJobsTest.withText(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "欢迎使用") != null);
        // Exactly one message is expected from the fetch.
        assertEquals(1, MessageDeleter.getInstance(page).loadAll().size());

        // edit -> select all -> delete
        View edit = ImageNewsJobsTest.withText(page.findViewById(R.id.title_bar), page.getString(R.string.edit));
        assertEquals(View.VISIBLE, edit.getVisibility());
        // The clicks go in this order: edit, then select all, then delete.
        edit.performClick();
        page.findViewById(R.id.tv_select_all).performClick();
        page.findViewById(R.id.tv_delete).performClick();
        // Deletion may finish after the click returns, so the table is polled until it is empty
        // before asserting.
        NewsDetailJobsTest.idleUntil(() -> MessageDeleter.getInstance(page).loadAll().isEmpty());
        assertTrue(MessageDeleter.getInstance(page).loadAll().isEmpty());
        // With no messages left, the tv_msg view is expected to be visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_msg).getVisibility());
    }
}
