/*
 * Keeps the user's channel list in a local cache as one map keyed "accid-" plus the account id
 * while AccountManager reports online, or plain "accid-" while offline. The whole map is read,
 * written and removed through CacheWriter under the field cacheKey, and getInstance delegates to
 * ChannelSyncCache. Reads also migrate data still holding the legacy
 * com.oa.eastfirst.domain.TitleInfo type. loadChannelMap converts that data, parks the offline
 * list in offlineList, removes the old cache and calls saveChannels, which writes the new map and
 * merges offlineList back in. getChannelData is the read entry point.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.util.Log;

import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类描述：本地缓存频道数据，兼容老用户，数据迁移用
 */
public class ChannelCache {

    private AccountManager accountManager;
    /**
     * Hand-off buffer. The migration fills it with the converted offline ("accid-") list, only
     * while online, and the next saveChannels writes it back and clears it.
     */
    private List<TitleInfo> offlineList = new ArrayList<>();
    /**
     * Name under which the whole map is stored. Every load, save and remove uses this field; the
     * local variables of the same name only pick an entry inside the map. The field is protected,
     * so subclasses can assign it.
     */
    protected String cacheKey = "";
    /**
     * The constructor is protected, so callers get an instance through getInstance.
     */
    protected ChannelCache(Context context) {
        this.accountManager = AccountManager.getInstance(context.getApplicationContext());
    }

    /**
     * The channel cache in use is the synced one.
     */
    public static ChannelCache getInstance(Context context) {
        return ChannelSyncCache.getInstance(context);
    }

    /**
     * Stores channels as the current account's entry, for example at "accid-42" when online with
     * accid 42. The map is loaded first so other entries survive, and that load may run the
     * migration, which calls back into this method once.
     */
    public void saveChannels(Context context, List<TitleInfo> channels){
        String cacheKey = "accid-";
        String accid2="";
        if (accountManager.isOnLine()) {
            accid2 = accountManager.getAccid();

            cacheKey += accid2;
        }
        Log.e("chdebug","accid="+cacheKey);
        HashMap<String, List<TitleInfo>> channelsMapCache = loadChannelMap(context);

        channelsMapCache.put(cacheKey, channels);
        // After an online migration, the parked offline list is written back under "accid-" so the
        // signed-out channels are kept, and the buffer is then emptied so it is written only once.
        if (accountManager.isOnLine() && offlineList != null && offlineList.size() > 0) {
            Logger.log("savetmpOfflineList====");
            // A copy is stored because offlineList is cleared on the next line; putting the field
            // itself would leave an empty list in the map.
            channelsMapCache.put("accid-", new ArrayList<>(offlineList));
            offlineList.clear();
        }
        CacheWriter.save(context, "data", this.cacheKey, channelsMapCache);
    }

    /**
     * Tells the stored format from the value the map iterator yields last. A non-empty list whose
     * first element is the legacy TitleInfo triggers migration; any other list is cast and
     * returned as is. When nothing is stored, or that last value is not a list, an empty map is
     * returned rather than null.
     */
    private HashMap<String, List<TitleInfo>> loadChannelMap(Context context) {
        String cacheKey = "accid-";
        if (accountManager.isOnLine()) {
            cacheKey += accountManager.getAccid();
        }
        HashMap<String, Object> datas = (HashMap<String, Object>)CacheWriter.load(context,"type_open_app","data",this.cacheKey);

        HashMap<String, List<TitleInfo>> channelsMap = new HashMap<>();

        if(datas != null) {
            Set entrySet = datas.entrySet();
            Iterator entryIterator = entrySet.iterator();
            Object valueObject = null;
            // Only the last value is kept, and HashMap order is unspecified, so the format test
            // relies on every entry sharing one element type.
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                valueObject = entry.getValue();
            }
            if (valueObject instanceof List) {
                if (!((List) valueObject).isEmpty() && ((List) valueObject).get(0) instanceof com.oa.eastfirst.domain.TitleInfo) {
                    List<TitleInfo> tmpTitleList = new ArrayList<>();
                    HashMap<String, List<com.oa.eastfirst.domain.TitleInfo>> tmpDatas = (HashMap<String, List<com.oa.eastfirst.domain.TitleInfo>>)CacheWriter.load(context,"type_open_app","data",this.cacheKey);
                    List<TitleInfo> mTitleList = new ArrayList<>();
                    // Only the current account's list and, while online, the "accid-" list are
                    // read from tmpDatas; each field is copied, including columntype, which is set
                    // apart from the constructor.
                    List<com.oa.eastfirst.domain.TitleInfo> tmpList = tmpDatas.get(cacheKey);
                    if (tmpList != null && tmpList.size() > 0) {
                        for (int i = 0; i < tmpList.size(); i++) {
                            TitleInfo titleInfo = new TitleInfo(tmpList.get(i).getType(), tmpList.get(i).getName(), tmpList.get(i).getUrl(), tmpList.get(i).getSelected(), tmpList.get(i).getMaintype());
                            titleInfo.setColumntype(tmpList.get(i).getColumntype());
                            mTitleList.add(titleInfo);
                        }
                        channelsMap.put(cacheKey, mTitleList);
                    }
                    if (accountManager.isOnLine()) {
                        List<com.oa.eastfirst.domain.TitleInfo> tmpList2 = tmpDatas.get("accid-");
                        if (tmpList2 != null && tmpList2.size() > 0) {
                            for (int i = 0; i < tmpList2.size(); i++) {
                                TitleInfo titleInfo = new TitleInfo(tmpList2.get(i).getType(), tmpList2.get(i).getName(), tmpList2.get(i).getUrl(), tmpList2.get(i).getSelected(), tmpList2.get(i).getMaintype());
                                titleInfo.setColumntype(tmpList2.get(i).getColumntype());
                                this.offlineList.add(titleInfo);
                            }
                        }
                    }
                    // The old cache must be removed before saveChannels, which calls
                    // loadChannelMap again. With the legacy data gone, that call finds nothing and
                    // returns an empty map; with the data still present it would migrate again and
                    // recurse without end.
                    CacheWriter.remove(context,"data",this.cacheKey);
                    saveChannels(context,mTitleList);
                } else {
                    // New-format data: the stored map is loaded again and cast straight to the
                    // current TitleInfo type.
                    channelsMap = (HashMap<String, List<TitleInfo>>)CacheWriter.load(context,"type_open_app","data",this.cacheKey);
                }
            }

        }
        if(channelsMap == null){
            channelsMap = new HashMap<>();
        }
        return channelsMap;
    }

    /**
     * 从本地缓存中读取频道数据
     * @param context
     * @return
     */
    public List<TitleInfo> getChannelData(Context context) {
        // Stays null when the current key has no entry or when any step of the read throws,
        // because the exception is logged and swallowed.
        List<TitleInfo> channels = null;
        String cacheKey = "accid-";
        if(accountManager.isOnLine()) {
            cacheKey += accountManager.getAccid();
        }
        try {
            // loadChannelMap has already migrated any legacy data, so the repeated format check
            // below then sees the new format and only reloads the map.
            HashMap<String, List<TitleInfo>> channelsMapCache = loadChannelMap(context);
            HashMap<String,Object> datas = (HashMap<String, Object>)CacheWriter.load(context,"type_open_app","data",this.cacheKey);
            if(datas != null){
                Set entrySet = datas.entrySet();
                Iterator entryIterator = entrySet.iterator();
                Object valueObject = null;
                while(entryIterator.hasNext()) {
                    Map.Entry<String, List<TitleInfo>> entry = (Map.Entry<String, List<TitleInfo>>) entryIterator.next();
                    valueObject = entry.getValue();
                    entry.getKey().toString();
                }
                if(valueObject instanceof List){
                    if(!((List)valueObject).isEmpty() && ((List)valueObject).get(0) instanceof com.oa.eastfirst.domain.TitleInfo){
                        List<TitleInfo> tmpTitleList = new ArrayList<>();
                        HashMap<String, List<com.oa.eastfirst.domain.TitleInfo>> tmpDatas = (HashMap<String, List<com.oa.eastfirst.domain.TitleInfo>>)CacheWriter.load(context,"type_open_app","data",this.cacheKey);
                        List<TitleInfo> mTitleList = new ArrayList<>();
                        List<com.oa.eastfirst.domain.TitleInfo> tmpList = tmpDatas.get(cacheKey);
                        if (tmpList != null && tmpList.size() > 0) {
                            for (int i = 0; i < tmpList.size(); i++){
                                TitleInfo titleInfo = new TitleInfo(tmpList.get(i).getType(), tmpList.get(i).getName(), tmpList.get(i).getUrl(), tmpList.get(i).getSelected(), tmpList.get(i).getMaintype());
                                titleInfo.setColumntype(tmpList.get(i).getColumntype());
                                mTitleList.add(titleInfo);
                            }
                            channelsMapCache.put(cacheKey, mTitleList);
                        }
                        if (accountManager.isOnLine()) {
                            List<com.oa.eastfirst.domain.TitleInfo> tmpList2 = tmpDatas.get("accid-");
                            if (tmpList2 != null && tmpList2.size() > 0) {
                                for (int i = 0; i < tmpList2.size(); i++) {
                                    TitleInfo titleInfo = new TitleInfo(tmpList2.get(i).getType(), tmpList2.get(i).getName(), tmpList2.get(i).getUrl(), tmpList2.get(i).getSelected(), tmpList2.get(i).getMaintype());
                                    titleInfo.setColumntype(tmpList2.get(i).getColumntype());
                                    this.offlineList.add(titleInfo);
                                }
                            }
                        }
                        CacheWriter.remove(context,"data",this.cacheKey);
                        saveChannels(context,mTitleList);
                    }else{
                        channelsMapCache = (HashMap<String, List<TitleInfo>>)CacheWriter.load(context,"type_open_app","data",this.cacheKey);
                    }
                }
            }
            channels = channelsMapCache.get(cacheKey);
        } catch (Exception e){
            Logger.error("@@getChannelData error"+e.toString());
            e.printStackTrace();
        }
        return channels;
    }

}
