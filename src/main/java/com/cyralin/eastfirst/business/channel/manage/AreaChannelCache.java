/*
 * Keeps a map from area key to channel in a process-wide singleton. The map is read from the cache
 * on first use and written back whenever a new map is saved. matchSelectedArea checks a located
 * city against the gps map of the default area info and, on a match, records the city as the
 * selected area. applySelectedArea then uses that area as a key into the map and asks
 * ChannelManager to insert the matching channel at index 2 of the top list. It skips this when
 * that slot already holds the area or a gps channel. Channels can also be looked up by map key or
 * by name.
 */
package com.cyralin.eastfirst.business.channel.manage;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.utils.cache.CacheWriter;
import com.cyralin.eastfirst.business.channel.data.model.SpecialAreaDefaultColumnRespondInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AreaChannelCache {

    /**
     * Created lazily by getInstance, with a second null check under the class lock.
     */
    private static AreaChannelCache instance;
    /**
     * Static, but set in the constructor from a string resource; it prefixes the cache file name
     * for both reading and writing.
     */
    private static String appTypeId;
    private Context context;
    /**
     * Set only by matchSelectedArea, to a city found as a key in the gps map; it stays null until
     * then.
     */
    private String selectedArea;

    /**
     * Set to true in applySelectedArea when index 2 of the top list already holds a gps channel;
     * it is cleared only through setGpsChanged.
     */
    private boolean gpsChanged;

    private HashMap<String, TitleInfo> titleInfoMap;

    public static AreaChannelCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AreaChannelCache.class) {
                if (instance == null) {
                    // Stores the application context, so the singleton does not keep hold of the
                    // context passed in.
                    instance = new AreaChannelCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AreaChannelCache(Context context) {
        this.context = context;
        appTypeId = context.getString(R.string.apptypeid);
        try {
            // If the read fails, the map stays null; the lookup methods below check for null
            // before using it.
            titleInfoMap = (HashMap<String, TitleInfo>) CacheWriter.readObject(context, "type_open_app",
                    "data", appTypeId + "area_file_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSelectedArea() {
        return selectedArea;
    }


    /**
     * 存储最新的城市栏目频道
     */
    public void saveTitleInfoMap(Context context, Map<String, TitleInfo> titleInfoMap) {
        if (titleInfoMap != null) {
            // The argument must be a HashMap or a subclass, or the cast throws ClassCastException;
            // a null argument keeps the current map and writes nothing.
            this.titleInfoMap = (HashMap<String, TitleInfo>) titleInfoMap;
            CacheWriter.writeObject(context, "data", appTypeId + "area_file_name", AreaChannelCache.this.titleInfoMap);
        }
    }

    public Map<String, TitleInfo> getTitleInfoMap() {
        return titleInfoMap;
    }

    public boolean checkArea(String city, SpecialAreaDefaultColumnRespondInfo defaultAreaInfo) {
        if (matchSelectedArea(city, defaultAreaInfo)) {
        }
        return false;
    }

    /**
     * Matches only on the city being a key of the gps map; when there is no match, any earlier
     * selectedArea is left as it was.
     */
    private boolean matchSelectedArea(String city, SpecialAreaDefaultColumnRespondInfo defaultAreaInfo) {
        boolean matches = false;
        if (city != null) {
            if (defaultAreaInfo != null) {
                Map gps = defaultAreaInfo.getGps();
                if (gps != null) {
                    if (gps.containsKey(city)) {
                        selectedArea = city;
                        matches = true;
                    }
                }
            }
        }
        return matches;
    }

    public TitleInfo getTitleInfoByKey(String key) {
        Map<String, TitleInfo> titleInfoMap = getTitleInfoMap();
        if (titleInfoMap != null) {
            if (titleInfoMap.containsKey(key)) {
                return titleInfoMap.get(key);
            }
        }
        return null;
    }

    /**
     * Scans the map values and returns the first one whose name equals the argument; if two values
     * share a name, HashMap iteration order decides which is returned. Each non-null value must
     * have a non-null name.
     */
    public TitleInfo findTitleInfoByName(String cityChannelName) {
        if (TextUtils.isEmpty(cityChannelName)) {
            return null;
        }
        TitleInfo titleInfo = null;
        Map<String, TitleInfo> titleInfoMap = getTitleInfoMap();
        if (titleInfoMap == null) {
            return null;
        }
        Set<Map.Entry<String, TitleInfo>> entries = titleInfoMap.entrySet();
        if (entries != null) {
            Iterator<Map.Entry<String, TitleInfo>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                titleInfo = iterator.next().getValue();
                if (titleInfo != null) {
                    if (titleInfo.getName().equals(cityChannelName)) {
                        return titleInfo;
                    }
                }
            }
        }
        return null;
    }

    // 判断是否要将定位到的省市放到频道列表
    public boolean applySelectedArea(List<TitleInfo> selectedTopList ) {
        boolean isInserted = false;
        if (selectedArea != null) {
            if(selectedTopList != null){
                // Index 2 is the slot for the located-city channel; a null list or one with fewer
                // than three items goes straight to the insertion step.
                if(selectedTopList.size() > 2) {
                    TitleInfo titleInfo = selectedTopList.get(2);
                    if (titleInfo.getType() != null) {
                        if (titleInfo.getType().equals(selectedArea)) {
                            return isInserted;
                        }
                    }

                    if (titleInfo.getIsgps() == 1) {
                        gpsChanged = true;
                        return isInserted;
                    }
                }
            }
            Map<String, TitleInfo> titleInfoMap = getTitleInfoMap();
            if (titleInfoMap != null) {
                if (titleInfoMap.containsKey(selectedArea)) {
                    TitleInfo titleInfo = titleInfoMap.get(selectedArea);
                    ChannelManager.getInstance(context).addCityChannel(titleInfo, 2);
                    return true;
                }
                return isInserted;
            } else {
                return isInserted;
            }
        } else {
            return isInserted;
        }
    }

    public boolean hasSelectedArea() {
        // Treats both null and the empty string as no selected area.
        return selectedArea != null && !selectedArea.equals("");
    }

    public boolean filterGpsTitles(List<TitleInfo> topChannels) {
        int lastGpsIndex = -1;
        for (int i = 0; i < topChannels.size(); i++) {
            TitleInfo titleInfo = topChannels.get(i);
            if (titleInfo != null) {
                if (titleInfo.getIsgps() == 1) {
                    lastGpsIndex = i;
                }
            }
        }

        List<TitleInfo> topChannelList = new ArrayList<>();
        for (int i = 0; i < topChannels.size(); i++) {
            TitleInfo titleInfo = topChannels.get(i);
            if (titleInfo != null && titleInfo.getIsgps() == 1 && lastGpsIndex == i) {
                topChannelList.add(titleInfo);
            } else {
                topChannelList.add(titleInfo);
            }
        }

        return false;
    }

    public boolean isGpsChanged() {
        return gpsChanged;
    }

    public void setGpsChanged(boolean gpsChanged) {
        this.gpsChanged = gpsChanged;
    }
}
