/*
 * Opens a topic row from a plain activity, then drives NewsTopicActivity through its sectioned
 * list, comment link, favourite and clipboard share. The intent that NewsJumpUtils records on the
 * launching activity is fed straight into the topic screen, which the Screens rule opens. texts
 * flattens a view tree into one string so a row can be matched without knowing its layout.
 * idleUntil, borrowed from NewsDetailJobsTest, waits for each asynchronous effect before it is
 * asserted.
 */
package com.cyralin.eastfirst.business.newstopic;

import static com.cyralin.eastfirst.TestBaseApplication.onTop;
import static com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastfirst.TestBaseApplication;
import com.cyralin.eastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

    @org.junit.Rule
    public final TestBaseApplication.Screens screens = new TestBaseApplication.Screens();

    /**
     * A TextView yields its own text. A group yields each child's result followed by '|', depth
     * first, and any other view yields an empty string. For example, a group with TextViews "a"
     * and "b" gives "a|b|", and nesting that group one level deeper gives "a|b||".
     */
    static String texts(android.view.View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('|');
            }
        }
        return all.toString();
    }

    @org.junit.Before
    public void noBaseActivityOnTop() {
        onTop(Object.class);
    }

    @Test
    public void topicRowOpensTheTopicWithItsSectionsCommentsAndShare() throws Exception {
        // A bare Activity is the launching screen, so the started intent can be read back from its
        // shadow.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        final TopNewsInfo row = new TopNewsInfo();
        row.setUrl("http://mini.news.example/topic/n2005.html");
        row.setTopic("专题：一周科技要闻回顾");
        row.setIssptopic(1);
        // The topic screen is built from the intent this call started, so it reads exactly the
        // extras that openTopicDetail put in.
        NewsJumpUtils.openTopicDetail(list, row, "4", "keji", "NewsList");
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsTopicActivity.class.getName(), open.getComponent().getClassName());

        onTop(NewsTopicActivity.class);
        final NewsTopicActivity topic = screens.open(Robolectric.buildActivity(NewsTopicActivity.class, open));
        final com.cyralin.eastfirst.common.view.widget.stickylistheaders.StickyListHeadersListView sections =
                (com.cyralin.eastfirst.common.view.widget.stickylistheaders.StickyListHeadersListView) topic.findViewById(R.id.listView);
        // The sections arrive after the activity is built, so the test waits for the adapter to
        // fill before it counts rows.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sections.getAdapter().getCount() > 0;
            }
        });
        // The row's topic "专题：一周科技要闻回顾" is shown without its "专题：" prefix.
        assertEquals("一周科技要闻回顾", ((TextView) topic.findViewById(R.id.tv_title)).getText().toString());
        ListAdapter adapter = sections.getAdapter();
        assertEquals(4, adapter.getCount()); // the header image and the three news of the two sections
        // Position 0 is the header image, so position 1 is the first news row.
        assertTrue(texts(adapter.getView(1, null, sections)).contains("新型电池实验室测试续航翻倍"));

        topic.findViewById(R.id.layout_comment_number).performClick();
        Intent comments = shadowOf(topic).getNextStartedActivity();
        assertNotNull(comments);
        assertEquals("com.cyralin.eastfirst.business.commentary.view.activity.MoreCommentActivity", comments.getComponent().getClassName());

        topic.findViewById(R.id.layout_save).performClick(); // favourite
        // Favouriting does not take effect synchronously with the click, so the manager is polled
        // until it reports the row.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return com.cyralin.eastfirst.common.domain.interactor.FavoritesManager.getInstance().isFavorited(row);
            }
        });
        assertTrue(com.cyralin.eastfirst.common.domain.interactor.FavoritesManager.getInstance().isFavorited(row));

        topic.findViewById(R.id.layout_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // shared without logging in, the link is the topic's page with the login parameters
        for (android.view.View v : com.cyralin.eastfirst.business.ota.UpdateJobsTest.views(tip.getWindow().getDecorView(), new java.util.ArrayList<android.view.View>())) {
            if (v instanceof TextView && topic.getString(R.string.widget_share_direct).equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        android.widget.GridView platforms = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            android.view.View platform = platforms.getAdapter().getView(i, null, platforms);
            // Platform views are matched by id on freshly built adapter views, because the grid is
            // not laid out in the test.
            if (platform.getId() == R.id.iv_share_clipboard) {
                platform.performClick();
            }
        }
        // Only the prefix up to '?' is checked, so the order and values of the appended parameters
        // do not matter.
        String copied = ((android.content.ClipboardManager) topic.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("http://mini.news.example/topic/n2005.html?"));
    }
}
