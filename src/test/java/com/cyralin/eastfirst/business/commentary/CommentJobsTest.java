/*
 * Robolectric tests that drive the app's comment features through its real screens and check the
 * results both on screen and in the backend store returned by store(). The first test runs a
 * single comment's whole life. It opens a picture-set article and posts a comment after a forced
 * login. It then likes, replies to, reports and lists the likers of that comment, and checks the
 * message inbox and its red dot. The second test posts 23 comments through the presenter, pages
 * through them on the "all comments" screen and likes two of them. Setup and teardown for every
 * test are delegated to NewsDetailJobsTest, and openPictureSet and logIn are shared helpers.
 */
package com.cyralin.eastfirst.business.commentary;

import static com.cyralin.eastfirst.common.data.DataTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.commentary.data.model.CommentInfo;
import com.cyralin.eastfirst.business.commentary.data.model.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.presentation.presenter.impl.CommentDetailPresenter;
import com.cyralin.eastfirst.business.commentary.review.CommentFetchRequest;
import com.cyralin.eastfirst.business.commentary.view.activity.MoreCommentActivity;
import com.cyralin.eastfirst.business.commentary.view.CommentaryView;
import com.cyralin.eastfirst.business.commentary.view.activity.CommentDetailActivity;
import com.cyralin.eastfirst.business.commentary.view.activity.CommentZanListActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.business.message.view.activity.MessageActivity;
import com.cyralin.eastfirst.business.newsdetail.ImageNewsJobsTest;
import com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.view.activity.FeedBackErrorActivity;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastnews.R;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.interactor.messaging.CommentZanSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Teardown is handed to NewsDetailJobsTest.resetSingletons, so this class and that one leave
     * the app in the same state between tests.
     */
    @org.junit.After
    public void leaveFresh() {
        new NewsDetailJobsTest().resetSingletons();
    }

    /**
     * Each test starts from the app state that NewsDetailJobsTest.freshApp builds, so nothing
     * posted or logged in by an earlier test is visible here.
     */
    @Before
    public void freshApp() {
        new NewsDetailJobsTest().freshApp();
    }

    /**
     * Marks the article as a picture set (istuji 1, three pictures, empty thumbnail list) and lets
     * NewsJumpUtils open it from a bare host activity. The intent that call started is then used
     * to build and fully set up the gallery detail screen. If openGalleryDetail starts nothing,
     * the intent passed on is null.
     */
    static NewsDetailImageNewsActivity openPictureSet(String url) {
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(url);
        info.setIstuji(1);
        info.setPicnums("3");
        info.setMiniimg(new ArrayList<Image>());
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        NewsJumpUtils.openGalleryDetail(feed, info, "0", "keji", "list");
        return Robolectric.buildActivity(NewsDetailImageNewsActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
    }

    /** Types the phone, asks for the SMS code, types what the stand-in sent and logs in. */
    public static void logIn(Intent toLogin, String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // The code is read from the backend store rather than from the screen, so the wait ends
        // only once the request for that phone has been recorded there.
        NewsDetailJobsTest.idleUntil(() -> store().getSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(store().getSmsCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        // Both conditions are needed: the account must be online and the login screen must have
        // finished itself, which marks the end of its own flow.
        NewsDetailJobsTest.idleUntil(() -> AccountManager.getInstance(login).isOnLine() && login.isFinishing());
    }

    @Test
    public void firstCommentGoesThroughLoginAndShowsUnderTheArticle() throws Exception {
        NewsDetailImageNewsActivity page = openPictureSet("http://mini.news.example/keji/n2011.html");
        View panel = page.findViewById(R.id.commentView);
        View sofa = panel.findViewById(R.id.content_sofa);
        // The "sofa" entry becomes visible only after the comment panel has loaded an empty
        // comment list, so clicking it earlier could miss.
        NewsDetailJobsTest.idleUntil(() -> sofa.getVisibility() == View.VISIBLE);

        sofa.performClick(); // "take the sofa" opens the comment box
        // The latest dialog is the comment box the sofa click just opened.
        Dialog box = ShadowDialog.getLatestDialog();
        // Voice: the mic hands what the iFlytek stand-in heard to the box
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        System.setProperty("speech.input", "加油");
        box.findViewById(R.id.voice_rec_small_mic).performClick();
        NewsDetailJobsTest.idleUntil(() -> "加油".contentEquals(((EditText) box.findViewById(R.id.et_comment)).getText()));
        assertEquals("加油", ((EditText) box.findViewById(R.id.et_comment)).getText().toString());
        // The property is cleared straight after the check so it cannot feed text into later voice
        // inputs.
        System.clearProperty("speech.input");
        ((EditText) box.findViewById(R.id.et_comment)).setText("  赛道很漂亮  ");
        // The text has 9 characters including spaces, yet the counter reads 5/400, so it counts
        // the trimmed text; the comment posted below is also stored trimmed.
        assertEquals("5/400", ((TextView) box.findViewById(R.id.tv_number)).getText().toString());
        box.findViewById(R.id.tv_post).performClick();

        // not logged in: the login page opens for result; back from it the comment is posted
        Intent toLogin = shadowOf(page).getNextStartedActivityForResult().intent;
        // Posting while signed out starts the login screen for a result, not as a plain start.
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        logIn(toLogin, "13900000011");
        // Handing RESULT_OK back to the article page is what makes it post the waiting comment.
        shadowOf(page).receiveResult(toLogin, Activity.RESULT_OK, null);

        String accid = AccountManager.getInstance(page).getAccid();
        // The adapter is a private field of the panel, so it is read by reflection.
        BaseAdapter comments = ReflectionHelpers.getField(panel, "commentAdapter");
        NewsDetailJobsTest.idleUntil(() -> comments.getCount() > 0);
        CommentInfo shown = (CommentInfo) comments.getItem(0);
        assertEquals("赛道很漂亮", shown.getContent());
        assertEquals(accid, shown.getUserid());
        List<Map<String, Object>> stored = store().getComments(shown.getAid());
        // Exactly one stored comment shows that the login detour did not post the text twice.
        assertEquals(1, stored.size());
        assertEquals("赛道很漂亮", stored.get(0).get("content"));

        // Like: the count rises once, however often it is tapped
        View row = comments.getView(0, null, (ViewGroup) panel.findViewById(R.id.review_listView));
        row.findViewById(R.id.iv_zan).performClick();
        row.findViewById(R.id.iv_zan).performClick();
        // Two taps still show "1", so a second tap on a comment already liked does not count
        // again.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_zan_number)).getText().toString());
        // The stored value is compared as an Integer because the map holds boxed values.
        NewsDetailJobsTest.idleUntil(() -> Integer.valueOf(1).equals(store().getComments(shown.getAid()).get(0).get("ding")));
        assertEquals(1, store().getComments(shown.getAid()).get(0).get("ding"));

        // The row opens the comment's own page
        row.findViewById(R.id.layout_bg).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The comment reaches the detail screen as a serialized CommentInfo under
        // "comment_data_comment", and it is matched by rowkey.
        assertEquals(shown.getRowkey(), ((CommentInfo) detail.getSerializableExtra("comment_data_comment")).getRowkey());

        // Comment page: reply (with the sync toggle's dialog), then report and likers
        CommentDetailActivity one = Robolectric.buildActivity(CommentDetailActivity.class, detail).setup().get();
        View header = ReflectionHelpers.getField(one, "headerView");
        NewsDetailJobsTest.idleUntil(() -> "赛道很漂亮".contentEquals(((TextView) header.findViewById(R.id.tv_comment)).getText()));
        assertEquals("赛道很漂亮", ((TextView) header.findViewById(R.id.tv_comment)).getText().toString());
        one.findViewById(R.id.layout_write_post).performClick();
        Dialog replyBox = ShadowDialog.getLatestDialog();
        ((EditText) replyBox.findViewById(R.id.et_comment)).setText("同感");
        replyBox.findViewById(R.id.tv_post).performClick();
        // The header's reply counter turning to "1" is the signal that the reply round trip has
        // finished.
        NewsDetailJobsTest.idleUntil(() -> "1".equals(((TextView) header.findViewById(R.id.tv_comment_number)).getText().toString()));
        assertEquals(1, store().getComments(shown.getAid()).get(0).get("rev"));
        ListView replies = one.findViewById(R.id.listview);
        // The reply list's adapter includes the header row, so the first reply sits at position 1.
        assertEquals("同感", ((CommentInfo) replies.getAdapter().getItem(1)).getContent()); // 0 is the header

        header.findViewById(R.id.tv_report).performClick();
        Intent report = shadowOf(one).getNextStartedActivity();
        assertEquals(FeedBackErrorActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives only the comment's rowkey as a string extra.
        assertEquals(shown.getRowkey(), report.getStringExtra("comment_rowkey"));

        // Likers list
        header.findViewById(R.id.layout_zan_avatar).performClick();
        Intent likers = shadowOf(one).getNextStartedActivity();
        CommentZanListActivity zan = Robolectric.buildActivity(CommentZanListActivity.class, likers).setup().get();
        assertEquals("赞过的人", ((TextView) zan.findViewById(R.id.tv_title)).getText().toString());
        // The one liker listed is the like given on the article page above.
        assertEquals(1, ((ListView) zan.findViewById(R.id.listview)).getAdapter().getCount());

        // The background sync (restarted on login) finds the reply on my comment and sets the dot's flag
        CommentZanSync.getInstance().restart();
        // The unread-comment flag is stored per account under accid + "_comment_key".
        String dotKey = accid + "_comment_key";
        NewsDetailJobsTest.idleUntil(() -> PreferenceUtils.getBoolean(page, dotKey, false));
        assertTrue(PreferenceUtils.getBoolean(page, dotKey, false));

        // Mine -> messages: the reply and the like on my comment, the tab's red dot cleared when opened
        Intent inbox = new Intent(page, MessageActivity.class).putExtra("comment", true).putExtra("zan", true);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, inbox).setup().get();
        List<View> tabs = ReflectionHelpers.getField(messages, "titleViews");
        View dot = ReflectionHelpers.getField(tabs.get(1), "mPointView");
        assertEquals(View.VISIBLE, dot.getVisibility());
        ((ViewPager) messages.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(View.GONE, dot.getVisibility());
        // The read defaults to true, so the check passes only if false was actually written, not
        // if the key is missing.
        assertEquals(false, PreferenceUtils.getBoolean(page, dotKey, true));
        List<Fragment> pages = ReflectionHelpers.getField(messages, "fragments");
        // Tabs 1 and 2 are the reply and like lists; each must hold exactly one row once header
        // and footer views are subtracted.
        for (int tab = 1; tab <= 2; tab++) {
            ListView list = pages.get(tab).getView().findViewById(R.id.listView);
            NewsDetailJobsTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
            assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        }
        ListView replyList = pages.get(1).getView().findViewById(R.id.listView);
        View replyRow = replyList.getAdapter().getView(replyList.getHeaderViewsCount(), null, replyList);
        assertTrue(ImageNewsJobsTest.withText(replyRow, "同感") != null);
        // The reply's timestamp is taken from the first entry of the stored comment's "reviews"
        // list, so the shown time can be compared with TimeUtils.formatTime of the same value.
        Object replied = ((List<Map<String, Object>>) store().getComments(shown.getAid()).get(0).get("reviews")).get(0).get("cts");
        assertEquals(TimeUtils.formatTime((Long) replied), ((TextView) replyRow.findViewById(R.id.screen_msg_time)).getText().toString());
    }

    @Test
    public void allCommentsPageThroughTheSignedRequests() throws Exception {
        // The user logs in before any post, so the presenter below can submit without opening a
        // login screen.
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "13900000012");
        Activity topic = Robolectric.buildActivity(Activity.class).setup().get();
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl("http://mini.news.example/keji/n2003.html");
        info.setMiniimg(new ArrayList<Image>());
        // The article id is derived by CommentFetchRequest from the same info, and it is the key
        // under which the store files the comments.
        String aid = new CommentFetchRequest(topic, info, "0", "keji", "0").getArticleId();
        // 23 comments posted through the app's own signed submit (Base64 param + key), each stored by the stand-in
        CommentDetailPresenter writer = new CommentDetailPresenter(topic, null, info, "0", "keji");
        for (int i = 1; i <= 23; i++) {
            final int n = i;
            writer.sendComment("评论" + i);
            // Each post is awaited before the next one, so the stored order matches the numbering
            // and "评论23" is the newest.
            NewsDetailJobsTest.idleUntil(() -> store().getComments(aid).size() == n);
        }
        assertEquals(23, store().getComments(aid).size());

        // the first page, as the topic page loads it before opening "all comments"
        final ReviewInfo[] first = new ReviewInfo[1];
        new CommentDetailPresenter(topic, new CommentaryView() {
            @Override
            public void showReviewInfo(ReviewInfo reviewInfo) {
                first[0] = reviewInfo;
            }
        }, info, "0", "keji").loadComments();
        NewsDetailJobsTest.idleUntil(() -> first[0] != null);
        Bundle extras = new Bundle();
        extras.putSerializable("topNewsInfo", info);
        extras.putSerializable("reviewInfo", first[0]);
        extras.putString("type", "keji");
        extras.putString("index", "0");
        // The screen is opened with the extras the topic page passes, including the first page
        // already loaded.
        MoreCommentActivity all = Robolectric.buildActivity(MoreCommentActivity.class,
                new Intent(topic, MoreCommentActivity.class).putExtras(extras)).setup().get();
        BaseAdapter rows = ReflectionHelpers.getField(all, "commentAdapter");
        // The first page holds 20 of the 23 comments, newest first.
        assertEquals(20, rows.getCount());
        assertEquals("评论23", ((CommentInfo) rows.getItem(0)).getContent());

        ((CommentDetailPresenter) ReflectionHelpers.getField(all, "commentPresenter")).requestComments(); // the list's load-more
        NewsDetailJobsTest.idleUntil(() -> rows.getCount() == 23);
        assertEquals(23, rows.getCount());
        assertEquals("评论1", ((CommentInfo) rows.getItem(22)).getContent());

        // Each comment is liked on its own
        for (int i = 0; i < 2; i++) {
            // A throwaway FrameLayout serves as the parent only so the row can be inflated.
            rows.getView(i, null, new android.widget.FrameLayout(all)).findViewById(R.id.iv_zan).performClick();
            String content = "评论" + (23 - i);
            NewsDetailJobsTest.idleUntil(() -> ding(aid, content) == 1);
            assertEquals(1, ding(aid, content));
        }
    }

    /**
     * Returns the like count of the first stored comment whose content matches, or -1 if none of
     * the article's comments has that text.
     */
    static int ding(String aid, String content) {
        for (Map<String, Object> c : store().getComments(aid)) {
            if (content.equals(c.get("content"))) {
                return (Integer) c.get("ding");
            }
        }
        return -1;
    }
}
