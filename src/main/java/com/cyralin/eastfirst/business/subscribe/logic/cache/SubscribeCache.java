/*
 * Loads the first-level subscribe categories for callers and keeps a catalog map built from them.
 * load reads a serialized list from the app files directory on a background task. If that list has
 * entries, it is handed to the callback on the UI thread and a silent network refresh follows. If
 * the list is empty, missing or unreadable, the network result goes to the callback instead. Each
 * network response with a body rebuilds the pinyin-keyed catalog map, passes it to CatalogCache
 * and writes the list back to the same file, so the next load starts from it.
 */
package com.cyralin.eastfirst.business.subscribe.logic.cache;

import android.content.Context;

import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.cache.ObjectCacheStore;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribeFirstLevelInfo;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribeSecondLevelInfo;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.domain.callback.SubscribeCallback;
import com.cyralin.eastfirst.utils.analytics.CatalogCache;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.AppVersionUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeCache {

    private Context context;
    /**
     * Ends with a separator so that the file name "subscribe_list" can be appended directly.
     */
    private String cacheDir;
    /**
     * Filled only on the cache path in load; network responses update the map and the file but not
     * this list.
     */
    private List<SubscribeFirstLevelInfo> subscribeList;
    private static SubscribeCache instance;
    /**
     * Keyed by each first-level item's pinyin, with that item's second-level entries turned into
     * catalogs. It is cleared and refilled on every update, then passed to CatalogCache.
     */
    private Map<String, List<SubscribtCatalogInfo>> catalogMap;

    private SubscribeCache(Context context) {
        this.context = context;
        subscribeList = new ArrayList<>();
        catalogMap = new HashMap<>();
        this.cacheDir = context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Double-checked locking creates one instance per process. It stores the application context
     * so that no activity passed in is kept alive by the singleton.
     */
    public static SubscribeCache getInstance(Context context) {
        if (instance == null) {
            synchronized (SubscribeCache.class) {
                if (instance == null) {
                    instance = new SubscribeCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The disk read runs on TaskExecutor so it stays off the UI thread. The callback gets at most
     * one onSuccess from the cache and, only when the cache was unusable, one outcome from the
     * network.
     */
    public void load(final SubscribeCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any read or cast failure lands in the catch below and falls back to a
                    // network fetch that notifies the callback.
                    final ArrayList<SubscribeFirstLevelInfo> list = (ArrayList<SubscribeFirstLevelInfo>) ObjectCacheStore.readObject(context, cacheDir, "subscribe_list");
                    if (list == null || list.size() == 0) {
                        fetchFromNetwork(true, callback);
                    } else {
                        subscribeList.clear();
                        subscribeList.addAll(list);
                        updateCatalogMap(list);
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(list);
                            }
                        });
                        // Passing false means the fresh data only refreshes the map and the file;
                        // the callback has already been given the cached list and gets nothing
                        // more.
                        fetchFromNetwork(false, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fetchFromNetwork(true, callback);
                }
            }
        });
    }

    /**
     * notifyCallback decides whether success or failure reaches the callback. The cache refresh
     * and map rebuild happen either way once a body arrives.
     */
    private void fetchFromNetwork(final boolean notifyCallback, final SubscribeCallback callback) {
        ApiClient.create(ApiService.class).loadSubscribeCategories(ApiUrls.SUBSCRIBE_CATEGORY_URL, AppVersionUtils.getVersionName(context)
                , DeviceUtils.getDeviceId(context)).enqueue(new Callback<ArrayList<SubscribeFirstLevelInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<SubscribeFirstLevelInfo>> call, final Response<ArrayList<SubscribeFirstLevelInfo>> response) {
                // A response without a body, such as a non-2xx reply, writes nothing. It is
                // reported as a failure only when notifying.
                if (response.body() == null) {
                    if (notifyCallback)
                        callback.onFailure();
                    return;
                }
                // Retrofit delivers enqueue callbacks on the Android main thread, so the map
                // rebuild and the disk write are moved back onto TaskExecutor.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateCatalogMap(response.body());
                        ObjectCacheStore.writeObject(context, (Serializable) response.body(), cacheDir, "subscribe_list");
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (notifyCallback)
                                    callback.onSuccess(response.body());
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Call<ArrayList<SubscribeFirstLevelInfo>> call, Throwable t) {
                if (notifyCallback)
                    callback.onFailure();
            }
        });
    }

    /**
     * Two first-level items with the same pinyin keep only the later one's catalogs.
     */
    private void updateCatalogMap(ArrayList<SubscribeFirstLevelInfo> list) {
        if (catalogMap == null || list == null)
            return;
        catalogMap.clear();
        for (SubscribeFirstLevelInfo info : list) {
            catalogMap.put(info.getPinyin(), buildCatalogs(info));
        }
        CatalogCache.getInstance().setCatalogMap(catalogMap);
    }

    /**
     * Returns null for a null item or a null sub_list, and an empty list for an empty sub_list.
     * Every catalog gets the parent's pinyin as catagory_type and isSearch 1.
     */
    private List<SubscribtCatalogInfo> buildCatalogs(SubscribeFirstLevelInfo infos) {
        List<SubscribtCatalogInfo> catalogs = null;
        if (infos == null)
            return null;
        List<SubscribeSecondLevelInfo> subs = infos.getSub_list();
        if (subs != null) {
            catalogs = new ArrayList<>();
            for (SubscribeSecondLevelInfo sub : subs) {
                SubscribtCatalogInfo catalog = new SubscribtCatalogInfo();
                catalog.setTitle(sub.getTitle());
                catalog.setImg(sub.getImg());
                catalog.setType(NumberUtils.getTypeName(sub.getTitle()));
                catalog.setCatagory_type(infos.getPinyin());
                catalog.setOrder(sub.getOrder_num());
                catalog.setMaintype(sub.getMaintype_pinyin());
                catalog.setIsSearch(1);
                catalogs.add(catalog);
            }
        }
        return catalogs;
    }
}
