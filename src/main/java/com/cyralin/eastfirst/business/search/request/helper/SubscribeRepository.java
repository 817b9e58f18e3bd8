/*
 * Loads the subscription catalog, serving cached data first and then refreshing it from the
 * network. loadSubscribe reads the cache on an io thread; if it finds data, it delivers it at once
 * and sets hasLocalData. It then always calls fetchSubscribeList, whose result buildCatalog turns
 * into cache entries. buildCatalog delivers that result only when no cached copy was delivered.
 * The type decides what subscriber.load receives: 0 gives a flat List of SubscribtCatalogInfo and
 * any other value a SubCatagoryAndCatalogtInfo, so T must match it.
 */
package com.cyralin.eastfirst.business.search.request.helper;

import android.content.Context;

import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.base.BaseRxSubscriber;
import com.cyralin.common.base.SimpleSubscriber;
import com.cyralin.eastfirst.App;
import com.cyralin.eastfirst.business.subscribe.data.model.SubCatagoryAndCatalogtInfo;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeRepository<T> {

    /**
     * Stored so that buildCatalog can pick the delivered shape after the network call.
     */
    int type;
    boolean loading = false;
    String cachedKey = "";
    // 标示是否有缓存
    boolean hasLocalData = false;

    final String subscribeUrl = ApiUrls.SUBSCRIBE_LIST_URL;

    public void loadSubscribe(final Context context,final int type,final BaseRxSubscriber<T> subscriber){
        this.type = type;
        //首先读取本地缓存
        rx.Observable.just(type)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .unsubscribeOn(rx.schedulers.Schedulers.io())
        .subscribe(new SimpleSubscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {
                handleType(integer);
            }

            // code is not read; the branch uses the type passed to loadSubscribe. An empty cached
            // list counts as no cache, while any non-null category object counts as cache.
            public void handleType(final Integer code) {
                if (type == 0) {
                    List<SubscribtCatalogInfo> catalogInfos = (List<SubscribtCatalogInfo>) CacheWriter.read(context, "type_open_app", "data", "sub_catalog");
                    if (catalogInfos != null && catalogInfos.size() > 0) {
                        hasLocalData = true;
                        subscriber.load((T)catalogInfos);
                    }
                }else{
                    SubCatagoryAndCatalogtInfo cacheDatas = (SubCatagoryAndCatalogtInfo) CacheWriter.read(context, "type_open_app", "data", "sub_catagory");
                    if (cacheDatas != null){
                        hasLocalData = true;
                        subscriber.load((T)cacheDatas);
                    }
                }
                // The network fetch runs whether or not a cache was found, so the stored copy is
                // refreshed.
                fetchSubscribeList(subscriber);
            }

        });



    };

    /**
     * There is no observeOn, so onNext, buildCatalog and every subscriber callback here run on an
     * io thread. Callers that touch views need to switch threads themselves.
     */
    public void fetchSubscribeList(final BaseRxSubscriber<T> subscriber){
        ApiClient.create(ApiService.class)
                .fetchTitles(subscribeUrl)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<List<TitleInfo>, List<TitleInfo>>() {
                    @Override
                    public List<TitleInfo> call(List<TitleInfo> titleInfos) {
                        // This identity map passes the list through unchanged.
                        return titleInfos;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new SimpleSubscriber<List<TitleInfo>>() {

                    @Override
                    public void onNext(List<TitleInfo> list) {
                        onTitles(list);
                    }

                    public void onTitles(List<TitleInfo> dataInfos) {
                        buildCatalog(dataInfos,subscriber);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error reaches the subscriber only when nothing was loaded from
                        // the cache. Otherwise the cached data stays in use and the error is
                        // dropped.
                        if (!hasLocalData) {
                            subscriber.onError(e);
                        }
                    }
                });
        Logger.debug("getSubscribtList.getUrl()=" + subscribeUrl);
    }

    /**
     * 把网络数据写到缓存,没有本地缓存时按类型通知页面加载数据
     */
    void buildCatalog(List<TitleInfo> dataInfo,BaseRxSubscriber<T> subscriber) {
        // For each category it builds a TitleInfo and the category's own catalog list keyed by its
        // type. It also adds each catalog once to a flat list, relying on SubscribtCatalogInfo's
        // equals through contains.
        Logger.debug("getData.size=" + dataInfo.size());
        List<TitleInfo> catList = new ArrayList<>();
        List<SubscribtCatalogInfo> cataSubList = new ArrayList<>();
        Map<String, List<SubscribtCatalogInfo>> subscribeCataLog = new HashMap<String, List<SubscribtCatalogInfo>>();
        // Example: category A with [x, y] and category B with [y, z] give catList [A, B] and map
        // {A:[x,y], B:[y,z]}. If the two y entries compare equal, the flat list is [x, y, z].
        for (int i = 0; i < dataInfo.size(); i++) {
            String subscribeCatalog;
            String subscribeName;
            String subscribeUrl;
            List<SubscribtCatalogInfo> cataLogList = new ArrayList<>();
            subscribeName = dataInfo.get(i).getName();
            subscribeUrl = dataInfo.get(i).getUrl();
            subscribeCatalog = dataInfo.get(i).getType();
            catList.add(new TitleInfo(subscribeCatalog, subscribeName, subscribeUrl, 0));
            List<SubscribtCatalogInfo> cataLogListdata = dataInfo.get(i).getSubscribtInfoList();
            // Each category's catalog list must be non-null. The index j within the category goes
            // into the constructor, together with a catalog type derived from the title.
            for (int j = 0; j < cataLogListdata.size(); j++) {
                String title = cataLogListdata.get(j).getTitle();
                String img = cataLogListdata.get(j).getImg();
                int order = cataLogListdata.get(j).getOrder();
                String maintype = cataLogListdata.get(j).getMaintype();

                String catalogType;
                catalogType = NumberUtils.toTypeString(title);
                SubscribtCatalogInfo subslog = new SubscribtCatalogInfo(title, img, catalogType, subscribeCatalog, order, maintype, 0, 1, j);
                cataLogList.add(subslog);
                //添加去重
                if (!cataSubList.contains(subslog)) {
                    cataSubList.add(subslog);
                }
            }

            // A repeated category type replaces the earlier entry in the map, while catList keeps
            // both titles.
            subscribeCataLog.put(subscribeCatalog, cataLogList);
        }
        // Both cache entries are rewritten on every non-empty response.
        if (catList != null && catList.size() > 0) {
            // 保存到本地
            SubCatagoryAndCatalogtInfo subCatagoryAndCatalogtData = new SubCatagoryAndCatalogtInfo(catList, subscribeCataLog);

            CacheWriter.write(App.getInstance().getContext(), "data", "sub_catagory", subCatagoryAndCatalogtData);
            CacheWriter.write(App.getInstance().getContext(), "data", "sub_catalog", cataSubList);
            // Fresh data is delivered only when no cache was delivered. With a cache, this call
            // only updates the stored copy for the next load.
            if (!hasLocalData){
                if (type == 0) {
                    subscriber.load((T)cataSubList);
                } else {
                    subscriber.load((T)subCatagoryAndCatalogtData);
                }
            }



        }else{
            // An empty response ends here even if cached data was delivered, and the subscriber
            // must accept a null Throwable.
            subscriber.onError(null);
        }
    }
}
