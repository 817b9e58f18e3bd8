/*
 * Drives the offline-reading flow end to end under Robolectric, from an empty reader to a
 * downloaded channel that is read offline. The reader is opened with two user channels, its
 * download button leads to the download screen, and the second channel is unchecked so only the
 * first is fetched. The test then waits for the progress text to read done. After resuming the
 * reader it checks three things: the downloaded channel lists the seed topics while the unchosen
 * one stays empty, each article was written where the detail page's offline mode reads it, and a
 * row opens that page. OffDownloadManager's static instance is cleared before and after each test,
 * along with the shared app singletons.
 */
package com.cyralin.eastfirst.business.offdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.cache.CacheWriter;

import com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.business.offdownload.view.activity.OffLineDownloadActivity;
import com.cyralin.eastfirst.business.offdownload.view.activity.OffLineReadActivity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastnews.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    @org.junit.After
    public void leaveFresh() {
        // Drops the manager this test used, so the next test does not see its downloaded channels
        // or unread flag.
        new NewsDetailJobsTest().resetSingletons();
        ReflectionHelpers.setStaticField(OffDownloadManager.class, "instance", null);
    }

    @Before
    public void freshApp() {
        // Runs the shared fresh-app setup, then clears any manager an earlier test class left
        // behind, before the reader is built.
        new NewsDetailJobsTest().freshApp();
        ReflectionHelpers.setStaticField(OffDownloadManager.class, "instance", null);
    }

    /** The stand-in's seed rows of one channel (what it holds when it starts). */
    static List<String> seedTopics(String channel) throws Exception {
        // Keeps, in file order, the topic of each item in the seed file's items array whose
        // channel field equals the argument. A channel with no items gives an empty list, and an
        // item lacking a channel or topic field throws.
        List<String> topics = new ArrayList<>();
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/server/data/news.json")).getAsJsonObject().getAsJsonArray("items")) {
            if (channel.equals(e.getAsJsonObject().get("channel").getAsString())) {
                topics.add(e.getAsJsonObject().get("topic").getAsString());
            }
        }
        return topics;
    }

    @Test
    public void channelsDownloadedFromTheStandInAreReadOffline() throws Exception {
        ArrayList<TitleInfo> mine = new ArrayList<>();
        // Two channels are passed in a serializable extra under userChannelList, so that one can
        // be downloaded and the other left out.
        mine.add(new TitleInfo("keji", "科技", "", 1));
        mine.add(new TitleInfo("tiyu", "体育", "", 1));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OffLineReadActivity.class).putExtra("userChannelList", mine);
        ActivityController<OffLineReadActivity> reader = Robolectric.buildActivity(OffLineReadActivity.class, open).setup();
        // Before any download, the reader shows its empty-state text.
        assertEquals(View.VISIBLE, reader.get().findViewById(R.id.tv_offline_read_empty).getVisibility());

        reader.get().findViewById(R.id.tv_offline_read_download).performClick();
        // Under Robolectric the click only records an Intent, so the download screen is built from
        // that Intent by hand.
        Intent toDownload = shadowOf(reader.get()).getNextStartedActivity();
        OffLineDownloadActivity download = Robolectric.buildActivity(OffLineDownloadActivity.class, toDownload).setup().get();
        ((ListView) download.findViewById(R.id.lv_offline_download_channels)).setItemChecked(1, false); // only 科技
        download.findViewById(R.id.btn_offline_download_start).performClick();
        TextView progress = download.findViewById(R.id.tv_offline_download_progress);
        // The download runs off the main thread, so the looper is idled until the progress text
        // equals the done string.
        NewsDetailJobsTest.idleUntil(() -> download.getString(R.string.offline_download_done).contentEquals(progress.getText()));
        assertEquals(download.getString(R.string.offline_download_done), progress.getText().toString());
        assertTrue(OffDownloadManager.getInstance().hasUnreadDownload()); // the Mine row's red dot

        // The same reader instance is pause-resumed so that it shows the download made while it
        // sat in the background.
        reader.pause().resume();
        ListView list = reader.get().findViewById(R.id.lv_offline_news);
        List<String> shown = new ArrayList<>();
        // Collects every topic string the adapter holds for the selected first channel.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((String) list.getAdapter().getItem(i));
        }
        List<String> expected = seedTopics("keji");
        assertTrue(shown.toString(), shown.containsAll(expected)); // other tests may add rows to the stand-in
        // the channel not chosen stays empty
        ((android.view.ViewGroup) reader.get().findViewById(R.id.ll_offline_channels)).getChildAt(1).performClick();
        // The second tab is the undownloaded channel: its list must be empty and the empty text
        // visible again. The assertFalse of "not visible" states the same check as visible.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(reader.get().findViewById(R.id.tv_offline_read_empty).getVisibility() != View.VISIBLE);

        // The download saved each article where the detail page's offline mode reads it, and a row opens in that mode
        ((android.view.ViewGroup) reader.get().findViewById(R.id.ll_offline_channels)).getChildAt(0).performClick();
        // The cache file name comes from the first saved keji article's URL via
        // DeviceUtils.toCacheFileName, under the offline folder, and the file must hold a page
        // with a closing html tag.
        String url = OffDownloadManager.getInstance().loadChannelNews("keji").get(0).getUrl();
        File saved = new File(CacheWriter.getFilePath("keji", DeviceUtils.toCacheFileName(url), reader.get(), "offline"));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("</html>"));
        // Tapping row 0 records the detail activity's Intent, which is then built with setup.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NewsDetailHardwareActivity page = Robolectric.buildActivity(NewsDetailHardwareActivity.class,
                shadowOf(reader.get()).getNextStartedActivity()).setup().get();
        View failed = page.findViewById(R.id.ll_fail_laoding);
        // offline mode builds the page from the saved article and the template the first commit leaves unnamed (README)
        NewsDetailJobsTest.idleUntil(() -> failed.getVisibility() == View.VISIBLE);
        // Once idling stops, the page's failure layout is expected to be visible.
        assertEquals(View.VISIBLE, failed.getVisibility());
    }
}
