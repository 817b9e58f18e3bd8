/*
 * Turns a list view's range callback into a preload request. bindListView keeps the item list and
 * registers a listener. Each downloadHtml(start, end) call gathers the natively loaded news in
 * that range and hands it to the shared HtmlPreloader queue.
 */
package com.cyralin.eastfirst.business.newsdetail.domain.helper.preload;

import com.cyralin.eastfirst.common.domain.model.BaseNewsInfo;
import com.cyralin.eastfirst.common.view.widget.BasePreLoadListview;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本列表页内容页预加载处理类
 * @param <T>
 */
public class PreloadController<T> {

    private List<T> sourceItems = new ArrayList<>();

    private ArrayList<BaseNewsInfo> preloadedNews;

    public void bindListView(BasePreLoadListview listview, List<T> items) {
        // Kept by reference, so later changes to the list are seen by the next range request.
        this.sourceItems = items;

        HtmlDownloadListener downloadListener = new HtmlDownloadListener();
        listview.setOnDownloadHtmlListener(downloadListener);
    }

    public class HtmlDownloadListener implements BasePreLoadListview.OnDownloadHtmlListener {
        public HtmlDownloadListener() {}

        /**
         * 触发下载指定范围内的本地新闻
         */
        @Override
        public void downloadHtml(int start, int end) {
            preloadedNews = new ArrayList<>();
            collectNativeNews(sourceItems, preloadedNews, start, end);
        }
    }

    /**
     * 汇总指定范围数据内所有的本地新闻，统一下载
     */
    public void collectNativeNews(List<T> frames, List<BaseNewsInfo> nativeNews,
            int startPos, int endPos) {

        if (nativeNews == null) {
            nativeNews = new ArrayList<>();
        } else {
            nativeNews.clear();
        }

        int count = frames.size();
        // Covers startPos up to but not including endPos and skips indices outside the list; for
        // example, 8 to 12 on a 10-item list checks only 8 and 9.
        for (int i = startPos; i < endPos; i++) {
            if (i >= 0 && i < count) {
                try {
                    BaseNewsInfo li = (BaseNewsInfo)frames.get(i);
                    if(li.isNativeload()) {
                        nativeNews.add(li);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 下载详情页资源
        HtmlPreloader preloader = HtmlPreloader.getInstance(AppUtils.getContext());
        // setQueue ignores an empty list, so a range with no native news leaves the previous queue
        // in place, and drainQueue continues with it.
        preloader.setQueue(nativeNews);
        preloader.drainQueue();
    }
}
