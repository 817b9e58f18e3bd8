/*
 * Process-wide singleton that downloads channels on one background thread. startDownload checks
 * and sets the downloading flag, moves the current channel to the front, and starts a thread
 * running downloadAll. For each channel, downloadAll asks the API for ARTICLE_MAX_NUM entries and
 * saves each article's raw text under the channel type. It then saves the entity list as one
 * object and sets the preference flag when that save succeeds. Progress goes to listeners through
 * three callbacks handed to AppUtils.runOnUiThread. loadChannelNews and removeChannel read and
 * delete the same per-type storage.
 */
package com.cyralin.eastfirst.business.offdownload.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.eastfirst.business.offdownload.data.OffLineDownLoadInfo;
import com.cyralin.eastfirst.business.offdownload.data.OffLineNewsInfos;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.OfflineCache;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Response;

/**
 * 离线下载：按频道下载新闻存到 offline 目录，下载完成后标记“有离线内容”（我的页面红点），
 * 离线阅读页从这里读取。
 */
public class OffDownloadManager {

    /** 每个频道下载的新闻条数 */
    public static final int ARTICLE_MAX_NUM = 20;

    /**
     * The hasContent flag lives in these preferences, so it survives process restarts.
     */
    private static final String PREFS_NAME = "eastnews_offline_download_setting";
    private static final String KEY_HAS_CONTENT = "hasContent";
    private static final String NEWS_FILE = "news";

    /**
     * Created lazily in the synchronized getInstance, so two first callers cannot end up with
     * different instances.
     */
    private static OffDownloadManager instance;

    /**
     * Copy-on-write lets listeners be added or removed from any thread while a notify loop
     * iterates its own snapshot without ConcurrentModificationException.
     */
    private final List<OffDownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because startDownload sets it on the caller's thread, downloadAll's finally clears
     * it on the worker thread, and isDownloading reads it without a lock.
     */
    private volatile boolean downloading = false;
    /**
     * The type decides which channel downloads first; the name is reported in the final
     * allChannelFinished record.
     */
    private String currentChannelName;
    private String currentChannelType;

    public interface OffDownloadListener {
        /** 一条新闻已保存 */
        void singelNewsFinished(OffLineDownLoadInfo info);

        /** 一个频道已下载完 */
        void singelChannelFinished(OffLineDownLoadInfo info);

        /** 全部频道已下载完 */
        void allChannelFinished(OffLineDownLoadInfo info);
    }

    private OffDownloadManager() {
    }

    public static synchronized OffDownloadManager getInstance() {
        if (instance == null) {
            instance = new OffDownloadManager();
        }
        return instance;
    }

    public void addListener(OffDownloadListener listener) {
        // Null and already-registered listeners are ignored, so registering twice still gives one
        // callback per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OffDownloadListener listener) {
        listeners.remove(listener);
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * 记录首页当前选中的频道，下载时排在第一个
     */
    public void setCurrentChannel(String name, String type) {
        currentChannelName = name;
        currentChannelType = type;
    }

    /**
     * 有下载完成但还没打开离线阅读的内容
     */
    public boolean hasUnreadDownload() {
        // Returns false when the flag has never been written.
        return prefs().getBoolean(KEY_HAS_CONTENT, false);
    }

    public boolean hasOffLineContent() {
        return hasUnreadDownload();
    }

    /**
     * 频道被取消订阅时删除它的离线内容
     */
    public void removeChannel(String name, String type) {
        // Does nothing for a null or empty type; otherwise it deletes the whole per-type directory
        // under the external offline folder.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        Context context = AppUtils.getContext();
        // getExternalFilesDir can return null when external storage is unavailable, which is why
        // the delete is guarded.
        File root = context.getExternalFilesDir(OfflineCache.OFFLINE_FILE);
        if (root != null) {
            OfflineCache.deleteRecursively(new File(root, type));
        }
    }

    /**
     * 读取某个频道已下载的新闻，没有时返回空列表
     */
    @SuppressWarnings("unchecked")
    public List<NewsEntity> loadChannelNews(String type) {
        // Anything that is not a List, including null, yields a new empty list. The cast is
        // unchecked, so element types are not verified here.
        Serializable data = OfflineCache.loadObject(AppUtils.getContext(), type, NEWS_FILE);
        if (data instanceof List) {
            return (List<NewsEntity>) data;
        }
        return new ArrayList<>();
    }

    /**
     * 在后台依次下载各个频道（当前频道优先）；正在下载时不重复开始。
     *
     * @return 是否开始了下载
     */
    public synchronized boolean startDownload(final List<TitleInfo> channels) {
        // Synchronized check-then-set, so two concurrent calls cannot both start a run. It returns
        // false without starting when a run is already active or when channels is null or empty.
        if (downloading || channels == null || channels.isEmpty()) {
            return false;
        }
        downloading = true;
        // Copied so that reordering leaves the caller's list alone and later changes by the caller
        // do not reach the worker.
        final List<TitleInfo> ordered = new ArrayList<>(channels);
        if (currentChannelType != null) {
            for (int i = 0; i < ordered.size(); i++) {
                if (currentChannelType.equals(ordered.get(i).getType())) {
                    // Example: types [a, b, c] with current b: remove(1) returns b, which is
                    // inserted at 0, giving [b, a, c]. Only the first match moves, and with no
                    // match the order is kept.
                    ordered.add(0, ordered.remove(i));
                    break;
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadAll(ordered);
            }
        }, "offline-download").start();
        return true;
    }

    private void downloadAll(List<TitleInfo> channels) {
        Context context = AppUtils.getContext();
        // Counts channels, not news: total is the channel count and finished grows by one per
        // completed channel.
        OffLineDownLoadInfo total = new OffLineDownLoadInfo();
        total.setTotal(channels.size());
        try {
            for (TitleInfo channel : channels) {
                OffLineDownLoadInfo info = new OffLineDownLoadInfo();
                info.setChannelName(channel.getName());
                info.setChannelType(channel.getType());
                // fetch returns an empty list on any failure, so a failed channel still reports
                // zero items and still counts as finished.
                List<NewsEntity> news = fetch(context, channel.getType());
                info.setTotal(news.size());
                ArrayList<NewsEntity> saved = new ArrayList<>();
                for (NewsEntity entity : news) {
                    // Each entity is kept whether or not its article text was fetched, so finished
                    // counts entities processed, not articles stored.
                    saved.add(entity);
                    // the article itself, where the detail page's offline mode reads it
                    String html = fetchArticle(entity.getUrl());
                    if (html != null) {
                        // The article is stored under a file name derived from its URL with
                        // DeviceUtils.toCacheFileName, so a reader must derive the name the same
                        // way.
                        OfflineCache.saveBytes(context, channel.getType(), DeviceUtils.toCacheFileName(entity.getUrl()), html.getBytes());
                    }
                    info.setFinished(saved.size());
                    // A fresh object per item because it is handed to another thread; reusing info
                    // would let the worker change the counts before a listener reads them.
                    OffLineDownLoadInfo progress = new OffLineDownLoadInfo();
                    progress.setChannelName(channel.getName());
                    progress.setChannelType(channel.getType());
                    progress.setTotal(news.size());
                    progress.setFinished(saved.size());
                    notifyNews(progress);
                }
                // Writes the list only when at least one entity came back, and raises the flag
                // only when that save reports success; an empty channel leaves both untouched.
                if (!saved.isEmpty() && OfflineCache.saveObject(context, saved, channel.getType(), NEWS_FILE)) {
                    setHasContent(true);
                }
                total.setFinished(total.getFinished() + 1);
                // info is not changed after this point, so passing it across threads is stable
                // here.
                notifyChannel(info);
            }
        } finally {
            downloading = false;
            // Reports the current channel name at finish time, not the name of a downloaded
            // channel.
            total.setChannelName(currentChannelName);
            notifyFinished(total);
        }
    }

    private List<NewsEntity> fetch(Context context, String type) {
        try {
            ApiService service = ApiClient.create(ApiService.class);
            // A blocking call, made on the download thread. Network and parsing exceptions are
            // caught below, and a null body or null data also falls through to the empty list.
            Response<OffLineNewsInfos> response = service.loadOfflineNews(ApiUrls.offlineUrl, type,
                    "" + ARTICLE_MAX_NUM, DeviceUtils.getImei(context), null,
                    DeviceUtils.getVersionName(context), null, null).execute();
            if (response != null && response.body() != null && response.body().getData() != null) {
                return response.body().getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private String fetchArticle(String url) {
        try {
            // Blocks until the first emission. An error or an empty stream throws, which the catch
            // turns into null, and the caller then skips saving that article.
            return ApiClient.create(ApiService.class).fetchRawString(url).toBlocking().first();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the listener loop through AppUtils.runOnUiThread instead of on the download thread.
     */
    private void notifyNews(final OffLineDownLoadInfo info) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OffDownloadListener listener : listeners) {
                    listener.singelNewsFinished(info);
                }
            }
        });
    }

    private void notifyChannel(final OffLineDownLoadInfo info) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OffDownloadListener listener : listeners) {
                    listener.singelChannelFinished(info);
                }
            }
        });
    }

    private void notifyFinished(final OffLineDownLoadInfo info) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OffDownloadListener listener : listeners) {
                    listener.allChannelFinished(info);
                }
            }
        });
    }

    private void setHasContent(boolean hasContent) {
        // commit writes synchronously, which suits the download thread it runs on here.
        prefs().edit().putBoolean(KEY_HAS_CONTENT, hasContent).commit();
    }

    private SharedPreferences prefs() {
        return AppUtils.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
