/*
 * Loads and pages the video list for one TitleInfo channel and keeps an item list that is cut to
 * 20 after each response and then saved. refresh picks mode 0 (start over) or mode 1 (continue
 * from endKey while the cache is under three hours old), and loadNextPage uses mode 2. Both set
 * the paging counters before requestPage asks VideoInformationRepository for 20 items. Each
 * response goes to a VideoListSubscriber bound to its mode, which stamps the cache time, updates
 * keys and counters through applyPageResult, merges into newsList, saves it, and then calls the
 * NewsListCallback method for that mode and for whether the page was empty. fetchInfo separately
 * loads stored info and replaces newsList with it.
 */
package com.cyralin.eastfirst.business.video.contract.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.base.SimpleSubscriber;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.video.contract.VideoInfoRepository;
import com.cyralin.eastfirst.business.video.contract.VideoListPresenter;
import com.cyralin.eastfirst.business.video.data.repository.VideoInformationRepository;
import com.cyralin.eastfirst.business.video.impl.VideoInfoRepositoryImpl;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.fragemnt.NewsListCallback;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListPresenterImpl implements VideoListPresenter {

    private TitleInfo titleInfo;
    /**
     * Filled by onInfoLoaded under a lock on itself and by handleResult, and passed whole to
     * saveVideoInfo.
     */
    private final List<NewsEntity> newsList;
    private VideoInformationRepository videoModel;
    private Context context;
    private NewsListCallback fragmentView;
    private VideoInfoRepository videoFetcher;

    /**
     * loadedCount and nextPage grow on mode 0 and 2 results, prevPage and pageItemCount fall on
     * mode 1 results, and updatePagingState derives page and startIndex from them.
     */
    private int loadedCount = 0;
    private int pageItemCount = 0;
    private int prevPage = 0;
    private int nextPage = 0;
    /**
     * Cursor keys taken from each non-null response and sent back with every request and cache
     * save.
     */
    private String endKey = null;
    private String newKey = null;
    private int page = 1;
    private int startIndex = 0;

    public VideoListPresenterImpl(Context context, TitleInfo titleInfo, NewsListCallback newsListCallback) {
        this.titleInfo = titleInfo;
        fragmentView = newsListCallback;
        this.context = context;
        videoModel = new VideoInformationRepository();
        newsList = new ArrayList<>();
        videoFetcher = new VideoInfoRepositoryImpl();
    }

    @Override
    public void onStart() {

    }

    /**
     * Only shows the loading state when the cache has expired; it does not start a request itself.
     */
    public void refreshIfStale() {
        if (isCacheExpired())
            fragmentView.showLoading();
    }

    @Override
    public void onResume() {

    }

    public void fetchInfo() {
        videoFetcher.loadVideoInfo(titleInfo, new VideoInfoSubscriber());
    }

    @Override
    public void onPause() {

    }

    /**
     * Runs on the UI thread. A null entity, null data or empty data leaves newsList and the shown
     * news untouched, but showLoading is called in every case.
     */
    public void onInfoLoaded(final InformationEntity informationEntity) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (informationEntity != null && informationEntity.getData() != null
                        && informationEntity.getData().size() > 0) {
                    synchronized (newsList) {
                        newsList.clear();
                        newsList.addAll(informationEntity.getData());
                    }

                    fragmentView.showNews(informationEntity.getData());
                }
                fragmentView.showLoading();
            }
        });
    }

    @Override
    public void onDestroy() {

    }

    public void saveNewsCache() {
        videoFetcher.saveVideoInfo(newsList, titleInfo, endKey, newKey);
    }

    public void refresh() {
        Log.e("tag", "refresh==========>");
        int columnType = titleInfo.getColumntype();
        // Paging state must be updated before requestPage reads page.
        int loadMode = resolveRequestMode();
        updatePagingState(columnType, loadMode);
        requestPage(loadMode);
    }

    public void loadNextPage() {
        int columnType = titleInfo.getColumntype();
        // Always mode 2, whatever the cache age.
        updatePagingState(columnType, 2);
        requestPage(2);
    }

    // 1 continues from endKey while the cache is fresh, otherwise 0 starts over
    public int resolveRequestMode() {
        int requestMode = 0;
        // For example, a cache stamped one hour ago with endKey "k" gives 1, while a stamp four
        // hours old or a null endKey gives 0.
        if (!isCacheExpired() && !TextUtils.isEmpty(endKey)) {
            requestMode = 1;
        }
        return requestMode;
    }

    public void requestPage(int loadMode) {
        int columnType = titleInfo.getColumntype();
        // Each request gets its own subscriber, so the response is handled by the mode it was
        // requested with.
        VideoListSubscriber videoSubscriber = new VideoListSubscriber(columnType, loadMode);
        String type = titleInfo.getType();
        // endKey and newKey are sent as they stand; mode 0 has reset endKey to null but not
        // newKey.
        videoModel.loadInformation(context, videoSubscriber, type, "20", endKey, newKey,
                page + "");
    }

    private boolean isCacheExpired() {
        String type = titleInfo.getType();
        // With no stored time the default of 0 makes the difference huge, so a channel never
        // loaded counts as expired.
        long lastCacheTime = (long) PreferenceUtils.getLong(
                AppUtils.getContext(), type + "videoValidTime", 0L);
        // three hours
        return System.currentTimeMillis() - lastCacheTime > 10800000L;
    }

    /**
     * After a reset (prevPage -1, nextPage 1, page 1) and a 15-item result, nextPage is 2, so
     * loadNextPage requests page 2 with startIndex 2; a mode 1 request right after the reset uses
     * page -1 and startIndex 0.
     */
    public void updatePagingState(int columnType, int loadMode) {
        if (loadMode == 0) {
            endKey = null;
            pageItemCount = 0;
            loadedCount = 0;
            prevPage = -1;
            nextPage = 1;
            startIndex = 0;
            page = 1;
        } else if (loadMode == 1) {
            page = prevPage;
            startIndex = pageItemCount;
        } else if (loadMode == 2) {
            page = nextPage;
            startIndex = nextPage;
        }
    }

    /**
     * The keys are replaced even when the response has no items. An empty mode 0 or 2 result still
     * advances nextPage, and a 5-item mode 1 result lowers prevPage by 1 and pageItemCount by 5.
     */
    public void applyPageResult(InformationEntity infoEntity, int columnType, int loadMode) {
        List<NewsEntity> newsEntities = infoEntity.getData();

        endKey = infoEntity.getEndkey();

        endKey = infoEntity.getEndkey();
        newKey = infoEntity.getNewkey();
        if (loadMode == 0 || loadMode == 2) {
            loadedCount += newsEntities.size();
            nextPage++;
        } else if (loadMode == 1) {
            prevPage--;
            pageItemCount -= newsEntities.size();
        }
    }

    /**
     * Passes stored info through the base subscriber and then to onInfoLoaded; on error it only
     * logs and shows the loading state.
     */
    class VideoInfoSubscriber extends SimpleSubscriber<InformationEntity> {

        @Override
        public void onNext(InformationEntity informationEntity) {

            handleInfo(informationEntity);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            Logger.error("InfoSubscriber error:" + e.toString());
            fragmentView.showLoading();
        }

        public void handleInfo(InformationEntity informationEntity) {
            super.onNext(informationEntity);
            onInfoLoaded(informationEntity);
        }
    }

    class VideoListSubscriber extends BaseRxSubscriber<InformationEntity> {
        private int columnType;
        private int loadMode;
        /**
         * Set by handleResult and read by onCompleted; it stays null if handleResult never ran,
         * and onCompleted treats that as an empty page.
         */
        List<NewsEntity> pageData;

        @Override
        public boolean handleData(InformationEntity informationEntity) {
            // handleResult always returns false, for every response.
            return handleResult(informationEntity);
        }

        @Override
        public void onNext(InformationEntity informationEntity) {

            deliverResult(informationEntity);
        }

        public VideoListSubscriber(int columnType, int loadMode) {
            this.columnType = columnType;
            this.loadMode = loadMode;

        }

        /**
         * Records this type's cache time on every response, even an empty one, which resets
         * isCacheExpired. Mode 1 puts the page in front, mode 0 replaces the list, and mode 2
         * leaves newsList as it is. The list is then cut to its first 20 items and stored through
         * saveNewsCache.
         */
        public boolean handleResult(InformationEntity t) {
            pageData = t.getData();
            long recordTime = System.currentTimeMillis();
            PreferenceUtils.putLong(
                    context, titleInfo.getType() +"videoValidTime", recordTime);

            if (pageData != null && pageData.size() > 0) {
                applyPageResult(t, columnType, loadMode);

                if (loadMode == 1) {
                    // Newer items go in front: for example, 15 kept items plus 10 new give 25, and
                    // the cut below keeps the 10 new and the first 10 old.
                    newsList.addAll(0, pageData);
                } else if (loadMode == 0) {
                    newsList.clear();
                    newsList.addAll(pageData);
                }

                if (newsList.size() > 20) {
                    List<NewsEntity> newData = new ArrayList<>();
                    for (int i = 0; i < 20; i++) {
                        newData.add(newsList.get(i));
                    }
                    newsList.clear();
                    newsList.addAll(newData);
                }
                saveNewsCache();
            } else if (pageData != null) {
                applyPageResult(t, columnType, loadMode);

                if (loadMode == 1) {
                    newsList.addAll(0, pageData);
                } else if (loadMode == 0) {
                    newsList.clear();
                    newsList.addAll(pageData);
                }

                if (newsList.size() > 20) {
                    List<NewsEntity> newData = new ArrayList<>();
                    for (int i = 0; i < 20; i++) {
                        newData.add(newsList.get(i));
                    }
                    newsList.clear();
                    newsList.addAll(newData);
                }

                saveNewsCache();
            }
            return false;
        }

        public void deliverResult(InformationEntity t) {
            super.onNext(t);
        }

        @Override
        public void onCompleted() {
            // The callback depends on both mode and emptiness; for example, mode 2 with no items
            // calls onNoMorePages.
            if (pageData == null || pageData.isEmpty()) {
                if (loadMode == 1) {
                    fragmentView.showEmpty();
                } else if (loadMode == 0) {
                    fragmentView.onRefreshEmpty();
                } else if (loadMode == 2) {
                    fragmentView.onNoMorePages();
                }
            } else {
                if (loadMode == 1) {
                    fragmentView.showNewerNews(pageData);
                } else if (loadMode == 0) {
                    fragmentView.showFirstPage(pageData);
                } else if (loadMode == 2) {
                    fragmentView.appendNextPage(pageData);
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Logger.error("videolist.size#####" + throwable.toString());
            if (loadMode == 1) {
                fragmentView.onNewerNewsFailed();
            } else if (loadMode == 0) {
                fragmentView.showError();
            } else if (loadMode == 2) {
                fragmentView.onNextPageFailed();
            }
        }
    }
}
