/*
 * Checks that the news detail's share sheet hands the article's title, summary and link to each
 * platform. A detail page is opened from a list row, and a summary is fed to it by calling its
 * JavaScript bridge through reflection. Each share then goes through the share button, the
 * platform sheet and tapPlatform. QQ, the clipboard, WeChat and Weibo are each checked for what
 * they receive or report, and NewsDetailJobsTest's freshApp and resetSingletons run around every
 * test.
 */
package com.cyralin.eastfirst.business.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.cyralin.eastfirst.business.newsdetail.ImageNewsJobsTest;
import com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.share.view.activity.QQShareActivity;
import com.cyralin.eastnews.R;
import com.cyralin.eastnews.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @org.junit.After
    public void leaveFresh() {
        // Resets the app's singletons so that login and share state do not carry over to the next
        // test.
        new NewsDetailJobsTest().resetSingletons();
    }

    @Before
    public void freshApp() {
        new NewsDetailJobsTest().freshApp();
    }

    static void tapPlatform(Dialog sheet, int id) {
        // Each cell is built anew from the adapter and clicked if its view id matches, which runs
        // the listener set in getView. A platform that is not offered fails the test.
        GridView grid = sheet.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View v = grid.getAdapter().getView(i, null, grid);
            if (v.getId() == id) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("platform not offered");
    }

    @Test
    public void detailShareHandsTitleSummaryAndLinkToQqAndClipboard() throws Exception {
        NewsDetailHardwareActivity detail = NewsDetailJobsTest.openFromRow(
                NewsDetailJobsTest.item("http://mini.news.example/a/160101000000005.html", "Shared title", 0));
        // The JavaScript interface registered on curlWebView under NewsDetail; calling its
        // getWebContent stands in for the page reporting its text, which becomes the share
        // summary.
        Object bridge = shadowOf((android.webkit.WebView) ReflectionHelpers.getField(detail, "curlWebView")).getJavascriptInterface("NewsDetail");
        ReflectionHelpers.callInstanceMethod(bridge, "getWebContent",
                ReflectionHelpers.ClassParameter.from(String.class, "The page's own first lines."));

        detail.findViewById(R.id.iv_share_logo).performClick();
        // a new user who is not logged in is first offered to log in; "share directly" goes on
        Dialog tip = ShadowDialog.getLatestDialog();
        ImageNewsJobsTest.withText(tip.getWindow().getDecorView(), detail.getString(R.string.widget_share_direct)).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // QQ must get the row's title, the page's text as summary, and a link holding the article
        // id.
        tapPlatform(sheet, R.id.iv_share_qq);

        Intent toQq = shadowOf(detail).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), toQq.getComponent().getClassName());
        assertEquals("Shared title", toQq.getStringExtra("title"));
        assertEquals("The page's own first lines.", toQq.getStringExtra("summary"));
        assertTrue(toQq.getStringExtra("targetUrl").contains("160101000000005"));
        QQShareActivity qq = Robolectric.buildActivity(QQShareActivity.class, toQq).setup().get();
        // QQShareActivity finishes on its own once the share answer arrives; after that the
        // completed toast must show.
        NewsDetailJobsTest.idleUntil(qq::isFinishing);
        assertEquals(detail.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());

        // On the second share the sheet opens directly, with no login tip in between.
        detail.findViewById(R.id.iv_share_logo).performClick();
        tapPlatform(ShadowDialog.getLatestDialog(), R.id.iv_share_clipboard);
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must end with the same link that QQ got.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith(toQq.getStringExtra("targetUrl")));

        // WeChat: the stand-in hands its answer to the app's WXEntryActivity, which reports the result
        ShadowToast.reset();
        detail.findViewById(R.id.iv_share_logo).performClick();
        tapPlatform(ShadowDialog.getLatestDialog(), R.id.iv_share_weixin);
        // The WeChat Intent is recorded on the application, not on the detail activity.
        Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        // Building WXEntryActivity with that Intent processes the answer and shows the toast.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        assertEquals(detail.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());

        // Weibo: the post is the summary and the link
        detail.findViewById(R.id.iv_share_logo).performClick();
        tapPlatform(ShadowDialog.getLatestDialog(), R.id.iv_share_sina);
        Intent toWeibo = shadowOf(detail).getNextStartedActivity();
        // Weibo gets the summary as share_title and the same link as QQ.
        assertEquals("The page's own first lines.", toWeibo.getStringExtra("share_title"));
        assertEquals(toQq.getStringExtra("targetUrl"), toWeibo.getStringExtra("share_url"));
    }
}
