/*
 * Reads and writes channel selection through ChannelDao, turning each row's type, name, url and
 * selected flag into a TitleInfo. When the table has no selected rows, getSelectedChannels clears
 * it, stores the default lists and returns the default selected list. The hasSelected flag carries
 * state between the two queries. getUnselectedChannels falls back to the default unselected list
 * only while no selected rows have yet been read, so getSelectedChannels is expected to run first.
 */
package com.cyralin.eastfirst.business.channel.manage;

import android.database.SQLException;
import android.util.Log;

import com.cyralin.eastfirst.common.data.local.db.dao.ChannelDao;
import com.cyralin.eastfirst.common.data.local.db.dao.DatabaseHelper;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 频道管理类
 */
public class ChannelStore {
    /**
     * resetToDefaults writes the contents of these lists, and the getters return these same list
     * objects when falling back to defaults.
     */
    public static List<TitleInfo> defaultSelected = new ArrayList<>();
    public static List<TitleInfo> defaultUnselected = new ArrayList<>();
    public static ChannelStore instance;
    private ChannelDao dao;
    /**
     * Becomes true the first time selected rows are found and is never reset. From then on, an
     * empty unselected query returns an empty list instead of the defaults.
     */
    private boolean hasSelected = false;


    private ChannelStore(DatabaseHelper databaseHelper) throws SQLException {
        if (dao == null) {
            dao = new ChannelDao(databaseHelper.getDatabase());
        }
    }

    /**
     * Lazily created without locking; the helper is used only on the first call.
     */
    public static ChannelStore getInstance(DatabaseHelper databaseHelper) throws SQLException {
        if (instance == null) {
            instance = new ChannelStore(databaseHelper);
        }
        return instance;
    }

    public void deleteAll() {
        dao.deleteAll();
    }


    public List<TitleInfo> getSelectedChannels() {
        String selected = "1";
        String[] args = new String[]{selected};
        List<Map<String, String>> datas = dao.query("selected= ?", args);

        List<TitleInfo> titleInfos;
        if ((datas == null) || (datas.isEmpty())) {
            resetToDefaults();
            titleInfos = defaultSelected;
        } else {
            hasSelected = true;
            titleInfos = new ArrayList<>();
            List<Map<String, String>> data = datas;
            int dataSize = datas.size();
            for (int i = 0; i < dataSize; i++) {
                TitleInfo info = new TitleInfo();
                info.setType(data.get(i).get("type"));
                info.setName(data.get(i).get("name"));
                info.setUrl(data.get(i).get("url"));
                // The stored flag must be a numeric string, otherwise Integer.valueOf throws
                // NumberFormatException.
                info.setSelected(Integer.valueOf(data.get(i).get("selected")));
                titleInfos.add(info);
            }
        }

        return titleInfos;
    }

    /**
     * 得到 未 选中的 频道
     *
     * @return 未 选中的频道
     */
    public List<TitleInfo> getUnselectedChannels() {
        String unselected = "0";
        String[] args = new String[]{unselected};
        List<Map<String, String>> datas = dao.query("selected= ?", args);

        List<TitleInfo> unselectedChannels = new ArrayList<>();

        if ((datas == null) || (datas.isEmpty())) {
            if (hasSelected) {
                unselectedChannels = unselectedChannels;
            } else {
                unselectedChannels = defaultUnselected;
            }
        } else {
            List<Map<String, String>> data = datas;
            int dataSize = datas.size();
            for (int i = 0; i < dataSize; i++) {
                TitleInfo info = new TitleInfo();
                info.setType(data.get(i).get("type"));
                info.setName(data.get(i).get("name"));
                info.setUrl(data.get(i).get("url"));
                info.setSelected(Integer.valueOf(data.get(i).get("selected")));
                unselectedChannels.add(info);
            }
        }
        return unselectedChannels;
    }


    /**
     * Changes the flag on each caller's TitleInfo object before saving it; unlike markUnselected,
     * it needs a non-null list.
     */
    public void markSelected(List<TitleInfo> titleInfos) {
        for (int i = 0; i < titleInfos.size(); i++) {
            TitleInfo titleInfo = titleInfos.get(i);
            titleInfo.setSelected(1);
            dao.save(titleInfo);
        }
    }

    public void markUnselected(List<TitleInfo> titleInfos) {
        if (titleInfos != null) {
            for (int i = 0; i < titleInfos.size(); i++) {
                TitleInfo titleInfo = titleInfos.get(i);
                titleInfo.setSelected(0);
                dao.save(titleInfo);
            }
        }
    }


    /**
     * The table is cleared before the defaults are written, so rows from before the reset do not
     * survive it.
     */
    private void resetToDefaults() {

        Log.d("deleteAll", "deleteAll");
        deleteAll();
        markSelected(defaultSelected);
        markUnselected(defaultUnselected);
    }

}
